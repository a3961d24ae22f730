/*
 * Array helpers: append treats a null array as empty before delegating to the library, and join
 * puts the connector between items but not after the last one.
 */
package app.codec;

public class StringArrays
{
    public static String[] append(String[] items, String item)
    {
        if (items == null)
            items = new String[0];
        return hsh.Java.jb.StringArrays.append(items, item);
    }

    public static String join(String[] items, String connector)
    {
        StringBuffer ret = new StringBuffer(1);
        // A null items array throws NullPointerException here; an empty one gives an empty string.
        for (int i = 0; i < items.length; i++)
        {
            ret.append(items.length == i + 1 ? items[i] : items[i] + connector);
        }
        return ret.substring(0);
    }
}
