/*
 * Update strategy that checks for Wi-Fi when the update dialog is queried, then uses that result
 * to hide both dialogs and to skip auto-install.
 */
package hsh.anzh.gn.yygx;

import android.net.ConnectivityManager;

import app.ui2.HttpRequest;

import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

//升级策略(使用wifi时不显示更新与下载提示框，也不自动安装)
public class WifiUpdateStrategy extends UpdateStrategy
{
	protected boolean onWifi;

	@Override
	public boolean isAutoInstall()
	{
		return !onWifi;
	}

	@Override
	public boolean isShowDownloadDialog()
	{
		return !onWifi;
	}

	@Override
	public boolean isShowUpdateDialog(Update update)
	{
		// onWifi is refreshed only here; isAutoInstall and isShowDownloadDialog reuse the last
		// result, and before any call it is false, so both return true.
		onWifi = checkOnWifi();
		return !onWifi;
	}

	protected boolean checkOnWifi()
	{
		return HttpRequest.isConnected() &&
				HttpRequest.getNetworkType() == ConnectivityManager.TYPE_WIFI;
	}
}
