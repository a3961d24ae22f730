/*
 * Each lifecycle override calls super first and then its hook, so a hook always runs after the
 * platform's own work for that step.
 */
package app.ui2;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity base: subclasses build their screen in onInitAndroidActivity and react to pausing in
 * onActivityPaused.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        // The result is not read here. A false return stops only the subclass code that checks it.
        onInitAndroidActivity();
    }

    /**
     * Returns false when the screen could not be built; subclasses call super first and stop on
     * false.
     */
    protected boolean onInitAndroidActivity() {
        return true;
    }

    /**
     * The wrapper of the screen's root view; null until a subclass builds one.
     */
    public AndroidViewGroup GetAndroidActivityContainer() {
        return null;
    }

    /**
     * The answer arrives in onRequestPermissionsResult with inRequestCode.
     */
    public void applyForPermissions(String[] inPermissions, int inRequestCode) {
        // Calls Activity.requestPermissions. The same code lets the result handler tell this
        // request apart from others.
        requestPermissions(inPermissions, inRequestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause has finished.
        onActivityPaused();
    }

    public void onActivityPaused() {
    }
}
