/*
 * Keeps the Application object in a static field so code without a Context can reach it. It also
 * funnels toasts and other UI work onto the main thread: sRunOnUiThread runs the work inline when
 * already on the main thread, and otherwise posts it to a Handler bound to the main looper. The
 * show, showError and log helpers all end in showToast and differ only in what they also write to
 * the log.
 */
package app.ui2;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The application base: keeps the one Application instance for static access, and runs UI work
 * (toasts included) on the main thread whichever thread asks.
 */
public class AppContext extends Application {
    private static Application sApp;
    /**
     * Bound to the main looper when the class loads, so a post from any thread lands on the main
     * thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so static callers can reach the app this early.
        // onCreate stores it again just before onAppCreate.
        sApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        onAppCreate();
    }

    /** Called once from onCreate; subclasses put their start-up here. */
    public void onAppCreate() {
    }

    /**
     * Null until attachBaseContext has run.
     */
    public static Application sGetApp() {
        return sApp;
    }

    public static Context getContext() {
        return sApp;
    }

    public static boolean sIsUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void sRunOnUiThread(Runnable inRunnable) {
        // On the main thread the work runs at once, before this call returns. Elsewhere it is
        // queued, so a caller off the main thread must not expect the effect on return.
        if (sIsUiThread()) {
            inRunnable.run();
        } else {
            sHandler.post(inRunnable);
        }
    }

    public static void showToast(String inText, boolean inLong) {
        // Uses the application context, so the app must already be attached, and no activity is
        // kept alive by the toast.
        sRunOnUiThread(() -> Toast.makeText(sApp, inText, inLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static void show(String inText, boolean inLong) {
        showToast(inText, inLong);
    }

    public static void showError(String inText, boolean inLong) {
        // Logs at error level. The toast itself is the same one show gives.
        Log.e("AppContext", inText);
        showToast(inText, inLong);
    }

    /** Writes to the system log; with inToast the text is also shown. */
    public static void log(String inText, boolean inToast) {
        Log.i("AppContext", inText);
        if (inToast) {
            showToast(inText, false);
        }
    }
}
