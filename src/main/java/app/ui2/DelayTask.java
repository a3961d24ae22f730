/*
 * Schedules one delayed callback on the main looper and lets it be restarted or cancelled from any
 * thread.
 */
package app.ui2;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer: start schedules a single tick delayMillis later on the main thread. Needs no
 * Context, so it can be built before an activity's onCreate.
 */
public class DelayTask {
    public interface OnTickListener {
        int dispatch(DelayTask inTask, int inTag);
    }

    public int delayMillis;

    private OnTickListener mListener;
    private int mListenerTag;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The listener and tag are read when the tick fires, so they can be set or cleared after
     * start. With no listener the tick does nothing, and the int the listener returns is ignored.
     */
    private final Runnable mTick = () -> {
        OnTickListener listener = mListener;
        if (listener != null) {
            listener.dispatch(this, mListenerTag);
        }
    };

    public void setOnTickListener(OnTickListener inListener, int inTag) {
        mListener = inListener;
        mListenerTag = inTag;
    }

    /**
     * Replaces a tick still pending, so there is at most one; the delay is read now.
     */
    public void start() {
        // With delayMillis 500, calls to start at 0 ms and 300 ms give a single tick at about 800
        // ms.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, delayMillis);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
