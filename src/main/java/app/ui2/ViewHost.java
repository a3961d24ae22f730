/*
 * A FrameLayout that swaps a single child in and out, removing the old child before adding the new
 * one.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame that holds one content view at a time.
 */
public class ViewHost extends FrameLayout {
    public ViewHost(Context inContext) {
        super(inContext);
    }

    /**
     * Replaces the content. inLayoutParams is used when it is a ViewGroup.LayoutParams; otherwise
     * the content fills the host. A null view leaves the host empty.
     */
    public void setContentView(View inView, Object inLayoutParams) {
        // Removing first keeps at most one child, and an earlier content view is detached even
        // when inView is null.
        removeAllViews();
        if (inView != null) {
            // The unqualified LayoutParams is FrameLayout.LayoutParams. Any other object, a String
            // for instance, falls back to it.
            addView(inView, inLayoutParams instanceof ViewGroup.LayoutParams ? (ViewGroup.LayoutParams)inLayoutParams
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
