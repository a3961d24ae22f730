/*
 * Static helper that stores a long into the given AtomicLong through its set method.
 */
package app.Java.util;

import java.util.concurrent.atomic.AtomicLong;

public class AtomicLongUtil {

    public static void setLong(AtomicLong objLong, long aValue) {
        objLong.set(aValue);
    }
}
