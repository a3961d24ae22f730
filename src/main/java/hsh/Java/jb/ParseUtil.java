/*
 * Converts text to numbers, booleans, bytes and strings without throwing: each helper catches
 * every exception and returns a fixed fallback (0, false, "" or null), so callers must treat that
 * fallback as a possible failure. The substring helpers add no checks and keep String's own bounds
 * exceptions.
 */
package hsh.Java.jb;

public final class ParseUtil {

    /**
     * Any text parseInt rejects, including null or "", gives 0, so a parsed 0 and a failure look
     * the same.
     */
    public static int parseIntOrZero(String objText) {
        int objValue = 0;

        try {
            // Overflow also lands in the catch: "2147483648" is one past the int range and gives
            // 0, and " 5" gives 0 because parseInt does not trim spaces.
            objValue = Integer.parseInt(objText);
        }
        catch (Exception objEx) {}

        return objValue;
    }

    /**
     * Same rule for long. For example, "12x" or null gives 0.
     */
    public static long parseLongOrZero(String objText) {
        long objValue = 0;

        try {
            // An optional sign is accepted but no "L" suffix, so "5L" gives 0.
            objValue = Long.parseLong(objText);
        }
        catch (Exception objEx) {}

        return objValue;
    }

    /**
     * A null input throws NullPointerException rather than NumberFormatException, and both return
     * 0.0. "1e3" gives 1000.0.
     */
    public static double parseDoubleOrZero(String objText) {
        double objValue = 0;

        try {
            // Unlike the int and long parsers, parseDouble trims surrounding whitespace, so " 2.5
            // " gives 2.5.
            objValue = Double.parseDouble(objText);
        }
        catch (Exception objEx) {}

        return objValue;
    }

    /**
     * Only "true", ignoring case, gives true. Null and any other text give false.
     */
    public static boolean parseBooleanOrFalse(String objText) {
        boolean objValue = false;

        try {
            // parseBoolean itself never throws, so the catch is not reached.
            objValue = Boolean.parseBoolean(objText);
        }
        catch (Exception objEx) {}

        return objValue;
    }

    public static boolean isNullOrEmpty(String objText) {
        return objText == null || objText.isEmpty();
    }

    /**
     * Decodes with the platform default charset.
     */
    public static String bytesToString(byte[] objBytes) {
        try {
            // A null array makes the constructor throw, which becomes "".
            return new String(objBytes);
        }
        catch (Exception objEx) {
            return "";
        }
    }
    /**
     * An unknown charset name returns "" instead of throwing.
     */
    public static String bytesToStringWithCharset(byte[] objBytes, String objCharset) {
        try {
            // A null array or a null charset name also throws and gives "".
            return new String(objBytes, objCharset);
        }
        catch (Exception objEx) {
            return "";
        }
    }

    /**
     * objText1 must not be null. objText2 may be null and then compares unequal.
     */
    public static boolean equalsMaybeIgnoreCase(String objText1, String objText2, boolean aIgnoreCase) {
        if (aIgnoreCase)
            return objText1.equalsIgnoreCase(objText2);

        return objText1.equals(objText2);
    }

    /**
     * Returns null, not an empty array, for an unknown charset or null text.
     */
    public static byte[] getBytesWithCharset(String objText, String objCharset) {
        try {
            // A null objText throws on the call and also returns null, so callers can't tell it
            // from an unknown charset.
            return objText.getBytes(objCharset);
        }
        catch (Exception objEx) {
            return null;
        }
    }

    // A negative length takes the rest of the text
    public static String substringByLength(String objText, int aStart, int aLength) {
        // For example ("abcdef", 2, -1) gives "cdef"; a start past the end of the text still
        // throws.
        if (aLength < 0)
            return objText.substring(aStart);

        // ("abcdef", 1, 3) gives "bcd". An end past the text throws.
        return objText.substring(aStart,  aStart + aLength);
    }

    public static String rightSubstring(String objText,  int aLength) {
        // The end is always the text length, so the start is length minus aLength, and a negative
        // aLength makes the start pass the end and throw.
        int aUpper = objText.length();

        // ("abcdef", 2) gives "ef". An aLength above the text length throws.
        return objText.substring(aUpper - aLength, aUpper);
    }
}
