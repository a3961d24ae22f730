/*
 * Shows two-level data in an ExpandableListView. The inner DataSource holds the groups and a
 * parallel list of child lists and is set as the view's adapter during view set-up. For each row
 * it fills a new holder with the row's item and the recycled view, lets the registered binder
 * create or refill the view, and returns whatever view the binder left. Binders are read each time
 * a row is drawn, so they can be registered before or after set-up.
 */
package hsh.anzh.zj.fzlbk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import app.ui2.AndroidViewGroup;

/**
 * Wraps an ExpandableListView whose rows are made by the registered binders: the group binder for
 * each group row, the child binder for each child row, each called with the tag it was registered
 * with. The items live in the data source.
 */
public class ListControl extends AndroidViewGroup {
    public interface GroupBinder {
        int dispatch(ListControl inControl, int inTag, GroupHolder inHolder);
    }

    public interface ChildBinder {
        int dispatch(ListControl inControl, int inTag, ChildHolder inHolder);
    }

    /**
     * Null until registered; with no binder a row gets back the recycled view it was passed,
     * unchanged.
     */
    private GroupBinder mGroupBinder;
    private ChildBinder mChildBinder;
    /**
     * Each tag is handed back to its binder unchanged, so one binder can serve several controls
     * and tell them apart.
     */
    private int mGroupBinderTag, mChildBinderTag;
    private final DataSource mDataSource = new DataSource();

    public ListControl() {
    }

    public ListControl(Context inContext, ExpandableListView inView, Object inData) {
        super(inContext, inView, inData);
    }

    public void registerGroupBinder(GroupBinder inBinder, int inTag) {
        mGroupBinder = inBinder;
        mGroupBinderTag = inTag;
    }

    public void registerChildBinder(ChildBinder inBinder, int inTag) {
        mChildBinder = inBinder;
        mChildBinderTag = inTag;
    }

    @Override
    protected void onInitView(Context inContext, Object inData) {
        super.onInitView(inContext, inData);
        onInitContent(inContext, inData);
    }

    /**
     * Gives the list its adapter; subclasses add their own set-up.
     */
    protected void onInitContent(Context inContext, Object inData) {
        // The same DataSource is kept for the control's whole life, so items added before this
        // call show up too.
        GetExpandableListView().setAdapter(mDataSource);
    }

    /**
     * The list's choice mode (0 none, 1 single, 2 multiple).
     */
    public void setCurrentMode(int inMode) {
        GetExpandableListView().setChoiceMode(inMode);
    }

    public ExpandableListView GetExpandableListView() {
        return (ExpandableListView)GetView();
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    /**
     * The groups and their children, and the adapter that shows them.
     */
    public class DataSource extends BaseExpandableListAdapter {
        /**
         * Invariant: mChildren.get(i) is the child list of mGroups.get(i); addGroupItem inserts
         * into both lists at the same index to keep them aligned.
         */
        private final List<Object> mGroups = new ArrayList<>();
        private final List<List<Object>> mChildren = new ArrayList<>();

        /**
         * An index of -1 appends. Returns the item's index; inNotify refreshes the list.
         */
        public int addGroupItem(Object inItem, int inIndex, boolean inNotify) {
            // Inserting shifts later groups and their child lists together: with groups [A, B],
            // adding C at index 1 gives [A, C, B] and returns 1, and an index above the size
            // throws.
            int index = inIndex < 0 ? mGroups.size() : inIndex;
            mGroups.add(index, inItem);
            mChildren.add(index, new ArrayList<>());
            // With inNotify false the view is not refreshed, so many items can be added and the
            // list notified once at the end.
            if (inNotify) notifyDataSetChanged();
            return index;
        }

        public int addChildItem(Object inItem, int inGroup, int inIndex, boolean inNotify) {
            List<Object> children = mChildren.get(inGroup);
            // Negative appends, as for groups; an unknown group index throws before anything is
            // added.
            int index = inIndex < 0 ? children.size() : inIndex;
            children.add(index, inItem);
            if (inNotify) notifyDataSetChanged();
            return index;
        }

        public Object getItem(int inGroup, int inChild) {
            return mChildren.get(inGroup).get(inChild);
        }

        public int getChildCount(int inGroup) {
            return getChildrenCount(inGroup);
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int inGroup) {
            return mChildren.get(inGroup).size();
        }

        @Override
        public Object getGroup(int inGroup) {
            return mGroups.get(inGroup);
        }

        @Override
        public Object getChild(int inGroup, int inChild) {
            return getItem(inGroup, inChild);
        }

        @Override
        public long getGroupId(int inGroup) {
            // Ids are plain positions, so they change when items are inserted before them, which
            // is why hasStableIds returns false.
            return inGroup;
        }

        @Override
        public long getChildId(int inGroup, int inChild) {
            return inChild;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int inGroup, boolean inExpanded, View inConvertView, ViewGroup inParent) {
            // A new holder for every call; the binder may reuse holder.view or replace it, and the
            // adapter returns it either way.
            GroupHolder holder = new GroupHolder();
            holder.view = inConvertView;
            holder.item = mGroups.get(inGroup);
            holder.groupPosition = inGroup;
            if (mGroupBinder != null) mGroupBinder.dispatch(ListControl.this, mGroupBinderTag, holder);
            return holder.view;
        }

        @Override
        public View getChildView(int inGroup, int inChild, boolean inLast, View inConvertView, ViewGroup inParent) {
            // Child rows carry no positions, only the item and the recycled view.
            ChildHolder holder = new ChildHolder();
            holder.view = inConvertView;
            holder.item = getItem(inGroup, inChild);
            if (mChildBinder != null) mChildBinder.dispatch(ListControl.this, mChildBinderTag, holder);
            return holder.view;
        }

        @Override
        public boolean isChildSelectable(int inGroup, int inChild) {
            // Every child is selectable, so child clicks reach the list's listeners.
            return true;
        }
    }
}
