/*
 * Puts plain text with a label on the system clipboard, doing the work on the UI thread: a caller
 * already on it sets the clip directly, and any other thread posts a Runnable and returns before
 * the copy happens.
 */
package app.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
    ClipboardManager.OnPrimaryClipChangedListener mListener;


    /**
     * Any exception from the clipboard lookup or from setPrimaryClip is dropped, so a failed copy
     * gives the caller no sign.
     */
    public static void copyToClipboard(String inText, String inLabel) {
        if (AppContext.sIsUiThread()) {
            try {
                final ClipboardManager clipboard = (ClipboardManager)AppContext.sGetApp().getSystemService(Context.CLIPBOARD_SERVICE);

                clipboard.setPrimaryClip(ClipData.newPlainText(inLabel, inText));
            } catch (Exception e) {
        		// ignore
            }
        } else {
            AppContext.sRunOnUiThread(new Runnable() {
                public void run() {
                    try {
                        final ClipboardManager clipboard = (ClipboardManager)AppContext.sGetApp().getSystemService(Context.CLIPBOARD_SERVICE);

                        clipboard.setPrimaryClip(ClipData.newPlainText(inLabel, inText));
                    } catch (Exception e) {
                		// ignore
                    }
                }
            });
        }
    }
}
