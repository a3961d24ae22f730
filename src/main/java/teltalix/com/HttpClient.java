/*
 * Sends one HTTP request and returns the body of a 200 response as text decoded with the given
 * encoding. GET and POST go through HttpURLConnection, with POST setting timeouts and headers and
 * writing the raw bytes, while PATCH goes through a shared OkHttp client. All three read the body
 * with getRetString. Other status codes and caught errors leave the empty result, and errors are
 * printed.
 */
package teltalix.com;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
	/**
	 * Reads line by line and appends a newline to each line, so CRLF endings become LF and a
	 * non-empty body always ends with one; for example a CRLF b becomes a LF b LF. The try block
	 * closes the stream, and on any error the method returns null rather than partial text.
	 */
	private String getRetString(InputStream inputStream,String encoding) {
		BufferedReader reader;
		String ret = null;
		try (InputStream in = inputStream) {
			reader = new BufferedReader(new InputStreamReader(in, encoding));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			ret = sb.toString();
		} catch (Exception e) {
		}
		return ret;
	}
	/*
	 * method: 请求方法 (0 GET, 1 POST, 2 PATCH)
	 * */
	public String sendRequest(String url,int method,byte[] bs,String encoding,String accept,
			String referer,String acceptLanguage,String contentType,String authorization,String acceptEncoding,
			String host,String connection,String pragma,String userAgent,String cookie){
		BufferedWriter writer;
		HttpURLConnection conn = null;
		URL urlUtil;
		// Stays empty unless a 200 body is read; it can become null if reading that body fails.
		String result = "";
		try {
			urlUtil = new URL(url);
			conn = (HttpURLConnection) urlUtil.openConnection();
			// A method value other than 0, 1 or 2 skips every branch, and getResponseCode then
			// connects with the default GET.
			if (method==0) {// get请求
					conn.setRequestMethod("GET");
					conn.connect();

			} else if (method==1){// post请求
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true); // 设置是否从HttpURLConnection读入，默认情况下是true
				conn.setUseCaches(false);
				conn.setConnectTimeout(60000);//设置连接主机超时（单位：毫秒）
				conn.setReadTimeout(60000);//设置从主机读取数据超时（单位：毫秒）
				// 设置请求头
				conn.setRequestProperty("Accept", accept);
				conn.setRequestProperty("Referer", referer);
				conn.setRequestProperty("Accept-Language", acceptLanguage);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setRequestProperty("Accept-Encoding", acceptEncoding);
				conn.setRequestProperty("Host", host);
				if (connection != null) conn.setRequestProperty("Connection", connection); // JVM 上值为 null 会抛异常
				conn.setRequestProperty("Pragma", pragma);
				conn.setRequestProperty("User-Agent", userAgent);
				// 设置Cookie等
				conn.setRequestProperty("Cookie", cookie);
				conn.setRequestProperty("Authorization", authorization);
				conn.connect();
				// The body bytes go straight to the output stream, so encoding does not encode them.
				writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), encoding));
				// A null bs throws here and the request ends with the empty result.
				conn.getOutputStream().write(bs);
				conn.connect();
			}else if (method==2){// Patch请求：桌面 JVM 的 HttpURLConnection 不支持 PATCH，经 OkHttp 发送
				try (okhttp3.Response resp = app.ui2.HttpRequest.sClient.newCall(new okhttp3.Request.Builder().url(url)
						.header("Authorization", authorization)
						.patch(okhttp3.RequestBody.create(okhttp3.MediaType.parse(contentType), bs)).build()).execute()) {
					// Only a 200 reply yields a body; other codes give an empty string. The try
					// block closes the response, and errors from the call fall to the outer catch.
					return resp.code() == 200 ? getRetString(resp.body().byteStream(), encoding) : "";
				}
			}
			InputStream inputStream;

			// getResponseCode sends the request if it is not yet connected, so this line also
			// completes the exchange for the GET and POST branches.
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();

				result = getRetString(inputStream,encoding);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
