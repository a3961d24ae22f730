/*
 * Empty public class with no fields or methods.
 */
package http;

public class HttpCacheHolder {}
