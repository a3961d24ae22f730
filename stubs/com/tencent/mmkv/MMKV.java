// Stand-in of Tencent MMKV (its native library cannot load on a desktop JVM): a key-value store kept in a properties file.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV
{
    private static String rootDir;

    private final File file;
    private final Properties map = new Properties();

    private MMKV(File file)
    {
        this.file = file;
        try(InputStream in = new FileInputStream(file))
        {
            map.load(in);
        }
        catch(Exception e)
        {
            // no file yet: an empty store
        }
    }

    /** Sets the folder the stores live in and returns it. */
    public static String initialize(Context context, String dir)
    {
        new File(dir).mkdirs();
        rootDir = dir;
        return dir;
    }

    /** mode and cryptKey are not used; a null rootPath means the folder given to initialize. */
    public static MMKV mmkvWithID(String id, int mode, String cryptKey, String rootPath)
    {
        // Each call makes a new store that reads the file once, unlike MMKV, which hands back one
        // cached instance per ID; two stores opened here for one ID overwrite each other's saves.
        return new MMKV(new File(rootPath == null ? rootDir : rootPath, id));
    }

    public synchronized boolean encode(String key, String value)
    {
        map.setProperty(key, value);
        return save();
    }

    public synchronized String decodeString(String key, String defaultValue)
    {
        return map.getProperty(key, defaultValue);
    }

    /** null when the store is empty, as MMKV answers. */
    public synchronized String[] allKeys()
    {
        return map.isEmpty() ? null : map.stringPropertyNames().toArray(new String[0]);
    }

    public synchronized void clearAll()
    {
        map.clear();
        save();
    }

    private boolean save()
    {
        try(OutputStream out = new FileOutputStream(file))
        {
            map.store(out, null);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
