/*
 * Runnable that, when run, passes itself and the arguments stored by setArgs to the TaskDispatcher
 * and tag set by setDispatcher. fire returns the dispatcher's result, or 0 when no dispatcher is
 * set, so running before setDispatcher does nothing.
 */
package hsh.Java.jb;

public class DispatchTask implements Runnable {

    private TaskDispatcher dispatcher;
    private int dispatcherTag;

    protected Object arg1;
    protected Object arg2;

    public interface TaskDispatcher {

        public int dispatch(DispatchTask aTask, int aTag, Object aData1, Object aData2);
    }

    public void setArgs(Object aData1, Object aData2) {
        arg1 = aData1;
        arg2 = aData2;
    }

    @Override
    public void run() {
        fire(arg1, arg2);
    }
    public int fire(Object data1, Object data2) {
        TaskDispatcher aDispatcher;
        int aDispatcherTag;

        // Reading both fields under the lock keeps dispatcher and tag a matched pair while
        // setDispatcher may run on another thread; the callback itself runs outside the lock.
        synchronized (this) {
            aDispatcher = dispatcher;
            aDispatcherTag = dispatcherTag;
        }

        if (aDispatcher != null)
            return aDispatcher.dispatch(this, aDispatcherTag, data1, data2);

        return 0;
    }
    public void setDispatcher(TaskDispatcher aDispatcher, int aDispatcherTag) {
        synchronized (this) {
            dispatcher = aDispatcher;
            dispatcherTag = aDispatcherTag;
        }
    }
}
