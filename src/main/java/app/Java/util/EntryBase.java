/*
 * Empty public class with no fields, methods or state.
 */
package app.Java.util;

public class EntryBase {

}
