/*
 * Parses a string into a URI, or returns null when the URI constructor throws.
 */
package app.Java.util;

import java.net.URI;

public final class UriUtil {

    public static URI toUri(String objUri) {
        try {
            return new URI(objUri);
        }
        catch (Exception objEx) {}

        return null;
    }
}
