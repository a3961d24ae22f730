/*
 * Returns the iterator's next String-to-String entry, or null when next throws, as it does once
 * the iterator is exhausted.
 */
package app.Java.util;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryUtil {

    public static Map.Entry<String, String> nextEntry(Iterator<Map.Entry<String, String>> objIt) {
        try {
            return objIt.next();
        }
        catch (Exception objEx) {
            return null;
        }
    }

}
