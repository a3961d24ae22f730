/*
 * Declares a public class that has no fields, constructors or methods.
 */
package HTMLUtils;

public class HtmlElementC {
}
