/*
 * Performs one blocking HTTP exchange per call with OkHttp, and reports the device's connectivity.
 * request derives a per-call client from the shared one with the redirect, timeout and proxy
 * settings. It builds the request from a method code, header text, an optional cookie and an
 * optional body, then copies the status and headers into the caller's HttpResponse and returns the
 * body bytes. headersOf turns the header text into OkHttp headers, and the network checks read the
 * active network from the system connectivity service.
 */
package app.ui2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls (run them off the main thread) and the device's network state.
 */
public class HttpRequest {
    /** Method codes: 0 GET, 1 POST, 2 HEAD, 3 PUT, 4 OPTIONS, 5 DELETE, 6 TRACE. */
    private static final String[] METHODS = {"GET", "POST", "HEAD", "PUT", "OPTIONS", "DELETE", "TRACE"};
    /** The one client all the app's OkHttp calls share, so they share its connections and threads. */
    public static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Sends inBody (UTF-8; none for GET and HEAD, "" when POST or PUT has none) with inHeaders,
     * "Name: value" lines joined by "\n"; inCookie, when not null, goes in a Cookie header; a
     * proxy is used when inProxyHost is not null. Fills outResponse and returns the body whatever
     * the status, or null when no answer came.
     */
    public static byte[] request(String inUrl, int inMethod, String inBody, String inCookie, String inHeaders,
                                 boolean inFollowRedirects, String inProxyHost, int inProxyPort, int inTimeout,
                                 HttpResponse outResponse) {
        // newBuilder leaves sClient unchanged, so these settings apply to this call only. A
        // timeout of 0 means no limit in OkHttp.
        OkHttpClient.Builder client = sClient.newBuilder()
                .followRedirects(inFollowRedirects)
                .connectTimeout(inTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(inTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(inTimeout, TimeUnit.MILLISECONDS);
        if (inProxyHost != null) {
            // Only an HTTP-type proxy is built, and inProxyPort is read only here.
            client.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(inProxyHost, inProxyPort)));
        }

        Request.Builder request = new Request.Builder().url(inUrl).headers(headersOf(inHeaders));
        if (inCookie != null) {
            // header() replaces any Cookie line given in inHeaders instead of adding a second one.
            request.header("Cookie", inCookie);
        }

        // A null media type leaves the Content-Type header as the caller gave it.
        RequestBody body = null;
        // OkHttp refuses a body on GET and HEAD and requires one on POST and PUT, hence this test.
        // Codes 0 and 2 never send a body, 1 and 3 always do, and OPTIONS, DELETE and TRACE send
        // one only when inBody is given. For example, DELETE with a null inBody sends none.
        if (inMethod != 0 && inMethod != 2 && (inBody != null || inMethod == 1 || inMethod == 3)) {
            body = RequestBody.create(null, inBody == null ? "" : inBody);
        }
        // inMethod must be 0 to 6, the indexes of METHODS.
        request.method(METHODS[inMethod], body);

        // try-with-resources closes the response, which releases the connection. Error statuses
        // such as 404 still fill outResponse and return their body.
        try (Response response = client.build().newCall(request.build()).execute()) {
            outResponse.statusCode = response.code();
            outResponse.headers = response.headers().toString();
            return response.body().bytes();
        } catch (IOException e) {
            // Timeouts, refused connections and unknown hosts all land here, and outResponse is
            // left as it was.
            return null;
        }
    }

    /**
     * The headers in inLines, "Name: value" lines joined by "\n" (may be null); a line with no
     * name before a colon is skipped.
     */
    public static Headers headersOf(String inLines) {
        Headers.Builder headers = new Headers.Builder();
        if (inLines != null) {
            for (String line : inLines.split("\n")) {
                // The first colon splits the line, so "Host: a:80" gives name Host and value a:80.
                // A line with no colon, or one starting with a colon, is dropped, and trim also
                // strips a trailing carriage return.
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        return headers.build();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * A ConnectivityManager.TYPE_* value, -1 with no active network.
     */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info != null ? info.getType() : -1;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager)AppContext.sGetApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active. The service is looked up through the shared Application.
        return manager.getActiveNetworkInfo();
    }
}
