/*
 * Exercises the file helpers inside a temporary folder: writing text in overwrite and append mode,
 * listing files by extension, copying, and deleting a tree, plus the storage-path helpers. Text is
 * read back with hsh.Java.jb.FileUtils.readText, not with the class under test.
 */
package app.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesListsCopiesAndDeletesFiles() {
        String root = tmp.getRoot().getPath();
        // Folder d does not exist yet, so a true result shows that writeText creates missing
        // parent folders.
        assertTrue(FileUtils.writeText(root + "/d/a.txt", "one", "UTF-8", false));
        // With the last flag true the text is appended, so "one" then "two" reads back as
        // "onetwo". With the flag false, as on the next write, the file is replaced by "new".
        FileUtils.writeText(root + "/d/a.txt", "two", "UTF-8", true);
        assertEquals("onetwo", hsh.Java.jb.FileUtils.readText(root + "/d/a.txt", "UTF-8"));
        FileUtils.writeText(root + "/d/a.txt", "new", "UTF-8", false);
        assertEquals("new", hsh.Java.jb.FileUtils.readText(root + "/d/a.txt", "UTF-8"));
        FileUtils.writeText(root + "/d/sub/b.txt", "b", "UTF-8", false);
        FileUtils.writeText(root + "/d/c.js", "c", "UTF-8", false);

        // Here the listing reaches sub/b.txt, skips c.js and returns bare file names. It is sorted
        // because the test does not depend on listing order.
        String[] names = FileUtils.listFilePaths(root + "/d", "txt", true, new ArrayList<String>(), false, true, false);
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, names);
        // With the third flag false and the fifth true, only one of the two .txt files comes back.
        assertEquals(1, FileUtils.listFilePaths(root + "/d", "txt", false, new ArrayList<String>(), true, true, false).length);

        // The copy creates folder e. Copying again onto the existing c.js with the overwrite flag
        // false returns false and leaves "c" in place.
        assertTrue(FileUtils.copyFile(root + "/d/c.js", root + "/e/c.js", false));
        assertFalse(FileUtils.copyFile(root + "/d/a.txt", root + "/e/c.js", false));
        assertEquals("c", hsh.Java.jb.FileUtils.readText(root + "/e/c.js", "UTF-8"));

        // Deleting d removes its subfolder and files along with it.
        assertTrue(FileUtils.deleteRecursive(root + "/d"));
        assertFalse(new File(root + "/d").exists());
    }

    @Test
    public void storagePathsEndInSlashAndCreateFolders() {
        assertTrue(StoragePaths.getSdcardDir().endsWith("/"));
        // The root path is the same string as the sdcard dir. createDir builds the nested x/y in
        // one call, and an empty path returns false.
        assertEquals(StoragePaths.getSdcardDir(), StoragePaths.getRootPath());
        String dir = StoragePaths.getAppDir(true) + "x/y";
        assertTrue(StoragePaths.createDir(dir));
        assertTrue(StoragePaths.pathExists(dir));
        assertFalse(StoragePaths.createDir(""));
    }
}
