/*
 * Sends one HTTP call synchronously through the shared HttpRequest.sClient and hands back either
 * its body text or its body bytes. request and download both build the call through send. send
 * turns the header lines into Headers, maps the int method to its name with
 * OkHttpRequest.methodName and picks the body. fetch gives the same result as download. Each
 * caller closes the Response with try-with-resources. Every exception, from a failed connection to
 * an unknown charset name, ends in the caller's fallback value instead of propagating.
 */
package anzh.mmmk.wlcz;

import app.ui2.HttpRequest;
import hsh.Java.jb.ParseUtil;
import hsh.anzh.wl.OKHTTPfw.OkHttpRequest;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for the bot API and scripts. Arguments the callers only ever pass as
 * defaults (argN) are not read.
 */
public class BlockingHttp {

    /**
     * Returns the response body text whatever the status, decoded with charset (UTF-8 if empty);
     * "" when the request fails, never null. headerLines holds "Name: value" lines.
     */
    public static String request(String url, int method, String postData, String arg4, String headerLines, boolean arg6,
                                 String charset, String arg8, String arg9, boolean arg10, Object arg11, String rawBody,
                                 Object arg13, Object arg14, boolean arg15, boolean arg16) {
        // The same charset decodes the reply here and, inside send, encodes the outgoing body
        // text.
        String cs = ParseUtil.isNullOrEmpty(charset) ? "UTF-8" : charset;
        try (Response response = send(url, method, postData, headerLines, rawBody, cs)) {
            // The body is read inside the try, so it is consumed before the response is closed.
            return new String(response.body().bytes(), cs);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The body bytes of a successful (2xx) response; null otherwise.
     */
    public static byte[] download(String url, int method, String postData, String arg4, String headerLines, boolean arg6,
                                  String arg7, String arg8, boolean arg9, Object arg10, String rawBody, Object arg12,
                                  Object arg13, boolean arg14, boolean arg15) {
        try (Response response = send(url, method, postData, headerLines, rawBody, "UTF-8")) {
            // A 404 reply, for instance, gives null here, while request would still return its
            // page text.
            return response.isSuccessful() ? response.body().bytes() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every argument is passed through to download unchanged.
     */
    public static byte[] fetch(String url, int method, String postData, String arg4, String headerLines, boolean arg6,
                               String arg7, String arg8, boolean arg9, Object arg10, String rawBody, Object arg12,
                               Object arg13, boolean arg14, boolean arg15) {
        return download(url, method, postData, arg4, headerLines, arg6, arg7, arg8, arg9, arg10, rawBody, arg12, arg13, arg14, arg15);
    }

    // The body is rawBody when given, else postData sent as a form unless a Content-Type line
    // says otherwise. GET sends no body; DELETE only a non-empty one.
    private static Response send(String url, int method, String postData, String headerLines, String rawBody,
                                 String charset) throws Exception {
        Headers headers = HttpRequest.headersOf(headerLines);
        Request.Builder builder = new Request.Builder().url(url).headers(headers);
        String contentType = headers.get("Content-Type");
        String name = OkHttpRequest.methodName(method);
        RequestBody body = null;
        // An empty or null rawBody selects the form path: postData is the text, and the form
        // content type is the default.
        boolean form = ParseUtil.isNullOrEmpty(rawBody);
        String text = form ? postData : rawBody;
        if (!name.equals("GET") && !(name.equals("DELETE") && ParseUtil.isNullOrEmpty(text))) {
            // A Content-Type header line always wins over both defaults.
            MediaType type = MediaType.parse(contentType != null ? contentType : form ? "application/x-www-form-urlencoded" : "");
            // A null text becomes an empty body, so a POST with neither postData nor rawBody still
            // sends a body of zero bytes.
            body = RequestBody.create(type, (text == null ? "" : text).getBytes(charset));
        }
        // execute blocks the calling thread until the response arrives or the call fails.
        return HttpRequest.sClient.newCall(builder.method(name, body).build()).execute();
    }
}
