/*
 * Generic ArrayAdapter base for flat lists using the view-holder pattern. getView inflates the
 * constructor's row layout only when no recycled row is offered, and keeps the subclass's holder
 * in the row's tag. It then hands the holder, position and row to the subclass to bind.
 */
package com.obrevik.imp.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Flat-list counterpart of ExpListAdapter. The caller's list is held by reference: callers change
 * it and then call notifyDataSetChanged. Subclasses build a holder per inflated row and fill it.
 */
public abstract class CustomListAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater inflater;
    private final int itemLayoutResId;

    public CustomListAdapter(Context context, List<T> dataSource, int itemLayoutResId) {
        super(context, itemLayoutResId, dataSource);
        this.itemLayoutResId = itemLayoutResId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object holder;
        // A recycled row already carries its holder in its tag, so initViewHolder runs once per
        // inflated row, never once per position.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutResId, parent, false);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }
        // Runs for every position, new or recycled, so subclasses must set every view, or a reused
        // row shows the previous item's values.
        setupViewsInViewHolder(holder, position, convertView);
        return convertView;
    }

    /**
     * @return holder of the row layout's views
     */
    protected abstract Object initViewHolder(View view);

    protected abstract void setupViewsInViewHolder(Object viewHolder, int position, View view);
}
