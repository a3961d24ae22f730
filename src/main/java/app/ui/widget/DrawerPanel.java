/*
 * Wraps a DrawerLayout as an AndroidViewGroup and turns its open, close and slide callbacks into
 * three optional listeners, each stored with an int tag. The static factories build the panel
 * around a new or given DrawerLayout, then call onInitControlContent. OnInitView adds one
 * DrawerListener that gets the AndroidView for the drawer's View and calls the matching dispatch
 * method. The drawer commands run on the UI thread, directly when already there and otherwise
 * posted through AppContext.sRunOnUiThread, and any exception they throw is dropped.
 */
package app.ui.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.AndroidView;
import app.ui2.AndroidViewGroup;
import app.ui2.AppContext;
import app.ui2.LinearBox;

public class DrawerPanel extends AndroidViewGroup {
	public DrawerPanel() {
	}

	public DrawerPanel(Context aContext, DrawerLayout aDrawerLayout) {
		this(aContext, aDrawerLayout, null);
	}

	public DrawerPanel(Context aContext, DrawerLayout aDrawerLayout, Object aViewTag) {
		super(aContext, aDrawerLayout, aViewTag);
	}

	public static DrawerPanel sNewInstance(Context aContext) {
		return sNewInstanceAndAttachView(aContext, new DrawerLayout(aContext), null);
	}

	public static DrawerPanel sNewInstance(Context aContext, Object aViewTag) {
		return sNewInstanceAndAttachView(aContext, new DrawerLayout(aContext), aViewTag);
	}

	public static DrawerPanel sNewInstanceAndAttachView(Context aContext, DrawerLayout aDrawerLayout) {
		return sNewInstanceAndAttachView(aContext, aDrawerLayout, null);
	}

	public static DrawerPanel sNewInstanceAndAttachView(Context aContext, DrawerLayout aDrawerLayout, Object aViewTag) {
		DrawerPanel panel = new DrawerPanel(aContext, aDrawerLayout, aViewTag);
		panel.onInitControlContent(aContext, aViewTag);
		return panel;
	}

	/**
	 * The cast assumes the view given to the base class is a DrawerLayout, which every factory
	 * here passes.
	 */
	public DrawerLayout GetDrawerLayout() {
		return (DrawerLayout) GetView();
	}

