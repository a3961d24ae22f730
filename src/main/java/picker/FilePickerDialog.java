/*
 * Wraps FilePicker in an object that reports the picked path and the dismissal to callbacks
 * registered at runtime. newInstance maps fileMode to FILE or DIRECTORY and calls init. init
 * creates the picker and makes this object both its dismiss listener and its pick listener. The
 * setters then configure that picker. Each callback and its tag are written and read as a pair
 * under the instance lock, and each dispatch returns 0 when no callback is set.
 */
package picker;

import android.app.Activity;
import android.content.DialogInterface;

import cn.qqtheme.framework.picker.FilePicker;

import hsh.Java.jb.StringHolder;

/**
文件选择对话框
 */
public class FilePickerDialog  extends StringHolder implements DialogInterface.OnDismissListener,FilePicker.OnFilePickListener {
    protected FilePicker filePicker;
    private PickCallback pickCallback;
      private DismissCallback dismissCallback;
      private int pickCallbackTag;
      private int dismissCallbackTag;
      /**
       * Does not call init, so filePicker stays null; the picker setters need init to run first,
       * which the private constructor used by newInstance does.
       */
      public  FilePickerDialog() {}
      private FilePickerDialog(Activity activity,int type){
            init(activity,type);
          }
        public FilePicker getPicker(){
            return this.filePicker;
          }
        public static FilePickerDialog newInstance(Activity context, boolean fileMode){

            return new FilePickerDialog(context,fileMode?FilePicker.FILE:FilePicker.DIRECTORY);
          }
      /**
       * Package-private; calling it again replaces the picker and re-registers this object on the
       * new one.
       */
      void init(Activity context, int type){
            filePicker=new FilePicker(context,type);
            filePicker.setOnDismissListener(this);
            filePicker.setOnFilePickListener(this);
          }


      @Override
      public void onDismiss(DialogInterface dialogInterface) {

            dispatchDismiss();

          }

        @Override
        public void onFilePicked(String s) {
           dispatchFilePicked(s);

            }

        public void setRootPath(String path){
            getPicker().setRootPath(path);
          }

/**
 * Colors entry text through the picker's list adapter, while setPathTextColor below uses its path
 * adapter.
 */
public void setItemTextColor(int color){
           getPicker().getAdapter().setTextColor(color);
          }

public void setPathTextColor(int color){
getPicker().getPathAdapter().setTextColor(color);
          }

public void setShowUpDirEnabled(boolean flag){
getPicker().setShowUpDir(flag);
          }

public void setShowHideDirEnabled(boolean flag){
            getPicker().setShowHideDir(flag);
          }



    public void setEmptyHint(String h){
            getPicker().setEmptyHint(h);
        
}


public int dispatchDismiss(){
DismissCallback callback;
int tag;
synchronized(this){
              callback=dismissCallback;
              tag=dismissCallbackTag;
            }
        return callback!=null?callback.dispatch(this,tag):0;
        }

/**
 * Receives the path string the picker reported and passes it through unchanged.
 */
public int dispatchFilePicked(String path){
PickCallback callback;
int tag;
synchronized(this){
            callback=pickCallback;
tag=pickCallbackTag;
          }
return callback!=null?callback.dispatch(this,tag,path):0;
        }




      
 /**
  * Replaces any earlier dismiss callback and tag as a pair; null makes dismissals return 0.
  */
 public void setDismissCallback(DismissCallback callback,int tag){
            synchronized(this){
                  dismissCallback=callback;
                  dismissCallbackTag=tag;
                }
          }
      public void setPickCallback(PickCallback callback,int tag){
        synchronized(this){
      pickCallback=callback;
      pickCallbackTag=tag;
    }
}
     
        /**
         * The int each callback returns becomes the result of its dispatch method; the listener
         * methods here discard it.
         */
        public interface DismissCallback{
          int dispatch(FilePickerDialog sender,int tag);
        }
        public interface PickCallback{
          int dispatch(FilePickerDialog sender,int tag,String path);
        }
      }
