/*
 * Connects a web page to native code. attach creates a WebViewSession for the host activity,
 * exposes this object to page scripts as "plugin" and routes the session's events to the handler
 * methods here. Scripts can start downloads and store a file type, and string and integer events
 * are forwarded to at most one registered listener each. Navigation to a non-http scheme is
 * intercepted and, after the user confirms in a dialog, launched as an Intent. attach must run
 * before getWebView returns anything but null.
 */
package teltalix.com;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import hsh.Java.gn.zhzbdsh.SafePattern;
import hsh.Java.jb.ParseUtil;
import app.ui2.AndComActivity;
import app.ui2.DebugLog;
import app.ui2.ExitDialog;
import app.ui2.IntentLauncher;
import hsh.anzh.zj.llk.WebViewSession;

import java.util.regex.Matcher;

/**
 * 网页和安卓核心交换数据的桥接类
 */
public class JsDownloadBridge
{
    protected MainActivity hostActivity = new MainActivity();

    //处理和下载相关的业务
    protected UpdateController downloader = new UpdateController();
    protected WebViewSession webView;
    protected int fileType = 0;

    // ========== JS可调用 ==========
    @JavascriptInterface
    public String download(String url, String fileName)
    {
        DebugLog.dbg_log(url+"  "+fileName,"");
        // The script always gets an empty string back; download results are not reported through
        // this return value.
        this.downloader.download(url, fileName);
        return "";
    }

    public void attach(Activity host)
    {
        // The session is kept in the field because onPageNavigate compares against it to ignore
        // events from other sessions.
        WebViewSession webView = this.webView = WebViewSession.sNewInstance(host, null);
        this.hostActivity = (MainActivity)host;
        // name 是 JS 侧可直接调用的桥接对象名。
        webView.addInterface(this,"plugin");
        webView.setOnStringListener(this::onPluginStringEvent,0);
        webView.setOnIntListener(this::onPluginIntEvent,0);
        webView.setOnLogListener(this::onPluginLog,0);
        webView.setOnNavigateListener(this::onPageNavigate,0);
        webView.setOnFilePickerListener(this::openFilePicker,0);
        webView.setOnMessageListener(this::onPluginMessage,0);
    }

    public WebViewSession getWebView()
    {
        return this.webView;
    }

    public static interface StringEventListener
    {
        int dispatch(JsDownloadBridge bridge, int tag, String text, int value);
    }

    private int stringCallbackTag;
    private StringEventListener stringCallback;

    public static interface IntEventListener
    {
        int dispatch(JsDownloadBridge bridge, int tag, int value);
    }

    private int intCallbackTag;
    private IntEventListener intCallback;

    public int dispatchStringEvent(String str,int second)
    {
        StringEventListener callback = null;
        int tag = 0;

        // The listener and its tag are read together under the lock, so a concurrent
        // setStringCallback cannot pair one listener with another's tag. The call itself runs
        // outside the lock, and the method returns 0 when nothing is registered.
        synchronized (this) {
            callback = this.stringCallback;
            tag = this.stringCallbackTag;
        }

        if (callback != null) {
            return callback.dispatch(this,tag,str,second);
        }

        return 0;
    }

    public int dispatchIntEvent(int value)
    {
        IntEventListener callback = null;
        int tag = 0;

        synchronized (this) {
            callback = this.intCallback;
            tag = this.intCallbackTag;
        }

        if (callback != null) {
            return callback.dispatch(this, tag,value);
        }

        return 0;
    }

    /**
     * The second argument comes from the session's value field run through
     * ParseUtil.parseIntOrZero, not from defaultResult, which is ignored. The listener's result is
     * dropped and 0 returned.
     */
    protected int onPluginStringEvent(WebViewSession webView, int defaultResult, String str)
    {
        // 插件桥上报的字符串事件转发给已注册的字符串回调。
        dispatchStringEvent(str, ParseUtil.parseIntOrZero(webView.value));
        return 0;
    }

