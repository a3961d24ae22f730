package teltalix.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import botplatform.BotPlatform;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README "## Run"): the platform stand-in with AppID 102000001 / Token minirobot-token, and the
 * app's main screen under Robolectric with -DappId/-Dtoken typed in and started; runs -Dseconds long with
 * -Dstorage as external storage. Log lines go to stdout. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        File storage = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        BotPlatform platform = new BotPlatform("102000001", "minirobot-token", BotPlatform.readSeed());
        platform.start();
        QqBotConfig.baseUrl = platform.baseUrl();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText)activity.findViewById(R.id.app_id)).setText(System.getProperty("appId", "102000001"));
        ((EditText)activity.findViewById(R.id.token)).setText(System.getProperty("token", "minirobot-token"));
        activity.findViewById(R.id.start).performClick();
        for(long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60); System.currentTimeMillis() < end; Thread.sleep(50))
        {
            shadowOf(Looper.getMainLooper()).idle();
        }
        platform.stop();
    }
}
