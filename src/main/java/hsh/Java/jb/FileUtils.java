/*
 * Whole-file read and write helpers that report failure as null or false instead of throwing. Text
 * goes through the byte helpers, in UTF-8 when no charset is named. copyFile reads the source and
 * then writes the target, so the whole file is held in memory.
 */
package hsh.Java.jb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Null when the file can't be read or the charset is unknown; an empty charset means UTF-8.
     */
    public static String readText(String aPath, String aCharset) {
        byte[] objBytes = readBytes(aPath);

        if (objBytes == null)
            return null;
        try {
            // An unknown charset name throws, and that turns into null here just like a missing
            // file.
            return new String(objBytes, ParseUtil.isNullOrEmpty(aCharset) ? "UTF-8" : aCharset);
        }
        catch (Exception objEx) {
            return null;
        }
    }

    /**
     * Always replaces the whole file (callers hand over the complete text whatever the flag).
     */
    public static boolean writeText(String aPath, String aText, boolean aFlag, String aCharset) {
        try {
            // A null aText or an unknown charset throws inside the try and gives false.
            return writeBytes(aPath, aText.getBytes(ParseUtil.isNullOrEmpty(aCharset) ? "UTF-8" : aCharset), aFlag);
        }
        catch (Exception objEx) {
            return false;
        }
    }

    public static byte[] readBytes(String aPath) {
        // The stream is closed on every path. A missing file, a folder or a read error all give
        // null.
        try (InputStream objIn = new FileInputStream(aPath)) {
            ByteArrayOutputStream objOut = new ByteArrayOutputStream();
            byte[] objBuf = new byte[8192];
            int objLen;

            // Reads in 8 KB chunks until the end of the stream, so a file of any size comes back
            // whole if memory allows.
            while ((objLen = objIn.read(objBuf)) != -1)
                objOut.write(objBuf, 0, objLen);
            return objOut.toByteArray();
        }
        catch (Exception objEx) {
            return null;
        }
    }

    /**
     * Overwrites the file and creates its missing parent folders. Null data writes nothing.
     */
    public static boolean writeBytes(String aPath, byte[] aData, boolean aFlag) {
        if (aData == null)
            return false;
        try {
            // getAbsoluteFile gives a relative name such as out.txt the working directory as its
            // parent, so the parent is null only for a root path.
            File objParent = new File(aPath).getAbsoluteFile().getParentFile();

            if (objParent != null)
                objParent.mkdirs();
            try (OutputStream objOut = new FileOutputStream(aPath, false)) {
                objOut.write(aData);
            }
            return true;
        }
        catch (Exception objEx) {
            return false;
        }
    }

    /**
     * An existing target is kept, and false returned, unless aOverwrite is set.
     */
    public static boolean copyFile(String aSource, String aTarget, boolean aOverwrite) {
        try {
            // Without aOverwrite an existing target gives false. An exception from the check also
            // gives false.
            if (!aOverwrite && new File(aTarget).exists())
                return false;
        }
        catch (Exception objEx) {
            return false;
        }

        // A source that can't be read gives null, which writeBytes answers with false before
        // touching the target.
        return writeBytes(aTarget, readBytes(aSource), true);
    }
}
