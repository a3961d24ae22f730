/*
 * Turns an OkHttp response body or any object into text, giving "" rather than null or an
 * exception.
 */
package hsh.Java.jb;

import okhttp3.ResponseBody;

public class StreamUtil {

    /**
     * Reads and closes the body; a null body or a read failure gives "".
     */
    public static String readStream(ResponseBody aBody) {
        if (aBody == null)
            return "";
        try {
            // string() reads the whole body into memory; the finally block closes the body on
            // success and on failure alike.
            return aBody.string();
        }
        catch (Exception objEx) {
            return "";
        }
        finally {
            aBody.close();
        }
    }

    public static String bodyToString(ResponseBody aBody) {
        // Same as readStream, so the body is closed afterwards and can't be read again.
        return readStream(aBody);
    }

    public static String toText(Object aObj) {
        // Same as readString.
        return readString(aObj);
    }

    /**
     * Never null: a null object gives "".
     */
    public static String readString(Object aObj) {
        return aObj == null ? "" : aObj.toString();
    }
}
