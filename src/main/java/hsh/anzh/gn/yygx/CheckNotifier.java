/*
 * Builds the dialog shown when a new version is found: the title names the version, the message is
 * the update content, and the two buttons pass the choice back to the update library through
 * sendDownloadRequest or sendUserCancel.
 */
package hsh.anzh.gn.yygx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

//发现新版本时的提示框(更新/取消)
public class CheckNotifier extends org.lzh.framework.updatepluginlib.CheckNotifier
{
	@Override
	public Dialog create(Activity activity)
	{
		// Not cancelable, so the back key or a tap outside can't close it silently; the user must
		// press one of the two buttons, and each reports a choice.
		return new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + update.getVersionName())
				.setMessage(update.getUpdateContent())
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendDownloadRequest();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendUserCancel();
					}
				})
				.create();
	}
}
