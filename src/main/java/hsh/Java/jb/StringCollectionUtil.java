/*
 * Adds to or clears a String collection without letting exceptions escape; addString returns false
 * both when the collection declines the item, such as a duplicate in a Set, and when add throws.
 */
package hsh.Java.jb;

import java.util.Collection;

public final class StringCollectionUtil {

    public static boolean addString(Collection<String> objCollection, String objItem) {

        try {
            return objCollection.add(objItem);
        }
        catch (Exception objEx) {}

        return false;
    }
    public static void clearStrings(Collection<String> objCollection) {

        try {
            objCollection.clear();
        }
        catch (Exception objEx) {}
    }
}
