/*
 * Maps integer codes onto Glide disk cache strategies and request priorities, and starts a load
 * into a BitmapTarget on the UI thread. The two apply methods return the builder Glide hands back,
 * so calls can be chained before loadInto.
 */
package hsh.anzh.gn.txjz;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.ui2.AppContext;

public class GlideOptions
{
	public final static int CACHE_SOURCE = 0;
	public final static int CACHE_NONE = 2;
	public final static int PRIORITY_HIGH = 1;
	public final static int PRIORITY_NORMAL = 2;

	public static GenericRequestBuilder applyDiskCacheStrategy(GenericRequestBuilder requestBuilder,
															   int cacheStrategy)
	{
		DiskCacheStrategy strategy;
		// Codes: 0 gives SOURCE, 1 gives RESULT, 2 gives NONE, and any other value, such as 5,
		// falls through to ALL.
		if (cacheStrategy == CACHE_SOURCE)
			strategy = DiskCacheStrategy.SOURCE;
		else if (cacheStrategy == 1)
			strategy = DiskCacheStrategy.RESULT;
		else if (cacheStrategy == CACHE_NONE)
			strategy = DiskCacheStrategy.NONE;
		else
			strategy = DiskCacheStrategy.ALL;
		return requestBuilder.diskCacheStrategy(strategy);
	}

	public static GenericRequestBuilder applyPriority(GenericRequestBuilder requestBuilder, int priority)
	{
		Priority priority1;
		// Codes 0 to 3 run from IMMEDIATE down to LOW; any other value, such as -1, gives NORMAL,
		// the same as code 2.
		if (priority == 0)
			priority1 = Priority.IMMEDIATE;
		else if (priority == PRIORITY_HIGH)
			priority1 = Priority.HIGH;
		else if (priority == PRIORITY_NORMAL)
			priority1 = Priority.NORMAL;
		else if (priority == 3)
			priority1 = Priority.LOW;
		else
			priority1 = Priority.NORMAL;
		return requestBuilder.priority(priority1);
	}

	public static void loadInto(final GenericRequestBuilder requestBuilder,
								final BitmapTarget target)
	{
		// Glide's into must run on the main thread, so calls from other threads are posted; any
		// failure is swallowed.
		if (AppContext.sIsUiThread())
		{
			try
			{
				requestBuilder.into(target);
			} catch (Exception e)
			{}
		} else
		{
			AppContext.sRunOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						requestBuilder.into(target);
					} catch (Exception e)
					{}
				}
			});
		}
	}
}
