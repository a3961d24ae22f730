/*
 * Passes one child row between the list adapter and the child binder.
 */
package hsh.anzh.zj.fzlbk;

import android.view.View;

/**
 * One child row: the binder reads item and sets view.
 */
public class ChildHolder {
    public View view;
    public Object item;
}
