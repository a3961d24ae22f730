/*
 * Opens system settings screens from an activity: developer options, or the details page of a
 * package.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import hsh.Java.jb.ParseUtil;
import app.ui2.AppContext;

public class SettingsUtils {

    public static void openDevelopmentSettings(Activity context) {
        Intent inte = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        context.startActivity(inte);
    }

    public static void openAppSettings(Activity context, String pkg) {
        // A null or empty name falls back to this app's own package.
        if (ParseUtil.isNullOrEmpty(pkg)) {
            pkg = AppContext.sGetApp().getPackageName();
        }
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details screen receives the package as a URI of the form "package:" plus the name.
        Uri uri = Uri.fromParts("package", pkg, null);
        localIntent.setData(uri);
        context.startActivity(localIntent);
    }
}
