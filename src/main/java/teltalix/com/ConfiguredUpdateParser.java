/*
 * Builds an update-library Update from values set through configure rather than from the server
 * reply, so the check dialog shows the configured version name and description.
 */
package teltalix.com;

import hsh.anzh.gn.update.UpdateHelper;
import hsh.anzh.gn.yygx.AppUpdateParser;
import app.ui2.DebugLog;

import org.lzh.framework.updatepluginlib.model.Update;

/**
 * parse never reads httpManagerResult. Every field comes from configure(), so configure must run
 * first.
 */
class ConfiguredUpdateParser extends AppUpdateParser {
	
	/**
	 * Each field starts as "", so calling parse before configure gives an Update with empty text.
	 */
	protected String title = "";
	protected String downloadUrl = "";
	protected String version = "";
	protected String description = "";
	public ConfiguredUpdateParser(){
		
	}
	@Override
	public Update parse(String httpManagerResult) {
		Update update = new Update();
		// The title is passed on, but setTitle stores nothing on the Update.
		UpdateHelper.setTitle(update, title);
		// The version code is always 9 and the update is always forced, whatever configure() was
		// given.
		UpdateHelper.setVersionCode(update, 9);
		UpdateHelper.setDownloadUrl(update, downloadUrl);
		UpdateHelper.setDescription(update, description);
		UpdateHelper.setForceUpdate(update, true);
		DebugLog.dbg_log(version+"888888888","");
		UpdateHelper.setVersionName(update, version);
		return update;
	}
	/**
	 * Values are stored as given, nulls included, and are read on the next parse.
	 */
	public void configure(String title,String description,String version,String downloadUrl){
		this.title = title;
		this.description = description;
		this.version = version;
		this.downloadUrl = downloadUrl;
	}
}
