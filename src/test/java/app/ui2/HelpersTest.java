/*
 * Covers small helpers: clipboard copy, starting activities, opening the app-details settings
 * screen, and package lookups, all checked through Robolectric's recorded system state. It also
 * checks that WebSocketSession replaces a live connection when connect is called again. An
 * in-process server accepts the clients, and the session's open and close dispatchers are counted.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PackageUtils;
import app.util.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void copiesTextStartsActivitiesAndReadsPackages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Text comes first and the label second. The text is read back from the first item of the
        // system clipboard.
        ClipboardHelper.copyToClipboard("hello", "label");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity returns them in order.
        IntentLauncher.startActivityWithOptions(activity, new Intent("a.b.C"), null);
        assertEquals("a.b.C", shadowOf(activity).getNextStartedActivity().getAction());
        // An empty package name gives the details screen for this app's own package, as a package:
        // URI.
        SettingsUtils.openAppSettings(activity, "");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:teltalix.com", settings.getDataString());

        // The app's own package counts as installed. An unknown package gives false, and its
        // version name is an empty string, not null.
        assertTrue(PackageUtils.isInstalled(activity, "teltalix.com"));
        assertFalse(PackageUtils.isInstalled(activity, "no.such.app"));
        assertEquals("", PackageUtils.getVersionName(activity, "no.such.app"));
    }

    @Test
    public void connectingAgainClosesTheOldConnectionWithoutItsCloseCallback() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port. The latch holds the test until the server
        // reports that it is listening.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {}
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            @Override public void onMessage(WebSocket conn, String message) {}
            @Override public void onError(WebSocket conn, Exception ex) {}
            @Override public void onStart() { started.countDown(); }
        };
        server.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        URI uri = URI.create("ws://127.0.0.1:" + server.getPort());
        Semaphore opens = new Semaphore(0);
        // A one-element array lets the lambda count closes. The post-increment value also serves
        // as the dispatcher's int return.
        int[] closes = new int[1];
        WebSocketSession session = new WebSocketSession();
        session.setOpenDispatcher((s, tag, handshake) -> { opens.release(); return 0; }, 0);
        session.setCloseDispatcher((s, tag, code, reason, remote) -> closes[0]++, 0);
        session.connect(uri, null, 5000);
        assertTrue(opens.tryAcquire(5, TimeUnit.SECONDS));
        // session.client holds the live client, kept so it can be checked after it is replaced.
        WebSocketClient first = session.client;
        // Connecting again puts the first client into closing or closed state and starts a new
        // one.
        session.connect(uri, null, 5000);
        assertTrue(first.isClosing() || first.isClosed());
        // After the old connection has fully closed, the new one's open arrives, and the close
        // count is still 0, so the replaced connection never reached the close dispatcher.
        first.closeBlocking();
        assertTrue(opens.tryAcquire(5, TimeUnit.SECONDS));
        assertEquals(0, closes[0]);
        session.close();
        server.stop();
    }
}
