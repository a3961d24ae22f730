/*
 * Connects the Tencent SDK's login and QQ share flows to six optional callbacks, each stored with
 * an int tag. init must run first, because it creates the shared Tencent instance and both SDK
 * listeners; until then onActivityResult and shareToQq do nothing. The host activity has to
 * forward its results to onActivityResult. That method passes every result to the login listener
 * and only the share request code to the share listener. The listeners turn SDK events into calls
 * to the dispatch methods, which invoke the registered callback or return 0.
 */
package cymeRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqShareHelper {
	/**
	 * The field is static, so every helper shares one instance, and each call to init replaces it
	 * for all of them.
	 */
	private static Tencent mTencent;
	public interface OnLoginComplete {
		public int dispatch(QqShareHelper sender, int tag, Object result);
	} private OnLoginComplete loginCompleteHandler;
	  private int loginCompleteHandlerTag;
	public interface OnLoginError {
		public int dispatch(QqShareHelper sender, int tag, int code, String message, String data);
	} private OnLoginError loginErrorHandler;
	  private int loginErrorHandlerTag;
	public interface OnLoginCancel {
		public int dispatch(QqShareHelper sender, int tag);
	} private OnLoginCancel loginCancelHandler;
	  private int loginCancelHandlerTag;
	public interface OnShareComplete {
		public int dispatch(QqShareHelper sender, int tag, Object result);
	} private OnShareComplete shareCompleteHandler;
	  private int shareCompleteHandlerTag;
	public interface OnShareError {
		public int dispatch(QqShareHelper sender, int tag, int code, String message, String data);
	} private OnShareError shareErrorHandler;
	  private int shareErrorHandlerTag;
	public interface OnShareCancel {
		public int dispatch(QqShareHelper sender, int tag);
	} private OnShareCancel shareCancelHandler;
	  private int shareCancelHandlerTag;
	private Context mContext;

	public void init(Activity activity, String appid, boolean permissionGranted) {
		// If mTencent ends up null, the listeners are still built, so onActivityResult keeps
		// routing results, but shareToQq does nothing and the permission flag is never set.
		mTencent = Tencent.createInstance(appid, activity);
		mContext = activity;
		loginListener = new IUiListener() {
			@Override
			public void onCancel() {
				dispatchLoginCancel();
			}
			@Override
			public void onComplete(Object response) {
				// If the response is not a JSONObject or lacks any of the three keys, no token is
				// stored, yet the login is still reported as complete with the raw response.
				try {
					String openId = ((JSONObject) response).getString("openid");
					String accessToken = ((JSONObject) response).getString("access_token");
					String expires = ((JSONObject) response).getString("expires_in");
					mTencent.setAccessToken(accessToken, expires);
					mTencent.setOpenId(openId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				dispatchLoginComplete(response);
			}
			@Override
			public void onError(UiError e) {
				// errorDetail goes into the message argument and errorMessage into the data
				// argument of OnLoginError.
				dispatchLoginError(e.errorCode, e.errorDetail, e.errorMessage);
			}
			@Override
			public void onWarning(int i) {
			}
		};
		shareListener = new DefaultUiListener() {
			@Override
			public void onCancel() {
				dispatchShareCancel();
			}
			@Override
			public void onComplete(Object response) {
				dispatchShareComplete(response);
			}
			@Override
			public void onError(UiError e) {
				dispatchShareError(e.errorCode, e.errorDetail, e.errorMessage);
			}
			@Override
			public void onWarning(int i) {
			}
		};
		if (null != mTencent){
			// setIsPermissionGranted is static, so the flag applies to the SDK as a whole and not
			// to this helper.
			Tencent.setIsPermissionGranted(permissionGranted);
		}
	}

	private IUiListener loginListener;
	private IUiListener shareListener;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(loginListener != null) {
			// Every result reaches the login listener whatever its request code, and this happens
			// before the share check.
			Tencent.onActivityResultData(
					requestCode, resultCode, data, loginListener);
		}
		if(shareListener != null) {
			// request code of the share activity
			if(requestCode == 10104) {
				Tencent.onActivityResultData(
						requestCode, resultCode, data, shareListener);
			}
		}
	}

	public void shareToQq(Activity activity, String title, String webpage, String summary,
		String imageUrl, String appName, boolean allowQzone) {
		if (shareListener != null && mTencent != null) {
			// title and targetUrl are always put, even when null, while summary, imageUrl and
			// appName are left out of the bundle when they are null.
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);//分享的类型
			params.putString("title", title);//标题
			params.putString("targetUrl", webpage);//点击后链接的页面
			if(summary != null) {
				params.putString("summary", summary);//摘要
			}
			if(imageUrl != null) {
				params.putString("imageUrl", imageUrl);
			}
			if(appName != null) {
				params.putString("appName", appName);//应用名称描述
			}
			if(!allowQzone){//不允许发送到空间时隐藏空间选项
				params.putInt("cflag", 2);
			}
			mTencent.shareToQQ(activity, params, shareListener);
		}
	}

	//<editor-fold desc="dispatch methods">
	public int dispatchLoginComplete(Object result){
		OnLoginComplete pHandler; int nTag;
		// Each dispatch method copies the handler and its tag under the lock and calls the handler
		// outside it, so a callback can swap handlers without deadlock and still receives the tag
		// paired with its own handler; with no handler set the method returns 0.
		synchronized (this){
			pHandler = loginCompleteHandler; nTag = loginCompleteHandlerTag;
		}
		if(pHandler != null) return(pHandler.dispatch(this, nTag, result));
		return 0;
	}
	public int dispatchLoginError(int code, String msg, String oth) {
		OnLoginError pHandler; int nTag;
		synchronized (this) {
			pHandler = loginErrorHandler; nTag = loginErrorHandlerTag;
		}
		if (pHandler != null)
			return (pHandler.dispatch(this, nTag, code, msg, oth));
		return 0;
	}
	public int dispatchLoginCancel(){
		OnLoginCancel pHandler; int nTag;
		synchronized (this){
			pHandler = loginCancelHandler; nTag = loginCancelHandlerTag;
		}
		if(pHandler != null) return(pHandler.dispatch(this, nTag));
		return 0;
	}
	public int dispatchShareComplete(Object result){
		OnShareComplete pHandler; int nTag;
		synchronized (this){
			pHandler = shareCompleteHandler; nTag = shareCompleteHandlerTag;
		}
		if(pHandler != null) return(pHandler.dispatch(this, nTag, result));
		return 0;
	}
	public int dispatchShareError(int code, String msg, String oth) {
		OnShareError pHandler; int nTag;
		synchronized (this) {
			pHandler = shareErrorHandler; nTag = shareErrorHandlerTag;
		}
		if (pHandler != null)
			return (pHandler.dispatch(this, nTag, code, msg, oth));
		return 0;
	}
	public int dispatchShareCancel(){
		OnShareCancel pHandler; int nTag;
		synchronized (this){
			pHandler = shareCancelHandler; nTag = shareCancelHandlerTag;
		}
		if(pHandler != null) return(pHandler.dispatch(this, nTag));
		return 0;
	}
	//</editor-fold>

	//<editor-fold desc="Add&Remove handlers">
	public void setLoginCompleteHandler(OnLoginComplete handler, int tag){
		// Passing null clears the callback; the handler and tag are written together under the
		// same lock that the dispatch methods use to read them.
		synchronized (this){
			loginCompleteHandler = handler; loginCompleteHandlerTag = tag;
		}
	}
	public void setLoginErrorHandler(OnLoginError handler, int tag) {
		synchronized (this){
			loginErrorHandler = handler;
			loginErrorHandlerTag = tag;
		}
	}
	public void setLoginCancelHandler(OnLoginCancel handler, int tag) {
		synchronized (this){
			loginCancelHandler = handler;
			loginCancelHandlerTag = tag;
		}
	}
	public void setShareCompleteHandler(OnShareComplete handler, int tag){
		synchronized (this){
			shareCompleteHandler = handler; shareCompleteHandlerTag = tag;
		}
	}
	public void setShareErrorHandler(OnShareError handler, int tag) {
		synchronized (this){
			shareErrorHandler = handler;
			shareErrorHandlerTag = tag;
		}
	}
	public void setShareCancelHandler(OnShareCancel handler, int tag) {
		synchronized (this){
			shareCancelHandler = handler;
			shareCancelHandlerTag = tag;
		}
	}
	//</editor-fold>
}
