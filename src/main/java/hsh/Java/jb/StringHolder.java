/*
 * An empty class with no fields or methods.
 */
package hsh.Java.jb;

public class StringHolder {
}
