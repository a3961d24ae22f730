/*
 * Wraps a LinearLayout. It adds a factory that runs the wrapper's content set-up, and setters for
 * gravity and orientation that apply on the main thread.
 */
package app.ui2;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Wraps a LinearLayout.
 */
public class LinearBox extends AndroidViewGroup {
    public LinearBox() {
    }

    public LinearBox(Context inContext, LinearLayout inLayout) {
        // Passes null as the data object.
        this(inContext, inLayout, null);
    }

    public LinearBox(Context inContext, LinearLayout inLayout, Object inData) {
        super(inContext, inLayout, inData);
    }

    public static LinearBox sNewInstanceAndAttachView(Context inContext, LinearLayout inLayout) {
        LinearBox box = new LinearBox(inContext, inLayout, null);
        // In this file only the factory makes this call; boxes built with the constructors do not
        // get it.
        box.onInitControlContent(inContext, null);
        return box;
    }

    public LinearLayout GetLinearLayout() {
        return (LinearLayout)GetView();
    }

    public void setGravity(int inGravity) {
        // inGravity takes Gravity flags combined with |.
        AppContext.sRunOnUiThread(() -> GetLinearLayout().setGravity(inGravity));
    }

    /**
     * 1 (VERTICAL) stacks the children; any other value, such as the 3 TabPanelView passes, lays
     * them in a row, as LinearLayout itself reads every non-vertical value.
     */
    public void setOrientation(int inOrientation) {
        AppContext.sRunOnUiThread(() -> GetLinearLayout().setOrientation(
                inOrientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL));
    }
}
