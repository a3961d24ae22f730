/*
 * Starts the analytics SDK with an app key and channel on the UI thread, then selects automatic or
 * manual page collection.
 */
package app.ui;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.ui2.AppContext;

public class UmengAnalytics {
	public static void init(final String appKey, final String channel, boolean autoPageCollection){
		if(AppContext.sIsUiThread()) {
			try {
				UMConfigure.init(AppContext.sGetApp(), appKey, channel,
						UMConfigure.DEVICE_TYPE_PHONE, null);
			} catch (Exception ex) {
			}
		} else{
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UMConfigure.init(AppContext.sGetApp(), appKey, channel,
								UMConfigure.DEVICE_TYPE_PHONE, null);
					} catch (Exception ex) {
					}
				}
			});
		}
		// This runs at once on the calling thread, so it can take effect before a posted
		// UMConfigure.init call has run.
		MobclickAgent.setPageCollectionMode(autoPageCollection
		? MobclickAgent.PageMode.AUTO
		: MobclickAgent.PageMode.MANUAL);
	}
}
