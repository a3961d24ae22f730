/*
 * Each setter that changes the view is handed to AppContext.sRunOnUiThread, so the change may land
 * after the call returns, while the listener setters act on the view at once. Click and long-click
 * listeners replace the view's single listener of that kind. The layout listener is added
 * alongside any others and tracked in mLayoutHook, so the next setActionListener call can remove
 * it first. Another setTag on the wrapped view would make sSafeGetVolView return null for it.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps one View (it is not a View itself). The view keeps its wrapper in its tag, so
 * sSafeGetVolView finds the wrapper from the view. Listeners are called with the tag given when
 * they were set.
 */
public class AndroidView {
    public interface ClickListener {
        int dispatch(AndroidView inView, int inTag);
    }

    public interface LongClickListener {
        int dispatch(AndroidView inView, int inTag);
    }

    public interface ActionListener {
        int dispatch(AndroidView inView, int inTag);
    }

    protected View mView;
    protected Context mContext;
    /**
     * The layout listener added by setActionListener, kept so that the next call can remove it;
     * null when none is set.
     */
    private View.OnLayoutChangeListener mLayoutHook;

    /**
     * Leaves the view and context null, so GetView and getContext return null.
     */
    public AndroidView() {
    }

    /**
     * inData is not kept; callers hand it on to onInitControlContent.
     */
    public AndroidView(Context inContext, View inView, Object inData) {
        mContext = inContext;
        mView = inView;
        if (inView != null) {
            // A null view gets no tag, so no wrapper can be found from it.
            inView.setTag(this);
        }
    }

    public View GetView() {
        return mView;
    }

    public Context getContext() {
        return mContext;
    }

    public void onInitControlContent(Context inContext, Object inData) {
        onInitView(inContext, inData);
    }

    /**
     * The init hook. OnInitView is the same hook under its other name: subclasses may override
     * either, and this one calls that one.
     */
    protected void onInitView(Context inContext, Object inData) {
        OnInitView(inContext, inData);
    }

    protected void OnInitView(Context inContext, Object inData) {
    }

    /**
     * Null for a null view or a view with no wrapper.
     */
    public static AndroidView sSafeGetVolView(View inView) {
        Object tag = inView == null ? null : inView.getTag();
        return tag instanceof AndroidView ? (AndroidView)tag : null;
    }

    public void setVisibility(int inVisibility) {
        AppContext.sRunOnUiThread(() -> mView.setVisibility(inVisibility));
    }

    public void setSelected(boolean inSelected) {
        AppContext.sRunOnUiThread(() -> mView.setSelected(inSelected));
    }

    public void setClickable(boolean inClickable) {
        AppContext.sRunOnUiThread(() -> mView.setClickable(inClickable));
    }

    public void setWidth(int inWidth) {
        AppContext.sRunOnUiThread(() -> {
            // The view's existing params are changed in place and set back, which requests a new
            // layout; the height is kept.
            ViewGroup.LayoutParams params = layoutParams();
            params.width = inWidth;
            mView.setLayoutParams(params);
        });
    }

    public void setSize(int inWidth, int inHeight) {
        AppContext.sRunOnUiThread(() -> {
            ViewGroup.LayoutParams params = layoutParams();
            params.width = inWidth;
            params.height = inHeight;
            mView.setLayoutParams(params);
        });
    }

    private ViewGroup.LayoutParams layoutParams() {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // A view with no parent may have no params, so WRAP_CONTENT both ways is the fallback, and
        // setWidth on such a view leaves its height wrapping.
        return params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPaddingStart(int inStart) {
        // Relative padding, so start is the left side in left-to-right layouts and the right side
        // in right-to-left ones.
        AppContext.sRunOnUiThread(() -> mView.setPaddingRelative(inStart, mView.getPaddingTop(), mView.getPaddingEnd(), mView.getPaddingBottom()));
    }

    public void setPaddingEnd(int inEnd) {
        AppContext.sRunOnUiThread(() -> mView.setPaddingRelative(mView.getPaddingStart(), mView.getPaddingTop(), inEnd, mView.getPaddingBottom()));
    }

    /**
     * A value of -1 keeps that side's current padding.
     */
    public void setPadding(int inLeft, int inTop, int inRight, int inBottom) {
        // -1 itself can therefore never be set as a padding here.
        AppContext.sRunOnUiThread(() -> mView.setPadding(inLeft == -1 ? mView.getPaddingLeft() : inLeft,
                inTop == -1 ? mView.getPaddingTop() : inTop,
                inRight == -1 ? mView.getPaddingRight() : inRight,
                inBottom == -1 ? mView.getPaddingBottom() : inBottom));
    }

    /**
     * Null removes the listener; the view stays clickable.
     */
    public void setClickListener(ClickListener inListener, int inTag) {
        // The listener's int return is not used.
        mView.setOnClickListener(inListener == null ? null : v -> inListener.dispatch(this, inTag));
    }

    /**
     * A long press is always consumed, so it is never also taken as a click.
     */
    public void setLongClickListener(LongClickListener inListener, int inTag) {
        mView.setOnLongClickListener(inListener == null ? null : v -> {
            inListener.dispatch(this, inTag);
            return true;
        });
    }

    /**
     * The action is a layout pass that changed the view's bounds, so the listener can fit sizes
     * to the measured ones; setting a size it already has does not call it again.
     */
    public void setActionListener(ActionListener inListener, int inTag) {
        // The previous hook is removed first, so repeated calls never stack listeners.
        mView.removeOnLayoutChangeListener(mLayoutHook);
        mLayoutHook = inListener == null ? null : (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // All four edges are compared, so a pass that moves the view without resizing it still
            // calls the listener.
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                inListener.dispatch(this, inTag);
            }
        };
        if (mLayoutHook != null) {
            mView.addOnLayoutChangeListener(mLayoutHook);
        }
    }
}
