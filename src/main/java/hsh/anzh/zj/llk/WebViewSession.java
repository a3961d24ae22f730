/*
 * Drives a WebView whose creation and every call that touches it are posted to the UI thread, so a
 * session can be used from any thread. Page events from the inner WebViewClient and
 * WebChromeClient go through fire, which returns 0 when no listener is set, to one listener slot
 * each with its tag. The many listener interfaces share just three shapes, and the alias setters
 * fill the same few slots.
 */
package hsh.anzh.zj.llk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui2.AppContext;

/**
 * A WebView with JavaScript on, whose page events go to listeners set with a tag: a script's
 * result (string), a finished page (number), errors, console lines, alerts, links about to open
 * (a listener answering 1 blocks the link) and the page's file chooser. The public data, value
 * and tag fields are free for callers to mark what they asked for.
 */
public class WebViewSession {
    /**
     * Shape for text events; only the link listener's return value is used.
     */
    public interface MessageListener { int dispatch(WebViewSession inView, int inTag, String inText); }
    public interface EventListener extends MessageListener {}
    public interface UrlListener extends MessageListener {}
    public interface OnResultListener extends MessageListener {}
    public interface OnNumberListener extends MessageListener {}
    /**
     * Shape for events with a code, a text and a source; console lines pass their line number as
     * the code.
     */
    public interface ErrorListener { int dispatch(WebViewSession inView, int inTag, int inCode, String inText, String inSource); }
    public interface ConsoleListener extends ErrorListener {}
    public interface OnJsErrorListener extends ErrorListener {}
    public interface OnLogListener extends ErrorListener {}
    public interface FilePickerListener { int dispatch(WebViewSession inView, int inTag); }

    public String data = "";
    public String value = "";
    public String tag = "";

    protected WebView webView;
    /**
     * One listener per slot; setting again replaces it, and setting null turns that event off.
     */
    private MessageListener mResult, mPageFinished, mUrl;
    private ErrorListener mError, mConsole, mAlert;
    private FilePickerListener mFilePicker;
    private int mResultTag, mPageFinishedTag, mUrlTag, mErrorTag, mConsoleTag, mAlertTag, mFilePickerTag;

    @SuppressLint("SetJavaScriptEnabled")
    public static WebViewSession sNewInstance(Activity inActivity, Object inTag) {
        WebViewSession session = new WebViewSession();
        // The WebView is built in a posted task, so the returned session may not have it yet and
        // getView can return null right after this.
        AppContext.sRunOnUiThread(() -> {
            session.webView = new WebView(inActivity);
            // DOM storage is turned on so pages that use localStorage keep working.
            session.webView.getSettings().setJavaScriptEnabled(true);
            session.webView.getSettings().setDomStorageEnabled(true);
            // The clients are inner instances, so they read the session's listener slots at the
            // time each event arrives.
            session.webView.setWebViewClient(session.new Client());
            session.webView.setWebChromeClient(session.new ChromeClient());
        });
        return session;
    }

    public WebView getView() {
        return webView;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object inObject, String inName) {
        // An added object is seen by scripts only from the next page load on, so interfaces should
        // be added before navigate.
        AppContext.sRunOnUiThread(() -> webView.addJavascriptInterface(inObject, inName));
    }

    public void addInterface(Object inObject, String inName) {
        addJavascriptInterface(inObject, inName);
    }

    public void navigate(String inUrl) {
        AppContext.sRunOnUiThread(() -> webView.loadUrl(inUrl));
    }

    public void loadUrl(String inUrl) {
        navigate(inUrl);
    }

    /** loadDataWithBaseURL keeps "#" and "%" in the page as they are. */
    public void loadData(String inHtml, String inMime, String inEncoding) {
        // With a null base URL the page loads as about:blank.
        AppContext.sRunOnUiThread(() -> webView.loadDataWithBaseURL(null, inHtml, inMime, inEncoding, null));
    }

    /** Runs a script from any thread; its JSON-encoded result goes to the result listener. */
    public void runScript(String inScript) {
        // The result arrives JSON-encoded: "1+1" gives "2", and a string result arrives wrapped in
        // quotes.
        AppContext.sRunOnUiThread(() -> webView.evaluateJavascript(inScript, result -> fire(mResult, mResultTag, result)));
    }

