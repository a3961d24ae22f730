/*
 * Checks that a task submitted to a freshly created pool runs its dispatcher, passing the tag
 * given to setDispatcher followed by the two args from setArgs.
 */
package hsh.Java.jb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolUtilTest {
    @Test
    public void submittedTaskRunsItsDispatcherWithItsArgs() throws Exception {
        BlockingQueue<String> seen = new ArrayBlockingQueue<>(1);
        DispatchTask task = new DispatchTask();
        task.setArgs("a", 2);
        task.setDispatcher((t, tag, d1, d2) -> { seen.add(tag + ":" + d1 + ":" + d2); return 0; }, 7);
        assertTrue(ThreadPoolUtil.submitTask(ThreadPoolUtil.createPool(), task));
        // With tag 7 and args "a" and 2 the dispatcher records "7:a:2"; poll waits up to five
        // seconds, so a dispatcher that never runs fails here instead of hanging.
        assertEquals("7:a:2", seen.poll(5, TimeUnit.SECONDS));
    }
}
