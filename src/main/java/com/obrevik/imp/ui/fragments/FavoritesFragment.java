/*
 * Shows the signed-in user's favorite programs, people and venues in an expandable list grouped by
 * category, with pull-to-refresh, removal and navigation to a detail screen. onCreateView looks up
 * the views, builds the adapter over the shared favoritesList map and starts a load; getFavorites
 * asks the API and hands the result to createList, which refills that map and notifies the
 * adapter. Each row's favorite button deletes that entry on the server and then forces a fresh
 * load. The localized group header strings act as map keys and also decide the entry type for
 * deletion and the detail screen to open on click.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.FavoriteModel;
import com.obrevik.imp.datamodels.favorite.GetFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FavoritesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Insertion order is kept, so groups appear as programs, people, venues, skipping any empty
     * category; this same instance is handed to the adapter and is cleared and refilled in place
     * rather than replaced.
     */
    private LinkedHashMap<String, List<FavoriteModel>> favoritesList = new LinkedHashMap<>();
    private ExpListAdapter listAdapter;
    /**
     * Filled from resources before the adapter is built; the list code compares group titles
     * against these with equals, so they must hold the same strings used as keys in createList.
     */
    private String programHeader, peopleHeader, venueHeader;
    private ExpandableListView expListView;
    private LinearLayout llFav, llLogin;
    private TextView tvNoFavs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());

        // Order matters: the swipe layout must exist before getFavorites builds its refresh
        // callback, the headers before any list is filled, and expListView before createAdapter
        // sets its listener and adapter.
        initSwipeRefresh(v);
        initHeaderStrings();
        initViews(v);

        createAdapter(favoritesList);
        // The first load does not force a refresh, unlike pull-to-refresh and post-delete reloads.
        getFavorites(false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume rather than once, so returning after signing in or out swaps
        // between the login prompt and the favorites list.
        if(ApiManager.isUserIn()){
            llLogin.setVisibility(View.GONE);
            llFav.setVisibility(View.VISIBLE);
        }else{
            llLogin.setVisibility(View.VISIBLE);
            llFav.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // When checkNetwork reports false the spinner is cleared here; the forced request below is
        // still made.
        if (!ApiManager.checkNetwork())
            mSwipeRefreshLayout.setRefreshing(false);
        getFavorites(true);
    }

    private void initSwipeRefresh(View v){
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_favorites_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initHeaderStrings(){
        programHeader = getString(R.string.header_programs);
        peopleHeader = getString(R.string.header_people);
        venueHeader = getString(R.string.header_venues);
    }

    private void initViews(View v){
        expListView = (ExpandableListView) v.findViewById(R.id.expandable_favorites);
        llFav = (LinearLayout) v.findViewById(R.id.ll_fav);
        llLogin = (LinearLayout) v.findViewById(R.id.ll_login_request);
        tvNoFavs = (TextView) v.findViewById(R.id.tv_no_favs);
    }

    /**
     * Loads the full favorites set; with forceRefresh true, the cache configuration is first told
     * to force a refresh of the get_favorites request.
     */
    private void getFavorites(boolean forceRefresh){
        if(forceRefresh) {
            ApiManager.getCacheConfiguration().setForceRefresh("get_favorites");
        }

        // The callback is built with a refresh callback derived from the swipe layout, alongside
        // the activity and target fragment.
        ApiManager.getObreVikApi().getFavorites(
                new GetFavoriteParamModel(Constants.FAVORITEPARAM_IS_FULL),
                new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), Utils.getRefreshCallback(mSwipeRefreshLayout)) {

                    @Override
                    public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                        // A response can arrive after the fragment is detached; isAdded skips the
                        // update then, so views and resources of a gone fragment are not touched.
                        if(isAdded()) {
                            createList(favoriteContainerModel);
                        }
                    }
                });
    }

    private void createList(FavoriteContainerModel fcm){
        // The map is refilled on every load; an empty category simply gets no put.
        favoritesList.clear();
        // Any non-empty category shows the list; a null container or three empty ones shows the
        // no-favorites text instead and leaves the map empty. For example 2 programs, 0 actors and
        // 1 venue give two groups, programs then venues, with the empty-text hidden.
        if(fcm != null && (fcm.getNetProgramIds().size() != 0 || fcm.getActorIds().size() != 0|| fcm.getVenueIds().size() != 0 )){
            tvNoFavs.setVisibility(View.GONE);
            if(fcm.getNetProgramIds().size() > 0)
                favoritesList.put(programHeader, fcm.getNetProgramIds());
            if(fcm.getActorIds().size() > 0)
                favoritesList.put(peopleHeader, fcm.getActorIds());
            if(fcm.getVenueIds().size() > 0)
                favoritesList.put(venueHeader, fcm.getVenueIds());
            listAdapter.notifyDataSetChanged();
        }else{
            tvNoFavs.setVisibility(View.VISIBLE);
            // Still notified on the empty branch because the map was just cleared and may
            // previously have held groups.
            listAdapter.notifyDataSetChanged();
        }
    }

    private void createAdapter(HashMap<String, List<FavoriteModel>> favoritesList){
        listAdapter = new ExpListAdapter<String, FavoriteModel>(
                getActivity(),
                favoritesList,
                R.layout.listgroup_search_result,
                R.layout.listitem_all_in
        ) {

            @Override
            protected Object initGroupViewHolder(View v) {
                // Group and Child are inner, non-static classes, so an enclosing ViewHolder
                // instance is needed to create one.
                ViewHolder.Group vhGroup = new ViewHolder().new Group();
                vhGroup.tvGroupTitle = (TextView) v.findViewById(R.id.tvGroupTitle);
                vhGroup.tvCountPrograms = (TextView) v.findViewById(R.id.tv_search_result_count);
                return vhGroup;
            }

            @Override
            protected void setupGroupViewsInViewHolder(Object viewHolder, String groupTitle, int position) {
                ViewHolder.Group vhGroup = (ViewHolder.Group) viewHolder;
                vhGroup.tvGroupTitle.setText(groupTitle.toUpperCase());
                // Concatenating with an empty string turns the count into text, so a group with 3
                // entries shows "3".
                vhGroup.tvCountPrograms.setText("" + getGroupItemCount(groupTitle));
            }

            @Override
            protected Object initChildViewHolder(View v) {
                ViewHolder.Child vhChild = new ViewHolder().new Child();
                vhChild.tvTitle = (TextView) v.findViewById(R.id.tvListItemTitle);
                vhChild.ivGradient = (FixedRatioImageView) v.findViewById(R.id.ivGradient);
                vhChild.ivPreview = (FixedRatioImageView) v.findViewById(R.id.ivListItemImage);
                // Preview and gradient overlay get the same ratio so the overlay lines up with the
                // image.
                vhChild.ivPreview.setTargetRatio(Constants.pictureRatio);
                vhChild.ivGradient.setTargetRatio(Constants.pictureRatio);
                vhChild.tvSubtitle = (TextView) v.findViewById(R.id.tvListItemSubtitle);
                vhChild.ivAuditIcon = (ImageView) v.findViewById(R.id.iv_audit_logo);
                vhChild.ivFavoriteButton = (ImageView) v.findViewById(R.id.iv_favorite_button);
                vhChild.ivWatchedButton = (ImageView) v.findViewById(R.id.iv_watched_button);
                ImageHelper.setGradientOnDrawableOneRow(vhChild.ivGradient, getActivity());
                return vhChild;
            }

            @Override
            protected void setupChildViewsInViewHolder(Object viewHolder, FavoriteModel favoriteModel, int groupPosition, int childPosition) {
                ViewHolder.Child vhChild = (ViewHolder.Child) viewHolder;

                // Rows are recycled, so the delete listener is set again on each bind with this
                // row's id; the group title picks the type string sent to the server, and a title
                // matching no header leaves whatever listener the recycled row had.
                if(getGroupTitle(groupPosition).equals(programHeader)){
                    removeFavorite(vhChild.ivFavoriteButton, Integer.toString(favoriteModel.getId()), "program");
                }else if(getGroupTitle(groupPosition).equals(peopleHeader)) {
                    removeFavorite(vhChild.ivFavoriteButton, Integer.toString(favoriteModel.getId()), "actor");
                }else if(getGroupTitle(groupPosition).equals(venueHeader)){
                    removeFavorite(vhChild.ivFavoriteButton, Integer.toString(favoriteModel.getId()), "venue");
                }

                // Every row here is a favorite, so the button always shows the filled icon tinted
                // with the dark brand color.
                vhChild.ivFavoriteButton.setImageDrawable(ImageHelper.getColorDrawable(
                        getActivity().getResources().getDrawable(R.drawable.like_fill),
                        getActivity().getResources().getColor(R.color.brand_color_dark)
                ));

                vhChild.ivWatchedButton.setVisibility(View.GONE);
                vhChild.tvTitle.setText(favoriteModel.getName());
                vhChild.tvSubtitle.setVisibility(View.GONE);
                vhChild.ivPreview.setVisibility(View.VISIBLE);
                // Both null and empty URLs hide the audit icon; otherwise it is made visible
                // again, since a recycled row may have hidden it.
                if(favoriteModel.getAuditIconURL() == null || "".equals(favoriteModel.getAuditIconURL())){
                    vhChild.ivAuditIcon.setVisibility(View.GONE);
                } else {
                    vhChild.ivAuditIcon.setVisibility(View.VISIBLE);
                    PictureManager.getUIL().displayImage(favoriteModel.getAuditIconURL(), vhChild.ivAuditIcon, PictureManager.getDIO());
                }
                // The screen width is appended as text to the image string, so a width of 1080
                // adds "1080" to the end of whatever getImage returns.
                PictureManager.getUIL().displayImage(favoriteModel.getImage() + UIManager.getScreenSizeWidth(), vhChild.ivPreview, PictureManager.getDIO());
            }

        };

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                FavoriteModel fm = (FavoriteModel) listAdapter.getChild(groupPosition, childPosition);
                Intent i;
                // Dispatch is by group title, not position, because empty categories are left out
                // and positions shift between loads.
                String groupTitle = listAdapter.getGroupTitle(groupPosition);
                if(groupTitle.equals(programHeader)){
                    i = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
                    i.putExtra("programId", Integer.toString(fm.getId()));
                    startActivity(i);
                }else if(groupTitle.equals(peopleHeader)){
                    i = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
                    i.putExtra("actorId", Integer.toString(fm.getId()));
                    startActivity(i);
                }else if(groupTitle.equals(venueHeader)){
                    i = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                    // Venues are opened by name under the venueId extra, while programs and actors
                    // pass their numeric id as a string.
                    i.putExtra("venueId", fm.getName());
                    startActivity(i);
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });

        // Set after the click listener, once listAdapter has been assigned, because onChildClick
        // reads listAdapter.
        expListView.setAdapter(listAdapter);
    }

    /**
     * Only attaches the listener; nothing is sent until the button is tapped, and the type and id
     * are captured as final for the inner classes.
     */
    private void removeFavorite(ImageView ivDeleteButton, final String id, final String type){
        ivDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiManager.getObreVikApi().delete_favorite(
                        new ModifyFavoriteParamModel(type, id),
                        new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_deleting), true) {

                            @Override
                            public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                                // Reloads with a forced refresh after a successful delete so the
                                // list is rebuilt from the server rather than the cached response.
                                getFavorites(true);
                            }
                        });
            }
        });
    }

    /**
     * Group and Child subclass ViewHolder only so each can be made from a ViewHolder instance; the
     * adapter stores them as Object and each bind method casts them back to the expected type.
     */
    private static class ViewHolder {
        class Group extends ViewHolder{
            TextView tvGroupTitle, tvCountPrograms;
        }

        class Child extends ViewHolder{
            TextView tvTitle, tvSubtitle;
            FixedRatioImageView ivPreview, ivGradient;
            ImageView ivAuditIcon, ivFavoriteButton, ivWatchedButton;
        }
    }
}
