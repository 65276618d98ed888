/*
 * Adapter for the navigation drawer ListView, backed by the caller's list of NavDrawerItem held by
 * reference. Rows come from drawer_list_item, and each getView call rebinds the icon and title of
 * the item at that position.
 */
package com.obrevik.imp.ui.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevik.imp.R;

import java.util.List;

/**
 * Drawer rows in the given order; click handling maps positions back to the icon list.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private final Context context;
    private final List<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public NavDrawerItem getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay with an item if the list is reordered
        // or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no row is offered for reuse; the two views are found again on
            // every call, as no holder is kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_drawer_icon);
        TextView title = (TextView) convertView.findViewById(R.id.tv_drawer_title);
        NavDrawerItem item = getItem(position);
        // Setting the icon even when it is null clears any image left on a recycled row.
        icon.setImageDrawable(item.getIcon());
        title.setText(item.getTitle());
        return convertView;
    }
}
