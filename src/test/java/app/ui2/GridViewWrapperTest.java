/*
 * Checks that GridViewWrapper applies column count and vertical spacing to its GridView even when
 * a setter runs off the main thread. Building a ListViewWrapper links the plain view back to its
 * wrapper.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridViewWrapperTest {
    @Test
    public void setsGridColumnsAndSpacingFromAnyThreadAndWrapsAList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridViewWrapper grid = new GridViewWrapper(activity, new GridView(activity));
        activity.setContentView(grid.GetView());
        grid.setColumnCount(3);
        // The spacing setter runs on a worker thread. The main looper is idled before reading, so
        // work posted from there has run.
        Thread worker = new Thread(() -> grid.setVerticalSpacing(8));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.GetGridView().getNumColumns());
        assertEquals(8, grid.GetGridView().getVerticalSpacing());

        ListView list = new ListView(activity);
        ListViewWrapper wrapper = new ListViewWrapper(activity, list);
        assertSame(list, wrapper.GetListView());
        // Constructing the wrapper registers it, so sSafeGetVolView maps the bare ListView back to
        // this wrapper.
        assertSame(wrapper, AndroidView.sSafeGetVolView(list));
    }
}
