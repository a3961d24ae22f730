/*
 * Starts the app against a local BotPlatform and gives the tests helpers around it. start writes
 * rule files and the switch file under dir, resets the static QqBotConfig and GlobalState fields
 * that persist from one test to the next, builds MainActivity, types in the app id and token the
 * platform expects, presses start and waits until connected. frame and run build the gateway event
 * every test reuses, sentFrom and contents read back what the platform recorded, and stop must run
 * after each test to close the socket and timer.
 */
package teltalix.com;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.file.StoragePaths;
import botplatform.BotPlatform;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared setup of the dictionary tests: the platform stand-in, files under DictionaryV8/, the app started and logged in. */
class DictionaryFixture
{
    /**
     * The id and secret must match the values typed into the activity in start.
     */
    final BotPlatform platform = new BotPlatform("102000001", "secret", BotPlatform.readSeed());
    /**
     * Rule files and data files live under this folder; write and read take paths relative to it.
     */
    final String dir = StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/";
    MainActivity activity;

    /** Writes plugins/NAME = TEXT for each pair, switched on in PluginSwitch.ini, then starts the app and waits for READY. */
    DictionaryFixture start(String... files) throws Exception
    {
        StringBuilder ini = new StringBuilder("[SG开关配置]\n");
        // Arguments come in name and text pairs; an odd count fails on the missing text.
        for(int i = 0; i < files.length; i += 2)
        {
            write("plugins/" + files[i], files[i + 1]);
            ini.append(files[i]).append("=true\n");
        }
        write("config/PluginSwitch.ini", ini.toString());
        platform.start();
        // These static fields keep their values between tests, so they are reset before the
        // activity connects.
        QqBotConfig.baseUrl = platform.baseUrl();
        QqBotConfig.sessionId = "";
        QqBotConfig.lastSequence = 0;
        QqBotConfig.connected = false;
        GlobalState.admins.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText)activity.findViewById(R.id.app_id)).setText("102000001");
        ((EditText)activity.findViewById(R.id.token)).setText("secret");
        activity.findViewById(R.id.start).performClick();
        waitFor(() -> QqBotConfig.connected);
        return this;
    }

    void stop()
    {
        if(activity != null && activity.ws != null)
        {
            // The close dispatcher is cleared before closing, so closing the socket doesn't run
            // its close handling; the timer is cancelled as well.
            activity.ws.setCloseDispatcher(null, 0);
            activity.timer.cancel();
            activity.ws.close();
        }
        platform.stop();
    }

    void write(String path, String text) throws Exception
    {
        File f = new File(dir + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(UTF_8));
    }

    String read(String path) throws Exception
    {
        File f = new File(dir + path);
        // Returns null for a missing file, which tests use to show that a data file was never
        // written.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), UTF_8) : null;
    }

    /** An event as the gateway hands it on, from user 3002 (小明) in channel 2001 of guild 1001, message id m1. */
    static String frame(String type, String content)
    {
        return "{\"op\":0,\"s\":1,\"t\":\"" + type + "\",\"id\":\"" + type + ":m1\",\"d\":{\"id\":\"m1\",\"channel_id\":\"2001\","
                + "\"guild_id\":\"1001\",\"content\":" + JSONObject.quote(content) + ",\"author\":{\"id\":\"3002\","
                + "\"username\":\"小明\",\"avatar\":\"a.png\",\"bot\":false},\"member\":{\"roles\":[\"1\"]}}}";
    }

    /** The rule's result for an @-message with this text, as dispatchMessage gets it. */
    static String run(String text)
    {
        // The false flag keeps internal keys out of reach, as for a user's message.
        return DictionaryEngine.executeCommand(text, false, frame("AT_MESSAGE_CREATE", "<@!4001> " + text));
    }

    /** The write requests the bot made from index `from` on, as "METHOD path body". */
    List<String> sentFrom(int from)
    {
        List<String> out = new ArrayList<>();
        List<JSONObject> all = platform.sent();
        for(int i = from; i < all.size(); i++)
        {
            out.add(all.get(i).optString("method") + " " + all.get(i).optString("path") + " " + all.get(i).optString("body"));
        }
        return out;
    }

    /** The "content" of every message the bot sent. */
    List<String> contents()
    {
        List<String> out = sentFrom(0);
        // Keeps each request's first content value, up to its first quote; a request without one
        // stays whole. For example "POST channels/2001/messages {"content":"第a次","msg_id":"m1"}"
        // becomes "第a次".
        out.replaceAll(s -> s.replaceAll(".*\\{\"content\":\"(.*?)\".*", "$1"));
        return out;
    }

    void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls every 20 ms for up to 15 seconds, idling the main looper each round so posted work
        // runs; on timeout the failure message carries the app's log view.
        for(long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20))
        {
            assertTrue("timed out; log:\n" + ((TextView)activity.findViewById(R.id.log)).getText(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
