/*
 * Sleeps the current thread for aMillis milliseconds, swallowing interruption and
 * negative-argument exceptions.
 */
package hsh.Java.jb;

public class ThreadUtil {

    public static void sleep(int aMillis) {
        try {
            Thread.sleep(aMillis);
        }
        catch (Exception objEx) {}
    }
}
