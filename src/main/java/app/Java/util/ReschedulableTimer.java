package app.Java.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Timer holding at most one repeating task. Each schedule replaces the previous one.
 */
public class ReschedulableTimer extends Timer {

    // Set to null in cancelTask(); a canceled task can not be triggered any more
    private TimerTask m_objTask;

    private TimerDispatcher dispatcher;
    private int dispatcherTag;

    public interface TimerDispatcher {

        public int dispatch(ReschedulableTimer aTimer, int aTag, Object arg1, Object arg2);
    }

    // The period comes first, the initial delay second
    public void scheduleDispatch(int aPeriod, int aDelay, final Object arg1, final Object arg2) {
        // A TimerTask can be scheduled only once, so the old task is cancelled and a fresh one is
        // built.
        cancelTask();

        m_objTask = new TimerTask() {

            @Override
            public void run() {
                fire(arg1, arg2);
            }
        };

        // Mandatory protections to the inputs, or the mistakes would cause crash
        int aDelayWork = Math.max(0, aDelay);
        int aPeriodWork = Math.max(1, aPeriod);
        // Delay -5 with period 0 runs at once, then every 1 ms.
        schedule(m_objTask, aDelayWork, aPeriodWork);
    }

    public void cancelTask() {
        if (m_objTask != null) {
            m_objTask.cancel();
            // Drops the cancelled task from the timer's queue.
            purge();
            m_objTask = null;
        }
    }
    public int fire(Object arg1, Object arg2) {
        TimerDispatcher aDispatcher;
        int aDispatcherTag;

        // The dispatcher and its tag are read together, so they always match. The dispatch call
        // itself runs outside the lock.
        synchronized (this) {
            aDispatcher = dispatcher;
            aDispatcherTag = dispatcherTag;
        }

        if (aDispatcher != null)
            return aDispatcher.dispatch(this, aDispatcherTag, arg1, arg2);

        return 0;
    }
    public void setDispatcher(TimerDispatcher aDispatcher, int aDispatcherTag) {
        synchronized (this) {
            dispatcher = aDispatcher;
            dispatcherTag = aDispatcherTag;
        }
    }
}
