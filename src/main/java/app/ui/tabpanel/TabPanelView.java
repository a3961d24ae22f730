/*
 * Turns TabPanelLayout into a control. onInitView builds the layout into the host and routes tab
 * strip, menu button and pager callbacks to protected on* hooks. Those hooks forward to dispatch*
 * methods, which call the one registered listener of each kind with its tag. Each set* method
 * writes its listener and tag together under the instance lock, and dispatch* reads them as a pair
 * under the same lock before calling outside it. Menu visibility lives only in the menu button's
 * view visibility. When the menu is shown, the tab strip narrows so a square button fits beside
 * it.
 */
package app.ui.tabpanel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui2.AndroidView;
import app.ui2.ControlView;
import app.ui2.TextControl;
import app.ui2.ViewHost;
import app.ui.FancyButtonView;
import app.ui.widget.Pager;
import app.ui.widget.TabStrip;

public class TabPanelView extends ControlView {
    /**
     * Each listener is paired with an int tag that is handed back to it on dispatch; the pair is
     * always written and read together under the lock.
     */
    private MenuButtonClickListener menuButtonClickListener;
    private int menuButtonClickListenerTag;
    private MenuButtonLongClickListener menuButtonLongClickListener;
    private int menuButtonLongClickListenerTag;
    private PageSelectedListener pageSelectedListener;
    private int pageSelectedListenerTag;
    private PageScrolledListener pageScrolledListener;
    private int pageScrolledListenerTag;
    private PageTitleLongClickListener pageTitleLongClickListener;
    private int pageTitleLongClickListenerTag;
    private TabClickListener tabClickListener;
    private int tabClickListenerTag;

    /**
     * Its widget fields are assigned only in onCreateLayout. Almost every method below
     * dereferences them, so they rely on onInitView having built the layout first.
     */
    protected TabPanelLayout contentLayout;
    protected String[] tabTitles;
    public boolean menuEnabled = false;
    /**
     * Read only by layoutTabs, where it chooses between the stacked tab header and the single row.
     */
    public boolean menuExpanded = false;
    /**
     * Used as the start and end padding of every tab when the header is expanded.
     */
    public int tabSpacing = 0;

    public TabPanelView() {
        contentLayout = new TabPanelLayout();
    }

    public TabPanelView(Context context, ViewHost parent) {
        this(context, parent, null);
    }

    public TabPanelView(Context context, ViewHost parent, Object layoutParams) {
        super(context, parent, layoutParams);
        contentLayout = new TabPanelLayout();
    }

    public static TabPanelView sNewInstance(Context context) {
        return sNewInstanceAndAttachView(context, new ViewHost(context), null);
    }

    public static TabPanelView sNewInstance(Context context, Object layoutParams) {
        return sNewInstanceAndAttachView(context, new ViewHost(context), layoutParams);
    }

    public static TabPanelView sNewInstanceAndAttachView(Context context, ViewHost parent) {
        return sNewInstanceAndAttachView(context, parent, null);
    }

    /**
     * Runs onInitControlContent right after construction. The sNewInstance variants attach to a
     * fresh ViewHost rather than a supplied parent.
     */
    public static TabPanelView sNewInstanceAndAttachView(Context context, ViewHost parent, Object layoutParams) {
        TabPanelView instance = new TabPanelView(context, parent, layoutParams);
        instance.onInitControlContent(context, layoutParams);
        return instance;
    }

    public ViewHost GetViewHost() {
        return ((ViewHost)GetView());
    }

