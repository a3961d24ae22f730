/*
 * Runs a JavaScript string in a fresh Rhino scope in interpreted mode and returns the result as a
 * string, or the exception message when evaluation fails.
 */
package app.ui;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JsEvaluator {
	public Object evaluate(String str) {
		String result;
		Context cx = Context.enter();
		// interpreted mode
		cx.setOptimizationLevel(-1);
		try {
			Scriptable scope = cx.initStandardObjects();
			Object value = cx.evaluateString(scope, str, "Voldp", 1, null);
			result = value.toString();
		} catch (Exception e) {
			result = e.getMessage();
		} finally {
			Context.exit();
		}
		return(result);
	}
}
