/*
 * Generic expandable-list adapter over a map from group key to child list, leaving holder creation
 * and binding to subclasses. The map is held by reference, so callers change it and then call
 * notifyDataSetChanged to refresh the list. Positions are resolved by turning the key set into an
 * array on each call, so group order is the map's iteration order. Recycled row views keep their
 * holder in the view tag and are rebound through the abstract setup methods.
 */
package com.obrevik.imp.ui.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obrevik.imp.R;

import java.util.List;
import java.util.Map;

public abstract class ExpListAdapter<G, C> extends BaseExpandableListAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private Map<G, List<C>> dataSource;
    private final int groupItemResId;
    private final int childItemResId;

    public ExpListAdapter(Context context, Map<G, List<C>> dataSource, int groupItemResId, int childItemResId) {
        this.context = context;
        this.dataSource = dataSource;
        this.groupItemResId = groupItemResId;
        this.childItemResId = childItemResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public G getGroup(int groupPosition) {
        G ret = null;
        try {
            // A position out of range is logged and yields null instead of throwing.
            ret = (G) dataSource.keySet().toArray()[groupPosition];

        }catch(ArrayIndexOutOfBoundsException e){
            Log.d("Exception", "getGroup "+e);
        }

        return ret;
    }

    @Override
    public int getGroupCount() {
        return dataSource.keySet().size();

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Object holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(this.groupItemResId, null);
            holder = initGroupViewHolder(convertView);

            // The holder is stored in the view's tag, so a recycled convertView reuses it instead
            // of looking up its views again.
            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }

        setupGroupViewsInViewHolder(holder, getGroup(groupPosition), groupPosition);

        // change background color for the group header
        convertView.setBackgroundColor(context.getResources().getColor(R.color.section_header_color));
        return convertView;
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        // Unlike getGroup, there is no bounds check here, so callers must pass positions that
        // exist in the current map.
        G[] groupKeys = (G[]) dataSource.keySet().toArray();
       return dataSource.get(groupKeys[groupPosition]).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        int ret = 0;

        G[] groupKeys = (G[]) dataSource.keySet().toArray();
        // A position past the last group gives 0 children instead of an exception.
        if (groupPosition < groupKeys.length)
            ret = dataSource.get(groupKeys[groupPosition]).size();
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
     * Looks the group up by title, so it finds a group only when the map's keys are Strings.
     */
    protected int getGroupItemCount(String groupTitle) {
        return dataSource.get(groupTitle).size();
    }

    public String getGroupTitle(int groupPosition) {
        // Falls back to an empty title when the position is out of range; the cast assumes String
        // keys.
        String title=""; 
       try{
        title = (String)dataSource.keySet().toArray()[groupPosition];
       }catch(ArrayIndexOutOfBoundsException e){
        Log.d("Exception", "getGroup "+e);
       }
        return title;
    }

    public String getChildTitle(int groupPosition, int childPosition) {
        String childTitle = "";
        try{
            // Every exception is caught, so a failed lookup or a failed String cast returns the
            // empty string.
            childTitle = (String)dataSource.get(getGroupTitle(groupPosition)).get(childPosition);
        }catch(Exception e){

        }
        return childTitle;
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

        // Binding runs for new and recycled views alike, so subclasses must set every view they
        // use on each call.
        setupChildViewsInViewHolder(holder, getChild(groupPosition, childPosition), groupPosition, childPosition);

        return convertView;
    }

    /**
     * @return holder of child layout and every view in child layout
     */
    protected abstract Object initChildViewHolder(View row);


    /**
     * @return holder of group layout and every view in group layout
     */
    protected abstract Object initGroupViewHolder(View row);

    protected abstract void setupChildViewsInViewHolder(Object holder, C child, int groupPosition, int childPosition);

    protected abstract void setupGroupViewsInViewHolder(Object holder, G groupTitle, int groupPosition);


}
