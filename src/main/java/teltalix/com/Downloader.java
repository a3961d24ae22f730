/*
 * Downloads a URL to a file with xUtils HttpUtils and relays the library's progress, success and
 * failure callbacks to three optional listeners. Each listener is stored with an int tag that is
 * handed back as the listener's state argument. Listeners should be set before startDownload,
 * because a callback that arrives with no listener set is dropped. Each listener and its tag are
 * set and read together under the object's monitor and invoked outside it.
 */
package teltalix.com;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class Downloader {
	HttpHandler handler;

	public Downloader() {
	}

	public String lastMessage = "";

	public void startDownload(String url, String targetPath) {
		// Any existing file at targetPath is removed first; the false result that delete returns
		// when nothing is there is ignored.
		File file = new File(targetPath);
		file.delete();
		HttpUtils ht = new HttpUtils();
		handler = ht.download(url, targetPath, true, false, new RequestCallBack<File>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Only the library's message is forwarded; the HttpException itself is not passed
				// on.
				dispatchFailure(msg);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// The float cast before dividing keeps the fraction; dividing the two longs would
				// give 0 for every partial download before the scaling by 100.
				super.onLoading(total, current, isUploading);
				// Percent is the share of total received. For example, 512 of 2048 bytes gives 25; an
				// unknown total (0 or -1) gives 0.
				dispatchProgress(total, current, total > 0 ? (int) (100f * ((float)current / total)) : 0);
			}

			@Override
			public void onSuccess(ResponseInfo<File> info) {
				dispatchSuccess();
			}
		});
	}

	public interface ProgressDispatcher {
		int dispatch(Downloader aDownloader, int state, long total, long current, int percent);
	}

	private ProgressDispatcher progressDispatcher;
	private int progressDispatcherTag;

	public int dispatchProgress(long total, long current, int percent) {
		int result = 0;
		ProgressDispatcher dispatcher = null;
		int tag = 0;
		// The pair is copied under the lock and the listener is called outside it, so a slow
		// listener never holds the monitor; a listener replaced meanwhile may still get the call
		// already read. Returns 0 when no listener is set.
		synchronized (this) {
			dispatcher = progressDispatcher;
			tag = progressDispatcherTag;
		}
		if (dispatcher != null) {
			result = dispatcher.dispatch(this, tag, total, current, percent);
		}

		return result;
	}

	public interface SuccessDispatcher {
		int dispatch(Downloader aDownloader, int state);
	}

	private SuccessDispatcher successDispatcher;
	private int successDispatcherTag;

	public int dispatchSuccess() {
		int result = 0;
		SuccessDispatcher dispatcher = null;
		int tag = 0;
		// Same copy-then-call pattern as dispatchProgress.
		synchronized (this) {
			dispatcher = successDispatcher;
			tag = successDispatcherTag;
		}
		if (dispatcher != null) {
			result = dispatcher.dispatch(this, tag);
		}

		return result;
	}

	public interface FailureDispatcher {
		int dispatch(Downloader aDownloader, int state, String message);
	}

	private FailureDispatcher failureDispatcher;
	private int failureDispatcherTag;

	public int dispatchFailure(String message) {
		int result = 0;
		FailureDispatcher dispatcher = null;
		int tag = 0;
		synchronized (this) {
			dispatcher = failureDispatcher;
			tag = failureDispatcherTag;
		}
		if (dispatcher != null) {
			result = dispatcher.dispatch(this, tag, message);
		}

		return result;
	}

	public void setProgressDispatcher(ProgressDispatcher aProgressDispatcher,
			int aProgressDispatcherTag) {
		// Passing null removes the listener; later progress callbacks then return 0 and reach no
		// one.
		synchronized (this) {
			progressDispatcher = aProgressDispatcher;
			progressDispatcherTag = aProgressDispatcherTag;
		}
	}

	public void setSuccessDispatcher(SuccessDispatcher aSuccessDispatcher,
			int aSuccessDispatcherTag) {
		synchronized (this) {
			successDispatcher = aSuccessDispatcher;
			successDispatcherTag = aSuccessDispatcherTag;
		}
	}

	public void setFailureDispatcher(FailureDispatcher aFailureDispatcher,
			int aFailureDispatcherTag) {
		synchronized (this) {
			failureDispatcher = aFailureDispatcher;
			failureDispatcherTag = aFailureDispatcherTag;
		}
	}

}
