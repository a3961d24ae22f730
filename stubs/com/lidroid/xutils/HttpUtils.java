// Stand-in for xUtils 2's HttpUtils (not served on Maven Central): downloads a URL to a file on a worker thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * A GET of url written to target, with onLoading after each block read, then onSuccess; a status of 300 or more
     * gives onFailure with the status text, an I/O error with its message. autoResume and autoRename are not used:
     * the whole file is fetched under the given name.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                if (status >= 300) {
                    String reason = connection.getResponseMessage();
                    main.post(() -> callback.onFailure(new HttpException(status + " " + reason), reason));
                    return;
                }
                long total = connection.getContentLengthLong();
                File file = new File(target);
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[65536];
                    long current = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        long done = current += n;
                        main.post(() -> callback.onLoading(total, done, false));
                    }
                }
                main.post(() -> callback.onSuccess(new ResponseInfo<>(file)));
            } catch (IOException e) {
                main.post(() -> callback.onFailure(new HttpException(e), e.getMessage()));
            }
        }).start();
        // Nothing ties this handle to the worker thread above, so the download cannot be stopped
        // through it, unlike xUtils, whose HttpHandler can cancel a running request.
        return new HttpHandler<>();
    }
}
