/*
 * Drives the floating window through its whole life on Robolectric. The overlay permission starts
 * out denied, and requesting it launches the system overlay settings screen for a result. Once the
 * settings shadow allows overlays, a window is created and attached to the window manager, given
 * one child, sized, moved and removed again. It ends by forcing API level 26 to check that the
 * window then uses the application overlay type.
 */
package hsh.anzh.gn.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import app.ui2.TextControl;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    @Test
    public void asksForTheOverlayPermissionThenShowsMovesAndRemovesTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The denied state is checked first because the settings shadow only allows overlays once
        // setCanDrawOverlays is called further down.
        assertFalse(FloatWindow.canDrawOverlays());
        FloatWindow.requestOverlayPermission(activity, 7);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(FloatWindow.canDrawOverlays());

        FloatWindow window = FloatWindow.create(activity, -1);
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowManager = Shadow.extract(manager);
        // Creating the window attaches its root view to the window manager at once, which the
        // shadow's view list shows.
        assertTrue(shadowManager.getViews().contains(window.getViewGroup().GetView()));
        window.addView(new TextControl(activity, new TextView(activity)), null);
        window.setWidth(200);
        window.setHeight(100);
        window.setX(30);
        window.setY(40);
        // updateLayout copies the width, height and position set above into the root view's layout
        // params, read back below as width 200 and y 40.
        window.updateLayout();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getViewGroup().GetView().getLayoutParams();
        assertEquals(1, ((ViewGroup) window.getViewGroup().GetView()).getChildCount());
        assertEquals(200, params.width);
        assertEquals(40, params.y);
        // Masking with the flag checks that the window is not focusable without depending on any
        // other flags it carries.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.removeWindow();
        assertFalse(shadowManager.getViews().contains(window.getViewGroup().GetView()));
        // API 26 already refuses the old system alert type.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field rewritten through reflection, so the real level is saved
        // first and put back in finally, keeping later tests on it even if the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        try {
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, FloatWindow.create(activity, -1).params.type);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
