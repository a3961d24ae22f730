/*
 * Builds the dialog shown once the new version is downloaded; its install button hands over to the
 * library with sendToInstall.
 */
package hsh.anzh.gn.yygx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

//新版本下载完成后的安装提示框
public class InstallNotifier extends org.lzh.framework.updatepluginlib.InstallNotifier
{
	@Override
	public Dialog create(Activity activity)
	{
		// The cancel button has no listener, so it only closes the dialog and reports nothing back
		// to the library.
		return new AlertDialog.Builder(activity)
				.setTitle("新版本 " + update.getVersionName() + " 已下载")
				.setCancelable(false)
				.setPositiveButton("安装", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendToInstall();
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}
}
