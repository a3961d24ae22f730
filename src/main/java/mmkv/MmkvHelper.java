package mmkv;

import com.tencent.mmkv.MMKV;

import app.ui2.AppContext;

public class MmkvHelper {
    public static String initMmkv(String s){
       return  MMKV.initialize(AppContext.sGetApp(),s==null?AppContext.sGetApp().getFilesDir().getAbsolutePath()+"/mmkv":s);
    }
}
