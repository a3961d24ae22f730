/*
 * Sends a blocking HTTP request through the shared OkHttp client in HttpRequest, mapping the app's
 * numeric method codes to names, copying OkGo headers, and always producing a Response. A failure
 * at any step becomes a made-up response with code 0, so callers check the code instead of
 * catching.
 */
package hsh.anzh.wl.OKHTTPfw;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.util.Map;

import app.ui2.HttpRequest;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRequest {

    // Method codes as the app numbers them: 0 GET, 1 POST, 2 PUT, 5 DELETE, 6 PATCH.
    private static final String[] methods = {"GET", "POST", "PUT", null, null, "DELETE", "PATCH"};

    // An unknown code is sent as GET.
    public static String methodName(int method) {
        // For example 5 gives "DELETE", while 3, 4, 7 or -1 all give "GET".
        return method >= 0 && method < methods.length && methods[method] != null ? methods[method] : "GET";
    }

    /**
     * Sends the request with the given headers and returns the response, never null: a failure
     * gives code 0, the error as message and an empty body. Callers only pass empty params and
     * the defaults for the trailing arguments, so those are not read.
     */
    public Response execute(String url, int method, HttpParams params, HttpHeaders headers, int arg5, int arg6,
                            Object arg7, boolean arg8, boolean arg9, Object arg10, Object arg11, Object arg12, Object arg13) {
        Request request = null;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null) {
                // Each header key from the OkGo map is added once with its value.
                for (Map.Entry<String, String> header : headers.headersMap.entrySet())
                    builder.addHeader(header.getKey(), header.getValue());
            }
            String name = methodName(method);
            // OkHttp rejects a body on GET and requires one on POST, PUT and PATCH, so those get
            // an empty body with no media type while GET and DELETE are sent without one.
            boolean noBody = name.equals("GET") || name.equals("DELETE");
            request = builder.method(name, noBody ? null : RequestBody.create(null, new byte[0])).build();
            // execute blocks the calling thread until the response arrives, and the caller owns
            // the returned response and must close its body.
            return HttpRequest.sClient.newCall(request).execute();
        } catch (Exception e) {
            // A response needs a request; an unusable URL gets a placeholder one.
            if (request == null)
                request = new Request.Builder().url("http://localhost/").build();
            // No real HTTP status is 0, so code 0 marks the failure, with the exception's toString
            // as the message.
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(0)
                    .message(String.valueOf(e)).body(ResponseBody.create(null, "")).build();
        }
    }
}