    public void chooseFile(Activity inActivity, String inMime, boolean inMultiple, String inTitle) {
        // Started with startActivity, not for a result, so the chosen files do not come back
        // through this class.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(inMime);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, inMultiple);
        inActivity.startActivity(Intent.createChooser(intent, inTitle));
    }

    /**
     * The result slot is the one runScript reports to; setEventListener fills the page-finished
     * slot and setOnMessageListener fills the alert slot.
     */
    public synchronized void setMessageListener(MessageListener inListener, int inTag) { mResult = inListener; mResultTag = inTag; }
    public void setOnResultListener(OnResultListener inListener, int inTag) { setMessageListener(inListener, inTag); }
    public void setOnStringListener(OnResultListener inListener, int inTag) { setMessageListener(inListener, inTag); }
    public synchronized void setEventListener(MessageListener inListener, int inTag) { mPageFinished = inListener; mPageFinishedTag = inTag; }
    public void setOnNumberListener(OnNumberListener inListener, int inTag) { setEventListener(inListener, inTag); }
    public void setOnIntListener(OnNumberListener inListener, int inTag) { setEventListener(inListener, inTag); }
    public synchronized void setUrlListener(MessageListener inListener, int inTag) { mUrl = inListener; mUrlTag = inTag; }
    public void setOnNavigateListener(UrlListener inListener, int inTag) { setUrlListener(inListener, inTag); }
    public synchronized void setErrorListener(ErrorListener inListener, int inTag) { mError = inListener; mErrorTag = inTag; }
    public void setOnJsErrorListener(OnJsErrorListener inListener, int inTag) { setErrorListener(inListener, inTag); }
    public synchronized void setConsoleListener(ErrorListener inListener, int inTag) { mConsole = inListener; mConsoleTag = inTag; }
    public void setOnLogListener(OnLogListener inListener, int inTag) { setConsoleListener(inListener, inTag); }
    public synchronized void setOnMessageListener(ErrorListener inListener, int inTag) { mAlert = inListener; mAlertTag = inTag; }
    public synchronized void setOnFilePickerListener(FilePickerListener inListener, int inTag) { mFilePicker = inListener; mFilePickerTag = inTag; }

    private int fire(MessageListener inListener, int inTag, String inText) {
        return inListener == null ? 0 : inListener.dispatch(this, inTag, inText);
    }

    private int fire(ErrorListener inListener, int inTag, int inCode, String inText, String inSource) {
        return inListener == null ? 0 : inListener.dispatch(this, inTag, inCode, inText, inSource);
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView inView, WebResourceRequest inRequest) {
            // Returning true stops the WebView loading the link, and only a listener reply of
            // exactly 1 does that; with no listener, or any other reply, the link loads.
            return fire(mUrl, mUrlTag, inRequest.getUrl().toString()) == 1;
        }

        @Override
        public void onPageFinished(WebView inView, String inUrl) {
            // The page-finished listener gets the finished URL as its text.
            fire(mPageFinished, mPageFinishedTag, inUrl);
        }

        @Override
        public void onReceivedError(WebView inView, WebResourceRequest inRequest, WebResourceError inError) {
            // The error description is a CharSequence, so String.valueOf turns it into text for
            // the listener.
            fire(mError, mErrorTag, inError.getErrorCode(), String.valueOf(inError.getDescription()), inRequest.getUrl().toString());
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage inMessage) {
            // ERROR-level lines go to the error slot and all others to the console slot; if both
            // slots hold the same listener, the error tag is the one passed.
            ErrorListener listener = inMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR ? mError : mConsole;
            fire(listener, listener == mError ? mErrorTag : mConsoleTag, inMessage.lineNumber(), inMessage.message(), inMessage.sourceId());
            // Returning true marks the message handled, so the WebView does not log it itself.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView inView, String inUrl, String inMessage, JsResult inResult) {
            // The alert listener gets code 0, the message as text and the page URL as source, and
            // the alert is confirmed at once, so the page's alert() returns without any dialog.
            fire(mAlert, mAlertTag, 0, inMessage, inUrl);
            inResult.confirm();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView inView, ValueCallback<Uri[]> inCallback, FileChooserParams inParams) {
            // The picked file is not handed back to the page.
            if (mFilePicker == null) return false;
            // Returning false even after the listener runs tells the WebView that inCallback will
            // not be used.
            mFilePicker.dispatch(WebViewSession.this, mFilePickerTag);
            return false;
        }
    }
}
