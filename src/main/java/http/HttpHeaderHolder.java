/*
 * Empty public class declaring no state or behavior.
 */
package http;

public class HttpHeaderHolder {}
