/*
 * Shows a pull-to-refresh list of promotion entries fetched from the API and opens a detail screen
 * when one is tapped. onCreateView sets the language, wires the SwipeRefreshLayout and starts the
 * first fetch, and each pull starts the same fetch again. getPromotion sends the device location
 * when one is known. On success it replaces promotionList and builds a new adapter over it, so the
 * rows and the click handler both read the same shared list by position. Entries of type html are
 * drawn in a WebView, and other entries show an image with a gradient, a title and a subtitle.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.LocationManager;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.IRefreshCallback;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.promotion.PromotionContent;
import com.obrevik.imp.datamodels.promotion.PromotionModel;
import com.obrevik.imp.datamodels.promotion.PromotionParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class PromotionFragment extends ListFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds the child views that initViewHolder looks up for one row, so setupViewsInViewHolder
     * can fill them by field. rl_all and wv_promotion are the two alternative layouts a row
     * switches between.
     */
    private static class ViewHolder {
        RelativeLayout rl_all;
        FixedRatioImageView ivImage;
        FixedRatioImageView ivGradient;
        TextView tvTitle;
        WebView wv_promotion;
        TextView tvSubtitle;
        LinearLayout bottomBarLayout;
    }

    /**
     * Starts empty and is replaced as a whole by each successful fetch, never appended to. Row
     * positions in the adapter and in onListItemClick index into whichever list is current.
     */
    private List<PromotionContent> promotionList = new ArrayList<PromotionContent>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promotion, container, false);
        // Switches to the language UIManager reports before the first fetch fills the list.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initSwipeRefresh(v);
        // The first fetch starts here rather than waiting for a pull, so the list fills when the
        // screen opens.
        getPromotion();
        return v;
    }

    private void initSwipeRefresh(View v){
        mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.fragment_promotion_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the same request. The callback's IRefreshCallback then updates
                // this layout's spinner.
                getPromotion();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Chooses the target by item type. Program and actor pass only the item id, and venue also
        // passes the ticket issuer id and a promotion flag. Any other type, html included, does
        // nothing on tap. getItemType must not be null, and for venues the ticket issuer id must
        // be a numeric string, because Integer.parseInt throws on anything else.
        if(promotionList.get(position).getItemType().equals("program")){
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
            intent.putExtra("programId",promotionList.get(position).getItemId());
            startActivity(intent);
        } else if (promotionList.get(position).getItemType().equals("venue")){
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
            intent.putExtra("ticket_issuer", Integer.parseInt(promotionList.get(position).getTicketIssuerId()));
            intent.putExtra("programId",promotionList.get(position).getItemId());
            intent.putExtra("promotion", true);
            startActivity(intent);
        } else if (promotionList.get(position).getItemType().equals("actor")){
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
            intent.putExtra("actorId",promotionList.get(position).getItemId());
            startActivity(intent);
        }
    }

    private void setPromotionListAdapter(){
        // getActivity is null once the fragment is detached, so a response that arrives after the
        // user has left does not build an adapter.
        if((promotionList != null) && (getActivity() != null)){
            // A fresh adapter is created on every successful fetch, with each row inflated from
            // listitem_all_in.
            CustomListAdapter<PromotionContent> listAdapter = new CustomListAdapter<PromotionContent>(getActivity(), promotionList, R.layout.listitem_all_in) {
                @Override
                protected Object initViewHolder(View view) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.rl_all = (RelativeLayout) view.findViewById(R.id.all);
                    viewHolder.wv_promotion = (WebView) view.findViewById(R.id.wv_promotion);
                    viewHolder.ivImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
                    viewHolder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
                    viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
                    viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);
                    viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                    viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                    viewHolder.bottomBarLayout = (LinearLayout) view.findViewById(R.id.bottom_bar_layout);
                    return viewHolder;
                }

                @Override
                protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                    ViewHolder vh = (ViewHolder) viewHolder;
                    // The bottom bar is hidden for every row, whichever branch runs below.
                    vh.bottomBarLayout.setVisibility(View.GONE);
                    if (promotionList.get(position).getItemType().equals("html")) {
                        // A WebView taken from an earlier row is blanked first, so its old page is
                        // cleared before the new HTML loads.
                        vh.wv_promotion.loadUrl("about:blank");
                        // The HTML string is loaded as UTF-8 text/html, with no base URL and no
                        // history URL.
                        vh.wv_promotion.loadDataWithBaseURL(null, promotionList.get(position).getHtmlContent(), "text/html; charset=utf-8", "UTF-8", null);
                        vh.rl_all.setVisibility(View.GONE);
                        vh.wv_promotion.setVisibility(View.VISIBLE);
                    }
                    else{
                        vh.wv_promotion.setVisibility(View.GONE);
                        vh.rl_all.setVisibility(View.VISIBLE);
                        // The screen width is appended as text to the image value. For example, a
                        // value X and a width of 1080 request X1080, so the image address changes
                        // with the device width.
                        PictureManager.getUIL().displayImage(promotionList.get(position).getImage()+UIManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());
                        ImageHelper.setGradientOnDrawable(vh.ivGradient, getActivity());
                        vh.tvTitle.setText(promotionList.get(position).getTitle());
                        vh.tvSubtitle.setText(promotionList.get(position).getSubtitle());
                    }
                }
            };
            setListAdapter(listAdapter);
        }
    }

    private void getPromotion(){
        PromotionParamModel promotionParamModel;
        // Without a known location, the request uses the no-argument parameter model. With a
        // location, latitude and longitude are narrowed from double to float.
        if (LocationManager.getCurrentLocation() != null){
            promotionParamModel = new PromotionParamModel((float)LocationManager.getCurrentLocation().getLatitude(),(float)LocationManager.getCurrentLocation().getLongitude());
        } else {
            promotionParamModel = new PromotionParamModel();
        }
        // CallbackBase gets the activity, the target fragment and an IRefreshCallback that
        // forwards setRefreshing to the swipe spinner. Only onSuccess is overridden here.
        ApiManager.getObreVikApi().get_promotion(promotionParamModel, new CallbackBase<PromotionModel>(getActivity(),getTargetFragment(), new IRefreshCallback() {
            @Override
            public void setRefreshing(boolean refreshing) {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        }) {
            @Override
            public void onSuccess(PromotionModel promotionModel) {
                // Swaps in the new list reference first, then rebuilds the adapter, so rows and
                // clicks read the new items.
                promotionList = promotionModel.getItems();
                setPromotionListAdapter();
            }
        });
    }
}
