/*
 * Expandable-list adapter over a list of notifications, with one group per notification. Its
 * children are NuggetModel objects built on demand from each notification's parameters. A
 * notification whose data set is an array has one child per entry of its LIST_IDS values; any
 * other notification has exactly one child. Subclasses create and bind the view holders, while
 * this base reuses holders through each view's tag.
 */
package com.obrevik.imp.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obrevik.imp.datamodels.gcm.query.NotiParamDataKey;
import com.obrevik.imp.datamodels.gcm.query.NotificationModel;
import com.obrevik.imp.datamodels.gcm.query.NuggetModel;

import java.util.List;

public abstract class ExpListAdapterNotis extends BaseExpandableListAdapter {

    private LayoutInflater inflater = null;
    private final List<NotificationModel> notificationsList;
    private final int groupItemResId;
    private final int childItemResId;

    public ExpListAdapterNotis(Context context, List<NotificationModel> notificationsList, int groupItemResId, int childItemResId) {
        this.notificationsList = notificationsList;
        this.groupItemResId = groupItemResId;
        this.childItemResId = childItemResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public NotificationModel getGroup(int groupPosition) {
        return notificationsList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return notificationsList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the notification ids, even though hasStableIds reports false.
        return notificationsList.get(groupPosition).getNoti_Id();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Object holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(this.groupItemResId, null);
            holder = initGroupViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }

        setupGroupViewsInViewHolder(holder, getGroup(groupPosition));
        return convertView;
    }

    @Override
    public NuggetModel getChild(int groupPosition, int childPosition) {
        // Builds a new NuggetModel on every call, so repeated calls for the same position return
        // distinct objects.
        NotificationModel notification = notificationsList.get(groupPosition);
        NuggetModel nugget = new NuggetModel();
        // Notification type 3 becomes an event, and every other type becomes a program.
        nugget.type = (notification.getNotiType_Id() == 3) ? NuggetModel.Type.EVENT : NuggetModel.Type.PROGRAM;

        if (notification.isDataSetArray()) {
            // LIST_IDS and LIST_NAMES are read at the same index, so their value lists must line
            // up. For example, child 1 takes the second id and the second name.
            nugget.id = (Integer) notification.getParamByKey(NotiParamDataKey.LIST_IDS).DataValues.get(childPosition);
            nugget.name = (String) notification.getParamByKey(NotiParamDataKey.LIST_NAMES).DataValues.get(childPosition);
        } else {
            // A single-item event gets only its type here, because id and name are set only for
            // programs.
            if (nugget.type == NuggetModel.Type.PROGRAM) {
                nugget.id = (Integer) notification.getParamByKey(NotiParamDataKey.ITEM_ID).DataValue;
                nugget.name = (String) notification.getParamByKey(NotiParamDataKey.ITEM_NAME).DataValue;
            }
        }


        return nugget;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Calls getChild, so each id lookup builds a nugget; the id is unboxed with intValue.
        return getChild(groupPosition, childPosition).id.intValue();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(this.childItemResId, null);
            holder = initChildViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }

        setupChildViewsInViewHolder(holder, getChild(groupPosition, childPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int ret = 0;

        // A null list or a position out of range gives 0 children. An array notification gives its
        // LIST_IDS size, so three ids give three children; any other notification gives 1.
        if (notificationsList != null && groupPosition < notificationsList.size()) {
            ret = (notificationsList.get(groupPosition).isDataSetArray()) ? notificationsList.get(groupPosition).getParamByKey(NotiParamDataKey.LIST_IDS).DataValues.size() : 1;
        }
        return ret;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * @return holder of child layout and every view in child layout
     */
    protected abstract Object initChildViewHolder(View row);


    /**
     * @return holder of group layout and every view in group layout
     */
    protected abstract Object initGroupViewHolder(View row);

    protected abstract void setupChildViewsInViewHolder(Object holder, NuggetModel nugget);

    protected abstract void setupGroupViewsInViewHolder(Object holder, NotificationModel notification);
}
