/*
 * Shows a list of events taken from the hosting FindActivity, one row per event, built by an
 * anonymous CustomListAdapter that fills a ViewHolder of row views. The activity's isProgram flag
 * picks the row style: program rows show a venue/auditorium subtitle, while event rows show a
 * locale-formatted date and a basket button. Tapping a row opens the program screen for that
 * event's net program id. The favorite and watched buttons call the API only when a user is logged
 * in and otherwise open a login request dialog. On success they flip the flag on every list entry
 * with the same program id, redraw the list and mark several cached API calls for forced refresh.
 * onCreateView must run before any of this, because it fills the shared eventList, listAdapter and
 * listView fields.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.activities.FindActivity;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class FindListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The same list object the FindActivity holds, read in onCreateView; the adapter reads it and
     * the favorite/watched callbacks change flags on its entries.
     */
    private List<EventModel> eventList;
    /**
     * Stays null when eventList was null at creation, because initAdapter then builds nothing.
     */
    private CustomListAdapter listAdapter;
    private ListView listView;
    /**
     * Copied from FindActivity; true gives program rows (venue/auditorium subtitle, no basket),
     * false gives event rows (date subtitle, basket button).
     */
    private boolean isProgram;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_findlist, container, false);
        // Re-applies the language from UIManager each time the view is created, before any row
        // text is set.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        listView = (ListView) view.findViewById(R.id.find_list);
        // The cast requires the host activity to be a FindActivity; any other host throws
        // ClassCastException here.
        eventList = ((FindActivity) getActivity()).eventList;
        isProgram = ((FindActivity) getActivity()).isProgram;
        // Must come after listView and isProgram are set, since the adapter and its rows use both.
        initAdapter();
        return view;
    }

    /**
     * With a null eventList no adapter, scroll listener or click listener is set, so the list
     * stays empty and rows are never clickable.
     */
    private void initAdapter() {
        if (eventList != null) {
            listAdapter = new CustomListAdapter<EventModel>(getActivity(), eventList, R.layout.listitem_all_in) {

                @Override
                protected Object initViewHolder(View view) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);

                    viewHolder.ivImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
                    // Both images get the same target ratio so the gradient overlay covers exactly
                    // the picture's area.
                    viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
                    viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);

                    viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                    viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                    viewHolder.ivAuditIcon = (ImageView) view.findViewById(R.id.iv_audit_logo);
                    viewHolder.ivBasketButton = (ImageView) view.findViewById(R.id.iv_basket_button);
                    viewHolder.ivFavoriteButton = (ImageView) view.findViewById(R.id.iv_favorite_button);
                    viewHolder.ivWatchedButton = (ImageView) view.findViewById(R.id.iv_watched_button);
                    viewHolder.bottomBarLayout = (LinearLayout) view.findViewById(R.id.bottom_bar_layout);
                    viewHolder.tvDiscount = (TextView) view.findViewById(R.id.discount_text);
                    return viewHolder;
                }

                @Override
                protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                    // The position indexes eventList directly, so the adapter must be built on
                    // this same list.
                    EventModel model = eventList.get(position);

                    String title = model.getProgramName();
                    // The subtitle depends on isProgram; in event mode it is the raw date string,
                    // or "" when the date starts with "0".
                    String subtitle = initSubtitle(model);
                    String iconLink = initIconLink(model);
                    String imageLink = initImageLink(model);

                    ViewHolder vh = (ViewHolder) viewHolder;
                    ImageHelper.setGradientOnDrawable(vh.ivGradient, getActivity());
                    vh.tvTitle.setText(title);
                    vh.tvSubtitle.setText(subtitle);
                    // The screen width is appended straight onto the image link; an empty link
                    // leaves just the width string.
                    PictureManager.getUIL().displayImage(imageLink + UIManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());
                    initFavoriteButton(getActivity(), vh.ivFavoriteButton, model);
                    initWatchedButton(getActivity(), vh.ivWatchedButton, model);
                    // showBottom turns true if an audit icon is shown, a discount is shown, or
                    // favorites or watched items are enabled; otherwise the bottom bar is hidden.
                    boolean showBottom = false;

                    if (!isProgram) {
                        vh.ivBasketButton.setVisibility(View.VISIBLE);
                        setBasketListener(getActivity(), vh.ivBasketButton, model);
                        // The raw date string is parsed by Utils.stringToDate and formatted twice
                        // with the device's date and time formats, giving for example a short date
                        // and a short time joined by one space.
                        String dateformat = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(subtitle));
                        String timeformat = DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(subtitle));

                        vh.tvSubtitle.setText(dateformat + " " + timeformat);

                    } else {
                        // Program rows get no basket; GONE also removes its space from the row
                        // layout.
                        vh.ivBasketButton.setVisibility(View.GONE);
                        vh.tvSubtitle.setText(subtitle);
                    }

                    // initIconLink never returns null, so this equals call cannot throw.
                    if (!iconLink.equals("")) {
                        showBottom = true;
                        vh.ivAuditIcon.setVisibility(View.VISIBLE);
                        PictureManager.getUIL().displayImage(iconLink, vh.ivAuditIcon, PictureManager.getDIO());
                    } else {
                        vh.ivAuditIcon.setVisibility(View.GONE);
                    }

                    PictureManager.getUIL().displayImage(imageLink + UIManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());
                    // A discount shows only when last-minute icons are enabled and the rate info
                    // is not "0"; a null rate info also passes, because "0".equals(null) is false.
                    if (IMPApplication.isShowLastMinuteIconInList() && !"0".equals(model.getLmRateInfo())) {
                        vh.tvDiscount.setText(CurrencyManager.getDiscoutText(model.getLmRateInfo()));
                        vh.tvDiscount.setVisibility(View.VISIBLE);
                        showBottom = true;
                    } else {
                        vh.tvDiscount.setVisibility(View.GONE);
                    }

                    // When either feature is enabled, the bar stays visible even with no icon or
                    // discount, so the buttons remain reachable.
                    if (IMPApplication.isFavoriteAllowed() || IMPApplication.isWatchedAllowed()) {
                        showBottom = true;
                    }

                    if (!showBottom) {
                        vh.bottomBarLayout.setVisibility(View.GONE);
                    } else {
                        vh.bottomBarLayout.setVisibility(View.VISIBLE);
                    }
                }
            };
            // With both flags false, the image loader keeps loading while the list scrolls and
            // while it flings.
            PauseOnScrollListener onScrollListener = new PauseOnScrollListener(PictureManager.getUIL(), false, false);
            listView.setOnScrollListener(onScrollListener);
            listView.setAdapter(listAdapter);
            // Row clicks go to this fragment's onItemClick.
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * Maps a null audit icon URL to "", which the row code reads as no icon.
     */
    private String initIconLink(EventModel model) {
        String iconLink;
        if (model.getAuditIconURL() != null) {
            iconLink = model.getAuditIconURL();
        } else {
            iconLink = "";
        }
        return iconLink;
    }

    /**
     * Prefers getImage, falls back to getImagePath, and returns "" when both are null.
     */
    private String initImageLink(EventModel model) {
        String imageLink;
        if (model.getImage() != null) {
            imageLink = model.getImage();
        } else {
            if (model.getImagePath() != null) {
                imageLink = model.getImagePath();
            } else {
                imageLink = "";
            }
        }
        return imageLink;
    }

    /**
     * Program mode example: for venue "Hall" and auditorium "Main Hall", the lower-cased
     * auditorium contains "hall", so the subtitle is "Main Hall"; for auditorium "Room 2" with
     * venue names enabled, it is "Hall - Room 2". A null auditorium, venue or event date throws
     * NullPointerException.
     */
    private String initSubtitle(EventModel model) {
        String subtitle;
        if (isProgram) {
            if (!model.getAuditName().toLowerCase().contains(model.getVenueName().toLowerCase()) && IMPApplication.isShowVenueName()) {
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
     * Set only on event rows. When tickets are "Y", an arrival order of "0" opens the auditorium
     * view and any other value opens the ticket chooser, both with the AUDITORIUM intent; any
     * other ticket value shows a short no-ticket toast.
     */
    private void setBasketListener(final Context context, final ImageView basketButton, final EventModel model) {
        basketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getTicketAvailable().equals("Y")) {
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");
                    if (model.getArrivalOrder().equals("0")) {
                        Utils.showAuditorium(model, intent, context);
                    } else {
                        Utils.startTicketChooser(model, intent, context);
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.alert_no_ticket), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the program screen with the event's net program id, the same way for program and
        // event rows.
        EventModel eventModel = eventList.get(position);
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        intent.putExtra("programId", eventModel.getNetProgramId());
        startActivity(intent);
    }


    /**
     * When favorites are disabled the button is hidden and no listener is attached. Otherwise the
     * filled or outline heart shows model.isFavorite(), tinted with the dark brand color.
     */
    public void initFavoriteButton(Context context, ImageView favoriteButton, EventModel model) {
        if (IMPApplication.isFavoriteAllowed()) {
            favoriteButton.setVisibility(View.VISIBLE);
            if (model.isFavorite()) {
                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(context
                        .getResources().getDrawable(R.drawable.like_fill), context.getResources()
                        .getColor(R.color.brand_color_dark)));
            } else {
                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(context
                        .getResources().getDrawable(R.drawable.like), context
                        .getResources().getColor(R.color.brand_color_dark)));
            }
            setFavoriteListener(context, favoriteButton, model);

        } else {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as initFavoriteButton: hidden with no listener when the feature is off,
     * otherwise a filled or outline eye matching model.isWatched().
     */
    public void initWatchedButton(Context context, ImageView watchedButton, EventModel model) {
        if (IMPApplication.isWatchedAllowed()) {
            watchedButton.setVisibility(View.VISIBLE);
            if (model.isWatched()) {
                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(context.getResources()
                        .getDrawable(R.drawable.watch_fill), context.getResources()
                        .getColor(R.color.brand_color_dark)));
            } else {
                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(context.getResources()
                        .getDrawable(R.drawable.watch), context.getResources()
                        .getColor(R.color.brand_color_dark)));
            }
            setWatchedListener(context, watchedButton, model);
        } else {
            watchedButton.setVisibility(View.GONE);
        }
    }

    /**
     * The click chooses delete or add from the model's flag at click time, so repeated taps toggle
     * once each success has updated that flag.
     */
    private void setFavoriteListener(final Context context, final ImageView favoriteButton, final EventModel model) {
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApiManager.isUserIn()) {
                    final ModifyFavoriteParamModel favoriteParamModel = new ModifyFavoriteParamModel("program", model.getNetProgramId());
                    if (model.isFavorite()) {
                        ApiManager.getObreVikApi().delete_favorite(favoriteParamModel, new CallbackBase<FavoriteContainerModel>(null, "", false) {
                            @Override
                            public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(context
                                        .getResources().getDrawable(R.drawable.like), context
                                        .getResources().getColor(R.color.brand_color_dark)));
                                // Every entry sharing the program id is updated, not only the
                                // clicked model, so all rows of that program show the new state
                                // after notifyDataSetChanged.
                                for (EventModel eventModel : eventList) {
                                    if (eventModel.getNetProgramId().equals(model.getNetProgramId())) {
                                        eventModel.setFavorite(false);
                                    }

                                }
                                listAdapter.notifyDataSetChanged();
                                // Marks cached program, list, favorite, watched and toplist calls
                                // stale so later screens fetch the changed state.
                                setForceRefresh();
                            }
                        });
                    } else {
                        ApiManager.getObreVikApi().add_favorite(favoriteParamModel, new CallbackBase<FavoriteContainerModel>(null, "", false) {
                            @Override
                            public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(context
                                        .getResources().getDrawable(R.drawable.like_fill), context
                                        .getResources().getColor(R.color.brand_color_dark)));
                                for (EventModel eventModel : eventList) {
                                    if (eventModel.getNetProgramId().equals(model.getNetProgramId())) {
                                        eventModel.setFavorite(true);
                                    }
                                }
                                listAdapter.notifyDataSetChanged();
                                setForceRefresh();

                            }
                        });
                    }
                } else {
                    new LoginRequestDialog(context);
                }
            }
        });
    }


    private void setWatchedListener(final Context context, final ImageView watchedButton, final EventModel model) {
        watchedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApiManager.isUserIn()) {
                    // The request carries the program id, the type "program", notification setting
                    // NOTIFICATION_BOTH and the constant source id.
                    final ModifyWatchedParamModel watchedParamModel = new ModifyWatchedParamModel(model.getNetProgramId(), "program", Constants.NOTIFICATION_BOTH, Constants.WATCHED_SOURCE_ID);
                    if (model.isWatched()) {
                        ApiManager.getObreVikApi().delete_watched_item(watchedParamModel, new CallbackBase<WatchedContainerModel>(null, "", false) {
                            @Override
                            public void onSuccess(WatchedContainerModel watchedContainerModel) {
                                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(context
                                        .getResources().getDrawable(R.drawable.watch), context
                                        .getResources().getColor(R.color.brand_color_dark)));
                                for (EventModel eventModel : eventList) {
                                    if (eventModel.getNetProgramId().equals(model.getNetProgramId())) {
                                        eventModel.setWatched(false);
                                    }

                                }
                                listAdapter.notifyDataSetChanged();
                                setForceRefresh();
                            }

                        });

                    } else {
                        ApiManager.getObreVikApi().add_watched_item(watchedParamModel, new CallbackBase<WatchedContainerModel>(null, "", false) {
                            @Override
                            public void onSuccess(WatchedContainerModel watchedContainerModel) {
                                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(context
                                        .getResources().getDrawable(R.drawable.watch_fill), context
                                        .getResources().getColor(R.color.brand_color_dark)));
                                // Same id matching as the favorite callbacks, here setting watched
                                // to true on each matching entry.
                                for (EventModel eventModel : eventList) {
                                    if (eventModel.getNetProgramId().equals(model.getNetProgramId())) {
                                        eventModel.setWatched(true);
                                    }

                                    listAdapter.notifyDataSetChanged();
                                    setForceRefresh();
                                }

                            }
                        });
                    }
                } else {
                    new LoginRequestDialog(context);
                }
            }
        });
    }

    /**
     * Flags five cached API methods by name so their next requests are fetched again rather than
     * served from cache.
     */
    private void setForceRefresh() {
        ApiManager.getCacheConfiguration().setForceRefresh("get_program");
        ApiManager.getCacheConfiguration().setForceRefresh("get_event_list");
        ApiManager.getCacheConfiguration().setForceRefresh("get_favorites");
        ApiManager.getCacheConfiguration().setForceRefresh("get_watched_items");
        ApiManager.getCacheConfiguration().setForceRefresh("get_toplist");
    }

    /**
     * Holds one row's views as looked up in initViewHolder; setupViewsInViewHolder casts the
     * holder back to this type.
     */
    private static class ViewHolder {
        FixedRatioImageView ivGradient;

        FixedRatioImageView ivImage;
        TextView tvTitle;
        TextView tvSubtitle;
        ImageView ivAuditIcon;
        TextView tvDiscount;
        ImageView ivBasketButton;
        ImageView ivFavoriteButton;
        ImageView ivWatchedButton;
        LinearLayout bottomBarLayout;
    }
}
