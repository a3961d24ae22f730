/*
 * Wraps HashMap put and remove for String maps; both return the key's previous value, or null if
 * it had none.
 */
package app.Java.util;

import java.util.HashMap;

public class MapUtil {

    public static String putString(HashMap<String, String> objMap, String aKey, String aValue) {
        return objMap.put(aKey, aValue);
    }
    public static String removeKey(HashMap<String, String> objMap, String aKey) {
        return objMap.remove(aKey);
    }
}
