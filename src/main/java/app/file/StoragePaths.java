/*
 * Builds storage directory paths that each end in a slash, and checks or creates directories.
 * getAppDir uses the app's private or external files directory from AppContext. When the platform
 * returns null, it falls back to a fixed path built from the package name.
 */
package app.file;

import android.os.Environment;

import hsh.Java.jb.ParseUtil;
import app.ui2.AppContext;

import java.io.File;

public class StoragePaths
{
    public static String getAppDir(boolean isPrivate)
    {
        String ret = "";
        if (isPrivate)
        {
            File dir = AppContext.getContext().getFilesDir();
            if (dir == null)
                ret = "/data/data/" + AppContext.sGetApp().getPackageName() + "/" + "files/";
            else
                ret = dir.getPath() + "/";
        } else
        {
            // getExternalFilesDir returns null when external storage is unavailable; the fallback
            // then points under the sdcard root.
            File dir = AppContext.getContext().getExternalFilesDir("");
            if (dir == null)
                ret = getSdcardDir() + "Android/data/" + AppContext.sGetApp().getPackageName() + "/files/";
            else
                ret = dir.getPath() + "/";
        }
        return ret;
    }

    public static String getSdcardDir()
    {
        File dir = Environment.getExternalStorageDirectory();
        // A null storage directory falls back to /sdcard/.
        return dir == null ? "/sdcard/" : dir.getPath() + "/";
    }

    /** The same root as getSdcardDir. */
    public static String getRootPath()
    {
        return getSdcardDir();
    }

    public static boolean pathExists(String path)
    {
        File file = new File(path);
        return file.exists();
    }

    public static boolean createDir(String dirPath)
    {
        // A null or empty path gives false; any existing path, even a plain file, counts as
        // success.
        if (ParseUtil.isNullOrEmpty(dirPath))
            return false;
        if (new File(dirPath).exists())
            return true;
        return new File(dirPath).mkdirs();
    }
}
