/*
 * Inflates a layout resource and wraps four of its child views in control objects: a header row, a
 * sliding tab strip, a menu button and a pager. These are exposed as public fields for the owning
 * view to wire up. If inflation throws or the root is not a LinearLayout, it returns null and the
 * fields stay unassigned.
 */
package app.ui.tabpanel;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;

import app.ui2.AndroidLayout;
import app.ui2.LinearBox;
import app.ui.FancyButton;
import app.ui.FancyButtonView;
import app.ui.widget.PagerView;
import app.ui.widget.Pager;
import app.ui.widget.TabStrip;

import teltalix.com.R;

class TabPanelLayout extends AndroidLayout {
    public LinearBox headerLayout;
    public TabStrip tabStrip;
    public FancyButtonView menuButton;
    public Pager pager;

    public TabPanelLayout() {}

    @Override
    protected LinearLayout onCreateLayout() {
        View root;
        try {
            final LayoutInflater inflater = LayoutInflater.from(m_context);
            root = inflater.inflate(R.layout.rg_n44938, null);
        } catch (Exception e) {
            return null;
        }
        // A non-LinearLayout root is rejected as well, because the caller expects the LinearLayout
        // return type.
        if (root==null||!(root instanceof LinearLayout)) return null;

        // Each wrapper is built around the child found by id, and onInitControlContent runs before
        // any of its setters.
        headerLayout = new LinearBox(m_context, (LinearLayout)(root.findViewById(R.id.rg_n44939)));
        headerLayout.onInitControlContent(m_context, null);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        tabStrip = new TabStrip(m_context, (SlidingTabLayout)(root.findViewById(R.id.rg_n44940)));
        tabStrip.onInitControlContent(m_context, null);
        tabStrip.setPaddingStart(10);
        tabStrip.setPaddingEnd(10);

        menuButton = new FancyButtonView(m_context, (FancyButton)(root.findViewById(R.id.rg_n44941)));
        menuButton.onInitControlContent(m_context, null);
        menuButton.setButtonIcon("\uf142");
        menuButton.setIconSize(22);
        menuButton.setFocusBackgroundColor(-11710382);
        menuButton.setButtonBackgroundColor(Color.TRANSPARENT);
        // isMenuVisible in TabPanelView reads this visibility directly, so starting GONE means the
        // menu reports hidden until setMenuVisible(true).
        menuButton.setVisibility(View.GONE);// hide menu by default
        menuButton.setButtonText("");

        pager = new Pager(m_context, (PagerView)(root.findViewById(R.id.rg_n44942)));
        pager.onInitControlContent(m_context, null);

        return (LinearLayout)root;
    }
}
