// Stand-in for UpdatePlugin's UpdateBuilder: fetches the check URL, compares the parsed version with the app's, downloads and installs.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.function.Function;

import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.DownloadCallback;
import org.lzh.framework.updatepluginlib.model.Update;

public class UpdateBuilder {
    private static final Handler main = new Handler(Looper.getMainLooper());
    final UpdateConfig config = UpdateConfig.getConfig();

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    /** Checks once, on a daemon thread, after delay milliseconds; callbacks come on that thread. */
    public void checkWithDaemon(final long delay) {
        Thread thread = new Thread(() -> {
            SystemClock.sleep(delay);
            check();
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void check() {
        CheckCallback callback = config.checkCallback;
        if (callback != null) callback.onCheckStart();
        Update update;
        boolean newer;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = new URL(config.url).openStream()) {
                copy(in, body, -1, null);
            }
            update = config.updateParser.parse(body.toString("UTF-8"));
            Application app = app();
            newer = update.getVersionCode() > app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            if (callback != null) callback.onCheckError(e);
            return;
        }
        // No version is ever skipped as ignored here and onCheckIgnore is never called, unlike the
        // library, which reports a version the user chose to ignore through onCheckIgnore.
        if (!newer) {
            if (callback != null) callback.noUpdate();
            return;
        }
        if (callback != null) callback.hasUpdate(update);
        if (config.updateStrategy.isShowUpdateDialog(update)) {
            CheckNotifier notifier = config.checkNotifier;
            notifier.builder = this;
            notifier.update = update;
            show(notifier::create, notifier::sendDownloadRequest);
        } else {
            download(update);
        }
    }

    /** Downloads on a new thread; callbacks come on that thread. */
    void download(final Update update) {
        new Thread(() -> {
            DownloadCallback callback = config.downloadCallback;
            ProgressDialog[] dialog = new ProgressDialog[1];
            if (config.updateStrategy.isShowDownloadDialog()) main.post(() -> {
                Activity top = top();
                if (top == null) return;
                dialog[0] = new ProgressDialog(top);
                dialog[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog[0].setCancelable(false);
                dialog[0].show();
            });
            if (callback != null) callback.onDownloadStart();
            Application app = app();
            File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
            File file = new File(dir, "update_" + update.getVersionCode() + ".apk");
            try {
                URLConnection connection = new URL(update.getUpdateUrl()).openConnection();
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, total, (all, done) -> {
                        if (callback != null) callback.onDownloadProgress(all, done);
                        main.post(() -> {
                            if (dialog[0] != null && all > 0) dialog[0].setProgress((int) (done * 100 / all));
                        });
                    });
                }
            } catch (IOException e) {
                main.post(() -> dismiss(dialog[0]));
                if (callback != null) callback.onDownloadError(e);
                return;
            }
            main.post(() -> dismiss(dialog[0]));
            if (callback != null) callback.onDownloadComplete(file);
            if (config.updateStrategy.isAutoInstall()) {
                main.post(() -> install(file));
            } else {
                InstallNotifier notifier = config.installNotifier;
                notifier.update = update;
                notifier.file = file;
                show(notifier::create, notifier::sendToInstall);
            }
        }).start();
    }

    /** Asks the system's package installer to install the file. */
    static void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(intent);
    }

    /** Shows the dialog on the resumed activity; with none resumed, goes on as if the user agreed. */
    private static void show(Function<Activity, Dialog> dialog, Runnable agreed) {
        main.post(() -> {
            Activity top = top();
            if (top != null) dialog.apply(top).show();
            else agreed.run();
        });
    }

    static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's resumed activity, found in the activity thread's records; null when none is resumed. */
    private static Activity top() {
        try {
            Class<?> type = Class.forName("android.app.ActivityThread");
            Field activities = type.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(type.getMethod("currentActivityThread").invoke(null))).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                Field activity = record.getClass().getDeclaredField("activity");
                paused.setAccessible(true);
                activity.setAccessible(true);
                if (!paused.getBoolean(record)) return (Activity) activity.get(record);
            }
        } catch (ReflectiveOperationException e) {
            // no way to find it: no dialog
        }
        return null;
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null) dialog.dismiss();
    }

    private interface Progress {
        void on(long total, long done);
    }

    private static void copy(InputStream in, OutputStream out, long total, Progress progress) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            done += n;
            if (progress != null) progress.on(total, done);
        }
    }
}
