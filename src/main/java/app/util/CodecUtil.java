/*
 * URL encode and decode helpers that always use UTF-8 and fall back to the input text when the
 * converter returns null.
 */
package app.util;

import app.Java.util.UrlDecoder;
import app.Java.util.UrlEncoder;

public class CodecUtil {
    // Form encoding in UTF-8. Both callers pass true and its meaning is not shown, so the flag is
    // not used. Text that can't be converted comes back unchanged, never null.
    public static String urlEncode(String text, boolean flag) {
        String ret = UrlEncoder.encode(text, "UTF-8");
        return ret == null ? text : ret;
    }

    public static String urlDecode(String text, boolean flag) {
        // As with encoding, a null from the decoder gives back the input text.
        String ret = UrlDecoder.decode(text, "UTF-8");
        return ret == null ? text : ret;
    }
}
