/*
 * Insert, remove and replace by index on a String list, each reporting success as a boolean; any
 * exception from the list, such as an out-of-range index, becomes false instead of propagating.
 */
package app.Java.util;

import java.util.List;

public final class StringListUtil {

        // A negative aIndex appends; aIndex 0 will insert in front of the List
        public static boolean addStringAt(List<String> objList, int aIndex, String objItem) {
            if (aIndex < 0)
                try {
                    objList.add(objItem);
                    return true;
                }
                catch (Exception objEx) {
                    return false;
                }

            // Inserts before the element at aIndex; on a list of size 3, index 3 appends, while
            // index 4 throws and returns false.
            try {
                objList.add(aIndex, objItem);
                return true;
            }
            catch (Exception objEx) {}

            return false;
        }
        public static boolean removeStringAt(List<String> objList, int aIndex) {

            try {
                // The int argument selects remove(int), so aIndex is a position, not a value to
                // match, and the removed element is discarded.
                objList.remove(aIndex);
                return true;
            }
            catch (Exception objEx) {}

            return false;
        }
        public static boolean setStringAt(List<String> objList, int aIndex, String objItem) {

            try {
                objList.set(aIndex, objItem);
                return true;
            }
            catch (Exception objEx) {}

            return false;
        }
}
