/*
 * Writes and flushes an OutputStream while turning any exception into code -1 on a shared
 * OperationState, and closes streams while ignoring errors. A caller can pass one state through a
 * write, a flush and more writes and check its code once at the end, because a success never sets
 * it back to 0.
 */
package hsh.Java.jb;

import java.io.OutputStream;

public class OutputStreams {

    /**
     * A null stream or data, or a write error, sets the state's code to -1 instead of throwing.
     */
    public static void writeChecked(OutputStream aOut, byte[] aData, OperationState aState) {
        try {
            aOut.write(aData);
        }
        catch (Exception objEx) {
            fail(aState);
        }
    }

    /**
     * Same rule as writeChecked: a null stream or a flush error marks the state and doesn't throw.
     */
    public static void flushChecked(OutputStream aOut, OperationState aState) {
        try {
            aOut.flush();
        }
        catch (Exception objEx) {
            fail(aState);
        }
    }

    /**
     * Errors from close are swallowed, so this can run in a finally block without hiding an
     * earlier exception.
     */
    public static void closeQuietly(OutputStream aOut) {
        try {
            if (aOut != null)
                aOut.close();
        }
        catch (Exception objEx) {}
    }

    private static void fail(OperationState aState) {
        // With a null state the failure is dropped and the caller can't learn of it.
        if (aState != null)
            aState.code = -1;
    }
}
