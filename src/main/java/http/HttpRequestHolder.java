/*
 * Empty public class with no members of its own.
 */
package http;

public class HttpRequestHolder {}
