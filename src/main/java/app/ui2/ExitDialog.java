/*
 * A dialog whose buttons all funnel into one callback. The callback gets the tag given with it and
 * the button's which value, so the receiver can tell both dialogs and buttons apart.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog whose buttons report to one ResultCallback with the button's which value. The
 * dialog closes after a button is pressed.
 */
public class ExitDialog extends AlertDialog {
    public interface ResultCallback {
        int dispatch(ExitDialog inDialog, int inTag, int inWhich);
    }

    /** Free for the caller: the address the dialog asks about. */
    public String url;

    private ResultCallback mCallback;
    private int mCallbackTag;

    /**
     * Protected, so code outside the package and outside subclasses gets instances through create.
     */
    protected ExitDialog(Context inContext) {
        super(inContext);
    }

    public static ExitDialog create(Context inContext) {
        return new ExitDialog(inContext);
    }

    public void setResultListener(ResultCallback inCallback, int inTag) {
        mCallback = inCallback;
        mCallbackTag = inTag;
    }

    /**
     * Same as setResultListener. A later call replaces the earlier callback and tag.
     */
    public void setOnDialogListener(ResultCallback inCallback, int inTag) {
        setResultListener(inCallback, inTag);
    }

    /**
     * inWhich is a DialogInterface.BUTTON_* value. The callback is looked up on the click, so it
     * may be set after show().
     */
    public void addButton(String inText, int inWhich) {
        // AlertDialog has one slot per which value, so a second button with the same inWhich
        // replaces the first. The callback's return value is not used.
        setButton(inWhich, inText, (dialog, which) -> {
            ResultCallback callback = mCallback;
            if (callback != null) {
                callback.dispatch(this, mCallbackTag, which);
            }
        });
    }
}
