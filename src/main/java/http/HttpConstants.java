/*
 * Holds NONE = -1, a value outside HttpMethods' 0 to 7 codes.
 */
package http;

public class HttpConstants {
    public static final int NONE = -1;
}
