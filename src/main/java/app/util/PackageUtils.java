/*
 * Queries the package manager about an installed package: its signatures, its version name, or
 * whether it is present, turning lookup failures into null, an empty string or false.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.ui2.AppContext;

public class PackageUtils {
    private static Signature[] getAppSignature(String pkg) {
        PackageInfo packageInfo = null;
        try {
            // Uses the application object from AppContext rather than a caller's context; a
            // missing package is logged and yields null.
            packageInfo = AppContext.sGetApp()
                    .getPackageManager()
                    .getPackageInfo(
                            pkg,
                            PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.signatures;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getVersionName(Context context, String pkg) {
        try {
            // An empty name means this app's own package; a null name throws here and the catch
            // returns an empty string.
            if (pkg.equals("")) {
                pkg = AppContext.sGetApp().getPackageName();
            }
            android.content.pm.PackageManager pm = context.getPackageManager();
            android.content.pm.PackageInfo info = pm.getPackageInfo(pkg, 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isInstalled(Context context, String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            return false;
        }
        return packageInfo != null;
    }
}
