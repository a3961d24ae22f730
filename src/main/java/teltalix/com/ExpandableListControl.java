/*
 * Shows a two-level expandable list whose group rows carry a title, a subtitle and a payload, and
 * whose child rows carry a title and a payload. Each constructor registers a group binder and a
 * child binder that forward to bindGroupView and bindChildView. Those methods build a new row view
 * on each call and fill it from the holder's item. The static factories construct the control and
 * then call onInitControlContent, which constructors alone do not do.
 */
package teltalix.com;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ExpandableListView;

import hsh.anzh.zj.fzlbk.ChildHolder;
import hsh.anzh.zj.fzlbk.GroupHolder;
import hsh.anzh.zj.fzlbk.ListControl;

public class ExpandableListControl extends ListControl {
   public Drawable expandedIcon;
   public Drawable collapsedIcon;

   public ExpandableListControl() {
      // The no-argument constructor registers the same binders but passes no context or list view
      // to the superclass.
      this.registerGroupBinder(new ListControl.GroupBinder() {
         @Override
         public int dispatch(ListControl control, int position, GroupHolder holder) {
            return ExpandableListControl.this.bindGroupView(control, position, holder);
         }
      }, 0);
      this.registerChildBinder(new ListControl.ChildBinder() {
         @Override
         public int dispatch(ListControl control, int position, ChildHolder holder) {
            return ExpandableListControl.this.bindChildView(control, position, holder);
         }
      }, 0);
   }

   public ExpandableListControl(Context context, ExpandableListView listView) {
      this(context, listView, null);
   }

   public ExpandableListControl(Context context, ExpandableListView listView, Object param) {
      super(context, listView, param);
      // The anonymous binders call through ExpandableListControl.this, so a subclass that
      // overrides bindGroupView or bindChildView changes how rows are drawn.
      this.registerGroupBinder(new ListControl.GroupBinder() {
         @Override
         public int dispatch(ListControl control, int position, GroupHolder holder) {
            return ExpandableListControl.this.bindGroupView(control, position, holder);
         }
      }, 0);
      this.registerChildBinder(new ListControl.ChildBinder() {
         @Override
         public int dispatch(ListControl control, int position, ChildHolder holder) {
            return ExpandableListControl.this.bindChildView(control, position, holder);
         }
      }, 0);
   }

   public static ExpandableListControl sNewInstance(Context context) {
      return sNewInstanceAndAttachView(context, new ExpandableListView(context), null);
   }

   public static ExpandableListControl sNewInstance(Context context, Object param) {
      return sNewInstanceAndAttachView(context, new ExpandableListView(context), param);
   }

   public static ExpandableListControl sNewInstanceAndAttachView(Context context, ExpandableListView listView) {
      return sNewInstanceAndAttachView(context, listView, null);
   }

   /**
    * Construction and onInitControlContent are two separate steps, and these factories are the
    * path that performs both in order.
    */
   public static ExpandableListControl sNewInstanceAndAttachView(Context context, ExpandableListView listView, Object param) {
      ExpandableListControl control = new ExpandableListControl(context, listView, param);
      control.onInitControlContent(context, param);
      return control;
   }

   @Override
   protected void onInitContent(Context context, Object param) {
      super.onInitContent(context, param);
      // Mode 0 is set after the superclass initialization has finished.
      this.setCurrentMode(0);
   }

   public int addGroup(String title, String subtitle, Object payload) {
      ItemData item = new ItemData();
      item.title = title;
      item.subtitle = subtitle;
      item.payload = payload;
      return this.getDataSource().addGroupItem(item, -1, true);
   }

   public int addChild(int groupIndex, String title, Object payload) {
      TaggedItem item = new TaggedItem();
      item.title = title;
      item.payload = payload;
      return this.getDataSource().addChildItem(item, groupIndex, -1, true);
   }

   public TaggedItem getChildItem(int groupIndex, int childIndex) {
      // Indexes out of range return null instead of reaching getItem. For example, groupIndex 3
      // when there are 3 groups, or childIndex -1, both give null. The cast assumes the child is a
      // TaggedItem, which is what addChild stores.
      return groupIndex > -1 && groupIndex < this.getDataSource().getGroupCount() && childIndex > -1 && childIndex < this.getDataSource().getChildCount(groupIndex) ? (TaggedItem)this.getDataSource().getItem(groupIndex, childIndex) : null;
   }

   protected int bindGroupView(ListControl control, int position, GroupHolder holder) {
      ImageTextItemLayout layout = new ImageTextItemLayout();
      // A fresh layout and view are created on every bind, so no earlier row view is reused.
      holder.view = layout.createView(control.getContext(), false, null, null);
      ItemData item = (ItemData)holder.item;
      layout.titleView.setText(item.title);
      layout.titleView.setMaxLines(1);
      layout.subtitleView.setText(item.subtitle);
      // The icon reflects the list's expansion state at bind time, so it changes only when the row
      // is bound again. A null expandedIcon or collapsedIcon leaves the icon empty.
      if (control.GetExpandableListView().isGroupExpanded(holder.groupPosition)) {
         layout.iconView.setImageDrawable(this.expandedIcon);
      } else {
         layout.iconView.setImageDrawable(this.collapsedIcon);
      }

      return 0;
   }

   protected int bindChildView(ListControl control, int position, ChildHolder holder) {
      TextItemLayout layout = new TextItemLayout();
      holder.view = layout.createView(control.getContext(), false, null, null);
      // The cast relies on children having been added as TaggedItem, which is what addChild
      // creates.
      TaggedItem item = (TaggedItem)holder.item;
      layout.textView.setText(item.title);
      layout.textView.setTextSize(16.0);
      return 0;
   }
}