    protected int onPluginIntEvent(WebViewSession webView, int defaultResult, String str)
    {
        // 插件桥上报的整数事件转发给已注册的整数回调。
        dispatchIntEvent(ParseUtil.parseIntOrZero(webView.value));
        return 0;
    }

    protected int onPluginLog(WebViewSession webView, int defaultResult,int val,String msg,String key)
    {
        DebugLog.dbg_log( msg,"");
        return 0;
    }

    protected int onPageNavigate(WebViewSession webView, int defaultResult, String url)
    {
        // 页面准备跳转时，如果目标是第三方应用协议，就让用户确认是否交给外部应用处理。
        DebugLog.dbg_log("即将跳到地址"+url,"");
        // Only this bridge's own session is checked; any other session falls through to 0.
        if(webView == this.webView)
        {
            if((!url.toLowerCase().startsWith("http",0)) &&
                    (!url.toLowerCase().startsWith("https",0)))
            {
                showOpenExternalDialog(url);
                return 1;
            }
        }

        return 0;
    }

    protected void showOpenExternalDialog(String url)
    {
        // 构建一个外链跳转确认对话框。
        ExitDialog dialog = ExitDialog.create(hostActivity);
        // Request code 11 is what onExternalDialogResult checks before acting.
        dialog.setOnDialogListener(this::onExternalDialogResult,11);
        dialog.addButton("打开",DialogInterface.BUTTON_POSITIVE);
        dialog.addButton("取消",DialogInterface.BUTTON_NEGATIVE);
        dialog.setTitle("提示");

        Matcher matcher = SafePattern.compile("([\\s\\S]*?)://",0).matcher(url);
        boolean match = matcher.find();

        if(match)
        {
            dialog.setMessage("当前网页尝试打开外部软件\n是否允许打开？");
            // The URL travels on the dialog itself so onExternalDialogResult can read it back.
            dialog.url = url;
            if(!dialog.isShowing())
            {
                dialog.show();
            }
        }
    }

    protected int onExternalDialogResult(ExitDialog dialog, int requestCode, int buttonChoice)
    {
        // 用户确认打开后，把动态 url 交给 Intent 协议工具类来处理。
        if(requestCode == 11 && buttonChoice == DialogInterface.BUTTON_POSITIVE)
        {
            if(!tryOpenIntent(dialog.url))
            {
                AndComActivity.showToast(hostActivity,"目标应用不存在");
            }
        }

        // The dialog is dismissed for every button, including cancel.
        dialog.dismiss();
        return 0;
    }

    protected boolean tryOpenIntent(String val)
    {
        try
        {
            Intent intent = Intent.parseUri(val,Intent.URI_INTENT_SCHEME);
            // Adding the browsable category and clearing component and selector makes the parsed
            // Intent resolve from its action, data and categories rather than from an explicit
            // target written into the URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            IntentLauncher.startActivityWithOptions(hostActivity,intent,null);
        }
        catch (Exception ex)
        {
            // Any exception from parsing or launching yields false.
            return false;
        }

        return true;
    }

    protected int openFilePicker(WebViewSession webView, int value)
    {
        webView.chooseFile(hostActivity,"*/*",false,"文件选择");
        return 0;
    }

    protected int onPluginMessage(WebViewSession webView, int tag,int val,String msg,String key)
    {
        DebugLog.dbg_log( msg,"");
        return 0;
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding, and the value is handed back
     * to the listener as its tag.
     */
    public void setStringCallback(StringEventListener callback,int value)
    {
        synchronized (this) {
            this.stringCallback = callback;
            this.stringCallbackTag = value;
        }
    }

    public void setIntCallback(IntEventListener callback,int value)
    {
        synchronized (this) {
            this.intCallback = callback;
            this.intCallbackTag = value;
        }
    }

    @JavascriptInterface
    //保存文件类型
    public int setFileType(int type)
    {
        fileType = type;
        return type;
    }
}
