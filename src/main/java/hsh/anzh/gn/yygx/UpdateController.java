/*
 * Bridges the update library's global UpdateConfig callbacks to per-event handlers that callers
 * register together with an integer tag. configure writes the URL, parser, notifiers and strategy
 * into the shared UpdateConfig singleton and, when asked, installs download and check callbacks
 * that forward each library event to the matching dispatch method. Each dispatch method reads its
 * handler and tag under the object's lock, then calls the handler outside it and returns the
 * handler's int, or 0 when none is set. configure should run before checkForUpdate, which keeps
 * one UpdateBuilder for all later checks.
 */
package hsh.anzh.gn.yygx;

import app.ui2.AppContext;

import java.io.File;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.DownloadCallback;
import org.lzh.framework.updatepluginlib.model.Update;

public class UpdateController
{
	/**
	 * Each handler is stored beside the tag it was registered with; the pair is always written and
	 * read together under this object's lock.
	 */
	private OnDownloadStart onDownloadStart;
	private int onDownloadStartTag;
	private OnDownloadComplete onDownloadComplete;
	private int onDownloadCompleteTag;
	private OnDownloadProgress onDownloadProgress;
	private int onDownloadProgressTag;
	private OnDownloadError onDownloadError;
	private int onDownloadErrorTag;
	private OnCheckError onCheckError;
	private int onCheckErrorTag;
	private OnUserCancel onUserCancel;
	private int onUserCancelTag;
	private OnCheckIgnore onCheckIgnore;
	private int onCheckIgnoreTag;
	private OnCheckStart onCheckStart;
	private int onCheckStartTag;
	private OnHasUpdate onHasUpdate;
	private int onHasUpdateTag;
	private OnNoUpdate onNoUpdate;
	private int onNoUpdateTag;
	/**
	 * Created by the first checkForUpdate and reused by every later call.
	 */
	private UpdateBuilder task;

	/**
	 * The int returned by any handler is passed back unchanged as the result of its dispatch
	 * method.
	 */
	public interface OnDownloadStart
	{
		int dispatch(UpdateController controller, int tag);
	}

	public interface OnDownloadComplete
	{
		int dispatch(UpdateController controller, int tag, File file);
	}

	public interface OnDownloadProgress
	{
		int dispatch(UpdateController controller, int tag, long total, long progress);
	}

	public interface OnDownloadError
	{
		int dispatch(UpdateController controller, int tag, Throwable t);
	}

	public interface OnCheckError
	{
		int dispatch(UpdateController controller, int tag, Throwable t);
	}

	public interface OnUserCancel
	{
		int dispatch(UpdateController controller, int tag);
	}

	public interface OnCheckIgnore
	{
		int dispatch(UpdateController controller, int tag, Update update);
	}

	public interface OnCheckStart
	{
		int dispatch(UpdateController controller, int tag);
	}

	public interface OnHasUpdate
	{
		int dispatch(UpdateController controller, int tag, Update update);
	}

	public interface OnNoUpdate
	{
		int dispatch(UpdateController controller, int tag);
	}

	/**
	 * All settings go into the library's global UpdateConfig, so a later configure on any
	 * controller replaces these callbacks. When a flag is false the matching callback is not set
	 * here and that config slot is left as it was.
	 */
	public void configure(String url, AppUpdateParser parser,
						  boolean needUpdateChecker,
						  boolean needDownloadChecker)
	{
		UpdateConfig.getConfig()
				.setUrl(url)
				.setUpdateParser(parser);
		if (needDownloadChecker)
			UpdateConfig.getConfig().setDownloadCallback(new DownloadCallback()
			{
				@Override
				public void onDownloadComplete(File file)
				{
					dispatchOnDownloadComplete(file);
				}

				@Override
				public void onDownloadError(Throwable t)
				{
					dispatchOnDownloadError(t);
				}

				@Override
				public void onDownloadProgress(long total, long progress)
				{
					dispatchOnDownloadProgress(total,progress);
				}

				@Override
				public void onDownloadStart()
				{
					dispatchOnDownloadStart();
				}
			});
		if (needUpdateChecker)
			UpdateConfig.getConfig().setCheckCallback(new CheckCallback()
			{
				@Override
				public void hasUpdate(Update update)
				{
					dispatchOnHasUpdate(update);
				}

				@Override
				public void noUpdate()
				{
					dispatchOnNoUpdate();
				}

				@Override
				public void onCheckError(Throwable t)
				{
					dispatchOnCheckError(t);
				}

				@Override
				public void onCheckIgnore(Update update)
				{
					dispatchOnCheckIgnore(update);
				}

				@Override
				public void onCheckStart()
				{
					// Only the check-start event is moved onto the UI thread; every other event is
					// forwarded on whatever thread the library calls from, and an exception from
					// the start handler is swallowed.
					if (AppContext.sIsUiThread())
					{
						try
						{dispatchOnCheckStart();} catch (Exception e)
						{}
					}else
					{
						AppContext.sRunOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{dispatchOnCheckStart();} catch (Exception e)
								{}
							}
						});
					}
				}

