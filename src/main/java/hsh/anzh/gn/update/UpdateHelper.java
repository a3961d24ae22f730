/*
 * Copies parsed update fields onto the update library's Update model, one helper per field, with
 * the title dropped because the model stores none.
 */
package hsh.anzh.gn.update;

import org.lzh.framework.updatepluginlib.model.Update;

//给解析出的Update填写版本信息
public class UpdateHelper
{
	/**
	 * Update has no title; the update dialog names the version instead.
	 */
	public static void setTitle(Update update, String title)
	{
	}

	public static void setDescription(Update update, String description)
	{
		// The description becomes the update content, which CheckNotifier shows as the dialog
		// message.
		update.setUpdateContent(description);
	}

	public static void setDownloadUrl(Update update, String downloadUrl)
	{
		// The download URL is stored as the model's update URL.
		update.setUpdateUrl(downloadUrl);
	}

	public static void setVersionName(Update update, String versionName)
	{
		update.setVersionName(versionName);
	}

	public static void setVersionCode(Update update, int versionCode)
	{
		update.setVersionCode(versionCode);
	}

	public static void setForceUpdate(Update update, boolean forceUpdate)
	{
		// The force flag maps to setForced on the model.
		update.setForced(forceUpdate);
	}
}
