/*
 * Runs StoragePermissionActivity on Robolectric's paused main looper and checks its permission
 * flow. It should request three storage and install permissions about two seconds after start, and
 * again after each resume. On a grant it should open MainActivity and finish. On a denial it
 * should show a toast and a dialog whose neutral, positive and negative buttons retry soon, open
 * the app's settings page, or finish. JUnit builds a new instance for each test, so each test gets
 * its own set-up activity.
 */
package teltalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionActivityTest
{
    private final ActivityController<StoragePermissionActivity> controller = Robolectric.buildActivity(StoragePermissionActivity.class).setup();
    private final StoragePermissionActivity activity = controller.get();

    private PermissionsRequest askedAfter(int millis)
    {
        // Moves the looper clock on by millis and runs the delayed posts that fall due by then. If
        // nothing new was asked, the same request object comes back, which the assertSame and
        // assertNotSame checks rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** Denies the request, then presses the dialog's button. */
    private void denyAndPress(PermissionsRequest request, int button)
    {
        // Only the first permission is denied; the other two results are 0, the value of
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("读写手机存储权限授权被拒绝！", ShadowToast.getTextOfLatestToast());
        assertSame(request, askedAfter(5000)); // no new request while the dialog is shown
        ((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksOnOpeningAndAgainAfterResumeThenOpensMainWhenGranted()
    {
        PermissionsRequest first = askedAfter(2100);
        assertEquals(1, first.requestCode);
        assertTrue(Arrays.asList(first.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES)));
        controller.pause();
        // While the activity is paused, five seconds pass with no new request.
        assertEquals(first, askedAfter(5000));
        controller.resume();
        PermissionsRequest again = askedAfter(2100);
        assertNotSame(first, again);

        activity.onRequestPermissionsResult(1, again.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, 0, 0});
        assertEquals("读写手机存储权限已授权成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedDialogRetriesShortlyOpensSettingsOrCloses()
    {
        PermissionsRequest first = askedAfter(2100);
        denyAndPress(first, DialogInterface.BUTTON_NEUTRAL);
        // After the neutral button a new request comes within 600 ms, well under the two seconds
        // the first one took.
        PermissionsRequest retry = askedAfter(600);
        assertNotSame(first, retry);

        denyAndPress(retry, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // No request followed the settings button, so retry is still the latest request to deny.
        denyAndPress(retry, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
