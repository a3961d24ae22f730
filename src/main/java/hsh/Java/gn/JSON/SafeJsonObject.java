/*
 * Wraps org.json object calls so a failed parse gives null and a failed put is ignored. The typed
 * put helpers all go through putObject.
 */
package hsh.Java.gn.JSON;

import org.json.JSONObject;

public class SafeJsonObject {

    /**
     * Null for text that is not a JSON object.
     */
    public static JSONObject parse(String aText) {
        try {
            return new JSONObject(aText);
        }
        catch (Exception objEx) {
            return null;
        }
    }

    /**
     * Same as parse.
     */
    public static JSONObject parseObject(String aText) {
        return parse(aText);
    }

    public static void putString(JSONObject aObj, String aKey, String aValue) {
        putObject(aObj, aKey, aValue);
    }

    public static void putLong(JSONObject aObj, String aKey, long aValue) {
        // The long is boxed, so it reads back as a number.
        putObject(aObj, aKey, aValue);
    }

    /**
     * Returns aObj whether or not the put took effect, so calls can be chained. org.json rejects a
     * null key and non-finite numbers such as NaN, and those puts change nothing; a null value
     * removes the key.
     */
    public static JSONObject putObject(JSONObject aObj, String aKey, Object aValue) {
        try {
            aObj.put(aKey, aValue);
        }
        catch (Exception objEx) {}

        return aObj;
    }

    /**
     * An indent of 0 or less gives one-line text (Android's toString(0) still breaks lines).
     */
    public static String toStringIndented(JSONObject aObj, int aIndent) {
        try {
            return aIndent > 0 ? aObj.toString(aIndent) : aObj.toString();
        }
        catch (Exception objEx) {
            return "";
        }
    }
}
