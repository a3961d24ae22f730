/*
 * Wraps a ListView in a ViewWrapper and exposes it back through a typed getter.
 */
package app.ui2;

import android.content.Context;
import android.widget.ListView;

public class ListViewWrapper extends ViewWrapper
{
    public ListViewWrapper(){
        super();
    }

    public ListViewWrapper(Context inContext, ListView inListView) {
        this(inContext, inListView, null);
    }

    public ListViewWrapper(Context inContext, ListView inListView, Object inData) {
        super(inContext, inListView, inData);
    }

    static public ListViewWrapper sNewInstance(Context inContext) {
        return null;
    }

    static public ListViewWrapper sNewInstance(Context inContext, Object inData) {
        return null;
    }

    /**
     * Casts whatever the base wrapper holds, so it throws ClassCastException unless that view is a
     * ListView.
     */
    public ListView GetListView() {
        return (ListView)GetView();
    }

}
