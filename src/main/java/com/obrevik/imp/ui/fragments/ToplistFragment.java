/*
 * Shows a ranked list of events in a pull-to-refresh list. The list is fetched from the API when
 * the view is created and again on each swipe. Each successful fetch builds a fresh adapter from
 * the returned items and installs it, so a refresh replaces the whole list. Each row shows its
 * rank, title, image, subtitle and an optional audit icon. Tapping a row opens the program screen
 * for that event's program id.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.event.ToplistContainerModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.List;

public class ToplistFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until the first successful fetch, and replaced by a new adapter on each later one.
     */
    private CustomListAdapter<EventModel> listAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toplist, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initSwipeRefresh(view);
        // The first load does not force a refresh. initSwipeRefresh must run before this, because
        // the fetch hands mSwipeRefreshLayout to its callback.
        getToplist(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before any fetch succeeded.
        if (listAdapter != null) listAdapter.clear();
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        // Rows exist only after setToplistAdapter has installed an adapter, so listAdapter is set
        // whenever a row can be clicked.
        intent.putExtra("programId", listAdapter.getItem(position).getNetProgramId());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped at once, but the fetch below is still
        // attempted.
        if(!ApiManager.checkNetwork()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        getToplist(true);
    }

    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_toplist_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void getToplist(boolean forceRefresh) {
        // Asks the cache configuration to force a refresh for the "get_toplist" entry before the
        // request is made.
        if(forceRefresh)
            ApiManager.getCacheConfiguration().setForceRefresh("get_toplist");
        // The activity, this fragment and a callback built from the refresh layout are all given
        // to the callback base.
        ApiManager.getObreVikApi().getToplist(new EventParamModel(), new CallbackBase<ToplistContainerModel>(getActivity(), this, Utils.getRefreshCallback(mSwipeRefreshLayout)) {
            @Override
            public void onSuccess(ToplistContainerModel toplistContainerModel) {
                setToplistAdapter(toplistContainerModel.getItems());
            }
        });
    }

    private void setToplistAdapter(List<EventModel> topList) {
        listAdapter = new CustomListAdapter<EventModel>(getActivity(), topList, R.layout.listitem_all_in) {
            @Override
            protected Object initViewHolder(View view) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
                viewHolder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
                // Both images get the same ratio, so the gradient covers the picture at the same
                // size.
                viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);
                viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                viewHolder.tvToplistNumber = (TextView) view.findViewById(R.id.tvToplistNumber);
                viewHolder.rlToplistCounter = (RelativeLayout) view.findViewById(R.id.rlToplistCounter);
                // The row layout is adapted for this list: the rank counter and audit icon are
                // shown, and the favorite and watched buttons are hidden.
                viewHolder.rlToplistCounter.setVisibility(View.VISIBLE);
                viewHolder.ivFavoriteButton = (ImageView) view.findViewById(R.id.iv_favorite_button);
                viewHolder.ivWatchedButton = (ImageView) view.findViewById(R.id.iv_watched_button);
                viewHolder.ivFavoriteButton.setVisibility(View.GONE);
                viewHolder.ivWatchedButton.setVisibility(View.GONE);
                viewHolder.ivAuditIcon = (ImageView) view.findViewById(R.id.iv_audit_logo);
                viewHolder.bottomBarLayout = (LinearLayout) view.findViewById(R.id.bottom_bar_layout);
                viewHolder.ivAuditIcon.setVisibility(View.VISIBLE);
                return viewHolder;
            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                ViewHolder vh = (ViewHolder) viewHolder;
                EventModel model = getItem(position);
                // initIconLink returns "" when the model has no audit icon URL, and in that case
                // the bottom bar is hidden.
                if("".equals(initIconLink(model)))
                    vh.bottomBarLayout.setVisibility(View.GONE);
                else
                    vh.bottomBarLayout.setVisibility(View.VISIBLE);
                ImageHelper.setGradientOnDrawable(vh.ivGradient, getActivity());
                PictureManager.getUIL().displayImage(initIconLink(model), vh.ivAuditIcon, PictureManager.getDIO());
                // The screen width is appended as text directly after the image link, with no
                // separator.
                PictureManager.getUIL().displayImage(initImageLink(model) + UIManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());
                vh.tvTitle.setText(model.getName());
                // Ranks are 1-based, so position 0 shows "1".
                vh.tvToplistNumber.setText(Integer.toString(position + 1));
                vh.tvSubtitle.setText(initSubtitle(model));
            }
        };
        setListAdapter(listAdapter);
    }

    /**
     * Holds the row's child views found in initViewHolder, which setupViewsInViewHolder then
     * receives as an Object and casts back.
     */
    private static class ViewHolder {
        FixedRatioImageView ivImage;
        FixedRatioImageView ivGradient;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvToplistNumber;
        RelativeLayout rlToplistCounter;
        ImageView ivFavoriteButton;
        ImageView ivWatchedButton;
        ImageView ivAuditIcon;
        LinearLayout bottomBarLayout;
    }

    private String initImageLink(EventModel model) {
        // Prefers the image field and falls back to the image path when the image is null.
        return (model.getImage() != null) ? model.getImage() : model.getImagePath();
    }

    private String initIconLink(EventModel model) {
        return (model.getAuditIconURL() != null) ? model.getAuditIconURL() : "";
    }

    private String initSubtitle(EventModel model) {
        String subtitle;
        // The venue is prepended only when the app setting allows it and the audit name does not
        // already contain the venue name, ignoring case. For example, venue "Plaza" with audit
        // "plaza 2" gives "plaza 2", while audit "Room 2" gives "Plaza - Room 2".
        if(!model.getAuditName().toLowerCase().contains(model.getVenueName().toLowerCase()) && IMPApplication.isShowVenueName())
            subtitle = model.getVenueName() + " - " + model.getAuditName();
        else
            subtitle = model.getAuditName();
        return subtitle;
    }
}
