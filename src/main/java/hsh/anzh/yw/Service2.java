/*
 * Refuses binding, reports its creation to a callback set at runtime, and handles start commands
 * by returning START_NOT_STICKY. The callback and tag are stored and read as a pair under the
 * instance lock. It is the service of the daemon's second process.
 */
package hsh.anzh.yw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service2 extends Service   {
    private CreateCallback createCallback;
    private int createCallbackTag;
     
    @Override
    public IBinder onBind(Intent intent) {
        return null; // 不需要绑定，直接返回 null
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dispatchCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells Android not to recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }
  
public int dispatchCreate(){
CreateCallback callback;
int tag;
synchronized(this){
              callback=createCallback;
              tag=createCallbackTag;
            }
        // Returns 0 when no callback is registered.
        return callback!=null?callback.dispatch(this,tag):0;
        }


  public void setCreateCallback(CreateCallback callback,int tag){
            synchronized(this){
                 createCallback=callback;
                 createCallbackTag=tag;
                }
          }

public interface CreateCallback{
          int dispatch(Service2 sender,int tag);
        }

    
}
