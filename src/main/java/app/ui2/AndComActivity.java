/*
 * Activity chores for scripts: finishing, starting another activity, result codes, app settings,
 * copying assets to files and toasts. Each is a single call on the given Activity.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.util.SettingsUtils;
import hsh.Java.jb.FileUtils;
import teltalix.com.AssetReader;

/**
 * Static helpers on activities.
 */
public class AndComActivity {
    public static void finishActivity(Activity inActivity) {
        inActivity.finish();
    }

    /** Starts inClass from inActivity; inExtras may be null. The three ints are not used here. */
    public static void sStartNewActivity(Activity inActivity, Class<?> inClass, Bundle inExtras, int inFlags, int inOptions, int inCode) {
        Intent intent = new Intent(inActivity, inClass);
        if (inExtras != null) {
            intent.putExtras(inExtras);
        }
        // Plain startActivity, so no result comes back to inActivity.
        inActivity.startActivity(intent);
    }

    public static void finishWithResult(Activity inActivity, int inResultCode) {
        // setResult comes before finish so the code is in place when the activity ends.
        inActivity.setResult(inResultCode);
        inActivity.finish();
    }

    public static void openAppSettings(Activity inActivity) {
        SettingsUtils.openAppSettings(inActivity, "");
    }

    /** Copies an asset to a file; false when the asset is missing or the write fails. */
    public static boolean saveAsset(Activity inActivity, String inAssetName, String inSavePath) {
        // inActivity is not read; the asset is found through AssetReader alone.
        byte[] data = AssetReader.readAssetBytes(inAssetName);
        // The write is skipped when the asset read gives null.
        return data != null && FileUtils.writeBytes(inSavePath, data, false);
    }

    public static void showToast(Activity inActivity, String inText) {
        // The toast is handed to AppContext.sRunOnUiThread rather than shown on the calling
        // thread.
        AppContext.sRunOnUiThread(() -> Toast.makeText(inActivity, inText, Toast.LENGTH_SHORT).show());
    }

    public static void showMessage(Activity inActivity, String inText) {
        showToast(inActivity, inText);
    }
}
