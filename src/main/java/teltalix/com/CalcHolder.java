/*
 * Stores an Activity and builds CalcWebView evaluators with it, so setActivity must run before
 * createCalc.
 */
package teltalix.com;

import android.app.Activity;

public class CalcHolder {

	protected Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public CalcWebView createCalc() {
		return new CalcWebView().setup(this.activity);
	}
}
