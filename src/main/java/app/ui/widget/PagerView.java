/*
 * A ViewPager whose scrollable flag, set through Pager, decides whether touches reach its swipe
 * handling.
 */
package app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager that Pager wraps; while not scrollable it ignores swipes.
 */
public class PagerView extends ViewPager {
	boolean scrollable = true;

	public PagerView(Context context) {
		super(context);
	}

	public PagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touches to the page's children, and onTouchEvent also returning
		// false keeps swipes from turning pages.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
