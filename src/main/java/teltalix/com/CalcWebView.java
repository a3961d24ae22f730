/*
 * Evaluates JavaScript through a WebViewSession whose loaded page defines a function that evals
 * its string argument and returns the value as a string. evaluate clears result, stores the
 * caller's number in the session tag and runs a script. The session's result listener lands in
 * onResult, which passes the string and that number to any StringCallback and then stores the
 * string in result. getResult blocks the calling thread, polling result until it is non-empty. The
 * number listener passes the tag to an IntCallback in the same way, while JS errors and log lines
 * only go to the debug log.
 */
package teltalix.com;

import android.app.Activity;

import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.ThreadUtil;
import app.ui2.DebugLog;
import hsh.anzh.zj.llk.WebViewSession;

public class CalcWebView {

	protected WebViewSession webView;
	public boolean evaluating;
	/**
	 * volatile, so a value written from the result listener is visible to another thread polling
	 * in getResult; the empty string marks that no result has arrived yet.
	 */
	protected volatile String result;

	private StringCallback stringCallback;
	private int stringCallbackTag;

	private IntCallback intCallback;
	private int intCallbackTag;

	public CalcWebView() {
		this.result = "";
	}

	/**
	 * Until this runs, webView is null and evaluate does nothing. It returns this so the call can
	 * be chained, as CalcHolder.createCalc does.
	 */
	public CalcWebView setup(final Activity activity) {
		this.webView = WebViewSession.sNewInstance(activity, null);
		this.webView.addJavascriptInterface(this, "Sg");
		this.webView.loadData("<!DOCTYPE html>\n<html>\n\t<head>\n\t\t<meta charset=\"utf-8\">\n\t\t<title></title>\n\t\t<script type=\"text/javascript\">\n\n     function 计算(str){\n\t\t return eval(str)+''\n\t }\n\n\t\t</script>\n\t</head>\n\t<body>\n\t</body>\n</html>", "text/html",
				"utf-8");

		this.webView.setOnResultListener(new WebViewSession.OnResultListener() {
			@Override
			public int dispatch(final WebViewSession session, final int n, final String s) {
				return onResult(session, n, s);
			}
		}, 0);

		this.webView.setOnNumberListener(new WebViewSession.OnNumberListener() {
			@Override
			public int dispatch(final WebViewSession session, final int n, final String s) {
				return onNumber(session, n, s);
			}
		}, 0);

		this.webView.setOnJsErrorListener(new WebViewSession.OnJsErrorListener() {
			@Override
			public int dispatch(final WebViewSession session, final int n, final int n2, final String s, final String s2) {
				return onJsError(session, n, n2, s, s2);
			}
		}, 0);

		this.webView.setOnLogListener(new WebViewSession.OnLogListener() {
			@Override
			public int dispatch(final WebViewSession session, final int n, final int n2, final String s, final String s2) {
				return onLog(session, n, n2, s, s2);
			}
		}, 0);
		return this;
	}

	public void evaluate(final String s, final int n) {
		if (this.webView != null) {
			this.result = "";
			this.evaluating = true;
			// The number travels as a string in the session tag and is parsed back in onResult and
			// onNumber, so each evaluate overwrites the number of the one before.
			this.webView.tag = String.valueOf(n);
			this.webView.runScript(s);
		}
	}

	public int notifyString(final String s, final int n) {
		final StringCallback stringCallback;
		final int stringCallbackTag;
		// The callback and its tag are read together under the lock, so they always come from the
		// same setStringCallback call even if another thread is replacing them; with no callback
		// registered the method returns 0.
		synchronized (this) {
			stringCallback = this.stringCallback;
			stringCallbackTag = this.stringCallbackTag;
		}
		int dispatch;
		if (stringCallback != null) {
			dispatch = stringCallback.dispatch(this, stringCallbackTag, s, n);
		} else {
			dispatch = 0;
		}
		return dispatch;
	}

	public int notifyInt(final int n) {
		int dispatch;
		final IntCallback intCallback;
		final int intCallbackTag;
		// Same paired snapshot as notifyString, so the IntCallback and its tag always match.
		synchronized (this) {
			intCallback = this.intCallback;
			intCallbackTag = this.intCallbackTag;
		}
		if (intCallback != null) {
			dispatch = intCallback.dispatch(this, intCallbackTag, n);
		} else {
			dispatch = 0;
		}
		return dispatch;
	}

	// Polls every 100 ms, at most 1000 times, until the script has delivered a result.
	public String getResult() {
		int i = 0;
		do {
				if (result.equals("") ) {
				++i;
				ThreadUtil.sleep(100);
				// After 1000 sleeps of 100 ms, about 100 seconds, the loop gives up and the
				// still-empty result is returned. evaluating is cleared in both cases.
				if (i >= 1000) {
					break;
				}
			}
			else{
				break;
			}
		} while (true);
		this.evaluating = false;
		DebugLog.dbg_log("成_值" + this.result, "");
		return this.result;
	}

	protected int onResult(final WebViewSession session, final int n, final String result) {
		// The callback runs before result is stored, so a thread waiting in getResult sees the
		// value only after the callback has returned.
		this.notifyString(result, ParseUtil.parseIntOrZero(session.tag));
		this.result = result;
		DebugLog.dbg_log("计算打印->" + result, "");
		return 0;
	}

	protected int onNumber(final WebViewSession session, final int n, final String s) {
		// The reported string is ignored; only the evaluation number from the tag is passed on.
		this.notifyInt(ParseUtil.parseIntOrZero(session.tag));
		return 0;
	}

	protected int onJsError(final WebViewSession session, final int n, final int n2, final String s, final String s2) {
		DebugLog.dbg_log("js错误打印->" + s, "");
		return 0;
	}

	protected int onLog(final WebViewSession session, final int n, final int n2, final String s, final String s2) {
		DebugLog.dbg_log(s, "");
		return 0;
	}

	public void setStringCallback(final StringCallback stringCallback, final int stringCallbackTag) {
		synchronized (this) {
			this.stringCallback = stringCallback;
			this.stringCallbackTag = stringCallbackTag;
		}
	}

	public void setIntCallback(final IntCallback intCallback, final int intCallbackTag) {
		synchronized (this) {
			this.intCallback = intCallback;
			this.intCallbackTag = intCallbackTag;
		}
	}

	public interface StringCallback {

		int dispatch(final CalcWebView calcWebView, final int n, final String s, final int n2);
	}

	public interface IntCallback {

		int dispatch(final CalcWebView calcWebView, final int n, final int n2);
	}
}
