package app.Java.util;

import java.util.List;

public final class LongListUtil {

    // A negative aIndex appends; aIndex 0 will insert in front of the List
    public static boolean addLongAt(List<Long> objList, int aIndex, Long objItem) {
        if (aIndex < 0)
            try {
                objList.add(objItem);
                return true;
            }
            catch (Exception objEx) {
                return false;
            }

        // Valid indexes run from 0 to size, where size appends. A larger index returns false.
        try {
            objList.add(aIndex, objItem);
            return true;
        }
        catch (Exception objEx) {}

        return false;
    }
}
