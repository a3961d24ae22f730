/*
 * Configures a two-process daemon through DaemonApplication and forwards its three lifecycle
 * events to callbacks registered at runtime. getDaemonConfigurations pairs each process name with
 * a service and a receiver. The inner MyDaemonListener sends each event to the matching dispatch
 * method. A setter writes each callback and its tag together under the instance lock, and dispatch
 * reads them together under the same lock, so a callback is never seen with another registration's
 * tag. The callback itself runs after the lock is released.
 */
package hsh.anzh.yw;

import android.content.Context;

import com.marswin89.marsdaemon.DaemonApplication;
import com.marswin89.marsdaemon.DaemonConfigurations;

public class MyApplication1 extends DaemonApplication  {
      private PersistentStartCallback persistentStartCallback;
        private AssistantStartCallback assistantStartCallback;
           private WatchdogDeadCallback watchdogDeadCallback;

            /**
             * Tags are ints handed back unchanged to their callback, which lets one callback
             * implementation tell its registrations apart.
             */
            private int persistentStartCallbackTag;
            private int assistantStartCallbackTag;
            private int watchdogDeadCallbackTag;
      @Override
      public void attachBaseContextByDaemon(Context base) {
//封装基本上下文
            super.attachBaseContextByDaemon(base);
      
        }
  
  
    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
           // The first configuration runs Service1 and Receiver1 under the fixed name plus
           // ":process1", and the second runs Service2 and Receiver2 under ":process2"; the
           // classes are passed by canonical name.
           final DaemonConfigurations.DaemonConfiguration configuration1 = new  DaemonConfigurations.DaemonConfiguration(
                "火山.安卓.仰望"+":process1",
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        final DaemonConfigurations.DaemonConfiguration configuration2 = new  DaemonConfigurations.DaemonConfiguration(
              "火山.安卓.仰望"+":process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
                // An inner-class instance, so its events reach this application's callback fields.
                final DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
	return  new DaemonConfigurations(configuration1,configuration2,listener);
       
    }
       public int dispatchPersistentStart(Context context){
            PersistentStartCallback callback;
            int tag;
            synchronized(this){
                  callback= persistentStartCallback;
                  tag= persistentStartCallbackTag;
                }
            // Returns 0 when no callback is set, otherwise whatever the callback returns; the
            // listener ignores this value.
            return callback!=null?callback.dispatch(this,tag,context):0;
          }

        public int dispatchAssistantStart(Context context){
            AssistantStartCallback callback;
            int tag;
            synchronized(this){
                  callback= assistantStartCallback;
                tag= assistantStartCallbackTag;
          }
            return callback!=null?callback.dispatch(this,tag,context):0;
          }


        /**
         * Takes no Context because the watchdog event carries none.
         */
        public int dispatchWatchdogDead(){
            WatchdogDeadCallback callback;
            int tag;
            synchronized(this){
                  callback= watchdogDeadCallback;
                  tag= watchdogDeadCallbackTag;
                }
            return callback!=null?callback.dispatch(this,tag):0;
          }



      
 /**
  * Replaces any earlier callback and tag as a pair; passing null turns the dispatch into a no-op
  * returning 0.
  */
 public void setPersistentStartCallback(PersistentStartCallback callback,int tag){
            synchronized(this){
                 persistentStartCallback=callback;
                 persistentStartCallbackTag=tag;
                }
          }
      public void setAssistantStartCallback(AssistantStartCallback callback,int tag){
        synchronized(this){
            assistantStartCallback=callback;
            assistantStartCallbackTag=tag;
			}
        }
      public void setWatchdogDeadCallback(WatchdogDeadCallback callback,int tag){
        synchronized(this){
   watchdogDeadCallback=callback;
   watchdogDeadCallbackTag=tag;
    }
}
      
            //MyDaemonListener定义       
        class MyDaemonListener implements DaemonConfigurations.DaemonListener{
                @Override
                public void onPersistentStart(Context context) {
                    dispatchPersistentStart(context);
            }
            @Override
            public void onDaemonAssistantStart(Context context) {
     dispatchAssistantStart(context);
    }
  @Override
  public void onWatchDaemonDaed() {
    dispatchWatchdogDead();
    }
}


        /**
         * Each callback receives this application and the tag that was stored with it; its int
         * result becomes the dispatch method's return value.
         */
        public interface PersistentStartCallback{
          int dispatch(MyApplication1 sender,int tag,Context context);
        }
        public interface AssistantStartCallback{
          int dispatch(MyApplication1 sender,int tag,Context context);
        }
        public interface WatchdogDeadCallback{
          int dispatch(MyApplication1 sender,int tag);
        }
    
}
