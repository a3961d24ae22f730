/*
 * Empty public class; it holds no fields or methods.
 */
package http;

public class HttpResponseHolder {}
