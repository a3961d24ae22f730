/*
 * Static helper that stores an int into the given AtomicInteger through its set method.
 */
package app.Java.util;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomicIntegerUtil {

    public static void setInt(AtomicInteger objInt, int aValue) {
        objInt.set(aValue);
    }
}
