/*
 * Appends a String by copying into a new array one slot longer; a null value is stored as is, and
 * a null array throws.
 */
package hsh.Java.jb;

import java.util.Arrays;

public class StringArrays {

    public static String[] append(String[] aArray, String aValue) {
        String[] objOut = Arrays.copyOf(aArray, aArray.length + 1);

        objOut[aArray.length] = aValue;
        return objOut;
    }
}
