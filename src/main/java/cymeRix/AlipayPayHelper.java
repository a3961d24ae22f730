/*
 * Turns payment results that arrive as Handler messages into one callback. mHandler handles only
 * messages whose what is 1: it wraps the Map payload in PayResult and calls dispatchPayResult with
 * a success flag taken from the status, and it ignores every other message code. The callback and
 * its tag are stored and read together under the object's lock.
 */
package cymeRix;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.pay.PayResult;

import java.util.Map;

public class AlipayPayHelper {
	public AlipayPayHelper(){

	}

	public String orderInfo = "";
	public String orderSubject = "";

	public interface OnPayResult {
		public int dispatch(AlipayPayHelper sender, int tag, boolean success, String result);
	} private OnPayResult payResultHandler;
	  private int payResultHandlerTag;

	//<editor-fold desc="dispatch methods">
	public int dispatchPayResult(boolean success, String resultInfo){
		OnPayResult pHandler; int nTag;
		// The handler and tag are copied under the lock and the callback runs outside it, so a
		// callback may call setPayResultHandler without blocking; with no handler set the method
		// returns 0.
		synchronized (this){
			pHandler = payResultHandler; nTag = payResultHandlerTag;
		}
		if(pHandler != null) return(pHandler.dispatch(this, nTag,
				success, resultInfo));
		return 0;
	}
	//</editor-fold>

	//<editor-fold desc="Add&Remove handlers">
	public void setPayResultHandler(OnPayResult handler, int tag){
		synchronized (this){
			payResultHandler = handler;
			payResultHandlerTag = tag;
		}
	}
	//</editor-fold>

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();// result data of payment
					String resultStatus = payResult.getResultStatus();
					// 9000 means the payment succeeded
					if (TextUtils.equals(resultStatus, "9000")) {
						dispatchPayResult(true, resultInfo);
					} else {
						dispatchPayResult(false, resultInfo);
					}
					break;
				}
			}
		}
	};
}
