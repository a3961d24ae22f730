/*
 * Extracts aLength characters from a StringBuffer starting at index aStart; start 2 with length 3
 * gives indices 2 to 4.
 */
package app.Java.util;

public final class StringBufferUtil {

    public static String substringOfBuffer(StringBuffer objBuffer, int aStart, int aLength) {
        return objBuffer.substring(aStart,  aStart + aLength);
    }

}
