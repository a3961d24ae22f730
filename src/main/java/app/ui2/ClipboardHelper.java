package app.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard writes always run on the UI thread, either directly or by posting.
 */
public class ClipboardHelper {
    ClipboardManager.OnPrimaryClipChangedListener mListener;


    /**
     * Off the UI thread this returns before the clip is set. Any failure is swallowed, so callers
     * cannot tell whether the copy happened. The label is the clip's description, not its content.
     */
    public static void copyToClipboard(String inText, String inLabel) {
        if (AppContext.sIsUiThread()) {
            try {
                final String label = inLabel;
                final String text = inText;
                final Context globalContext = AppContext.sGetApp();
                final ClipboardManager clipboard = (ClipboardManager)globalContext.getSystemService(Context.CLIPBOARD_SERVICE);

                clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
            } catch (Exception e) {
        		// ignore
            }
        } else {
            AppContext.sRunOnUiThread(new Runnable() {
                public void run() {
                    try {
                        final String label = inLabel;
                        final String text = inText;
                        final Context globalContext = AppContext.sGetApp();
                        final ClipboardManager clipboard = (ClipboardManager)globalContext.getSystemService(Context.CLIPBOARD_SERVICE);

                        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
                    } catch (Exception e) {
                		// ignore
                    }
                }
            });
        }
    }
}
