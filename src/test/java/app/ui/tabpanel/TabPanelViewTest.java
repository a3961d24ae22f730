/*
 * Drives a TabPanelView through its tab strip, pager and menu button and records every listener
 * call as a string. Each listener is registered with an integer tag that comes back as the
 * callback's second argument. A three-page adapter gives the tabs and titles. The main looper is
 * idled after setup and after direct field changes so that posted layout work runs before the
 * assertions.
 */
package app.ui.tabpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabPanelViewTest {
    @Test
    public void bindsTabsToPagesAndPassesEachEventWithItsTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabPanelView panel = TabPanelView.sNewInstance(activity);
        activity.setContentView(panel.getHost());
        List<String> calls = new ArrayList<>();
        // Each lambda records the call and returns 0. The "? 0 : 0" only turns add's boolean into
        // the int the listener returns.
        panel.setTabClickListener((v, tag, page, caption) -> calls.add("tab " + tag + " " + page + " " + caption) ? 0 : 0, 1);
        panel.setPageSelectedListener((v, tag, page) -> calls.add("selected " + tag + " " + page) ? 0 : 0, 2);
        panel.setPageScrolledListener((v, tag, pos, offset, px) -> calls.add("scrolled " + tag + " " + pos) ? 0 : 0, 3);
        panel.setPageTitleLongClickListener((v, tag, page, caption) -> calls.add("title " + tag + " " + page + " " + caption) ? 0 : 0, 4);
        panel.setMenuButtonClickListener((v, tag, button) -> calls.add("menu " + tag) ? 0 : 0, 5);
        panel.setMenuButtonLongClickListener((v, tag, button) -> calls.add("menuLong " + tag) ? 0 : 0, 6);
        // The adapter is set directly on the pager view. Idling lets the tab strip build one tab
        // per page, titled P0 to P2.
        panel.getPager().GetPagerView().setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public CharSequence getPageTitle(int position) { return "P" + position; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, panel.getTabStrip().GetSlidingTabLayout().getTabCount());
        // The menu button starts hidden.
        assertFalse(panel.isMenuVisible());

        ((View) panel.getTabStrip().getTab(1).GetView().getParent()).performClick();
        panel.selectTab(2);
        // A long press on the pager reports the current page, 2, with its title P2.
        panel.getPager().GetView().performLongClick();
        assertTrue(calls.contains("title 4 2 P2"));
        // A second long press within 100 ms of the first is dropped.
        panel.getPager().GetView().performLongClick();
        assertEquals(1, calls.stream().filter(c -> c.startsWith("title")).count());
        assertTrue(calls.contains("tab 1 1 P1"));
        assertTrue(calls.contains("selected 2 1"));
        assertTrue(calls.contains("selected 2 2"));
        // A scroll callback also fired, reporting position 0.
        assertTrue(calls.contains("scrolled 3 0"));

        panel.setMenuVisible(true);
        // menuExpanded and tabSpacing are public fields set directly. They have taken effect once
        // the looper is idled.
        panel.menuExpanded = true;
        panel.tabSpacing = 7;
        shadowOf(Looper.getMainLooper()).idle();
        View menu = panel.contentLayout.menuButton.GetView();
        assertTrue(panel.isMenuVisible());
        // The shown menu button is 48 wide, and both its click and its long click reach their
        // listeners with their own tags.
        assertEquals(48, menu.getLayoutParams().width);
        menu.performClick();
        menu.performLongClick();
        assertTrue(calls.contains("menu 5"));
        assertTrue(calls.contains("menuLong 6"));
        // With the menu expanded the header lays out vertically, and tabSpacing 7 becomes the
        // tabs' left padding.
        assertEquals(LinearLayout.VERTICAL, panel.contentLayout.headerLayout.GetLinearLayout().getOrientation());
        assertEquals(7, panel.getTabStrip().getTab(0).GetView().getPaddingLeft());
    }
}
