/*
 * Picks a uniformly random int between two bounds that may be given in either order.
 */
package hsh.Java.jb;

import java.util.concurrent.ThreadLocalRandom;

public class MathUtils {

    /**
     * A random int between the two bounds, both included, given in either order.
     */
    public static int randomInt(int aBound1, int aBound2) {
        int objMin = Math.min(aBound1, aBound2);
        int objMax = Math.max(aBound1, aBound2);

        // The bound is widened to long before adding 1, so a max of Integer.MAX_VALUE can't
        // overflow, and since nextLong's upper bound is exclusive, (5, 3) gives 3, 4 or 5.
        return (int) ThreadLocalRandom.current().nextLong(objMin, (long) objMax + 1);
    }
}
