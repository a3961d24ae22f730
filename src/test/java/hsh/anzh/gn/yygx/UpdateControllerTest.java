/*
 * Runs the update controller end to end against a local HTTP server that answers paths ending in
 * .apk with a fixed 50000-byte body and every other path with an empty JSON object. Each check
 * builds a fresh controller whose parser is set up reflectively to offer a given version name and
 * the server's APK URL, and every callback appends a tagged string to the shared events list. The
 * helpers pump the main looper while polling that list, the latest alert dialog and the next
 * started activity, so the assertions see work finished on background threads.
 */
package hsh.anzh.gn.yygx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
    /**
     * All zeros except a final 7, so a download that is cut short or padded with zeros fails the
     * byte-for-byte comparison.
     */
    private static final byte[] APK = new byte[50000];
    static {
        APK[APK.length - 1] = 7;
    }
    /**
     * Callbacks may append from worker threads while the test thread reads, hence a copy-on-write
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * Written by the download-complete callback, possibly on another thread, and read by the test
     * thread.
     */
    private volatile File downloaded;
    /**
     * The dialog clicked last, so press never clicks the same dialog twice when a test answers two
     * prompts in a row.
     */
    private AlertDialog pressed;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the download path gets the APK bytes; the check URL always gets an empty JSON
            // object.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? APK : "{}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void newerVersionOnWifiIsDownloadedWithProgressThenOfferedForInstall() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildActivity(Activity.class).setup();
        check(base + "/check.json", "2.0");
        await("complete");
        // The check-start callback was registered with tag 1, so this shows the tag reaches it.
        assertTrue(events.contains("start:1"));
        // The update must be announced before its download starts.
        assertTrue(events.indexOf("has:2.0") < events.indexOf("dlstart"));
        // Progress is recorded as done/total: the last report must cover all 50000 bytes, and more
        // than one report must come, so progress is reported during the download as well as at the
        // end.
        assertTrue(events.contains("progress:50000/50000"));
        assertTrue(events.stream().filter(e -> e.startsWith("progress:")).count() > 1);
        assertArrayEquals(APK, Files.readAllBytes(downloaded.toPath()));
        idle(100);
        // On Wi-Fi the finished download starts nothing by itself; the install only starts after
        // the dialog's positive button is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent install = awaitInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must view exactly the file that was handed to the complete callback.
        assertEquals(downloaded.getPath(), install.getData().getPath());
    }

    @Test
    public void appAlreadyAtTheOfferedVersionHasNoUpdate() throws Exception {
        // ConfiguredUpdateParser always offers version code 9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 9;
        // With the installed version code raised to match, the check must end with no update and
        // never start a download.
        check(base + "/check.json", "1.0");
        await("no");
        assertFalse(events.contains("dlstart"));
    }

    @Test
    public void unreachableUrlIsACheckError() throws Exception {
        int port;
        // Binding and then closing a socket gives a port with nothing listening, so the connection
        // fails and the check must report an error without offering an update.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        check("http://127.0.0.1:" + port + "/check.json", "2.0");
        await("error");
        assertFalse(events.contains("has:2.0"));
    }

    @Test
    public void onMobileDataTheUpdateIsAskedForThenInstalledAutomatically() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        Robolectric.buildActivity(Activity.class).setup();
        check(base + "/check.json", "2.0");
        // On mobile data the controller asks before downloading; declining must give the cancel
        // callback and no download.
        press(DialogInterface.BUTTON_NEGATIVE);
        await("cancel");
        assertFalse(events.contains("dlstart"));

        // A second controller is checked; press skips the dialog already answered. After
        // accepting, the install starts with no further press, unlike the Wi-Fi case.
        check(base + "/check.json", "2.0");
        press(DialogInterface.BUTTON_POSITIVE);
        await("complete");
        assertEquals(downloaded.getPath(), awaitInstall().getData().getPath());
    }

    private void check(String url, String version) throws Exception {
        // Cleared on every check so that await only sees the events of this run.
        events.clear();
        // ConfiguredUpdateParser is package-private in teltalix.com.
        Class<?> type = Class.forName("teltalix.com.ConfiguredUpdateParser");
        Constructor<?> make = type.getDeclaredConstructor();
        Method configure = type.getMethod("configure", String.class, String.class, String.class, String.class);
        make.setAccessible(true);
        configure.setAccessible(true);
        AppUpdateParser parser = (AppUpdateParser) make.newInstance();
        // configure gets two plain strings, then the version name to offer, which the has-update
        // callback echoes, and the APK URL on the test server.
        configure.invoke(parser, "t", "d", version, base + "/app.apk");
        UpdateController controller = new UpdateController();
        controller.configure(url, parser, true, true);
        controller.setOnCheckStart((c, tag) -> add("start:" + tag), 1);
        controller.setOnHasUpdate((c, tag, update) -> add("has:" + update.getVersionName()), 2);
        controller.setOnNoUpdate((c, tag) -> add("no"), 3);
        controller.setOnCheckError((c, tag, t) -> add("error"), 4);
        controller.setOnUserCancel((c, tag) -> add("cancel"), 5);
        controller.setOnDownloadStart((c, tag) -> add("dlstart"), 6);
        controller.setOnDownloadProgress((c, tag, total, done) -> add("progress:" + done + "/" + total), 7);
        controller.setOnDownloadComplete((c, tag, file) -> {
            downloaded = file;
            return add("complete");
        }, 8);
        // Callbacks can arrive after this returns, so the tests collect them with the polling
        // helpers below.
        controller.checkForUpdate(0);
    }

    /**
     * Returns 0 so that callbacks which must return an int can end with it.
     */
    private int add(String event) {
        events.add(event);
        return 0;
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected with the given type, which decides whether the
        // controller downloads at once (Wi-Fi) or asks first (mobile).
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void await(String event) throws InterruptedException {
        // Up to 1000 rounds of about 10 ms, roughly ten seconds, before the assertion fails and
        // lists every event seen.
        for (int i = 0; i < 1000 && !events.contains(event); i++) idle(10);
        assertTrue(event + " in " + events, events.contains(event));
    }

    private Intent awaitInstall() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // getNextStartedActivity takes the intent off the shadow's queue, so each started
            // activity is returned only once; up to 500 rounds of about 10 ms.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            idle(10);
        }
        throw new AssertionError("no install");
    }

    /**
     * The looper is idled on both sides of the sleep, so tasks posted before and during the wait
     * both run.
     */
    private void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int button) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(10);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is showing and is not the one pressed last counts; the looper is
            // idled after the click so its handlers run before press returns.
            if (dialog != null && dialog != pressed && dialog.isShowing()) {
                pressed = dialog;
                dialog.getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }
}
