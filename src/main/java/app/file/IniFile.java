/*
 * Reads and writes key=value entries grouped under [section] headers in a text file. Text is
 * normalized and split into sections, each starting with its header line. writeValue edits the
 * matching section and rewrites the file with all sections joined by newlines. readValue returns a
 * default whenever the file, section or key is absent. The StringUtils line helpers count lines
 * from 1, with 0 meaning not found. A file name without a slash is placed in an ini folder under
 * the private app directory.
 */
package app.file;

import app.text.ListUtils;
import app.text.StringUtils;

import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.StringCollectionUtil;

import java.io.File;
import java.util.ArrayList;

public class IniFile
{
    public static String replaceValue(String sourceIniEntry, String key, String newValue)
    {
        // example:
        // [type]
        // key=value
        // return of sourceIniEntry is like:
        // [type]
        // key=[newValue]
        key = StringUtils.trim(key);
        // A key containing = is refused with an empty string, and so is a key whose line is not
        // found.
        if (key.indexOf("=") != -1)
            return "";
        sourceIniEntry = StringUtils.normalize(sourceIniEntry);
        int keyLine = StringUtils.findLine(sourceIniEntry, key + "=", 0);
        if (keyLine == 0)
            return "";
        return StringUtils.replaceLine(sourceIniEntry, keyLine, key + "=" + newValue);
    }

    public static ArrayList<String> splitSections(String iniText)
    {
        // Splits text such as:
        // [section1]
        // key=value
        // [section2]
        // key=value
        String tmp = StringUtils.normalize(iniText);
        ArrayList<String> ret = new ArrayList<String>();
        String[] sections = null;
        // Splitting on "\n[" drops the brackets of the later headers, so those pieces get "[" back
        // below; text before the first header stays as it is; empty pieces are skipped.
        sections = StringUtils.split(tmp, "\n[");
        // The method returns null when the split yields nothing.
        if (sections == null || sections.length == 0)
            return null;
        for (int i = 0; i < sections.length; i++)
        {
            if (sections[i].equals(""))
                continue;
            String s = i == 0 ? sections[i] : "[" + sections[i];
            if (ParseUtil.rightSubstring(s, 1).equals("\n"))
                s = StringUtils.remove(s, 1, false);
            StringCollectionUtil.addString(ret, s);
        }
        return ret;
    }

    public static String buildEntry(String sectionName, String key, String value)
    {
        // The entry is rejected only when the section name holds both brackets and the key also
        // holds =; any one of these alone is accepted.
        if (sectionName.indexOf("[") != -1 && sectionName.indexOf("]") != -1 && key.indexOf("=") != -1)
            return "";
        return "[" + sectionName + "]\n" + key + "=" + value;
    }

    protected static boolean isPath(String path)
    {
        // Any slash marks a full path; callers resolve bare names under the ini folder.
        return path.indexOf("/") != -1 ? true : false;
    }

    public static boolean writeValue(String filePath, String sectionName, String key, String value, String encoding)
    {
        // example:
        // [type]
        // key=value
        sectionName = StringUtils.trim(sectionName);
        key = StringUtils.trim(key);
        // After trimming, a key with =, a section name with a bracket, or either one empty makes
        // the method return false without touching the file.
        if (key.indexOf("=") != -1 || sectionName.indexOf("[") != -1 || sectionName.indexOf("]") != -1)
            return false;
        if (sectionName.equals("") || key.equals(""))
            return false;
        if (isPath(filePath) == false)
        {
            filePath = StoragePaths.getAppDir(true) + "ini" + "/" + filePath;
            StoragePaths.createDir(StoragePaths.getAppDir(true) + "ini");
        }
        if (!new File(filePath).exists())
        {
            String content = buildEntry(sectionName, key, value);
            if (ParseUtil.isNullOrEmpty(key) || ParseUtil.isNullOrEmpty(sectionName))
                return false;
            return hsh.Java.jb.FileUtils.writeText(filePath, content, true, encoding);
        }

        String fileContent = hsh.Java.jb.FileUtils.readText(filePath, encoding);
        // The section's presence is tested by a plain substring search; when the header is absent,
        // a new entry is appended after a newline.
        int keyPos = fileContent.indexOf("[" + sectionName + "]", 0);
        if (keyPos == -1)
            return FileUtils.writeText(filePath, "\n" + buildEntry(sectionName, key, value), encoding, true);
        // A section whose first line is exactly the header either gets the key added on a new line
        // or has its line replaced. For example, [a] x=1 written with y=2 becomes [a] x=1 y=2, one
        // per line. All other sections pass through, then everything is rejoined and rewritten.
        ArrayList<String> sections = splitSections(fileContent);
        ArrayList<String> tmpSections = new ArrayList<String>();
        for (int i = 0; i < sections.size(); i++)
        {
            String section = sections.get(i);
            if (("[" + sectionName + "]").equals(StringUtils.lineAt(section, 1)))
            {
                if (StringUtils.findLine(section, key + "=", 0) == 0)
                    section = section + "\n" + key + "=" + value;
                else
                    section = replaceValue(section, key, value);
            }
            StringCollectionUtil.addString(tmpSections, section);
        }
        return hsh.Java.jb.FileUtils.writeText(filePath, ListUtils.join(tmpSections, "\n"), true, encoding);
    }

    public static String readValueFromText(String iniContent, String sectionName, String key, String defaultValue)
    {
        // Empty arguments, or a header or key= missing anywhere in the text, return the default
        // before any splitting.
        if (ParseUtil.isNullOrEmpty(iniContent) || ParseUtil.isNullOrEmpty(sectionName) || ParseUtil.isNullOrEmpty(key))
            return defaultValue;
        if (iniContent.indexOf("[" + sectionName + "]", 0) == -1)
            return defaultValue;
        if (iniContent.indexOf(key + "=", 0) == -1)
            return defaultValue;
        ArrayList<String> sections = splitSections(iniContent);

        for (int i = 0; i < sections.size(); i++)
        {
            String section = sections.get(i);
            // Only the first section whose header matches is searched; a later duplicate section
            // is never read.
            if (("[" + sectionName + "]").equals(StringUtils.lineAt(section, 1)))
            {
                if (StringUtils.findLine(section, key + "=", 0) == 0)
                    return defaultValue;
                // The value is the text after the = on the key's line, so x=1 under the section
                // gives 1.
                return StringUtils.substringAfter(StringUtils.lineAt(section, StringUtils.findLine(section, key + "=", 0)), "=", 0, false);
            }
        }
        return defaultValue;
    }

    public static String readValue(String filePath, String sectionName, String key, String defaultValue, String encoding)
    {
        // example:
        // [type]
        // key=value
        if (isPath(filePath) == false)
            filePath = StoragePaths.getAppDir(true) + "ini" + "/" + filePath;
        String fileContent = hsh.Java.jb.FileUtils.readText(filePath, encoding);
        return readValueFromText(fileContent, sectionName, key, defaultValue);
    }
}
