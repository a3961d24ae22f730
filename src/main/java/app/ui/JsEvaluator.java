package app.ui;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JsEvaluator {
	public Object evaluate(String str) {
		String xdtrlt;
		Context cx = Context.enter();
		// interpreted mode
		cx.setOptimizationLevel(-1);
		try {
			Scriptable scope = cx.initStandardObjects();
			Object rltObj = cx.evaluateString(scope, str, "Voldp", 1, null);
			xdtrlt = rltObj.toString();
		} catch (Exception e) {
			xdtrlt = e.getMessage();
		} finally {
			Context.exit();
		}
		return(xdtrlt);
	}
}
