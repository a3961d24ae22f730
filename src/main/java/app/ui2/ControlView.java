/*
 * A group wrapper tied to a ViewHost, so the control's content is swapped through the host's
 * setContentView.
 */
package app.ui2;

import android.content.Context;

/**
 * An AndroidViewGroup whose view is a ViewHost that the control fills with its own content.
 */
public class ControlView extends AndroidViewGroup {
    public ControlView() {
    }

    public ControlView(Context inContext, ViewHost inHost, Object inData) {
        super(inContext, inHost, inData);
    }

    public ViewHost getHost() {
        // The cast holds when the view came in through the ViewHost constructor.
        return (ViewHost)GetView();
    }
}
