package hsh.anzh.zj.fzlbk;

import android.content.Context;

/**
 * The list view that ListControl wraps.
 */
public class ExpandableListView extends android.widget.ExpandableListView {
    public ExpandableListView(Context inContext) {
        super(inContext);
    }
}
