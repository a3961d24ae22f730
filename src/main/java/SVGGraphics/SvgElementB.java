/*
 * Declares a public class that has no fields, constructors or methods.
 */
package SVGGraphics;

public class SvgElementB {
}
