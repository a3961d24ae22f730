/*
 * Adds a Long to a collection and returns add's result, or false when add throws.
 */
package app.Java.util;

import java.util.Collection;

public final class LongCollectionUtil {

    public static boolean addLong(Collection<Long> objCollection, Long objItem) {
        try {
            return objCollection.add(objItem);
        }
        catch (Exception objEx) {}

        return false;
    }
}
