/*
 * Helpers that turn a string list into an array and join it with a connector between items.
 */
package app.text;

import java.util.ArrayList;

public class ListUtils
{
    public static String[] toArray(ArrayList<String> list)
    {
        return list.toArray(new String[0]);
    }

    public static String join(ArrayList<String> list, String connector)
    {
        // A null list yields an empty string, as does an empty list; for the list a, b and
        // connector "," the result is a,b.
        if (list == null)
            return "";
        StringBuffer ret = new StringBuffer(1);
        for (int i = 0; i < list.size(); i++)
            ret.append(list.size() == i + 1 ? list.get(i) : list.get(i) + connector);
        return ret.substring(0);
    }
}
