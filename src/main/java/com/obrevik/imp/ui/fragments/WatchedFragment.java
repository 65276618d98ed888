/*
 * Shows the user's watched programs, people and venues as an expandable list, with one group for
 * each category that has items, and lets each row be opened or removed. onCreateView wires up the
 * swipe refresh, reads the localized header strings, builds the adapter over listData and requests
 * the items. The request's callback runs createList, which refills listData, and the adapter reads
 * that map directly. Removing a row calls the delete endpoint and, on success, reloads with a
 * forced refresh, as pull-to-refresh also does. The header strings serve as group keys and decide
 * both the delete type and the screen a click opens.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.watched.GetWatchedParamModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.datamodels.watched.WatchedModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class WatchedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String programHeader;
    private String peopleHeader;
    private String venueHeader;
    private TextView tvNoWatched;
    /**
     * Fetched once in the constructor and used by removeWatched, while getWatchedItems asks
     * ApiManager for the API again on each call.
     */
    private IObreVikApi api;

    public WatchedFragment() {
        api = ApiManager.getObreVikApi();
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ExpListAdapter listAdapter;
    private ExpandableListView expListView;
    /**
     * Maps each group title to its items and is shared with the adapter by reference. A
     * LinkedHashMap keeps insertion order, so groups appear as programs, people, venues, and the
     * adapter's group positions follow that order.
     */
    private final HashMap<String, List<WatchedModel>> listData = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watched, container, false);
        // Runs before initHeaderStrings, so the header strings read below come after any language
        // change it makes.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initSwipeRefresh(view);
        initHeaderStrings();
        // initView must come before createAdapter, which attaches listeners and the adapter to
        // expListView. The adapter must exist before getWatchedItems, whose callback notifies it.
        initView(view);
        createAdapter();
        getWatchedItems(false);
        return view;
    }

    public void initView(View view) {
        expListView = (ExpandableListView) view.findViewById(R.id.expandable_favorites);
        tvNoWatched = (TextView) view.findViewById(R.id.tv_no_watched);
    }

    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_favorites_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
    }

    private void createAdapter() {
        // Groups use the search-result group layout and children use the all-in item layout. Each
        // holder is created once per inflated view and reused when the list recycles that view.
        listAdapter = new ExpListAdapter<String, WatchedModel>(this.getActivity(), listData, R.layout.listgroup_search_result, R.layout.listitem_all_in) {
            @Override
            protected Object initGroupViewHolder(View v) {
                // Group and Child are inner, non-static classes, so each needs an enclosing
                // ViewHolder instance to be created.
                final ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();
                viewHolderGroup.tvGroupTitle = (TextView) v.findViewById(R.id.tvGroupTitle);
                viewHolderGroup.tvCountPrograms = (TextView) v.findViewById(R.id.tv_search_result_count);
                return viewHolderGroup;
            }

            @Override
            protected void setupGroupViewsInViewHolder(Object viewHolder, String groupTitle, int groupPosition) {
                ViewHolder.Group vhGroup = (ViewHolder.Group) viewHolder;
                // The number shown beside a title is the size of that group's list, so a programs
                // group holding 3 items shows 3.
                String itemCount = Integer.toString(listData.get(groupTitle).size());
                vhGroup.tvGroupTitle.setText(groupTitle.toUpperCase());
                vhGroup.tvCountPrograms.setText(itemCount);
            }

            @Override
            protected Object initChildViewHolder(View v) {
                final ViewHolder.Child viewHolderChild = new ViewHolder().new Child();
                viewHolderChild.tvTitle = (TextView) v.findViewById(R.id.tvListItemTitle);
                viewHolderChild.tvSubTitle = (TextView) v.findViewById(R.id.tvListItemSubtitle);
                viewHolderChild.ivPreview = (FixedRatioImageView) v.findViewById(R.id.ivListItemImage);
                viewHolderChild.ivGradient = (FixedRatioImageView) v.findViewById(R.id.ivGradient);
                viewHolderChild.ivPreview.setTargetRatio(Constants.pictureRatio);
                viewHolderChild.ivGradient.setTargetRatio(Constants.pictureRatio);
                viewHolderChild.ivFavoriteButton = (ImageView) v.findViewById(R.id.iv_favorite_button);
                viewHolderChild.ivWatchedButton = (ImageView) v.findViewById(R.id.iv_watched_button);
                return viewHolderChild;
            }

            @Override
            protected void setupChildViewsInViewHolder(Object viewHolder, final WatchedModel watchedModel, int groupPosition, int childPosition) {

                ViewHolder.Child vhChild = (ViewHolder.Child) viewHolder;
                vhChild.tvTitle.setText(watchedModel.getName());
                // The subtitle and favorite button are hidden, and every row shows only the
                // watched button, tinted with the dark brand color.
                vhChild.tvSubTitle.setVisibility(View.GONE);
                vhChild.ivFavoriteButton.setVisibility(View.GONE);
                vhChild.ivWatchedButton.setVisibility(View.VISIBLE);
                vhChild.ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(WatchedFragment.this.getActivity().getResources().getDrawable(R.drawable.watch_fill), WatchedFragment.this.getActivity().getResources().getColor(R.color.brand_color_dark)));
                // A missing or empty image leaves url null, so displayImage receives null.
                // Otherwise UIManager.getScreenSizeWidth() is appended; for example, image "p/12/"
                // with a width of 720 loads "p/12/720".
                String url = null;
                if (watchedModel.getImage() != null && !watchedModel.getImage().equals(""))
                    url = watchedModel.getImage();
                String urlImage = url == null ? null : url + UIManager.getScreenSizeWidth();
                PictureManager.getUIL().displayImage(urlImage, vhChild.ivPreview, PictureManager.getDIO());
                // The group title picks the type sent on delete: program, actor or venue. Setting
                // the listener on each bind replaces the one left by a recycled row, so the button
                // acts on the item it currently shows.
                String group = getGroupTitle(groupPosition);
                if (group.equals(programHeader))
                    removeWatched(vhChild.ivWatchedButton, Integer.toString(watchedModel.getId()), "program");
                else if (group.equals(peopleHeader))
                    removeWatched(vhChild.ivWatchedButton, Integer.toString(watchedModel.getId()), "actor");
                else if (group.equals(venueHeader))
                    removeWatched(vhChild.ivWatchedButton, Integer.toString(watchedModel.getId()), "venue");
            }
        };
        // A click opens a single-top activity for the item, chosen by comparing the group title
        // with the header strings.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                final WatchedModel watchedModel = (WatchedModel) listAdapter.getChild(groupPosition, childPosition);
                final String groupTitle = listAdapter.getGroupTitle(groupPosition);
                if (groupTitle.equals(getString(R.string.header_programs))) {
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
                    intent.putExtra("programId", Integer.toString(watchedModel.getId()));
                    startActivity(intent);
                } else if (groupTitle.equals(getString(R.string.header_people))) {
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
                    intent.putExtra("actorId", Integer.toString(watchedModel.getId()));
                    startActivity(intent);
                } else if(groupTitle.equals(venueHeader)){
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                    // The venue screen receives the venue name, not its id, under the programId
                    // extra.
                    intent.putExtra("programId", watchedModel.getName());
                    startActivity(intent);
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        expListView.setAdapter(listAdapter);
    }

    /**
     * Binds a delete action to the given button for one item. id is the item id as a string, and
     * type is the category name passed to the delete endpoint.
     */
    public void removeWatched(ImageView ivDeleteButton, final String id, final String type) {
        ivDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading message string is passed to the callback, and Constants supply the
                // notification and source arguments of the request.
                api.delete_watched_item(new ModifyWatchedParamModel(id, type, Constants.NOTIFICATION_BOTH, Constants.WATCHED_SOURCE_ID), new CallbackBase<WatchedContainerModel>(WatchedFragment.this.getActivity(), WatchedFragment.this.getTargetFragment(), WatchedFragment.this.getResources().getString(R.string.alert_message_loading), true) {
                    @Override
                    public void onSuccess(WatchedContainerModel watchedContainerModel) {
                        // Reloads with forceReload set, so the cache configuration is told to
                        // refresh before the list is rebuilt without the deleted item.
                        getWatchedItems(true);
                    }
                });
            }
        });
    }

    /**
     * Requests all watched items and rebuilds the list on success. With forceReload set, it first
     * marks the get_watched_items call for a forced refresh; deletes and pull-to-refresh pass
     * true, while the first load passes false. A refresh callback built from the swipe layout is
     * handed to CallbackBase.
     */
    private void getWatchedItems(boolean forceReload) {
        if (forceReload) ApiManager.getCacheConfiguration().setForceRefresh("get_watched_items");
        ApiManager.getObreVikApi().get_watched_items(new GetWatchedParamModel(), new CallbackBase<WatchedContainerModel>(this.getActivity(), this.getTargetFragment(), Utils.getRefreshCallback(mSwipeRefreshLayout)) {
            @Override
            public void onSuccess(WatchedContainerModel watchedContainerModel) {
                createList(watchedContainerModel);
            }
        });
    }

    private void initHeaderStrings() {
        programHeader = getString(R.string.header_programs);
        peopleHeader = getString(R.string.header_people);
        venueHeader = getString(R.string.header_venues);
    }

    /**
     * Rebuilds listData from the response, adding a group only for categories that have items. For
     * example, 2 programs, 0 people and 1 venue give two groups, programs then venues. A null
     * response, or all three lists empty, leaves listData empty and shows the empty-state text.
     */
    private void createList(WatchedContainerModel watchedContainerModel) {
        // drop groups from a previous load so removed items disappear
        listData.clear();
        if (watchedContainerModel != null && (watchedContainerModel.getNetProgramIds().size() != 0 || watchedContainerModel.getActorIds().size() != 0 || watchedContainerModel.getVenueIds().size() != 0)) {
            tvNoWatched.setVisibility(View.GONE);
            if (watchedContainerModel.getNetProgramIds().size() > 0)
                listData.put(programHeader, watchedContainerModel.getNetProgramIds());

            if (watchedContainerModel.getActorIds().size() > 0)
                listData.put(peopleHeader, watchedContainerModel.getActorIds());

            if (watchedContainerModel.getVenueIds().size() > 0)
                listData.put(venueHeader, watchedContainerModel.getVenueIds());
            // Both branches notify the adapter, because listData was cleared either way and the
            // list must drop the old rows.
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
            tvNoWatched.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-to-refresh handler. Without a network the spinner is stopped at once, and the forced
     * reload is requested in either case.
     */
    public void onRefresh() {
        if (!ApiManager.checkNetwork()) mSwipeRefreshLayout.setRefreshing(false);
        getWatchedItems(true);
    }

    /**
     * Holders that cache a row's views, so binding a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public class Group extends ViewHolder {
            public TextView tvGroupTitle;
            public TextView tvCountPrograms;
        }

        public class Child extends ViewHolder {
            TextView tvTitle;
            TextView tvSubTitle;
            ImageView ivFavoriteButton;
            ImageView ivWatchedButton;
            FixedRatioImageView ivPreview;
            FixedRatioImageView ivGradient;
        }
    }
}
