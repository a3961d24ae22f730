/*
 * createView is the one path to a tree: it stores the context, asks the subclass for its root, and
 * applies layout params. createLayout and initAndAddIntoViewGroup both go through it, so a
 * subclass only implements onCreateLayout.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Builds a view tree in code or from a layout file; subclasses create it in onCreateLayout and
 * keep wrappers of its children in their own fields.
 */
public abstract class AndroidLayout {
    protected Context m_context;

    /**
     * Returns null when the tree cannot be built.
     */
    protected abstract LinearLayout onCreateLayout();

    /**
     * inLayoutParams is applied when it is a ViewGroup.LayoutParams; the flag and inData are not
     * used by any layout here.
     */
    public View createView(Context inContext, boolean inFlag, Object inData, Object inLayoutParams) {
        // Stored before onCreateLayout runs, so the subclass can build its views with m_context.
        m_context = inContext;
        View view = onCreateLayout();
        // Any other object, null included, leaves the root's own params as they are.
        if (view != null && inLayoutParams instanceof ViewGroup.LayoutParams) {
            view.setLayoutParams((ViewGroup.LayoutParams)inLayoutParams);
        }
        return view;
    }

    public View createLayout(Context inContext, boolean inFlag, Object inData, Object inLayoutParams) {
        return createView(inContext, inFlag, inData, inLayoutParams);
    }

    /**
     * Creates the view with inGroup's context and adds it to inGroup; the touch arguments and the
     * last flag are not used here.
     */
    public void initAndAddIntoViewGroup(AndroidViewGroup inGroup, boolean inTouch, AndroidView inTouchView,
                                        Object inData, Object inLayoutParams, boolean inIgnoreNotVisible) {
        View view = createView(inGroup.getContext(), inTouch, inData, inLayoutParams);
        // A null root is not added; inGroup's view must be a ViewGroup, or the cast throws.
        if (view != null) {
            ((ViewGroup)inGroup.GetView()).addView(view);
        }
    }
}
