/*
 * Integer codes for HTTP request methods, numbered consecutively from GET = 0 to TRACE = 7, so
 * every code is distinct.
 */
package http;

public class HttpMethods {
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
    public static final int HEAD = 4;
    public static final int PATCH = 5;
    public static final int OPTIONS = 6;
    public static final int TRACE = 7;
}
