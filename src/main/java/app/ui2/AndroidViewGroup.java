/*
 * Base wrapper for group views. Its one addition is attaching another wrapper's view inside this
 * group, or inside a given container wrapper.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An AndroidView whose view is a ViewGroup.
 */
public class AndroidViewGroup extends AndroidView {
    public AndroidViewGroup() {
    }

    public AndroidViewGroup(Context inContext, ViewGroup inView, Object inData) {
        super(inContext, inView, inData);
    }

    /**
     * Adds inChild's view to inContainer's view, or to this group's view when inContainer is null.
     */
    public void addViewTo(AndroidView inChild, AndroidView inContainer) {
        // Runs directly instead of through sRunOnUiThread, so call it on the main thread. The
        // target must wrap a ViewGroup, and a child view that already has a parent makes addView
        // throw.
        View target = inContainer != null ? inContainer.GetView() : GetView();
        ((ViewGroup)target).addView(inChild.GetView());
    }
}
