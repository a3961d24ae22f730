/*
 * Adds a view to a collection, returning add's result, or false when add throws.
 */
package app.ui2;

import java.util.Collection;

public final class CollectionUtils
{
    public static boolean addSafely(Collection<AndroidView> inCollection, AndroidView inValue) {

        try {
            return inCollection.add(inValue);
        } catch (Exception e) {
            return false;
        }
    }

}
