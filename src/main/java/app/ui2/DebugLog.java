/*
 * Writes one debug-level line tagged DebugLog, made of the text followed by an optional extra.
 */
package app.ui2;

import android.util.Log;

/**
 * Debug output to the system log; null text is printed as "null".
 */
public class DebugLog {
    public static void dbg_log(String inText, String inExtra) {
        // For example, dbg_log("x", null) logs just x.
        Log.d("DebugLog", inText + (inExtra == null ? "" : inExtra));
    }
}
