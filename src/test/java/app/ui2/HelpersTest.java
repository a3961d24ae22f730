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
        ClipboardHelper.copyToClipboard("hello", "label");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        IntentLauncher.startActivityWithOptions(activity, new Intent("a.b.C"), null);
        assertEquals("a.b.C", shadowOf(activity).getNextStartedActivity().getAction());
        SettingsUtils.openAppSettings(activity, "");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:teltalix.com", settings.getDataString());

        assertTrue(PackageUtils.isInstalled(activity, "teltalix.com"));
        assertFalse(PackageUtils.isInstalled(activity, "no.such.app"));
        assertEquals("", PackageUtils.getVersionName(activity, "no.such.app"));
    }
}
