/*
 * Shows the file picker rooted at a temporary folder that holds one subfolder with a file and one
 * hidden file, with the up and hidden entries turned off. The first click enters the folder, the
 * second picks its only file, which closes the dialog and calls the pick callback and then the
 * dismiss callback, each with its tag.
 */
package picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void walksIntoAFolderAndHandsThePickedFileToTheCallback() throws Exception {
        File picked = new File(tmp.newFolder("rules"), "a.txt");
        picked.createNewFile();
        tmp.newFile(".hidden");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilePickerDialog dialog = FilePickerDialog.newInstance(activity, true);
        List<String> calls = new ArrayList<>();
        // The ternary turns List.add's boolean into the int the callback returns; both outcomes
        // are 0.
        dialog.setPickCallback((d, tag, path) -> calls.add(tag + " " + path) ? 0 : 0, 3);
        dialog.setDismissCallback((d, tag) -> calls.add("dismissed " + tag) ? 0 : 0, 4);
        dialog.setRootPath(tmp.getRoot().getPath());
        dialog.setShowUpDirEnabled(false);
        dialog.setShowHideDirEnabled(false);
        dialog.getPicker().show();
        shadowOf(Looper.getMainLooper()).idle();

        ListView files = dialog.getPicker().findViewById(android.R.id.list);
        // Only the folder is listed: the hidden file is left out and no up entry is shown.
        assertEquals(1, files.getCount());
        files.performItemClick(null, 0, 0);
        // After the first click the list shows the folder's contents, so the same position now is
        // a.txt.
        files.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.getPicker().isShowing());
        assertEquals(List.of("3 " + picked.getPath(), "dismissed 4"), calls);
    }
}
