/*
 * Encodes text with URLEncoder in the named charset; returns null if encoding throws, such as for
 * an unsupported charset.
 */
package app.Java.util;

import java.net.URLEncoder;

public class UrlEncoder {

    public static String encode(String objUrl, String aCharset) {
        try {
            return URLEncoder.encode(objUrl, aCharset);
        }
        catch (Exception objEx) {}

        return null;
    }
}
