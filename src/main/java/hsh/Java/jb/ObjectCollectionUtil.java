/*
 * Adds to or clears an Object collection without letting exceptions escape; addObject returns
 * false both when the collection declines the item, such as a duplicate in a Set, and when add
 * throws.
 */
package hsh.Java.jb;

import java.util.Collection;

public final class ObjectCollectionUtil {

    public static boolean addObject(Collection<Object> objCollection, Object objItem) {
        try {
            return objCollection.add(objItem);
        }
        catch (Exception objEx) {}

        return false;
    }
    public static void clearObjects(Collection<Object> objCollection) {

        try {
            objCollection.clear();
        }
        catch (Exception objEx) {}
    }
}
