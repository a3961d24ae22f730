/*
 * Reads one JSON value from a tokener, giving null instead of an exception.
 */
package hsh.Java.gn.JSON;

import org.json.JSONTokener;

public class SafeJsonTokener {

    /**
     * Null when the text holds no valid JSON value.
     */
    public static Object nextValue(JSONTokener aTokener) {
        try {
            // Only the next value is read, and any text after it stays in the tokener; for
            // example, "[1] x" gives the array.
            return aTokener.nextValue();
        }
        catch (Exception objEx) {
            return null;
        }
    }
}
