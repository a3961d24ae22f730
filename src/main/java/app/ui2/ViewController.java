/*
 * A bare group wrapper that adds nothing to AndroidViewGroup; both constructors pass straight
 * through to it.
 */
package app.ui2;

import android.content.Context;
import android.view.ViewGroup;

/**
 * An AndroidViewGroup base for wrappers of one particular kind of group view.
 */
public class ViewController extends AndroidViewGroup {
    public ViewController() {
    }

    public ViewController(Context inContext, ViewGroup inView, Object inData) {
        super(inContext, inView, inData);
    }
}
