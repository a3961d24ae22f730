/*
 * Passes one group row, with its position, between the list adapter and the group binder.
 */
package hsh.anzh.zj.fzlbk;

import android.view.View;

/**
 * One group row: the binder reads item and groupPosition and sets view.
 */
public class GroupHolder {
    public View view;
    public Object item;
    public int groupPosition;
}
