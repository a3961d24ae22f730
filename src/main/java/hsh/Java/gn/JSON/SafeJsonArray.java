/*
 * Wraps org.json array calls so failures give fallback values instead of exceptions. parse hands
 * back an empty array where parseArray gives null, and the put and toString helpers swallow their
 * errors.
 */
package hsh.Java.gn.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class SafeJsonArray {

    /**
     * An empty array for text that is not a JSON array, so an index on it finds nothing.
     */
    public static JSONArray parse(String aText) {
        JSONArray objArr = parseArray(aText);

        // Callers that index straight into the result, such as JsonPath.resolve, rely on never
        // getting null here.
        return objArr == null ? new JSONArray() : objArr;
    }

    /**
     * Null for text that is not a JSON array.
     */
    public static JSONArray parseArray(String aText) {
        try {
            return new JSONArray(aText);
        }
        catch (Exception objEx) {
            return null;
        }
    }

    public static void setObjectAt(JSONArray aArr, int aIndex, JSONObject aObj) {
        try {
            // A put at an index past the end pads the gap with nulls. A put that fails, such as
            // one with a negative index, is dropped and the array stays as it was.
            aArr.put(aIndex, aObj);
        }
        catch (Exception objEx) {}
    }

    public static void addObject(JSONArray aArr, JSONObject aObj) {
        aArr.put(aObj);
    }

    public static void addString(JSONArray aArr, String aText) {
        aArr.put(aText);
    }

    /**
     * An indent of 0 or less gives one-line text (Android's toString(0) still breaks lines).
     */
    public static String toStringIndented(JSONArray aArr, int aIndent) {
        try {
            // With aIndent 2, nested values start on their own lines, indented two spaces per
            // level.
            return aIndent > 0 ? aArr.toString(aIndent) : aArr.toString();
        }
        catch (Exception objEx) {
            return "";
        }
    }
}
