/*
 * Returns the iterator's next String, or null when next throws, as it does once exhausted.
 */
package hsh.Java.jb;

import java.util.Iterator;

public final class IteratorUtil {

    public static String nextString(Iterator<String> objIt) {
        try {
            return objIt.next();
        }
        catch (Exception objEx) {
            return null;
        }
    }
}
