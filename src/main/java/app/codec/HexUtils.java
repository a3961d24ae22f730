/*
 * Turns a byte array into a hex string with two digits per byte, in upper or lower case; null or
 * empty input gives an empty string.
 */
package app.codec;

public class HexUtils
{
    public static String toHex(byte[] bArray, boolean isUpperCase)
    {
        String ret = "";
        if (bArray == null)
            return "";
        if (bArray.length == 0)
            return "";
        
        for (int i = 0; i < bArray.length; i++)
        {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes ff rather than a
            // sign-extended value; values below 16 get a leading zero, e.g. 10 becomes 0a.
            int value = bArray[i] & 0xFF;
            String hexStr = Integer.toHexString(value);
            if(hexStr.length() == 1)
                ret = ret + "0";
            ret += hexStr; 
        }

        if(isUpperCase)
            ret = ret.toUpperCase();
        else
            ret = ret.toLowerCase();
        
        return ret;
    }
}
