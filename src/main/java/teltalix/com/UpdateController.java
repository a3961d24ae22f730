/*
 * Bridges a Downloader to overridable handlers. The constructor registers one listener each for
 * success, progress and failure, each with tag 0, and each forwards to the matching handle method.
 * Success and failure show a short toast and progress is ignored; subclasses override these
 * methods to react differently.
 */
package teltalix.com;

import app.ui2.AppContext;

public class UpdateController {
	protected Downloader downloader = new Downloader();
	public UpdateController() {
		downloader.setSuccessDispatcher(new Downloader.SuccessDispatcher() {
			@Override
			public int dispatch(Downloader aObject, int aState) {
				return handleSuccess(aObject, aState);
			}
		}, 0);
		downloader.setProgressDispatcher(new Downloader.ProgressDispatcher() {
			@Override
			public int dispatch(Downloader aObject, int aState, long total, long current, int percent) {
				return handleProgress(aObject, aState, total, current, percent);
			}
		}, 0);
		downloader.setFailureDispatcher(new Downloader.FailureDispatcher() {
			@Override
			public int dispatch(Downloader aObject, int aState, String message) {
				return handleFailure(aObject, aState, message);
			}
		}, 0);
	}
	
	public void download(String url,String targetPath){
		downloader.startDownload(url, targetPath);
	}
	protected int handleSuccess(Downloader downloader, int state) {
		// The toast tells the user that the file is downloaded and that the plugin list must be
		// refreshed by hand.
		AppContext.showToast("文件下载成功,请手动刷新插件列表！", false);
		return 0;
	}
	protected int handleProgress(Downloader downloader, int state, long total,
			long current, int percent) {
		return 0;
	}
	protected int handleFailure(Downloader downloader, int state, String message) {
		AppContext.showToast(message, false);
		return 0;
	}
}
