/*
 * Gives a PagerView tagged, replaceable page listeners. The constructor registers one page-change
 * listener for the pager's lifetime, and it reads the current listener fields on every event.
 * Setting a new listener, or null, therefore takes effect on the next event without
 * re-registering. setScrollable sets the PagerView's package-level flag that gates swipes.
 */
package app.ui.widget;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import app.ui2.AndroidViewGroup;

/**
 * Wraps a PagerView and passes its page events to at most one listener of each kind, with the tag
 * it was set with.
 */
public class Pager extends AndroidViewGroup {
	private PageSelectedListener selectedListener;
	private PageScrolledListener scrolledListener;
	private int selectedTag, scrolledTag;

	public Pager(Context aContext, PagerView aPagerView) {
		super(aContext, aPagerView, null);
		aPagerView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The listener's int return value is ignored.
				if (selectedListener != null) selectedListener.dispatch(Pager.this, selectedTag, position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset is widened from float to double for the listener.
				if (scrolledListener != null) scrolledListener.dispatch(Pager.this, scrolledTag, position, positionOffset, positionOffsetPixels);
			}
		});
	}

	public PagerView GetPagerView() {
		return (PagerView) GetView();
	}

	public void setScrollable(boolean aScrollable) {
		// Read on each later touch event, so the change applies from the next gesture.
		GetPagerView().scrollable = aScrollable;
	}

	public void setPageSelectedListener(PageSelectedListener aListener, int aTag) {
		selectedListener = aListener;
		selectedTag = aTag;
	}

	public void setPageScrolledListener(PageScrolledListener aListener, int aTag) {
		scrolledListener = aListener;
		scrolledTag = aTag;
	}

	/**
	 * A long press on the pager counts as one on the title of the page it shows.
	 */
	public void setPageTitleLongClickListener(final PageTitleLongClickListener aListener, final int aTag) {
		// Null clears the pager's long-click listener.
		GetPagerView().setOnLongClickListener(aListener == null ? null : v -> {
			// The page is read when the press fires, not when the listener was set; returning true
			// keeps the press from also counting as a click.
			aListener.dispatch(Pager.this, aTag, GetPagerView().getCurrentItem());
			return true;
		});
	}

	public interface PageSelectedListener {
		int dispatch(Pager aPager, int aTag, int aPage);
	}

	public interface PageScrolledListener {
		int dispatch(Pager aPager, int aTag, int aPosition, double aPositionOffset, int aPositionOffsetPixels);
	}

	public interface PageTitleLongClickListener {
		int dispatch(Pager aPager, int aTag, int aPage);
	}
}
