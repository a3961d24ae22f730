/*
 * Builds an ExpandableListControl inside a Robolectric activity, adds two groups and one child,
 * and checks both the indexes the control returns and the rows the list view lays out. The icons
 * are assigned before the list is attached, and each layout pass happens only when the main looper
 * is idled, so every row check follows an idle() call.
 */
package teltalix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListControlTest {
    @Test
    public void showsGroupsAndChildrenWithTheIconOfTheExpandedState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableListControl control = ExpandableListControl.sNewInstance(activity);
        control.expandedIcon = new ColorDrawable(1);
        control.collapsedIcon = new ColorDrawable(2);
        // addGroup returns the new group's index in insertion order, so the first call gives 0 and
        // the second gives 1.
        assertEquals(0, control.addGroup("Rules", "two files", null));
        assertEquals(1, control.addGroup("Plugins", "none", null));
        assertEquals(0, control.addChild(0, "a.txt", "p"));
        assertEquals("p", control.getChildItem(0, 0).payload);
        // Group 1 has no children, so asking for its child 0 yields null instead of throwing.
        assertNull(control.getChildItem(1, 0));
        ExpandableListView list = control.GetExpandableListView();
        activity.setContentView(list);
        // Attaching the view only queues layout; idling the main looper runs it so the list has
        // child rows to inspect.
        shadowOf(Looper.getMainLooper()).idle();

        // With both groups collapsed, only the two group rows are laid out.
        assertEquals(2, list.getChildCount());
        assertEquals("Rules", text(list.getChildAt(0), R.id.rg_n53454));
        assertEquals("two files", text(list.getChildAt(0), R.id.rg_n53455));
        assertSame(control.collapsedIcon, ((ImageView) list.getChildAt(0).findViewById(R.id.rg_n53453)).getDrawable());

        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Expanding group 0 places its one child right after it, so the rows become group 0, its
        // child and group 1, three in all.
        assertEquals(3, list.getChildCount());
        assertSame(control.expandedIcon, ((ImageView) list.getChildAt(0).findViewById(R.id.rg_n53453)).getDrawable());
        assertEquals("a.txt", text(list.getChildAt(1), R.id.rg_n53451));
        assertEquals("Plugins", text(list.getChildAt(2), R.id.rg_n53454));
    }

    /**
     * Looks up the TextView by id inside one row and returns its text as a plain String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