	@Override
	protected void OnInitView(Context aContext, Object aViewTag) {
		super.OnInitView(aContext, aViewTag);

		// State changes (idle, dragging, settling) are ignored; only open, close and slide reach
		// the listeners, each with the AndroidView obtained through sSafeGetVolView.
		GetDrawerLayout().addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerClosed(View drawerView) {
				dispatchClosed(AndroidView.sSafeGetVolView(drawerView));
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				dispatchOpened(AndroidView.sSafeGetVolView(drawerView));
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// slideOffset runs from 0 when closed to 1 when fully open and is widened from
				// float to double for the listener.
				dispatchSlide(AndroidView.sSafeGetVolView(drawerView), slideOffset);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
	}

	public interface OpenedDispatcher {
		int dispatch(DrawerPanel aDrawerPanel, int aState, AndroidView aView);
	}

	/**
	 * Each listener and its tag are written together by their setter and read together by their
	 * dispatch method, both under the panel's monitor, so one listener is never paired with
	 * another's tag.
	 */
	private OpenedDispatcher openedDispatcher;
	private int openedDispatcherTag;

	public int dispatchOpened(AndroidView aLView) {
		int result = 0;
		OpenedDispatcher dispatcher = null;
		int tag = 0;
		// The pair is copied under the lock and the listener is called outside it, so a slow
		// listener never blocks the setters; a listener replaced meanwhile may still get this one
		// call. Returns 0 when none is set, otherwise the listener's result, with the tag passed
		// as aState.
		synchronized (this) {
			dispatcher = openedDispatcher;
			tag = openedDispatcherTag;
		}
		if (dispatcher != null) {
			result = dispatcher.dispatch(this, tag, aLView);
		}

		return result;
	}

	public interface ClosedDispatcher {
		int dispatch(DrawerPanel aDrawerPanel, int aState, AndroidView aView);
	}

	private ClosedDispatcher closedDispatcher;
	private int closedDispatcherTag;

	public int dispatchClosed(AndroidView aLView) {
		int result = 0;
		ClosedDispatcher dispatcher = null;
		int tag = 0;
		// Same copy-then-call pattern as dispatchOpened; returns 0 when no closed listener is set.
		synchronized (this) {
			dispatcher = closedDispatcher;
			tag = closedDispatcherTag;
		}
		if (dispatcher != null) {
			result = dispatcher.dispatch(this, tag, aLView);
		}

		return result;
	}

	public interface SlideDispatcher {
		int dispatch(DrawerPanel aDrawerPanel, int aState, AndroidView aView, double aSlideOffset);
	}

	private SlideDispatcher slideDispatcher;
	private int slideDispatcherTag;

	public int dispatchSlide(AndroidView aLView, double aSlideOffset) {
		int result = 0;
		SlideDispatcher dispatcher = null;
		int tag = 0;
		// Same pattern again; the offset is passed through unchanged after the tag.
		synchronized (this) {
			dispatcher = slideDispatcher;
			tag = slideDispatcherTag;
		}
		if (dispatcher != null) {
			result = dispatcher.dispatch(this, tag, aLView, aSlideOffset);
		}

		return result;
	}

	public void setDrawerElevation(final double value) {
		// On the UI thread the call is made at once; elsewhere it is posted, so the elevation
		// changes after this returns. The double is narrowed to float for DrawerLayout.
		if (AppContext.sIsUiThread()) {
			try {
				GetDrawerLayout().setDrawerElevation((float) value);
			} catch (Exception e) {
			}
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						GetDrawerLayout().setDrawerElevation((float) value);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	public void addDrawerView(final LinearBox box, final int gravity) {
		// Only width and height are carried over from the box's current params; margins and any
		// other fields are dropped. With no params, the box fills the layout both ways. The
		// gravity tells DrawerLayout which edge the child slides in from, for example
		// Gravity.START; a child with no gravity is treated as the main content.
		ViewGroup.LayoutParams lp = box.GetLinearLayout().getLayoutParams();
		if (lp == null) {
			lp = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
		}
		android.support.v4.widget.DrawerLayout.LayoutParams lp2 = new android.support.v4.widget.DrawerLayout.LayoutParams(lp.width, lp.height);
		lp2.gravity = gravity;

		// The params are set on the calling thread before the add, so the child already carries
		// its gravity when DrawerLayout receives it.
		box.GetView().setLayoutParams(lp2);
		if (AppContext.sIsUiThread()) {
			try {
				GetDrawerLayout().addView(box.GetLinearLayout());
			} catch (Exception e) {
			}
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						GetDrawerLayout().addView(box.GetLinearLayout());
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Same UI-thread rule as setDrawerElevation. When called off the UI thread, the drawer opens
	 * after this returns.
	 */
	public void openDrawer(final int gravity, final boolean animate) {
		if (AppContext.sIsUiThread()) {
			try {
				GetDrawerLayout().openDrawer(gravity, animate);
			} catch (Exception e) {
			}
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						GetDrawerLayout().openDrawer(gravity, animate);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	public void closeDrawer(final int gravity, final boolean animate) {
		// Mirrors openDrawer: off the UI thread the drawer closes after this returns, and failures
		// are dropped.
		if (AppContext.sIsUiThread()) {
			try {
				GetDrawerLayout().closeDrawer(gravity, animate);
			} catch (Exception e) {
			}
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						GetDrawerLayout().closeDrawer(gravity, animate);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Passing null removes the listener; dispatchOpened then returns 0.
	 */
	public void setOpenedDispatcher(OpenedDispatcher aOpenedDispatcher,
			int aOpenedDispatcherTag) {
		synchronized (this) {
			openedDispatcher = aOpenedDispatcher;
			openedDispatcherTag = aOpenedDispatcherTag;
		}
	}

	public void setClosedDispatcher(ClosedDispatcher aClosedDispatcher,
			int aClosedDispatcherTag) {
		synchronized (this) {
			closedDispatcher = aClosedDispatcher;
			closedDispatcherTag = aClosedDispatcherTag;
		}
	}

	public void setSlideDispatcher(SlideDispatcher aSlideDispatcher,
			int aSlideDispatcherTag) {
		synchronized (this) {
			slideDispatcher = aSlideDispatcher;
			slideDispatcherTag = aSlideDispatcherTag;
		}
	}

}
