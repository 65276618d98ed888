/*
 * Shows a list of search results whose rows may be people, venues or events, reading the list that
 * the hosting SearchActivity holds in searchResultData. Each row binds its title, subtitle,
 * picture, audit icon, discount label and favorite/watched toggles by checking the element's
 * runtime type, and rows of any other type keep empty text and an empty image link. Tapping a row
 * starts an actor, program or venue screen through an intent action carrying the matching id.
 * Tapping a toggle calls the remote API; on success the callback flips the flag on the model,
 * writes it back into the shared list and asks the adapter to rebind, which installs new listeners
 * holding the new state. The list must be read in onCreateView before onActivityCreated builds the
 * adapter over it.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.venue.VenueContentModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.activities.SearchActivity;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.List;

/**
 * Generic over the element type so that updated models can be written back with unchecked (T)
 * casts; all per-type behaviour goes through instanceof checks.
 */
public class SimpleSearchResultFragment<T> extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the same List object as SearchActivity.searchResultData, because only the reference is
     * assigned. Flag changes made by the toggle callbacks are therefore visible to the activity as
     * well.
     */
    private List<T> list;
    /**
     * Built in onActivityCreated; the toggle callbacks call notifyDataSetChanged on it to rebind
     * every row after a successful API call.
     */
    private CustomListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the framework attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_simple_search_result, container, false);
        // Applies the language held by UIManager before rows are bound, so strings read from
        // resources, such as the name format, follow that setting.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        // The cast assumes the host is a SearchActivity; any other host throws ClassCastException
        // here.
        list = ((SearchActivity) getActivity()).searchResultData;

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a fresh start the list adapter is cleared first. In every case a new adapter is then
        // built over the current list and attached below, so a restored fragment also gets one.
        if (savedInstanceState == null) {
            setListAdapter(null);
            getListView().setOnItemClickListener(this);
        }

        // Relies on list having been set in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        setListAdapterWithViewHolder();

        setListAdapter(listAdapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The type is checked on the adapter's item, but the model is read from list at the same
        // position; both hold the same data because the adapter is built over list. A person opens
        // the actor screen with its actor id, an event opens the program screen with its net
        // program id, and a venue opens the venue screen with its server name under the venueId
        // key. Other types do nothing.
        if (parent.getItemAtPosition(position) instanceof PersonModel) {
            PersonModel actorModel = (PersonModel) list.get(position);
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
            intent.putExtra("actorId", actorModel.getActorId());
            startActivity(intent);
        } else if (parent.getItemAtPosition(position) instanceof EventModel) {
            EventModel eventModel = (EventModel) list.get(position);
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
            intent.putExtra("programId", eventModel.getNetProgramId());
            startActivity(intent);
        } else if (parent.getItemAtPosition(position) instanceof VenueContentModel) {
            VenueContentModel venueModel = (VenueContentModel) list.get(position);
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
            intent.putExtra("venueId", venueModel.getServerName());
            startActivity(intent);
        }
    }

    /**
     * Caches the row's child views. It is filled once per inflated row in initViewHolder and cast
     * back on every bind in setupViewsInViewHolder, so no lookups happen on each bind.
     */
    private static class ViewHolder {
        FixedRatioImageView ivGradient;
        FixedRatioImageView ivImage;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvDiscount;
        ImageView ivAuditIcon;
        ImageView ivFavoriteButton;
        ImageView ivWatchedButton;
        LinearLayout bottomBarLayout;
    }

    private void setListAdapterWithViewHolder() {
        // Rows use listitem_all_in. Because row views are reused, every visibility or text that
        // differs between items has to be set again on each bind.
        listAdapter = new CustomListAdapter<T>(getActivity(), list, R.layout.listitem_all_in) {
            @Override
            protected Object initViewHolder(View v) {
                ViewHolder holder = new ViewHolder();
                holder.ivGradient = (FixedRatioImageView) v.findViewById(R.id.ivGradient);
                holder.ivImage = (FixedRatioImageView) v.findViewById(R.id.ivListItemImage);
                // The picture and its gradient overlay get the same target ratio, so both layers
                // keep the same proportions.
                holder.ivImage.setTargetRatio(Constants.pictureRatio);
                holder.ivGradient.setTargetRatio(Constants.pictureRatio);
                // Installs the two-row gradient as a default; each bind replaces it with the
                // one-row or two-row version depending on whether a subtitle exists.
                ImageHelper.setGradientOnDrawable(holder.ivGradient, getActivity());
                holder.tvTitle = (TextView) v.findViewById(R.id.tvListItemTitle);
                holder.tvSubtitle = (TextView) v.findViewById(R.id.tvListItemSubtitle);
                holder.ivAuditIcon = (ImageView) v.findViewById(R.id.iv_audit_logo);
                holder.ivFavoriteButton = (ImageView) v.findViewById(R.id.iv_favorite_button);
                holder.ivWatchedButton = (ImageView) v.findViewById(R.id.iv_watched_button);
                holder.bottomBarLayout = (LinearLayout) v.findViewById(R.id.bottom_bar_layout);
                holder.tvDiscount = (TextView) v.findViewById(R.id.discount_text);

                return holder;
            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, final int position, View view) {
                // Becomes true when the row has something to put in the bottom bar: a discount
                // label, an audit icon, or an allowed favorite or watched feature.
                boolean showBottom = false;
                ViewHolder holder = (ViewHolder) viewHolder;
                // Empty defaults. A row whose type matches none of the branches below keeps these,
                // so its subtitle is hidden and no audit icon is shown.
                String id = "";
                String title = "";
                String subtitle = "";
                String iconlink = "";
                String imagelink = "";
                boolean isFavorite = false;
                boolean isWatched = false;

                if (!IMPApplication.isFavoriteAllowed() && !IMPApplication.isWatchedAllowed()) {
                    holder.bottomBarLayout.setVisibility(View.GONE);
                }

                // A recycled row may still show an event's discount.
                holder.tvDiscount.setVisibility(View.GONE);

                if (list.get(position) instanceof PersonModel) {
                    PersonModel person = (PersonModel) list.get(position);

                    // Fills the localized name format with the first and last name in that
                    // argument order.
                    title = String.format(getActivity().getString(R.string.format_nameformat),
                            person.getFirstName(), person.getLastName());

                    // A missing birth value leaves the subtitle empty, which later hides the
                    // subtitle line and switches to the one-row gradient.
                    if (person.getBirth() != null) {
                        subtitle = person.getBirth();
                    } else {
                        subtitle = "";
                    }

                    // With no default image the link stays empty, and only the screen width is
                    // passed on to the image loader.
                    if (person.getDefaultImage() != null) {
                        imagelink = person.getDefaultImage().getUrl();
                    } else {
                        imagelink = "";
                    }
                    isFavorite = person.isFavorite();
                    isWatched = person.isWatched();
                    // This id is what the favorite and watched API calls send for the row.
                    id = person.getActorId();

                } else if (list.get(position) instanceof VenueContentModel) {
                    VenueContentModel venue = (VenueContentModel) list.get(position);
                    title = venue.getServerName();
                    subtitle = venue.getCity();
                    // Both the default image and its URL must be non-null before the URL is used.
                    if (venue.getDefaultImage() != null && venue.getDefaultImage().getUrl() != null) {
                        imagelink = venue.getDefaultImage().getUrl();
                    } else {
                        imagelink = "";
                    }
                    isFavorite = venue.isFavorite();
                    isWatched = venue.isWatched();
                    // The venue id, not the server name, identifies the venue in the favorite and
                    // watched calls.
                    id = venue.getVenueId();
                } else if (list.get(position) instanceof EventModel) {
                    EventModel event = (EventModel) list.get(position);
                    isFavorite = event.isFavorite();
                    isWatched = event.isWatched();
                    id = event.getNetProgramId();
                    title = event.getName();
                    // The venue name is added in front only when the venue-name setting is on and
                    // the auditorium name does not already contain it, compared
                    // case-insensitively. Example: venue "Odeon" with auditorium "Odeon Hall 2"
                    // gives "Odeon Hall 2", while auditorium "Hall 2" gives "Odeon - Hall 2".
                    if (!event.getAuditName().toLowerCase().contains(event.getVenueName().toLowerCase()) && IMPApplication.isShowVenueName()) {
                        subtitle = event.getVenueName() + " - " + event.getAuditName();
                    } else {
                        subtitle = event.getAuditName();
                    }

                    // A non-empty rate takes priority. Otherwise the last-minute rate is shown
                    // when the last-minute setting is on and its value is not "0". Example: rate
                    // "" and lmRateInfo "0" hides the label, and the bottom bar then depends on
                    // the other checks.
                    if (event.getRate() != null && !"".equals(event.getRate())) {
                        holder.tvDiscount.setText(CurrencyManager.getDiscoutText(event.getRate()));
                        holder.tvDiscount.setVisibility(View.VISIBLE);
                        showBottom = true;
                    } else if (IMPApplication.isShowLastMinuteIconInList() && !"0".equals(event.getLmRateInfo())) {
                        holder.tvDiscount.setText(CurrencyManager.getDiscoutText(event.getLmRateInfo()));
                        holder.tvDiscount.setVisibility(View.VISIBLE);
                        showBottom = true;
                    } else {
                        holder.tvDiscount.setVisibility(View.GONE);
                    }

                    // Prefers the image over the image path. If both are null the link stays
                    // empty.
                    if (event.getImage() != null) {
                        imagelink = event.getImage();
                    } else if (event.getImagePath() != null) {
                        imagelink = event.getImagePath();
                    }

                    // Only events can supply an audit icon; people and venues always leave
                    // iconlink empty.
                    if (event.getAuditIconURL() != null) {
                        iconlink = event.getAuditIconURL();
                    } else {
                        iconlink = "";
                    }
                }

                holder.tvTitle.setText(title);
                // Without a subtitle the text block is one line tall, so the gradient is switched
                // to the one-row version and the subtitle view is hidden.
                if (subtitle.equals("")) {
                    ImageHelper.setGradientOnDrawableOneRow(holder.ivGradient, getActivity());
                    holder.tvSubtitle.setVisibility(View.GONE);
                } else {
                    ImageHelper.setGradientOnDrawable(holder.ivGradient, getActivity());
                    holder.tvSubtitle.setVisibility(View.VISIBLE);
                    holder.tvSubtitle.setText(subtitle);
                }

                // An audit icon both shows the icon and forces the bottom bar to stay visible.
                if (!iconlink.equals("")) {
                    showBottom = true;
                    holder.ivAuditIcon.setVisibility(View.VISIBLE);
                    PictureManager.getUIL().displayImage(iconlink, holder.ivAuditIcon, PictureManager.getDIO());
                } else {
                    holder.ivAuditIcon.setVisibility(View.GONE);
                }

                if (IMPApplication.isFavoriteAllowed() || IMPApplication.isWatchedAllowed()) {
                    showBottom = true;
                }

                // Example: an event with no rate, a last-minute value of "0", no audit icon, and
                // favorites and watched both disallowed leaves showBottom false, so the bar is
                // hidden.
                if (!showBottom) {
                    holder.bottomBarLayout.setVisibility(View.GONE);
                }

                // Appends the screen width from UIManager to the link before handing it to the
                // shared image loader with the shared display options.
                PictureManager.getUIL().displayImage(imagelink + UIManager.getScreenSizeWidth(), holder.ivImage, PictureManager.getDIO());

                // Each button receives the row's model, its current flag and its API id. The model
                // is taken again from list so the listener updates the same object the list holds.
                initFavoriteButton(holder.ivFavoriteButton, list.get(position), isFavorite, position, id);
                initWatchedButton(holder.ivWatchedButton, list.get(position), isWatched, position, id);
            }
        };
    }

    /**
     * When favorites are allowed, shows the filled or outline like icon, tinted with the dark
     * brand color, according to isFavorite. When they are not allowed, the button is hidden and
     * keeps no new listener.
     */
    public void initFavoriteButton(ImageView favoriteButton, T model, boolean isFavorite, final int position, final String id) {
        if (IMPApplication.isFavoriteAllowed()) {
            favoriteButton.setVisibility(View.VISIBLE);

            if (isFavorite) {
                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(getActivity().getResources().getDrawable(R.drawable.like_fill), getActivity().getResources().getColor(R.color.brand_color_dark)));
            } else {
                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(getActivity().getResources().getDrawable(R.drawable.like), getActivity().getResources().getColor(R.color.brand_color_dark)));
            }

            // The listener keeps isFavorite as it was at this bind. A success updates the model
            // and binds the rows again.
            setFavoriteListener(favoriteButton, model, isFavorite, position, id);

        } else {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Works like initFavoriteButton, using the watch icons and the watched setting.
     */
    public void initWatchedButton(ImageView watchedButton, T model, boolean isWatched, final int position, final String id) {
        if (IMPApplication.isWatchedAllowed()) {
            watchedButton.setVisibility(View.VISIBLE);

            if (isWatched) {
                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(getActivity().getResources().getDrawable(R.drawable.watch_fill), getActivity().getResources().getColor(R.color.brand_color_dark)));
            } else {
                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(getActivity().getResources().getDrawable(R.drawable.watch), getActivity().getResources().getColor(R.color.brand_color_dark)));
            }

            // The listener keeps isWatched as it was at this bind. A success updates the model
            // and binds the rows again.
            setWatchedListener(watchedButton, model, isWatched, position, id);

        } else {
            watchedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the model to the item type string sent to the API. Example: a PersonModel gives
     * "actor", a VenueContentModel gives "venue", and anything else, events included, gives
     * "program".
     */
    private static String itemType(Object model) {
        return model instanceof PersonModel ? "actor" : model instanceof VenueContentModel ? "venue" : "program";
    }

    /**
     * The click chooses between deleting and adding based on the captured isFavorite flag, not on
     * the model's current value. A click during an ongoing request sends the same request again.
     */
    private void setFavoriteListener(final ImageView favoriteButton, final T model, final boolean isFavorite, final int position, final String id) {
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a signed-in user reaches the API; otherwise a LoginRequestDialog is created
                // and nothing else changes.
                if (ApiManager.isUserIn()) {
                    // The favorite parameters take the item type first and the id second.
                    ModifyFavoriteParamModel favoriteParamModel = new ModifyFavoriteParamModel(itemType(model), id);

                    if (isFavorite) {
                        ApiManager.getObreVikApi().delete_favorite(favoriteParamModel, new CallbackBase<FavoriteContainerModel>(null, "", false) {

                            @Override
                            public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                                // The icon is switched at once, and the rebind below sets it again
                                // from the updated model.
                                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(favoriteButton.getResources().getDrawable(R.drawable.like), favoriteButton.getResources().getColor(R.color.brand_color_dark)));
                                if (model instanceof PersonModel) {
                                    PersonModel person = ((PersonModel) model);
                                    person.setFavorite(false);
                                    // Stores the updated object back at the position captured when
                                    // the row was bound.
                                    list.set(position, (T) person);
                                } else if (model instanceof VenueContentModel) {
                                    VenueContentModel venue = ((VenueContentModel) model);
                                    venue.setFavorite(false);
                                    list.set(position, (T) venue);
                                } else if (model instanceof EventModel) {
                                    EventModel event = ((EventModel) model);
                                    event.setFavorite(false);
                                    list.set(position, (T) event);
                                }
                                // Rebinding runs initFavoriteButton again for every visible row,
                                // which replaces this listener with one that holds the new flag.
                                listAdapter.notifyDataSetChanged();

                            }
                        });
                    } else {
                        // Mirrors the delete path but marks the model as a favorite and shows the
                        // filled icon.
                        ApiManager.getObreVikApi().add_favorite(favoriteParamModel, new CallbackBase<FavoriteContainerModel>(null, "", false) {

                            @Override
                            public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                                favoriteButton.setImageDrawable(ImageHelper.getColorDrawable(favoriteButton.getResources().getDrawable(R.drawable.like_fill), favoriteButton.getResources().getColor(R.color.brand_color_dark)));
                                if (model instanceof PersonModel) {
                                    PersonModel person = ((PersonModel) model);
                                    person.setFavorite(true);
                                    list.set(position, (T) person);
                                } else if (model instanceof VenueContentModel) {
                                    VenueContentModel venue = ((VenueContentModel) model);
                                    venue.setFavorite(true);
                                    list.set(position, (T) venue);
                                } else if (model instanceof EventModel) {
                                    EventModel event = ((EventModel) model);
                                    event.setFavorite(true);
                                    list.set(position, (T) event);
                                }
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // The dialog is only constructed here; the favorite state and the icon stay
                    // unchanged.
                    new LoginRequestDialog(getActivity());
                }
            }
        });
    }

    /**
     * Same flow as setFavoriteListener, applied to the watched flag and the watched endpoints.
     */
    private void setWatchedListener(final ImageView watchedButton, final T model, final boolean isWatched, final int position,
            final String id) {
        watchedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ApiManager.isUserIn()) {

                    // Unlike the favorite parameters, the id comes first, then the item type, then
                    // the notification mode and watched source constants.
                    ModifyWatchedParamModel watchedParamModel = new ModifyWatchedParamModel(id, itemType(model), Constants.NOTIFICATION_BOTH, Constants.WATCHED_SOURCE_ID);

                    // The captured isWatched flag decides between removal and addition.
                    if (isWatched) {
                        ApiManager.getObreVikApi().delete_watched_item(watchedParamModel, new CallbackBase<WatchedContainerModel>(null, "", false) {

                            @Override
                            public void onSuccess(WatchedContainerModel watchedContainerModel) {
                                // After a successful removal the outline watch icon is shown and
                                // the model's watched flag is cleared.
                                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(watchedButton.getResources().getDrawable(R.drawable.watch), watchedButton.getResources().getColor(R.color.brand_color_dark)));
                                if (model instanceof PersonModel) {
                                    PersonModel person = ((PersonModel) model);
                                    person.setWatched(false);
                                    list.set(position, (T) person);
                                } else if (model instanceof VenueContentModel) {
                                    VenueContentModel venue = ((VenueContentModel) model);
                                    venue.setWatched(false);
                                    list.set(position, (T) venue);
                                } else if (model instanceof EventModel) {
                                    EventModel event = ((EventModel) model);
                                    event.setWatched(false);
                                    list.set(position, (T) event);
                                }
                                // Rebinding replaces this listener with one that holds the cleared
                                // flag.
                                listAdapter.notifyDataSetChanged();

                            }
                        });
                    } else {
                        ApiManager.getObreVikApi().add_watched_item(watchedParamModel, new CallbackBase<WatchedContainerModel>(null, "", false) {

                            @Override
                            public void onSuccess(WatchedContainerModel watchedContainerModel) {
                                // After a successful addition the filled watch icon is shown and
                                // the model's watched flag is set.
                                watchedButton.setImageDrawable(ImageHelper.getColorDrawable(watchedButton.getResources().getDrawable(R.drawable.watch_fill), watchedButton.getResources().getColor(R.color.brand_color_dark)));
                                if (model instanceof PersonModel) {
                                    PersonModel person = ((PersonModel) model);
                                    person.setWatched(true);
                                    list.set(position, (T) person);
                                } else if (model instanceof VenueContentModel) {
                                    VenueContentModel venue = ((VenueContentModel) model);
                                    venue.setWatched(true);
                                    list.set(position, (T) venue);
                                } else if (model instanceof EventModel) {
                                    EventModel event = ((EventModel) model);
                                    event.setWatched(true);
                                    list.set(position, (T) event);
                                }
                                // Rebinding replaces this listener with one that holds the set
                                // flag.
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // As with favorites, a signed-out user only gets a LoginRequestDialog, and no
                    // API call is made.
                    new LoginRequestDialog(getActivity());
                }
            }
        });

    }
}
