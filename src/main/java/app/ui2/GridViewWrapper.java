/*
 * Wraps a GridView in a ViewWrapper so that its column count and vertical spacing can be set from
 * any thread.
 */
package app.ui2;

import android.content.Context;
import android.widget.GridView;

/**
 * Exposes the wrapped view as a GridView. Its setters run on the UI thread.
 */
public class GridViewWrapper extends ViewWrapper
{
    public GridViewWrapper(){
        super();
    }

    public GridViewWrapper(Context inContext, GridView inGridView) {
        this(inContext, inGridView, null);
    }

    public GridViewWrapper(Context inContext, GridView inGridView, Object inData) {
        super(inContext, inGridView, inData);
    }

    static public GridViewWrapper sNewInstance(Context inContext) {
        return null;
    }

    static public GridViewWrapper sNewInstance(Context inContext, Object inData) {
        return null;
    }

    /**
     * Casts the wrapped view, so it throws ClassCastException if the wrapper holds some other kind
     * of view.
     */
    public GridView GetGridView() {
        return (GridView)GetView();
    }

    /**
     * Off the UI thread the call returns at once and the column count changes later; a failed cast
     * or any other exception is swallowed on both paths.
     */
    public void setColumnCount(int count) {
        if (AppContext.sIsUiThread()) {
            try{
            	GetGridView().setNumColumns(count);
            }catch(Exception e){}
        } else {
            AppContext.sRunOnUiThread(new Runnable() {
                public void run() {
                    try{
                    	GridViewWrapper.this.GetGridView().setNumColumns(count);
                    }catch(Exception e){}
                }
            });
        }
    }
    
    /**
     * Uses the same threading as setColumnCount: the change is posted when called off the UI
     * thread, and errors, including a wrong view type, are dropped silently.
     */
    public void setVerticalSpacing(final int spacing) {
        if (AppContext.sIsUiThread()) {
            try{
            	GetGridView().setVerticalSpacing(spacing);
            }catch(Exception e){}
        } else {
            AppContext.sRunOnUiThread(new Runnable() {
                public void run() {
                    try{
                    	GridViewWrapper.this.GetGridView().setVerticalSpacing(spacing);
                    }catch(Exception e){}
                }
            });
        }
    }
}
