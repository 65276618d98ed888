/*
 * Adapts a map of titled result lists into an expandable list: each map key becomes a group header
 * showing the key and its full result count, and each group's list supplies its child rows. Groups
 * are addressed by their index in the map's key iteration order, so every lookup converts the
 * position through keySet().toArray(), which only stays consistent while the map is not changed
 * between calls. Child counts are capped at maxChildrenItems plus one extra row that getChildType
 * marks as a "show more" cell, and getChildView dispatches to a separate inflate-and-bind path for
 * each cell type.
 */
package com.obrevik.imp.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.venue.VenueContentModel;
import com.obrevik.imp.ui.view.FixedRatioImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapterForSearchResult extends BaseExpandableListAdapter
{
	private LayoutInflater inflater = null;

	/**
	 * Keyed by group title; values hold person, event or venue models and must be ArrayList
	 * instances because child binding casts them to ArrayList.
	 */
	private final HashMap<String, List> expandableListData;
	private final Context context;
    /**
     * Number of real result rows shown per group before the show-more row takes over.
     */
    private final int maxChildrenItems;

	/**
	 * Each constant's ordinal is the child view type id given to the list, so the declaration
	 * order must match the 0 and 1 cases in getViewTypeByValue.
	 */
	private enum ViewType
	{
		VIEW_TYPE_SIMPLE_CELL,
		VIEW_TYPE_SHOW_ALL_CELL;

		public static int getViewTypeValue (ViewType viewType)
		{
			return viewType.ordinal();
		}

		/**
		 * Values other than 0 and 1 fall back to the simple cell.
		 */
		public static ViewType getViewTypeByValue (int value)
		{
			ViewType viewType = VIEW_TYPE_SIMPLE_CELL;
			switch (value)
			{
				case 0:
					viewType = VIEW_TYPE_SIMPLE_CELL;
					break;
				case 1:
					viewType = VIEW_TYPE_SHOW_ALL_CELL;
					break;
			}

			return viewType;
		}
	}

	/**
	 * Holders are stored as view tags so recycled rows can be rebound without searching the layout
	 * again; the nested classes are inner classes, hence the new ViewHolder().new construction.
	 */
	public class ViewHolder
	{
		public class Group extends ViewHolder
		{
			public TextView tvGroupTitle;
			public TextView tvResultCount;
		}

		public class SimpleChildViewHolder extends ViewHolder
		{
			public TextView tvChildTitle;
			public TextView tvChildSubtitle;
			public FixedRatioImageView ivGradient;
			public ImageView ivChildImage;
		}

		public class ShowAllChildViewHolder extends ViewHolder
		{
			public TextView tvMessage;
		}
	}

	public ExpandableListAdapterForSearchResult (Context context, HashMap<String, List> data, int maxChildrenItems)
	{
		this.context = context;
		this.expandableListData = data;
        this.maxChildrenItems = maxChildrenItems;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getGroupCount ()
	{
		return expandableListData.size();
	}

	@Override
	public int getChildrenCount (int groupPosition)
	{
		int result = 0;
		// A group position indexes into the key set's iteration order; a position past the last
		// key yields zero children.
		Object[] key_array = expandableListData.keySet().toArray();

		if (groupPosition < key_array.length)
			result = expandableListData.get(key_array[groupPosition]).size();

        // one extra cell for the "show more" item
        if (result > maxChildrenItems)
            result = maxChildrenItems + 1;

		// For example, with maxChildrenItems of 5, a list of 8 reports 6 rows (five results plus
		// show more), a list of 5 reports 5 and a list of 3 reports 3.
		return result;

	}

	@Override
	public Object getGroup (int groupPosition)
	{
		return expandableListData.get(expandableListData.keySet().toArray()[groupPosition]);
	}

	@Override
	public Object getChild (int groupPosition, int childPosition)
	{
		// The show-more position, equal to maxChildrenItems, still returns a real list element,
		// because that row only exists when the list holds more items than the cap.
		return expandableListData.get(expandableListData.keySet().toArray()[groupPosition])
			.get(childPosition);
	}

	@Override
	public long getGroupId (int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId (int groupPosition, int childPosition)
	{
		// Ids repeat across groups, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds ()
	{
		return false;
	}

	@Override
	public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		ViewHolder.Group viewHolder;

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listgroup_search_result, null);
			viewHolder = new ViewHolder().new Group();
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder.Group)convertView.getTag();

		// Views are looked up again on every call, including for recycled rows, before being
		// filled.
		viewHolder.tvGroupTitle = (TextView)convertView.findViewById(R.id.tvGroupTitle);
        viewHolder.tvResultCount = (TextView)convertView.findViewById(R.id.tv_search_result_count);
		viewHolder.tvGroupTitle.setText((String)expandableListData
				.keySet().toArray()[groupPosition]);

        // Shows the full list size, not the capped number of child rows.
        viewHolder.tvResultCount.setText(Integer.valueOf(
                expandableListData.get(expandableListData.keySet().toArray()[groupPosition]).size()
                ).toString());

		return convertView;
	}

	@Override
	public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		int view_type = getChildType(groupPosition, childPosition);

		switch(ViewType.getViewTypeByValue(view_type))
		{
			case VIEW_TYPE_SIMPLE_CELL:
				convertView = setSimpleViews(groupPosition, childPosition, convertView, parent);
				break;

			case VIEW_TYPE_SHOW_ALL_CELL:
				convertView = setShowAllViews(groupPosition, childPosition, convertView, parent);
				break;
		}

		return convertView;
	}

	@Override
	public int getChildType (int groupPosition, int childPosition)
	{
        ViewType result = ViewType.VIEW_TYPE_SHOW_ALL_CELL;

		// Positions 0 to maxChildrenItems - 1 are results; the only other position
		// getChildrenCount allows is maxChildrenItems itself, the show-more row.
		if (childPosition < maxChildrenItems)
			result = ViewType.VIEW_TYPE_SIMPLE_CELL;

		return ViewType.getViewTypeValue(result);
	}

	@Override
	public int getChildTypeCount ()
	{
		// Must cover every value getChildType returns so the list keeps a separate recycling pool
		// for each of the two layouts.
		return ViewType.values().length;
	}

	private View setSimpleViews (int groupPosition, int childPosition, View convertView, ViewGroup parent)
	{
		ViewHolder.SimpleChildViewHolder simpleChildViewHolder;

		// convertView comes from the pool for this view type, so a non-null one already carries a
		// SimpleChildViewHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listchild, parent, false);
			simpleChildViewHolder = new ViewHolder().new SimpleChildViewHolder();

			simpleChildViewHolder.tvChildTitle = (TextView) convertView.findViewById(R.id.tvListItemTitle);
			simpleChildViewHolder.tvChildSubtitle = (TextView) convertView.findViewById(R.id.tvListItemSubtitle);
			simpleChildViewHolder.ivChildImage = (ImageView) convertView.findViewById(R.id.ivListItemImage);
			convertView.setTag(simpleChildViewHolder);
		} else {
			simpleChildViewHolder = (ViewHolder.SimpleChildViewHolder) convertView.getTag();
		}

		setSimpleChildLayoutViewsData(groupPosition, childPosition, simpleChildViewHolder);

		return convertView;
	}

	private View setShowAllViews (int groupPosition, int childPosition, View convertView, ViewGroup parent)
	{
		ViewHolder.ShowAllChildViewHolder showAllChildViewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_show_all_items, parent, false);
			showAllChildViewHolder = new ViewHolder().new ShowAllChildViewHolder();

			showAllChildViewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tvShowAllItems);
			convertView.setTag(showAllChildViewHolder);
		} else {
			showAllChildViewHolder = (ViewHolder.ShowAllChildViewHolder) convertView.getTag();
		}

		setShowAllChildLayoutViewsData(showAllChildViewHolder);

		return convertView;
	}

	private void setSimpleChildLayoutViewsData (int groupPosition, int childPosition,
			ViewHolder.SimpleChildViewHolder simpleChildViewHolder)
	{
		String title = null;
		String subtitle = null;

		ArrayList child_list = (ArrayList)expandableListData
				.get(expandableListData.keySet().toArray()[groupPosition]);

		// People get a formatted first and last name with an empty subtitle; an item of none of
		// the three types leaves both texts null.
		if (child_list.get(childPosition) instanceof PersonModel)
		{
			PersonModel personModel = (PersonModel)child_list.get(childPosition);

			title = String.format(context.getString(R.string.format_nameformat), personModel.getFirstName(),
					personModel.getLastName());
			subtitle = "";
		}
		else if (child_list.get(childPosition) instanceof EventModel)
		{
			EventModel eventModel = (EventModel)child_list.get(childPosition);

			title = eventModel.getName();
			subtitle = eventModel.getVenueName();
		}
		else if (child_list.get(childPosition) instanceof VenueContentModel)
		{
			VenueContentModel venueModel = (VenueContentModel)child_list.get(childPosition);

			title = venueModel.getServerName();
			subtitle = venueModel.getCity();
		}

		simpleChildViewHolder.tvChildTitle.setText(title);
		simpleChildViewHolder.tvChildSubtitle.setText(subtitle);
		// The image view is hidden on every result row.
		simpleChildViewHolder.ivChildImage.setVisibility(View.GONE);
	}

	private void setShowAllChildLayoutViewsData (ViewHolder.ShowAllChildViewHolder showAllChildViewHolder)
	{
		showAllChildViewHolder.tvMessage.setText(context.getResources().getString(R.string.label_show_more));
	}

	@Override
	public boolean isChildSelectable (int groupPosition, int childPosition)
	{
		// Every child row, the show-more row included, can be clicked.
		return true;
	}
}
