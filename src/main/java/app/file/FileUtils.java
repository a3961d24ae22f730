/*
 * File-system helpers over path strings: making parent directories, copying, reading extensions
 * and base names, sizing and formatting sizes, recursive deletion and listing, writing text and
 * hashing file contents. Several delegate to the hsh.Java.jb library, with copyFile preparing the
 * target directory before the hand-off. listFilePaths fills a caller-supplied list that is shared
 * across its recursive calls. getExtension and getBaseName both split the file name on its last
 * dot.
 */
package app.file;

import android.app.Activity;
import android.content.Context;

import app.util.HashUtils;

import hsh.Java.jb.OperationState;
import hsh.Java.jb.OutputStreams;
import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.SafeFileOutput;
import hsh.Java.jb.StringCollectionUtil;
import app.ui2.AndComActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileUtils
{
    /**
     * Returns true at once when the parent exists; otherwise returns the result of mkdirs, which
     * is false if creation fails. The path must have a parent component, since getParentFile
     * returns null for a bare name.
     */
    public static boolean ensureParentDir(String path)
    {
        if (parentExists(path) == true)
            return true;

        File file = new File(path);
        return file.getParentFile().mkdirs();
    }

    public static boolean parentExists(String path)
    {
        File file = new File(path);
        return file.getParentFile().exists();
    }

    public static boolean copyFile(String sourcePath, String targetPath, boolean overwrite)
    {
        // The parent directory is created first and its result is ignored, so any failure shows up
        // only in the copy's result.
        ensureParentDir(targetPath);
        return hsh.Java.jb.FileUtils.copyFile(sourcePath, targetPath, overwrite);
    }

    public static String getExtension(String path)
    {
        File file = new File(path);
        String name = file.getName();
        if (name.lastIndexOf(".") == -1)
            return "";
        // The count passed is the number of characters after the last dot: for photo.tar.gz, 12
        // minus 9 minus 1 gives 2, so the result is gz. A name ending in a dot gives an empty
        // extension.
        return ParseUtil.rightSubstring(name, name.length() - name.lastIndexOf(".") - 1);
    }

    public static long getFileSize(String filePath)
    {
        File file = new File(filePath);
        // File.length gives 0 for a missing file, the same as for an empty one.
        return file.length();
    }

    public static String formatFileSize(long size)
    {
        // The pattern #.00 always shows two decimals and drops a leading zero, so 512 gives
        // 512.00B and 1536 gives 1.50KB. Size 0 is handled separately because it would format as
        // .00. The thresholds are binary units: 1024, 1024 squared and 1024 cubed.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String disp = "";
        if (size == 0)
            return "0B";
        if (size < 1024)
        {
            disp = "B";
            fileSizeString = df.format((double) size) + disp;
        } else if (size < 1048576)
        {
            disp = "KB";
            fileSizeString = df.format((double) size / 1024) + disp;
        } else if (size < 1073741824)
        {
            disp = "MB";
            fileSizeString = df.format((double) size / 1048576) + disp;
        } else
        {
            disp = "GB";
            fileSizeString = df.format((double) size / 1073741824) + disp;
        }
        return fileSizeString;
    }

    /**
     * A plain file is deleted directly. For a directory, each child is tried first, and children
     * that cannot be deleted, such as non-empty subdirectories, are recursed into. The directory
     * itself is deleted last, so the result reflects only whether that final delete succeeded.
     */
    public static boolean deleteRecursive(String path)
    {
        File file = new File(path);
        if (file.isFile())
        {
            return file.delete();
        } else
        {
            if (file.exists())
            {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    boolean state = files[i].delete();
                    if (state == false)
                        deleteRecursive(files[i].getPath());
                }
            }
        }
        file = new File(path);
        return file.delete();
    }

    /**
     * paths must be non-null and is also the output: recursive calls add to the same list. The
     * returned array is a snapshot of everything in the list, including entries it held before the
     * call. typeInc is compared with the extension without its dot; an empty typeInc accepts every
     * file. Directories are added by full path when isIncludeDir is set, whatever useFullPath
     * says.
     */
    public static String[] listFilePaths(String dirPath, String typeInc, boolean useRecursion, ArrayList<String> paths, boolean useFullPath, boolean isIncludeExtension, boolean isIncludeDir)
    {
        if (StoragePaths.pathExists(dirPath) == false)
            return new String[0];

        File file = new File(dirPath);
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory, for example when it is
        // a plain file.
        if (files == null)
            return new String[0];
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isFile() == true)
            {
                if (typeInc.equals(""))
                {
                    if (useFullPath == false)
                        StringCollectionUtil.addString(paths, getBaseName(files[i].getPath(), isIncludeExtension));
                    else
                        StringCollectionUtil.addString(paths, files[i].getPath());
                } else
                {
                    if (getExtension(files[i].getPath()).equals(typeInc) == true)
                    {
                        if (useFullPath == false)
                            StringCollectionUtil.addString(paths, getBaseName(files[i].getPath(), isIncludeExtension));
                        else
                            StringCollectionUtil.addString(paths, files[i].getPath());
                    }
                }
            } else if (files[i].isDirectory() == true)
            {
                if (isIncludeDir == true)
                    StringCollectionUtil.addString(paths, files[i].getPath());
                if (useRecursion == true)
                {
                    listFilePaths(files[i].getPath(), typeInc, useRecursion, paths, useFullPath, isIncludeExtension, isIncludeDir);
                }
            }
        }

        return paths.toArray(new String[0]);
    }

    /**
     * Only the last extension is stripped: archive.tar.gz gives archive.tar, and a name with no
     * dot is returned whole.
     */
    public static String getBaseName(String path, boolean isIncludeExtension)
    {
        File file = new File(path);
        String name = file.getName();
        if (isIncludeExtension == true)
            return name;
        if (name.lastIndexOf(".") == -1)
            return name;
        return name.substring(0, name.lastIndexOf("."));
    }

    /**
     * A missing file is created through the library writer, which is not passed isAppend. An
     * existing file is opened for append or overwrite with an 8192-byte buffer. The method returns
     * true only when both the write and the flush report code 0; the close result is not checked.
     */
    public static boolean writeText(String filePath, String text, String encoding, boolean isAppend)
    {
        if (ParseUtil.isNullOrEmpty(filePath))
            return false;
        if (text == null)
            return false;
        if (!new File(filePath).exists())
            return hsh.Java.jb.FileUtils.writeText(filePath, text, true, encoding);
        BufferedOutputStream bos = SafeFileOutput.openBuffered(filePath, isAppend, 8192);
        OperationState state1 = new OperationState();
        OutputStreams.writeChecked(bos, ParseUtil.getBytesWithCharset(text, encoding), state1);
        OperationState state2 = new OperationState();
        OutputStreams.flushChecked(bos, state2);
        OutputStreams.closeQuietly(bos);
        if (state2.getCode() == 0 && state1.getCode() == 0)
            return true;
        return false;
    }


    public static boolean saveAsset(Context context, String assetName, String savePath)
    {
        // The context must be an Activity because it is cast; any other Context throws
        // ClassCastException.
        return AndComActivity.saveAsset((Activity) context, assetName, savePath);
    }


    public static String md5OfFile(String filePath, boolean isUpperCase)
    {
        // The file's bytes are read through the library, and the MD5 digest is taken of those
        // bytes.
        return HashUtils.md5(hsh.Java.jb.FileUtils.readBytes(filePath), isUpperCase);
    }
}
