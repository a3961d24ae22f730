/*
 * Empty final class with no members; it cannot be subclassed.
 */
package app.Java.util;

public final class StringBufferBase {
}
