/*
 * Attaches a drawer view to a DrawerPanel, opens and closes it, and records the opened, closed and
 * slide dispatchers in order with their tags. The drawer view is passed back to the dispatchers
 * and checked by identity.
 */
package app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui2.LinearBox;

@RunWith(RobolectricTestRunner.class)
public class DrawerPanelTest {
    @Test
    public void opensAndClosesTheDrawerAndReportsItWithTags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerPanel panel = DrawerPanel.sNewInstance(activity);
        activity.setContentView(panel.GetView());
        // The drawer content is a LinearBox wrapping a plain LinearLayout. The opened and closed
        // dispatchers must hand back this same object.
        LinearBox drawer = LinearBox.sNewInstanceAndAttachView(activity, new LinearLayout(activity));
        List<String> calls = new ArrayList<>();
        panel.setOpenedDispatcher((p, tag, view) -> calls.add("opened " + tag + " " + (view == drawer)) ? 0 : 0, 1);
        panel.setClosedDispatcher((p, tag, view) -> calls.add("closed " + tag + " " + (view == drawer)) ? 0 : 0, 2);
        panel.setSlideDispatcher((p, tag, view, offset) -> calls.add("slide " + tag + " " + offset) ? 0 : 0, 3);
        panel.addDrawerView(drawer, Gravity.START);
        panel.setDrawerElevation(12);
        // Idling runs posted work from adding the drawer and setting its elevation before the
        // drawer is opened.
        shadowOf(Looper.getMainLooper()).idle();

        // With false as the second argument, only one slide event comes before each state change:
        // offset 1.0 then opened, and 0.0 then closed.
        panel.openDrawer(Gravity.START, false);
        assertTrue(panel.GetDrawerLayout().isDrawerOpen(Gravity.START));
        panel.closeDrawer(Gravity.START, false);
        assertEquals(12f, panel.GetDrawerLayout().getDrawerElevation(), 0f);
        assertEquals(List.of("slide 3 1.0", "opened 1 true", "slide 3 0.0", "closed 2 true"), calls);
    }
}
