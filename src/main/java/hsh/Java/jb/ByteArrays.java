/*
 * Joins any number of byte arrays into one new array.
 */
package hsh.Java.jb;

public class ByteArrays {

    /**
     * Joins the arrays in order; a null array counts as empty.
     */
    public static byte[] concat(byte[]... aArrays) {
        // Works in two passes: the first sums the lengths so the output is sized once, and the
        // second copies each array at the running offset. For example, {1,2}, null, {3} gives
        // {1,2,3}, and no arguments give an empty array.
        int objLen = 0;

        for (byte[] objArr : aArrays)
            objLen += objArr == null ? 0 : objArr.length;

        byte[] objOut = new byte[objLen];
        int objPos = 0;

        for (byte[] objArr : aArrays) {
            if (objArr == null)
                continue;
            System.arraycopy(objArr, 0, objOut, objPos, objArr.length);
            objPos += objArr.length;
        }
        return objOut;
    }
}