    @Override
    protected void onInitView(Context context, Object layoutParams) {
        // Must come first: every wiring step below dereferences contentLayout fields that only
        // exist once the layout is created.
        getHost().setContentView(contentLayout.createLayout(context, false, null, null), null);

        contentLayout.tabStrip.setSelected(true);
        contentLayout.tabStrip.setTabsExpandable(true);
        // Every internal listener is registered with tag 0, and the on* hooks ignore their tag
        // argument.
        contentLayout.tabStrip.setTabClickListener(new TabStrip.TabClickListener() {
            @Override
            public int dispatch(TabStrip view, int tag, int index) {
                return onTabClick(view, tag, index);
            }
        }, 0);
        // A tab strip action re-applies the header arrangement through layoutTabs.
        contentLayout.tabStrip.setActionListener(new AndroidView.ActionListener() {
            @Override
            public int dispatch(AndroidView view, int action) {
                return layoutTabs((TabStrip)view, action);
            }
        }, 0);

        contentLayout.menuButton.setSelected(true);
        contentLayout.menuButton.setClickable(true);
        contentLayout.menuButton.setClickListener(new AndroidView.ClickListener() {
            @Override
            public int dispatch(AndroidView view, int tag) {
                return onMenuButtonClick((FancyButtonView)view, tag);
            }
        }, 0);
        contentLayout.menuButton.setLongClickListener(new AndroidView.LongClickListener() {
            @Override
            public int dispatch(AndroidView view, int tag) {
                return onMenuButtonLongClick((FancyButtonView)view, tag);
            }
        }, 0);
        // The button's action value arrives in onMenuToggleClick's tag parameter.
        contentLayout.menuButton.setActionListener(new AndroidView.ActionListener() {
            @Override
            public int dispatch(AndroidView view, int action) {
                return onMenuToggleClick((FancyButtonView)view, action);
            }
        }, 0);

        contentLayout.pager.setScrollable(true);
        contentLayout.pager.setPageSelectedListener(new Pager.PageSelectedListener() {
            @Override
            public int dispatch(final Pager pager, int tag, int page) {
                return onPageSelected(pager, tag, page);
            }
        }, 0);
        contentLayout.pager.setPageScrolledListener(new Pager.PageScrolledListener() {
            @Override
            public int dispatch(Pager pager, int tag, int position, double positionOffset, int positionOffsetPixels) {
                return onPageScrolled(pager, tag, position, positionOffset, positionOffsetPixels);
            }
        }, 0);
        contentLayout.pager.setPageTitleLongClickListener(new Pager.PageTitleLongClickListener() {
            @Override
            public int dispatch(Pager pager, int tag, int page) {
                return onPageTitleLongClick(pager, tag, page);
            }
        }, 0);
    }

    public void selectTab(int page) {
        contentLayout.tabStrip.setCurrentTab(page);
    }

