/*
 * Shows a paged, pull-to-refresh list of events fetched through ApiManager, with favorite, watched
 * and basket buttons on each row. onCreateView parses request parameters from the "information"
 * argument, resets paging state, wires the swipe layout, issues the first request and builds the
 * adapter over eventList. The success callback in getEventList appends each page to eventList and
 * records groupByProgram, which decides how rows render their subtitle and basket button. onScroll
 * requests the next page when the user reaches the end of a list whose size matches the expected
 * page boundary, and swipe-to-refresh clears everything and reloads page one with the cache
 * bypassed. Favorite and watched toggles update every row of the same program and mark several
 * cached calls for forced refresh.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.IRefreshCallback;
import com.obrevik.client.common.network.JsonHelper;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own item-click and scroll listener, so tapping a row and reaching the bottom both
 * route back into this fragment's shared paging state.
 */
public class EventListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Request parameters parsed once from the fragment arguments; getEventList writes the current
     * page into it before every call.
     */
    EventParamModel eventParamModel;
    /**
     * Taken from the latest successful response; it switches rows between program mode
     * (venue/auditorium subtitle, no basket) and event mode (formatted date and time, basket
     * shown).
     */
    boolean groupByProgram;
    /**
     * Page size sent as per_page and also used as the step by which previousItemCount advances.
     */
    private static final int perPage = 10;
    private CustomListAdapter listAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    private TextView tvNoLastMinute;
    private List<EventModel> eventList = new ArrayList<EventModel>();
    /**
     * One-based page number sent with the next request; onScroll increments it and refresh resets
     * it to 1.
     */
    private int page = 1;
    /**
     * List size at which the next page is triggered: 10, then 20, 30 and so on as onScroll
     * advances it by perPage.
     */
    int previousItemCount = perPage;  // to know when to load the next page
    /**
     * Cleared when the server's count equals previousItemCount; while false, onScroll still
     * advances page and previousItemCount but issues no request.
     */
    private boolean request = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_programs, container, false);
        // Applies the stored UI language before anything below loads strings.
        IMPApplication.changeLanguage(UIManager.getLanguage());

        // The argument holds '|'-separated parts; only the first, a JSON EventParamModel, is read
        // here.
        String json = this.getArguments().getString("information");
        String[] param = json.split("\\|");

        // Must run before getEventList, which writes the page into eventParamModel.
        initParamModel(param);

        listView = (ListView) view.findViewById(R.id.find_list);
        tvNoLastMinute = (TextView) view.findViewById(R.id.tv_no_last_minute);

        // A recreated view starts again from the first page.
        eventList.clear();
        // Restoring the first trigger point to 10 means the page-two load fires once exactly 10
        // rows are present.
        previousItemCount = perPage;
        page = 1;
        request = true;

        initSwipeRefresh(view);
        // The request is issued before createView builds the adapter; both use the same eventList
        // object, so rows appended by the callback appear after its notifyDataSetChanged.
        getEventList(false);
        createView();

        return view;
    }

    private void initParamModel(String[] param) {
        try {
            // JsonHelper maps the JSON text onto EventParamModel; on an IOException the stack
            // trace is printed and no model is assigned here.
            eventParamModel = JsonHelper.fromString(param[0], EventParamModel.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Overrides any page size from the arguments so the server's pages line up with the
        // perPage steps used by onScroll.
        eventParamModel.setPer_page(perPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked position indexes eventList directly, the same list the adapter displays.
        EventModel eventModel = eventList.get(position);
        Intent programPageIntent = UIManager
                .getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        // The program page receives only the program id, so rows for different events of one
        // program open the same page.
        programPageIntent.putExtra("programId", eventModel.getNetProgramId());

        startActivity(programPageIntent);
    }

    /**
     * Builds the row adapter over eventList and attaches this fragment as click and scroll
     * listener; the adapter is created only when eventList and the hosting activity are both
     * present.
     */
    private void createView() {

        if (eventList != null) {
            if (getActivity() != null) {
                // Each row uses listitem_all_in; CustomListAdapter calls initViewHolder to build a
                // holder for a row view and setupViewsInViewHolder to bind each position.
                listAdapter = new CustomListAdapter<EventModel>(getActivity(), eventList, R.layout.listitem_all_in) {
                    @Override
                    protected Object initViewHolder(View v) {
                        ViewHolder vh = new ViewHolder();

                        vh.ivGradient = (FixedRatioImageView) v.findViewById(R.id.ivGradient);
                        vh.ivImage = (FixedRatioImageView) v.findViewById(R.id.ivListItemImage);
                        // Both image views share Constants.pictureRatio so the gradient overlay
                        // keeps the same shape as the picture beneath it.
                        vh.ivImage.setTargetRatio(Constants.pictureRatio);
                        vh.ivGradient.setTargetRatio(Constants.pictureRatio);

                        vh.tvTitle = (TextView) v.findViewById(R.id.tvListItemTitle);
                        vh.tvSubtitle = (TextView) v.findViewById(R.id.tvListItemSubtitle);
                        vh.ivAuditIcon = (ImageView) v.findViewById(R.id.iv_audit_logo);
                        vh.ivBasketButton = (ImageView) v.findViewById(R.id.iv_basket_button);
                        vh.ivFavoriteButton = (ImageView) v.findViewById(R.id.iv_favorite_button);
                        vh.ivWatchedButton = (ImageView) v.findViewById(R.id.iv_watched_button);
                        vh.bottomBarLayout = (LinearLayout) v.findViewById(R.id.bottom_bar_layout);
                        vh.tvDiscount = (TextView) v.findViewById(R.id.discount_text);
                        ImageHelper.setGradientOnDrawable(vh.ivGradient, getActivity());

                        return vh;
                    }

                    @Override
                    protected void setupViewsInViewHolder(final Object holder, final int position, View v) {

                        // Collects whether any bottom-bar content is shown; the bar is hidden only
                        // when favorites, watched items, discount and audit icon all stay off.
                        boolean showBottom = false;

                        final ViewHolder vh = (ViewHolder) holder;
                        final EventModel model = eventList.get(position);

                        // The subtitle depends on groupByProgram; in event mode it is a raw date
                        // string that is parsed below.
                        final String subtitle = initSubtitle(model);
                        final String iconLink = initIconLink(model);
                        String imageLink = initImageLink(model);

                        vh.tvTitle.setText(model.getName());

                        initFavoriteButton(getActivity(), vh.ivFavoriteButton, model);
                        initWatchedButton(getActivity(), vh.ivWatchedButton, model);

                        if (IMPApplication.isFavoriteAllowed() || IMPApplication.isWatchedAllowed()) {
                            showBottom = true;
                        }

                        // Event mode: each row is a single event, so the basket opens ticketing,
                        // and the date string is rendered with the device's locale date format and
                        // time format, joined by a space.
                        if (!groupByProgram) {
                            vh.ivBasketButton.setVisibility(View.VISIBLE);
                            setBasketListener(getActivity(), vh.ivBasketButton, model);
                            java.text.DateFormat df = DateFormat.getDateFormat(getActivity());
                            String dateformat = df.format(Utils.stringToDate(subtitle));

                            java.text.DateFormat df2 = DateFormat.getTimeFormat(getActivity());
                            String timeformat = df2.format(Utils.stringToDate(subtitle));
                            vh.tvSubtitle.setText(dateformat + " " + timeformat);
                        } else {
                            // Program mode: rows stand for whole programs, so the basket is
                            // removed and the auditorium subtitle is shown unchanged.
                            vh.ivBasketButton.setVisibility(View.GONE);
                            vh.tvSubtitle.setText(subtitle);
                        }

                        // A discount is shown only when the app enables last-minute icons and the
                        // event's rate info is anything other than the string "0"; CurrencyManager
                        // turns that info into the displayed text.
                        if (IMPApplication.isShowLastMinuteIconInList() && !"0".equals(model.getLmRateInfo())) {
                            vh.tvDiscount.setText(CurrencyManager.getDiscoutText(model.getLmRateInfo()));
                            vh.tvDiscount.setVisibility(View.VISIBLE);
                            showBottom = true;
                        } else {
                            vh.tvDiscount.setVisibility(View.GONE);
                        }

                        // initIconLink returns "" when the event has no audit icon URL, so the
                        // icon is loaded only for a real link.
                        if (!iconLink.equals("")) {
                            showBottom = true;
                            vh.ivAuditIcon.setVisibility(View.VISIBLE);
                            PictureManager.getUIL().displayImage(iconLink, vh.ivAuditIcon, PictureManager.getDIO());
                        }

                        // Hides the whole bottom bar when none of the checks above turned
                        // showBottom on.
                        if (!showBottom) {
                            vh.bottomBarLayout.setVisibility(View.GONE);
                        }

                        // The screen width is appended straight onto the end of the image link
                        // before the image loader fetches it into the row.
                        PictureManager.getUIL().displayImage(imageLink + UIManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());
                    }
                };
            }
        }
        // setAdapter follows so the list view is bound to the adapter that wraps eventList.
        listAdapter.notifyDataSetChanged();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Prefers the image field, falls back to imagePath, and returns "" when both are null, so
     * callers never get null.
     */
    private String initImageLink(EventModel model) {
        String imageLink = "";
        if (model.getImage() != null) {
            imageLink = model.getImage();
        } else if (model.getImagePath() != null) {
            imageLink = model.getImagePath();
        }
        return imageLink;
    }

    /**
     * Returns "" instead of null so the caller can test the result with equals.
     */
    private String initIconLink(EventModel model) {
        String iconLink = "";
        if (model.getAuditIconURL() != null) {
            iconLink = model.getAuditIconURL();
        }
        return iconLink;
    }

    /**
     * Program mode joins venue and auditorium as 'venue - auditorium' unless venue names are
     * disabled or the auditorium name already contains the venue name ignoring case; e.g. venue
     * City, auditorium Hall 2 gives 'City - Hall 2', while venue Opera, auditorium Opera Hall
     * gives 'Opera Hall'. Event mode returns the event date, or "" when its text starts with '0'.
     */
    private String initSubtitle(EventModel model) {
        String subtitle;
        if (groupByProgram) {
            if (!model.getAuditName().toLowerCase().contains(model.getVenueName().toLowerCase())
                    && IMPApplication.isShowVenueName()) {
                subtitle = model.getVenueName() + " - " + model.getAuditName();
            } else {
                subtitle = model.getAuditName();
            }
        } else {
            if (model.getEventDate().startsWith("0")) {
                subtitle = "";
            } else {
                subtitle = model.getEventDate();
            }
        }
        return subtitle;
    }

    /**
     * Requests the current page; with refresh true the cached get_event_list response is marked
     * for forced refresh first. The IRefreshCallback passed to CallbackBase drives the swipe
     * spinner.
     */
    private void getEventList(boolean refresh) {
        eventParamModel.setPage(page);
        if (refresh) {
            ApiManager.getCacheConfiguration().setForceRefresh("get_event_list");
        }
        // Sends a new EventParamModel constructed from the shared one instead of the shared
        // instance itself.
        ApiManager.getObreVikApi().get_event_list(
                new EventParamModel(eventParamModel),
                new CallbackBase<EventContainerModel>(getActivity(), getTargetFragment(), new IRefreshCallback() {
                    @Override
                    public void setRefreshing(boolean refreshing) {
                        mSwipeRefreshLayout.setRefreshing(refreshing);
                    }
                }) {
                    @Override
                    public void onSuccess(EventContainerModel eventContainerModel) {
                        // When the server's count equals previousItemCount as it stands when this
                        // runs, request turns false; e.g. count 20 with previousItemCount 20 stops
                        // further page requests.
                        if (eventContainerModel.getCount() == previousItemCount) {
                            request = false;
                        }
                        // The empty message reflects only the events of this response, not the
                        // accumulated list.
                        if (eventContainerModel.getEvents().isEmpty()) {
                            tvNoLastMinute.setVisibility(View.VISIBLE);
                        } else {
                            tvNoLastMinute.setVisibility(View.GONE);
                        }
                        // Updated before rows are appended and the adapter notified, so newly
                        // bound rows use the mode of this response.
                        groupByProgram = eventContainerModel.isGroupByProgram();
                        // Pages are appended, never replaced; only onCreateView and refresh clear
                        // the list.
                        eventList.addAll(eventContainerModel.getEvents());
                        listAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Wires pull-to-refresh on the layout's swipe view and tints its spinner with the brand color.
     */
    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_findlist_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network the spinner is stopped at once, but the state reset and request
                // below still run.
                if (!ApiManager.checkNetwork()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Same reset as in onCreateView: trigger point back to 10, page 1, requests
                // enabled, list emptied and the adapter told before the forced reload of page one.
                previousItemCount = perPage;
                page = 1;
                request = true;
                eventList.clear();
                listAdapter.notifyDataSetChanged();
                getEventList(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * A page load triggers only when the adapter holds exactly previousItemCount rows and the last
     * row is visible. Example: with 10 rows, first visible 4 and 6 visible, 4+6 equals 10, so page
     * becomes 2, page 2 is requested if allowed, and the trigger moves to 20. A short page, e.g. 7
     * more rows giving 17, never equals 20, so loading stops there.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previousItemCount == totalItemCount && totalItemCount == firstVisibleItem + visibleItemCount) {
            page++;
            if (request) {
                getEventList(false);
            }
            // Advancing the trigger right away keeps later scroll callbacks at the same list size
            // from requesting the same page again.
            previousItemCount += perPage;
        }
    }

    /**
     * Caches a row's child views so binding does not search the layout again; created in
     * initViewHolder and filled in setupViewsInViewHolder.
     */
    private static class ViewHolder {
        LinearLayout bottomBarLayout;
        FixedRatioImageView ivGradient;
        FixedRatioImageView ivImage;
        TextView tvTitle;
        TextView tvSubtitle;
        ImageView ivAuditIcon;
        ImageView ivBasketButton;
        ImageView ivFavoriteButton;
        ImageView ivWatchedButton;
        TextView tvDiscount;
    }

    /**
     * Shows the favorite button only when the app allows favorites, picking the filled or outline
     * drawable from the model's flag, tinted with the dark brand color, and attaches the toggle
     * listener; otherwise the button is removed from layout.
     */
    public void initFavoriteButton(final Context context, final ImageView favoriteButton, final EventModel model) {

        if (IMPApplication.isFavoriteAllowed()) {
            favoriteButton.setVisibility(View.VISIBLE);

            if (model.isFavorite()) {
                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(
                        context.getResources().getDrawable(R.drawable.like_fill),
                        context.getResources().getColor(R.color.brand_color_dark)));
            } else {
                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(
                        context.getResources().getDrawable(R.drawable.like),
                        context.getResources().getColor(R.color.brand_color_dark)));
            }
            setFavoriteListener(context, favoriteButton, model);
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as initFavoriteButton for watched items, using the watch drawables and
     * isWatchedAllowed.
     */
    public void initWatchedButton(final Context context, final ImageView watchedButton, final EventModel model) {

        if (IMPApplication.isWatchedAllowed()) {
            watchedButton.setVisibility(View.VISIBLE);

            if (model.isWatched()) {
                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(
                        context.getResources().getDrawable(R.drawable.watch_fill),
                        context.getResources().getColor(R.color.brand_color_dark)));
            } else {
                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(
                        context.getResources().getDrawable(R.drawable.watch),
                        context.getResources().getColor(R.color.brand_color_dark)));
            }
            setWatchedListener(context, watchedButton, model);
        } else {
            watchedButton.setVisibility(View.GONE);
        }
    }

    /**
     * On click, logged-in users toggle the program's favorite state on the server; others get the
     * login dialog.
     */
    private void setFavoriteListener(final Context context, final ImageView favoriteButton,
                                     final EventModel model) {
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApiManager.isUserIn()) {

                    // Favorites are keyed by program, not by event, using the row's program id.
                    final ModifyFavoriteParamModel favoriteParamModel = new ModifyFavoriteParamModel(
                            "program",
                            model.getNetProgramId()
                    );
                    // The model's flag at click time chooses between delete_favorite and
                    // add_favorite.
                    if (model.isFavorite()) {
                        ApiManager.getObreVikApi().delete_favorite(
                                favoriteParamModel,
                                new CallbackBase<FavoriteContainerModel>(null, "", false) {
                                    @Override
                                    public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                                        favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(
                                                context.getResources().getDrawable(R.drawable.like),
                                                context.getResources().getColor(R.color.brand_color_dark)));
                                        // Events of the same program share the flag, so every
                                        // matching entry in eventList is updated before the
                                        // adapter rebinds the rows.
                                        for (EventModel eventModel : eventList) {
                                            if (eventModel.getNetProgramId().equals(model.getNetProgramId())) {
                                                eventModel.setFavorite(false);
                                            }
                                        }
                                        listAdapter.notifyDataSetChanged();
                                        // Marks program, event list, favorites, watched and
                                        // top-list responses for forced refresh so later loads
                                        // fetch the changed state.
                                        setForceRefresh();
                                    }
                                }
                        );
                    } else {
                        ApiManager.getObreVikApi().add_favorite(
                                favoriteParamModel,
                                new CallbackBase<FavoriteContainerModel>(null, "", false) {
                                    @Override
                                    public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                                        favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(
                                                context.getResources().getDrawable(R.drawable.like_fill),
                                                context.getResources().getColor(R.color.brand_color_dark)));
                                        for (EventModel eventModel : eventList) {
                                            if (eventModel.getNetProgramId().equals(model.getNetProgramId())) {
                                                eventModel.setFavorite(true);
                                            }
                                        }
                                        listAdapter.notifyDataSetChanged();
                                        setForceRefresh();
                                    }
                                }
                        );
                    }
                } else {
                    new LoginRequestDialog(context);
                }
            }
        });
    }

    /**
     * Mirrors setFavoriteListener for watched items; the request also carries
     * Constants.NOTIFICATION_BOTH and Constants.WATCHED_SOURCE_ID.
     */
    private void setWatchedListener(final Context context, final ImageView watchedButton,
                                    final EventModel model) {
        watchedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApiManager.isUserIn()) {
                    final ModifyWatchedParamModel watchedParamModel = new ModifyWatchedParamModel(
                            model.getNetProgramId(),
                            "program",
                            Constants.NOTIFICATION_BOTH,
                            Constants.WATCHED_SOURCE_ID
                    );
                    // The model's watched flag at click time chooses between delete_watched_item
                    // and add_watched_item.
                    if (model.isWatched()) {
                        ApiManager.getObreVikApi().delete_watched_item(
                                watchedParamModel,
                                new CallbackBase<WatchedContainerModel>(null, "", false) {
                                    @Override
                                    public void onSuccess(WatchedContainerModel watchedContainerModel) {
                                        watchedButton.setImageDrawable(ImageHelper.getColorDrawable(
                                                context.getResources().getDrawable(R.drawable.watch),
                                                context.getResources().getColor(R.color.brand_color_dark)));
                                        // As with favorites, the watched flag is cleared on every
                                        // event in eventList that shares the program id.
                                        for (EventModel eventModel : eventList) {
                                            if (eventModel.getNetProgramId().equals(model.getNetProgramId())) {
                                                eventModel.setWatched(false);
                                            }
                                        }
                                        listAdapter.notifyDataSetChanged();
                                        setForceRefresh();
                                    }
                                }
                        );
                    } else {
                        ApiManager.getObreVikApi().add_watched_item(
                                watchedParamModel,
                                new CallbackBase<WatchedContainerModel>(null, "", false) {
                                    @Override
                                    public void onSuccess(WatchedContainerModel watchedContainerModel) {
                                        watchedButton.setImageDrawable(ImageHelper.getColorDrawable(
                                                context.getResources().getDrawable(R.drawable.watch_fill),
                                                context.getResources().getColor(R.color.brand_color_dark)));
                                        for (EventModel eventModel : eventList) {
                                            if (eventModel.getNetProgramId().equals(model.getNetProgramId())) {
                                                eventModel.setWatched(true);
                                            }
                                            listAdapter.notifyDataSetChanged();
                                            setForceRefresh();
                                        }
                                    }
                                }
                        );
                    }
                } else {
                    new LoginRequestDialog(context);
                }
            }
        });
    }

    /**
     * Marks five cached API calls for forced refresh, keyed by the call names used with
     * ApiManager.
     */
    private void setForceRefresh() {
        ApiManager.getCacheConfiguration().setForceRefresh("get_program");
        ApiManager.getCacheConfiguration().setForceRefresh("get_event_list");
        ApiManager.getCacheConfiguration().setForceRefresh("get_favorites");
        ApiManager.getCacheConfiguration().setForceRefresh("get_watched_items");
        ApiManager.getCacheConfiguration().setForceRefresh("get_toplist");
    }

    /**
     * Basket click: tickets count as available only when the flag is the string "Y"; otherwise a
     * short toast shows the no-ticket message.
     */
    private void setBasketListener(final Context context, final ImageView basketButton, final EventModel model) {
        basketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.getTicketAvailable().equals("Y")) {
                    Intent auditoriumIntent = UIManager
                            .getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");
                    // An arrival order of "0" goes to Utils.showAuditorium, any other value to
                    // Utils.startTicketChooser, both with the AUDITORIUM intent.
                    if (model.getArrivalOrder().equals("0")) {
                        Utils.showAuditorium(model, auditoriumIntent, context);
                    } else {
                        Utils.startTicketChooser(model, auditoriumIntent, context);
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.alert_no_ticket), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
