/*
 * Runs the app by hand rather than as a test: it starts a BotPlatform gateway and opens the
 * permission screen, granting its request when it appears. It then builds MainActivity from the
 * intent the permission screen started, fills in the AppID and token, and clicks start. The main
 * looper is advanced in 50 ms steps for as long as the seconds property allows, and the platform
 * stops afterwards.
 */
package teltalix.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import botplatform.BotPlatform;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README "## Run"): the platform stand-in with AppID 102000001 / Token minirobot-token, and the
 * app under Robolectric from its launcher screen: the permission screen's request is granted, the main screen it opens
 * gets -DappId/-Dtoken typed in and started; runs -Dseconds long with
 * -Dstorage as external storage. Log lines go to stdout. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void run() throws Exception
    {
        // Sends the app's Log output to stdout.
        ShadowLog.stream = System.out;
        // The storage property picks the external storage folder, target/storage when unset,
        // resolved to an absolute path.
        File storage = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        BotPlatform platform = new BotPlatform("102000001", "minirobot-token", BotPlatform.readSeed());
        platform.start();
        // Must be set before the activity starts so the app connects to this platform.
        QqBotConfig.baseUrl = platform.baseUrl();

        ActivityController<StoragePermissionActivity> permissionScreen = Robolectric.buildActivity(StoragePermissionActivity.class).setup();
        MainActivity activity = null;
        // Loops until the -Dseconds limit, 60 seconds by default, keeping the app alive while it
        // runs.
        for(long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60); System.currentTimeMillis() < end; Thread.sleep(50))
        {
            // Advances the looper clock by 50 ms, so posted and delayed UI work runs as if time
            // had passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PermissionsRequest request = shadowOf(permissionScreen.get()).getLastRequestedPermission();
            // The permission request shows up after the screen's first idle; the null check on
            // activity makes the grant and start happen only once.
            if(activity == null && request != null)
            {
                // Permissions are granted in the shadow application first, then the result is
                // delivered so the screen reacts as if the user had agreed.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                permissionScreen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                permissionScreen.pause();
                // The main screen is built from the intent the permission screen started, so it
                // gets the same extras.
                activity = Robolectric.buildActivity(MainActivity.class, shadowOf(permissionScreen.get()).getNextStartedActivity()).setup().get();
                permissionScreen.stop().destroy();
                ((EditText)activity.findViewById(R.id.app_id)).setText(System.getProperty("appId", "102000001"));
                ((EditText)activity.findViewById(R.id.token)).setText(System.getProperty("token", "minirobot-token"));
                activity.findViewById(R.id.start).performClick();
            }
        }
        // Stops the platform after the time limit; the activity is not shut down.
        platform.stop();
    }
}