    /**
     * Uses measured sizes, which are 0 before the first measure pass. For example, a pager 1080 px
     * wide with a 48 px tall strip gives a 1032 px strip and a 48 by 48 button.
     */
    public void setMenuVisible(boolean visible) {
        if (visible) {
            contentLayout.tabStrip.setWidth(contentLayout.pager.GetView().getMeasuredWidth() - contentLayout.tabStrip.GetView().getMeasuredHeight());
            contentLayout.menuButton.setSize(contentLayout.tabStrip.GetView().getMeasuredHeight(), contentLayout.tabStrip.GetView().getMeasuredHeight());
            contentLayout.menuButton.setVisibility(View.VISIBLE);
        } else {
            // MATCH_PARENT returns the strip to full width once the button is gone.
            contentLayout.tabStrip.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * There is no separate flag; visibility of the button's view is the state.
     */
    public boolean isMenuVisible() {
        return contentLayout.menuButton.GetView().getVisibility() == View.VISIBLE;
    }

    public TabStrip getTabStrip() {
        return contentLayout.tabStrip;
    }

    public Pager getPager() {
        return contentLayout.pager;
    }

    /**
     * Returns 1 whatever the outside listener returns, while the other hooks return 0.
     */
    protected int onMenuButtonClick(FancyButtonView view, int tag) {
        dispatchMenuButtonClick(view);
        return 1;
    }

    protected int onMenuButtonLongClick(FancyButtonView view, int tag) {
        dispatchMenuButtonLongClick(view);
        return 0;
    }

    /**
     * Keeps the current visibility but recomputes the strip and button sizes from the latest
     * measurements, then clears the button's selected state.
     */
    protected int onMenuToggleClick(FancyButtonView view, int tag) {
        if (isMenuVisible()) {
            setMenuVisible(true);
        } else {
            setMenuVisible(false);
        }
        view.setSelected(false);
        return 0;
    }

    /**
     * Static, so the throttle in onPageTitleLongClick is shared by every TabPanelView instance.
     */
    private static long lastClickTime = 0;
    protected int onPageSelected(Pager pager, int tag, int page) {
        dispatchPageSelected(page);
        return 0;
    }

    protected int onPageScrolled(Pager pager, int tag, int position, double positionOffset, int positionOffsetPixels) {
        dispatchPageScrolled(position, positionOffset, positionOffsetPixels);
        return 0;
    }

    /**
     * Example: after a dispatch at 1000, an event at 1099 fails 1100 <= 1099 and is dropped, while
     * one at 1100 passes. The caption comes from the tab at the same index, so page must be a
     * valid tab index.
     */
    protected int onPageTitleLongClick(Pager pager, int tag, int page) {
        // An event within 100 ms of the last dispatched one is dropped
        if (lastClickTime + 100 <= app.util.TimeUtils.getNowTimestamp(true)) {
            // Only dispatched events set the timestamp.
            lastClickTime = app.util.TimeUtils.getNowTimestamp(true);
            dispatchPageTitleLongClick(page, String.valueOf(contentLayout.tabStrip.getTab(page).GetTextView().getText()));
        }
        return 0;
    }

    protected int onTabClick(TabStrip view, int tag, int index) {
        // The caption is the text currently shown on the clicked tab, converted with
        // String.valueOf.
        dispatchTabClick(index, String.valueOf(contentLayout.tabStrip.getTab(index).GetTextView().getText()));
        return 0;
    }

    /**
     * Copying the listener and tag under the lock keeps a concurrent setter from pairing a new
     * listener with an old tag. Calling outside the lock lets the listener re-register without
     * blocking. Returns 0 when no listener is set, otherwise the listener's result.
     */
    public int dispatchMenuButtonClick(FancyButtonView view) {
        MenuButtonClickListener listener;
        int tag;

        int result = 0;
        synchronized(this) {
            listener = menuButtonClickListener;
            tag = menuButtonClickListenerTag;
        }
        if (listener != null) result |= listener.dispatch(this, tag, view);
        return result;
    }

    /**
     * Same copy-then-call pattern as dispatchMenuButtonClick.
     */
    public int dispatchMenuButtonLongClick(FancyButtonView view) {
        MenuButtonLongClickListener listener;
        int tag;

        int result = 0;
        synchronized(this) {
            listener = menuButtonLongClickListener;
            tag = menuButtonLongClickListenerTag;
        }
        if (listener != null) result |= listener.dispatch(this, tag, view);
        return result;
    }

    public int dispatchPageSelected(int page) {
        PageSelectedListener listener;
        int tag;

        int result = 0;
        synchronized(this) {
            listener = pageSelectedListener;
            tag = pageSelectedListenerTag;
        }
        if (listener != null) result |= listener.dispatch(this, tag, page);
        return result;
    }

    /**
     * Passes the pager's position, fractional offset and pixel offset through unchanged.
     */
    public int dispatchPageScrolled(int position, double positionOffset, int positionOffsetPixels) {
        PageScrolledListener listener;
        int tag;

        int result = 0;
        synchronized(this) {
            listener = pageScrolledListener;
            tag = pageScrolledListenerTag;
        }
        if (listener != null) result |= listener.dispatch(this, tag, position, positionOffset, positionOffsetPixels);
        return result;
    }

    /**
     * Reached only through the throttled onPageTitleLongClick when the pager triggers it, but
     * callers may invoke it directly with any caption.
     */
    public int dispatchPageTitleLongClick(int page, String caption) {
        PageTitleLongClickListener listener;
        int tag;

        int result = 0;
        synchronized(this) {
            listener = pageTitleLongClickListener;
            tag = pageTitleLongClickListenerTag;
        }
        if (listener != null) result |= listener.dispatch(this, tag, page, caption);
        return result;
    }

    public int dispatchTabClick(int index, String caption) {
        TabClickListener listener;
        int tag;

        int result = 0;
        synchronized(this) {
            listener = tabClickListener;
            tag = tabClickListenerTag;
        }
        if (listener != null) result |= listener.dispatch(this, tag, index, caption);
        return result;
    }

    /**
     * In expanded mode the header stacks vertically and each tab shrinks to its text plus
     * tabSpacing on both sides. Smooth scrolling is turned off and the offset reset to 0.
     * Otherwise the strip width follows the same rule as setMenuVisible, based on whether the
     * button is currently visible.
     */
    protected int layoutTabs(TabStrip tabStrip, int action) {
        if (menuExpanded) {
            contentLayout.tabStrip.setSmoothScroll(false);
            contentLayout.headerLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.tabStrip.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.tabStrip.setOffset(0.0);
            // Counts tabs on the underlying SlidingTabLayout, so every tab present at this moment
            // is restyled; tabs added later are not.
            for (int i = 0; i < contentLayout.tabStrip.GetSlidingTabLayout().getTabCount(); i++) {
                TextControl tab = contentLayout.tabStrip.getTab(i);
                tab.setTextStyle(Typeface.NORMAL);
                tab.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                tab.setPadding(tabSpacing, -1, tabSpacing, -1);
            }
        } else {
            contentLayout.headerLayout.setOrientation(3);
            // When the menu is visible, the strip width is pager width minus strip height, leaving
            // room for the square button.
            contentLayout.tabStrip.setWidth(isMenuVisible() ? (contentLayout.pager.GetView().getMeasuredWidth() - contentLayout.tabStrip.GetView().getMeasuredHeight()) : ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return 0;
    }

    /**
     * Each kind holds a single listener, so a new call replaces the previous one; passing null
     * stops dispatch, because each dispatch method checks for null.
     */
    public void setMenuButtonClickListener(MenuButtonClickListener listener, int tag) {
        synchronized(this) {
            this.menuButtonClickListener = listener;
            this.menuButtonClickListenerTag = tag;
        }
    }

    public void setMenuButtonLongClickListener(MenuButtonLongClickListener listener, int tag) {
        synchronized(this) {
            this.menuButtonLongClickListener = listener;
            this.menuButtonLongClickListenerTag = tag;
        }
    }

    public void setPageSelectedListener(PageSelectedListener listener, int tag) {
        synchronized(this) {
            this.pageSelectedListener = listener;
            this.pageSelectedListenerTag = tag;
        }
    }

    public void setPageScrolledListener(PageScrolledListener listener, int tag) {
        synchronized(this) {
            this.pageScrolledListener = listener;
            this.pageScrolledListenerTag = tag;
        }
    }

    public void setPageTitleLongClickListener(PageTitleLongClickListener listener, int tag) {
        synchronized(this) {
            this.pageTitleLongClickListener = listener;
            this.pageTitleLongClickListenerTag = tag;
        }
    }

    public void setTabClickListener(TabClickListener listener, int tag) {
        synchronized(this) {
            this.tabClickListener = listener;
            this.tabClickListenerTag = tag;
        }
    }

    /**
     * tag is the value given to the matching set* method, and the int result is returned from the
     * dispatch method.
     */
    public interface MenuButtonClickListener {
        int dispatch(TabPanelView view, int tag, FancyButtonView button);
    }

    public interface MenuButtonLongClickListener {
        int dispatch(TabPanelView view, int tag, FancyButtonView button);
    }

    public interface PageSelectedListener {
        int dispatch(TabPanelView view, int tag, int page);
    }

    public interface PageScrolledListener {
        int dispatch(TabPanelView view, int tag, int position, double positionOffset, int positionOffsetPixels);
    }

    public interface PageTitleLongClickListener {
        int dispatch(TabPanelView view, int tag, int page, String caption);
    }

    /**
     * The page parameter carries the clicked tab's index, and caption is that tab's text.
     */
    public interface TabClickListener {
        int dispatch(TabPanelView view, int tag, int page, String caption);
    }
}
