/*
 * The pager search runs once, in the constructor, over the root view as it stands then, so a pager
 * added afterwards is not found. The other methods pass tab clicks, the current tab, title views
 * and spacing straight through to the SlidingTabLayout.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import app.ui2.AndroidViewGroup;
import app.ui2.TextControl;

/**
 * Wraps a SlidingTabLayout. The strip builds its tabs only from a ViewPager, so it binds to the
 * first ViewPager of its own view tree whenever that pager gets an adapter.
 */
public class TabStrip extends AndroidViewGroup {
	public TabStrip(Context aContext, SlidingTabLayout aTabLayout) {
		super(aContext, aTabLayout, null);
		ViewPager pager = findPager(aTabLayout.getRootView());
		if (pager != null) {
			// The listener stays registered, so each later adapter swap binds the strip again; a
			// removed adapter (null) leaves the strip as it was.
			pager.addOnAdapterChangeListener((viewPager, oldAdapter, newAdapter) -> {
				if (newAdapter != null) aTabLayout.setViewPager(viewPager);
			});
			// An adapter set before the strip was built never fires the listener, so binding is
			// also done at once here.
			if (pager.getAdapter() != null) aTabLayout.setViewPager(pager);
		}
	}

	private static ViewPager findPager(View aView) {
		if (aView instanceof ViewPager) return (ViewPager) aView;
		// Depth-first in child index order, where the first ViewPager found wins; views that are
		// not ViewGroups have no children to search.
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			ViewPager pager = findPager(((ViewGroup) aView).getChildAt(i));
			if (pager != null) return pager;
		}
		return null;
	}

	public SlidingTabLayout GetSlidingTabLayout() {
		return (SlidingTabLayout) GetView();
	}

	/**
	 * On: the tabs share the strip's width equally.
	 */
	public void setTabsExpandable(boolean aExpandable) {
		GetSlidingTabLayout().setTabSpaceEqual(aExpandable);
	}

	/**
	 * Clicks on the current tab are passed on too.
	 */
	public void setTabClickListener(final TabClickListener aListener, final int aTag) {
		// Null clears the tab listener, and the listener's int return is not used.
		GetSlidingTabLayout().setOnTabSelectListener(aListener == null ? null : new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				aListener.dispatch(TabStrip.this, aTag, position);
			}

			@Override
			public void onTabReselect(int position) {
				aListener.dispatch(TabStrip.this, aTag, position);
			}
		});
	}

	public void setCurrentTab(int aIndex) {
		GetSlidingTabLayout().setCurrentTab(aIndex);
	}

	public TextControl getTab(int aIndex) {
		// A new wrapper is made on each call around the title TextView at that index.
		return new TextControl(getContext(), GetSlidingTabLayout().getTitleView(aIndex));
	}

	/**
	 * Off: a tab click jumps to its page at once.
	 */
	public void setSmoothScroll(boolean aSmooth) {
		GetSlidingTabLayout().setSnapOnTabClick(!aSmooth);
	}

	/**
	 * The padding, in dp, on each side of every tab's title.
	 */
	public void setOffset(double aOffset) {
		// The value is narrowed from double to float.
		GetSlidingTabLayout().setTabPadding((float) aOffset);
	}

	public interface TabClickListener {
		int dispatch(TabStrip aTabStrip, int aTag, int aIndex);
	}
}
