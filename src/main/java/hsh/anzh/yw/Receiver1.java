/*
 * Forwards every broadcast it receives to a callback set at runtime, along with an int tag
 * returned to it unchanged. The callback and tag are written and read as a pair under the instance
 * lock. The callback runs after the lock is released. MyApplication1 names this class for the
 * daemon's first process.
 */
package hsh.anzh.yw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
    private ReceiveCallback receiveCallback;
    private int receiveCallbackTag;
      
      /**
       * Public with no arguments so the system can create the receiver.
       */
      public Receiver1(){
            
        }
    
    @Override
      public void onReceive(Context context, Intent intent) {       
                // The dispatch result is discarded; with no callback set, a broadcast does
                // nothing.
                dispatchReceive(  context,   intent);    
        }
        
        public int dispatchReceive(Context context,Intent intent){
            ReceiveCallback callback;
            int tag;
            synchronized(this){
                  callback= receiveCallback;
                  tag= receiveCallbackTag;
                }
            return callback!=null?callback.dispatch(this,tag,context,intent):0;
          }
          
 public void setReceiveCallback(ReceiveCallback callback,int tag){
            synchronized(this){
                 receiveCallback=callback;
                 receiveCallbackTag=tag;
                }
          }
     
public interface ReceiveCallback{
          int dispatch(Receiver1 sender,int tag,Context context,Intent intent);
        }
        
}