				@Override
				public void onUserCancel()
				{
					dispatchOnUserCancel();
				}
			});

		// The notifiers and the Wi-Fi strategy are installed on every configure, whatever the two
		// flags say.
		UpdateConfig.getConfig().setCheckNotifier(new CheckNotifier());
		UpdateConfig.getConfig().setInstallNotifier(new InstallNotifier());
		UpdateConfig.getConfig().setUpdateStrategy(new WifiUpdateStrategy());
	}

	/**
	 * The delay goes straight to checkWithDaemon; because the builder is kept, repeated calls run
	 * checks with the same task.
	 */
	public void checkForUpdate(int delayInMills)
	{
		if (task == null)
			task = UpdateBuilder.create();
		task.checkWithDaemon(delayInMills);
	}

	/**
	 * Copies the handler and tag under the lock so a concurrent setter cannot pair one event's
	 * handler with a stale tag, then calls the handler outside the lock so a slow handler does not
	 * hold up setters on other threads.
	 */
	public int dispatchOnDownloadStart()
	{
		OnDownloadStart dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onDownloadStart;
			tag = onDownloadStartTag;
		}
		// Example: with no handler registered this returns 0, and a handler set with tag 7
		// receives this controller and 7.
		return dispatcher!= null ? dispatcher.dispatch(this, tag) : 0;
	}

	public int dispatchOnDownloadComplete(File file)
	{
		OnDownloadComplete dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onDownloadComplete;
			tag = onDownloadCompleteTag;
		}
		// The file reaches the handler exactly as the library's download callback passed it.
		return dispatcher!= null ? dispatcher.dispatch(this, tag, file) : 0;
	}

	public int dispatchOnDownloadProgress(long total, long progress)
	{
		OnDownloadProgress dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onDownloadProgress;
			tag = onDownloadProgressTag;
		}
		// total and progress come straight from the library's progress callback, with no scaling,
		// so a percentage must be worked out by the handler.
		return dispatcher!= null ? dispatcher.dispatch(this, tag,total,progress) : 0;
	}

	public int dispatchOnDownloadError(Throwable t)
	{
		OnDownloadError dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onDownloadError;
			tag = onDownloadErrorTag;
		}
		// The library's Throwable is forwarded as is; nothing here logs or rethrows it.
		return dispatcher!= null ? dispatcher.dispatch(this, tag, t) : 0;
	}

	public int dispatchOnCheckError(Throwable t)
	{
		OnCheckError dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onCheckError;
			tag = onCheckErrorTag;
		}
		return dispatcher!= null ? dispatcher.dispatch(this, tag, t) : 0;
	}

	public int dispatchOnUserCancel()
	{
		OnUserCancel dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onUserCancel;
			tag = onUserCancelTag;
		}
		return dispatcher!= null ? dispatcher.dispatch(this, tag) : 0;
	}

	public int dispatchOnCheckIgnore(Update update)
	{
		OnCheckIgnore dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onCheckIgnore;
			tag = onCheckIgnoreTag;
		}
		// The Update object is the one the library reported as ignored, passed through unchanged.
		return dispatcher!= null ? dispatcher.dispatch(this, tag,update) : 0;
	}

	public int dispatchOnCheckStart()
	{
		OnCheckStart dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onCheckStart;
			tag = onCheckStartTag;
		}
		return dispatcher!= null ? dispatcher.dispatch(this, tag) : 0;
	}

	public int dispatchOnHasUpdate(Update update)
	{
		OnHasUpdate dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onHasUpdate;
			tag = onHasUpdateTag;
		}
		return dispatcher!= null ? dispatcher.dispatch(this, tag,update) : 0;
	}

	public int dispatchOnNoUpdate()
	{
		OnNoUpdate dispatcher;
		int tag = 0;
		synchronized (this)
		{
			dispatcher = onNoUpdate;
			tag = onNoUpdateTag;
		}
		return dispatcher!= null ? dispatcher.dispatch(this, tag) : 0;
	}

	/**
	 * Replaces any earlier handler and tag; passing null disables the event, so its dispatch
	 * method then returns 0.
	 */
	public void setOnDownloadStart(OnDownloadStart dispatcher, int tag)
	{
		synchronized (this)
		{
			onDownloadStart = dispatcher;
			onDownloadStartTag = tag;
		}
	}

	/**
	 * Follows the same replace-under-lock rule as setOnDownloadStart, as do the other setters
	 * below.
	 */
	public void setOnDownloadComplete(OnDownloadComplete dispatcher, int tag)
	{
		synchronized (this)
		{
			onDownloadComplete = dispatcher;
			onDownloadCompleteTag = tag;
		}
	}

	public void setOnDownloadProgress(OnDownloadProgress dispatcher, int tag)
	{
		synchronized (this)
		{
			onDownloadProgress = dispatcher;
			onDownloadProgressTag = tag;
		}
	}

	public void setOnDownloadError(OnDownloadError dispatcher, int tag)
	{
		synchronized (this)
		{
			onDownloadError = dispatcher;
			onDownloadErrorTag = tag;
		}
	}

	public void setOnCheckError(OnCheckError dispatcher, int tag)
	{
		synchronized (this)
		{
			onCheckError = dispatcher;
			onCheckErrorTag = tag;
		}
	}

	public void setOnUserCancel(OnUserCancel dispatcher, int tag)
	{
		synchronized (this)
		{
			onUserCancel = dispatcher;
			onUserCancelTag = tag;
		}
	}

	public void setOnCheckIgnore(OnCheckIgnore dispatcher, int tag)
	{
		synchronized (this)
		{
			onCheckIgnore = dispatcher;
			onCheckIgnoreTag = tag;
		}
	}

	public void setOnCheckStart(OnCheckStart dispatcher, int tag)
	{
		synchronized (this)
		{
			onCheckStart = dispatcher;
			onCheckStartTag = tag;
		}
	}

	public void setOnHasUpdate(OnHasUpdate dispatcher, int tag)
	{
		synchronized (this)
		{
			onHasUpdate = dispatcher;
			onHasUpdateTag = tag;
		}
	}

	public void setOnNoUpdate(OnNoUpdate dispatcher, int tag)
	{
		synchronized (this)
		{
			onNoUpdate = dispatcher;
			onNoUpdateTag = tag;
		}
	}
}
