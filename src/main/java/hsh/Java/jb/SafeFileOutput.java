/*
 * Opens a file for writing behind a BufferedOutputStream, returning null instead of throwing when
 * the FileOutputStream can't be created.
 */
package hsh.Java.jb;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public class SafeFileOutput {

    /**
     * Null when the file can't be opened; a size below 1 uses the default buffer.
     */
    public static BufferedOutputStream openBuffered(String aPath, boolean aAppend, int aBufferSize) {
        try {
            // In append mode writes go after the existing content; otherwise the file is truncated
            // when opened.
            FileOutputStream objOut = new FileOutputStream(aPath, aAppend);

            // BufferedOutputStream rejects a size of 0 or below, so such sizes fall back to its
            // default constructor.
            return aBufferSize > 0 ? new BufferedOutputStream(objOut, aBufferSize) : new BufferedOutputStream(objOut);
        }
        catch (Exception objEx) {
            return null;
        }
    }
}
