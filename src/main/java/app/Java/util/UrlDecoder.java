/*
 * Decodes URL-encoded text with URLDecoder in the named charset; returns null if decoding throws,
 * such as for an unsupported charset.
 */
package app.Java.util;

import java.net.URLDecoder;

public class UrlDecoder {

    public static String decode(String objUrl, String aCharset) {
        try {
            return URLDecoder.decode(objUrl, aCharset);
        }
        catch (Exception objEx) {}

        return null;
    }
}
