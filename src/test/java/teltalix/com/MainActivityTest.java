/*
 * Drives MainActivity against an in-process BotPlatform gateway by typing credentials and clicking
 * start. It then reads the activity's log view to follow login, resume and re-identify. Static
 * state in QqBotConfig and AppConfig is shared across tests, so setUp resets it and points baseUrl
 * at the freshly started platform before any click. Every wait idles the main looper, because log
 * lines posted from network threads only reach the view when the looper runs.
 */
package teltalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.ui2.WebSocketSession;
import botplatform.BotPlatform;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The platform accepts AppID 102000001 with token "secret"; the tests below use these to log
     * in successfully or to get a refusal.
     */
    private final BotPlatform platform = new BotPlatform("102000001", "secret", BotPlatform.readSeed());
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Before
    public void setUp()
    {
        // The short heartbeat interval makes heartbeats, and any reconnect timing tied to them,
        // happen within the wait limit.
        platform.setHeartbeatInterval(200);
        platform.start();
        QqBotConfig.baseUrl = platform.baseUrl();
        QqBotConfig.sessionId = "";
        QqBotConfig.lastSequence = 0;
        QqBotConfig.reconnectCount = 0;
        AppConfig.botId = "";
    }

    @After
    public void tearDown()
    {
        // ws is only set once a connection was opened, so the refused-credential test skips this
        // block; the close dispatcher is cleared before close() is called.
        if(activity.ws != null)
        {
            activity.ws.setCloseDispatcher(null, 0);
            activity.timer.cancel();
            activity.ws.close();
        }
        platform.stop();
    }

    private String log()
    {
        return ((TextView)activity.findViewById(R.id.log)).getText().toString();
    }

    private void startWith(String appId, String token)
    {
        ((EditText)activity.findViewById(R.id.app_id)).setText(appId);
        ((EditText)activity.findViewById(R.id.token)).setText(token);
        activity.findViewById(R.id.start).performClick();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls every 20 ms for up to 15 seconds, idling the main looper on each pass so posted UI
        // updates land; on timeout the assertion message carries the whole log.
        for(long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20))
        {
            assertTrue("timed out; log:\n" + log(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int count(String text)
    {
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences; for example a log holding the text twice splits into three
        // pieces.
        return log().split(text, -1).length - 1;
    }

    @Test
    public void appendLogFromAWorkerThreadShowsInTheLogView() throws Exception
    {
        // appendLog is called off the main thread; the line only shows once waitFor idles the
        // looper.
        Thread worker = new Thread(() -> activity.appendLog("来自后台线程", 0, 0));
        worker.start();
        worker.join();
        waitFor(() -> log().contains("来自后台线程\n"));
    }

    @Test
    public void loginReachesReadyAndHeartbeatsCarryTheLastSequence() throws Exception
    {
        startWith("102000001", "secret");
        waitFor(() -> log().contains("机器人登录成功"));
        assertEquals(platform.botId, AppConfig.botId);
        assertEquals(platform.botName, AppConfig.botName);
        // The intents bitmask computeIntents builds must stay this exact value.
        assertEquals(2081166851, MainActivity.computeIntents());
        assertEquals(activity.api, GlobalState.sender);

        // The message event raises the gateway's sequence number, and the heartbeat sent
        // afterwards must carry it.
        platform.say("1001", "2001", "3002", "你好", true);
        waitFor(() -> log().contains("AT_MESSAGE_CREATE"));
        String[] beat = new String[1];
        // A fake session records the heartbeat text instead of sending it, so the frame can be
        // checked exactly.
        activity.api.sendHeartbeat(new WebSocketSession()
        {
            public boolean isOpen() { return true; }
            public boolean isClosed() { return false; }
            public boolean isClosing() { return false; }
            public void sendText(String text) { beat[0] = text; }
        });
        // Op 1 with d equal to the last sequence received, which is 2 at this point.
        assertEquals("{\"op\":1,\"d\":2}", beat[0]);
    }

    @Test
    public void droppedConnectionAndOp7ResumeAndOp9IdentifiesAgain() throws Exception
    {
        startWith("102000001", "secret");
        waitFor(() -> log().contains("机器人登录成功"));
        String session = QqBotConfig.sessionId;
        // After a dropped connection the client resumes, and the message said while it was down
        // must still arrive.
        platform.dropConnection();
        platform.say("1001", "2001", "3002", "断线时的消息", true);
        waitFor(() -> count("会话已恢复") == 1 && log().contains("断线时的消息"));
        // A reconnect request makes the client resume a second time with the same session id.
        platform.reconnectRequest();
        waitFor(() -> count("会话已恢复") == 2);
        assertEquals(session, QqBotConfig.sessionId);

        // An invalidated session forces a new identify, so a second login completes with a
        // different session id.
        platform.invalidateSession();
        waitFor(() -> count("机器人登录成功") == 2);
        assertNotEquals(session, QqBotConfig.sessionId);
    }

    @Test
    public void emptyCredentialsConnectNothingAndAWrongTokenShowsTheRefusal() throws Exception
    {
        // An empty AppID and a token of a single space are both treated as missing: the prompt is
        // logged twice and no api is created.
        startWith("", "secret");
        startWith("102000001", " ");
        waitFor(() -> count("请先填写机器人的 AppID 和 Token") == 2);
        assertNull(activity.api);

        // A wrong token reaches the platform, whose refusal text is logged, and no websocket is
        // kept.
        startWith("102000001", "wrong");
        waitFor(() -> log().contains("wrong bot appid or token"));
        assertNull(activity.ws);
    }
}
