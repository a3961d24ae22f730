/*
 * Initializes MMKV with the app context and returns MMKV's result; a null rootDir falls back to an
 * "mmkv" folder inside the app's files directory.
 */
package mmkv;

import com.tencent.mmkv.MMKV;

import app.ui2.AppContext;

public class MmkvHelper {
    public static String initMmkv(String rootDir){
       return  MMKV.initialize(AppContext.sGetApp(),rootDir==null?AppContext.sGetApp().getFilesDir().getAbsolutePath()+"/mmkv":rootDir);
    }
}
