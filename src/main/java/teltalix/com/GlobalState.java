/*
 * Holds process-wide static state: a key-value store opened by init, several string lists, the
 * QqBotApi sender, a CalcHolder and a pending message id. init must run before store is read.
 */
package teltalix.com;

import com.tencent.mmkv.MMKV;

import mmkv.MmkvHelper;

import java.util.ArrayList;

public class GlobalState {

    public static MMKV store;
    public static ArrayList<String> ruleKeys = new ArrayList<>();
    public static ArrayList<String> messageIds = new ArrayList<>();
    public static ArrayList<String> admins = new ArrayList<>();
    public static QqBotApi sender = new QqBotApi();
    public static CalcHolder calcHolder = new CalcHolder();
    public static String newMsgId = "";
    public static ArrayList<Object> calcViews = new ArrayList<>();
    public static void init() {
        MmkvHelper.initMmkv(null);
        store = MMKV.mmkvWithID("robot",1,null,null);
    }
}
