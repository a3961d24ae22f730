/*
 * Appends an int by copying into a new array one slot longer and setting the last slot, so the
 * input array is left unchanged and a null array throws before any copy.
 */
package hsh.Java.jb;

import java.util.Arrays;

public class IntArrays {

    public static int[] append(int[] aArray, int aValue) {
        int[] objOut = Arrays.copyOf(aArray, aArray.length + 1);

        objOut[aArray.length] = aValue;
        return objOut;
    }
}
