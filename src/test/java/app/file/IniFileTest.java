/*
 * Exercises IniFile reads and writes of key=value lines grouped under bracketed sections. Keys may
 * contain slashes, and non-ASCII section names are used. Reads fall back to the caller's default
 * when the section or key is missing. A bare file name resolves to the app's private ini folder.
 */
package app.file;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IniFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAndReadsKeysBySection() throws Exception {
        String path = new File(tmp.getRoot(), "PluginSwitch.ini").getPath();
        // The same key is written in two sections, and b.txt is written twice. Each read returns
        // that section's latest value.
        IniFile.writeValue(path, "SG开关配置", "sub/a.txt", "true", "UTF-8");
        IniFile.writeValue(path, "SG开关配置", "b.txt", "false", "UTF-8");
        IniFile.writeValue(path, "other", "sub/a.txt", "x", "UTF-8");
        IniFile.writeValue(path, "SG开关配置", "b.txt", "true", "UTF-8");
        assertEquals("true", IniFile.readValue(path, "SG开关配置", "sub/a.txt", "false", "UTF-8"));
        assertEquals("true", IniFile.readValue(path, "SG开关配置", "b.txt", "false", "UTF-8"));
        assertEquals("x", IniFile.readValue(path, "other", "sub/a.txt", "", "UTF-8"));
        // A missing section returns the supplied default, here "none".
        assertEquals("none", IniFile.readValue(path, "missing", "b.txt", "none", "UTF-8"));
        // A bare name lives in the app's private ini folder.
        IniFile.writeValue("conf.ini", "s", "k", "v", "UTF-8");
        assertEquals("v", IniFile.readValue("conf.ini", "s", "k", "", "UTF-8"));
    }

    @Test
    public void keysMatchWholeAtLineStartAndValuesKeepBrackets() throws Exception {
        String path = new File(tmp.getRoot(), "root.ini").getPath();
        // Seeds a file with a comment line, section SG holding sub/a.txt and j, and no trailing
        // newline. The argument order here belongs to the hsh helper and differs from
        // app.file.FileUtils.
        hsh.Java.jb.FileUtils.writeText(path, "#1700000000\n[SG]\nsub/a.txt=true\nj=1", true, "UTF-8");
        // "a.txt" must not match "sub/a.txt", because keys only match whole at the start of a
        // line, so the default "false" comes back.
        assertEquals("false", IniFile.readValue(path, "SG", "a.txt", "false", "UTF-8"));
        // A value in brackets is stored and read back verbatim and is not taken for a section
        // header.
        IniFile.writeValue(path, "SG", "j", "[1,2]", "UTF-8");
        // Writing a.txt adds a new key and leaves sub/a.txt as "true".
        IniFile.writeValue(path, "SG", "a.txt", "x", "UTF-8");
        assertEquals("[1,2]", IniFile.readValue(path, "SG", "j", "", "UTF-8"));
        assertEquals("true", IniFile.readValue(path, "SG", "sub/a.txt", "", "UTF-8"));
        assertEquals("x", IniFile.readValue(path, "SG", "a.txt", "", "UTF-8"));
        // Writes keep the leading comment line as the file's first line.
        assertEquals("#1700000000", hsh.Java.jb.FileUtils.readText(path, "UTF-8").split("\n")[0]);
    }
}
