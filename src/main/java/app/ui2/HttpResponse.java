/*
 * A plain holder that request writes into, so it can hand back more than the body.
 */
package app.ui2;

/**
 * What HttpRequest.request fills in: the status code (0 when no answer came) and the response
 * headers as "Name: value" lines.
 */
public class HttpResponse {
    public int statusCode;
    public String headers = "";
}
