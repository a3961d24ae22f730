package hsh.Java.jb;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {

    // Unbounded pool: no core threads, idle threads kept for 60 seconds,
    // tasks handed directly to a thread through a SynchronousQueue
    public static ThreadPoolExecutor createPool() {
        try {
            // Every submission gets a thread at once, so a burst of N tasks can start N threads.
            return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        catch (Exception objEx) {}

        return null;
    }

    /**
     * Returns false instead of throwing, for example after shutdown or with a null executor.
     */
    public static boolean submitTask(ThreadPoolExecutor aExecutor, DispatchTask aTask) {
        try {
            aExecutor.execute(aTask);
            return true;
        }
        catch (Exception objEx) {}

        return false;
    }
}
