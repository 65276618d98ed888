/*
 * Shows one venue's detail screen: it runs a search, loads the venue's details, then fills the
 * title, address, description, image and operation bars and an expandable list of programs and
 * events. getModel requests the venue only from the search's success callback, so searchModel is
 * set before the venue model comes back and before createListDataFromModel reads it. hasTitleBar
 * stores the model and its id in fields that the favorite, watched and rating methods read later.
 * When the launching intent carries a ticket issuer that has an entry in the application's special
 * ticket issuer map, event lists are narrowed to one venue.
 */
package com.obrevik.imp.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.AnalyticsManager;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.favorite.TempFavoriteParamModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchParamModel;
import com.obrevik.imp.datamodels.venue.VenueDetailModel;
import com.obrevik.imp.datamodels.venue.VenueDetailParamModel;
import com.obrevik.imp.datamodels.watched.TempWatchedParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnClickListener so hasDescriptionBar can register the fragment itself, and onClick
 * toggles the description.
 */
public class VenueFragment extends BaseDataFragment<VenueDetailModel, EventModel> implements android.view.View.OnClickListener {

    /**
     * Header text to items, filled by createListDataFromModel. A group is only added when its list
     * had items before filtering. Being a HashMap, its key order is not insertion order.
     */
    private final HashMap<String, List<EventModel>> listData;
    private IObreVikApi api;
    private VenueDetailModel vModel;
    /**
     * Null until a search succeeds. createListDataFromModel dereferences it without a check.
     */
    private SearchModel searchModel = null;
    /**
     * Taken from the loaded model in hasTitleBar. It is the id used for favorite, watched and
     * rating requests, unlike venueIdFromServerName, which comes from the intent.
     */
    private String venueId;
    private static final int DESCRIPTION_MAX_LINES = 5;
    private boolean isExpandedTextView = false;

    /**
     * Zero means the intent carried no issuer. Any other value enables getSpecialFilter's map
     * lookup.
     */
    private int ticketIssuerId = 0;
    /**
     * Stays at zero or below until getSpecialFilter finds a map entry. A positive value marks the
     * special values as loaded.
     */
    private int specialTicketIssuerId = 0;
    private String specialVenueName = "";
    private String specialFirstNeteventId = "";
    private String venueIdFromServerName;

    /**
     * The API handle is fetched once here and reused for both the search and the venue request.
     */
    public VenueFragment() {
        listData = new HashMap<>();
        api = ApiManager.getObreVikApi();
    }

    @Override
    protected void getModel(final CallbackBase<VenueDetailModel> callback) {

        // Both extras are read on every load. A missing "ticket_issuer" extra defaults to 0, which
        // turns off promotion mode unless the "promotion" flag is set.
        Intent intent = getActivity().getIntent();
        venueIdFromServerName = intent.getStringExtra("venueId");
        ticketIssuerId = intent.getIntExtra("ticket_issuer",0);

        // The analytics hit is sent before any request, using the venue id from the intent.
        AnalyticsManager.send(AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER), "Színház adatlap", venueIdFromServerName);
        boolean isPromotion = intent.getBooleanExtra("promotion", false) || ticketIssuerId>0;

        // Promotion mode searches by ticket issuer id, otherwise by venue id. Both branches then
        // fetch the same venue.
        if(isPromotion) {

            // If the search fails, onSuccess never runs, so the venue request is never sent and
            // callback is not invoked from here.
            api.search(new SearchParamModel(ticketIssuerId), new CallbackBase<SearchModel>(getActivity(), "Searching", true) {
                @Override
                public void onSuccess(SearchModel sm) {
                    searchModel = sm;
                    VenueDetailParamModel venueParammodel = new VenueDetailParamModel(venueIdFromServerName);
                    api.get_venue(venueParammodel, callback);
                }
            });
        }else {
            api.search(new SearchParamModel(venueIdFromServerName), new CallbackBase<SearchModel>(getActivity(), "Searching", true) {
                @Override
                public void onSuccess(SearchModel sm) {
                    searchModel = sm;
                    VenueDetailParamModel venueParammodel = new VenueDetailParamModel(venueIdFromServerName);
                    api.get_venue(venueParammodel, callback);
                }
            });

        }
    }

    @Override
    protected HashMap<String, List<EventModel>> createListDataFromModel(VenueDetailModel model) {

        // The size checks run before applySpecialFilter, which removes items in place from the
        // search model's lists. The map then holds those same filtered list objects.
        if (searchModel.getProgram().getItems().size() > 0) {
            applySpecialFilter(searchModel.getProgram().getItems());
            listData.put(getString(R.string.header_programs), searchModel.getProgram().getItems());
        }

        if (searchModel.getEvent().getItems().size() > 0) {
            applySpecialFilter(searchModel.getEvent().getItems());
            listData.put(getString(R.string.header_events), searchModel.getEvent().getItems());
        }
        // The adapter built here is not stored or returned; only the map is returned to the
        // caller.
        createAdapterFromListData(listData);
        expListView.requestLayout();
        return listData;
    }

    @Override
    protected ExpListAdapter createAdapterFromListData(final HashMap<String, List<EventModel>> listData) {
        // Group rows show the header in upper case and its item count; child rows are bound in
        // setupChildViewsInViewHolder.
        return new ExpListAdapter<String, EventModel>(getActivity(), listData, R.layout.listgroup_search_result, R.layout.listchild) {
            @Override
            protected Object initGroupViewHolder(View view) {
                // Group and Child are inner classes of ViewHolder, so each needs an enclosing
                // ViewHolder instance, hence the new ViewHolder() before .new.
                final ViewHolder.Group viewHolderGroup = (new ViewHolder()).new Group();
                viewHolderGroup.tvGroupTitle = (TextView) view.findViewById(R.id.tvGroupTitle);
                viewHolderGroup.tvCountPrograms = (TextView) view.findViewById(R.id.tv_search_result_count);
                return viewHolderGroup;
            }

            @Override
            protected Object initChildViewHolder(View view) {
                final ViewHolder.Child viewHolderChild = (new ViewHolder()).new Child();
                viewHolderChild.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                viewHolderChild.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                viewHolderChild.ibBuy = (ImageView) view.findViewById(R.id.ibBuy);
                viewHolderChild.ivPreview = (ImageView) view.findViewById(R.id.ivListItemImage);
                viewHolderChild.tvSoldOut = (TextView) view.findViewById(R.id.tvSoldOut);
                viewHolderChild.rlListItemImage = (RelativeLayout) view.findViewById(R.id.rlListItemImage);
                return viewHolderChild;
            }

            @Override
            protected void setupGroupViewsInViewHolder(Object viewHolder, String group, int groupPosition) {
                final ViewHolder.Group vhGroup = (ViewHolder.Group) viewHolder;
                // The count is the size of the group's list after filtering. For example, three
                // remaining events show "3".
                String numberOfPrograms = Integer.toString(listData.get(group).size());
                vhGroup.tvGroupTitle.setText(group.toUpperCase());
                vhGroup.tvCountPrograms.setText(numberOfPrograms);
            }

            @Override
            protected void setupChildViewsInViewHolder(Object viewHolder, EventModel child, int groupPosition, int childPosition) {
                final ViewHolder.Child vhChild = (ViewHolder.Child) viewHolder;
                String subtitle = "";

                // a group is only present in the map when it has items
                List<EventModel> programs = listData.get(getString(R.string.header_programs));
                List<EventModel> events = listData.get(getString(R.string.header_events));
                // Membership is checked with contains, so equals on EventModel decides the branch.
                // Rows are recycled, so each branch sets every view's visibility explicitly rather
                // than relying on layout defaults.
                if (programs != null && programs.contains(child)) {
                    vhChild.rlListItemImage.setVisibility(View.VISIBLE);
                    vhChild.tvSoldOut.setVisibility(View.GONE);

                    subtitle = child.getVenueName();
                    vhChild.ibBuy.setVisibility(View.GONE);
                    // The thumbnail URL gets the screen width appended directly, e.g. a thumb URL
                    // ending in "=" plus width 1080 gives "...=1080".
                    PictureManager.getUIL().displayImage(
                            child.getThumbURL() + UIManager.getScreenSizeWidth(),
                            vhChild.ivPreview,
                            PictureManager.getDIO());
                } else if (events != null && events.contains(child)) {
                    // An event date beginning with "0" is treated as having no date and leaves the
                    // subtitle empty. Otherwise the same string is parsed twice and shown in the
                    // device's date and time formats.
                    if (child.getEventDate().startsWith("0")) {
                        subtitle = "";
                    } else {
                        subtitle = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(child.getEventDate())) + " " + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(child.getEventDate()));
                    }
                    vhChild.rlListItemImage.setVisibility(View.VISIBLE);
                    PictureManager.getUIL().displayImage(
                            child.getThumbURL() + UIManager.getScreenSizeWidth(),
                            vhChild.ivPreview,
                            PictureManager.getDIO());

                    // For events the image is requested but its container ends up hidden, and the
                    // cart button is shown in the brand colour in its place.
                    vhChild.rlListItemImage.setVisibility(View.GONE);
                    vhChild.ibBuy.setVisibility(View.VISIBLE);
                    vhChild.ibBuy.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.cart), getResources().getColor(R.color.brand_color)));
                    // Availability is compared to the literal "N". Any other value, including an
                    // empty string, hides the sold-out label. A null value would throw here.
                    if (child.getTicketAvailable().equals("N")) {
                        vhChild.tvSoldOut.setVisibility(View.VISIBLE);
                        vhChild.ibBuy.setOnClickListener(null);
                    } else {
                        vhChild.tvSoldOut.setVisibility(View.GONE);
                    }
                }
                vhChild.tvTitle.setText(child.getName());
                vhChild.tvSubtitle.setText(subtitle);
            }

        };

    }

    @Override
    protected void handleListView(ExpandableListView expListView) {
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent;
                // The group key is found by position in the HashMap's key order, and the child by
                // position in that key's list.
                String key = (String) listData.keySet().toArray()[groupPosition];
                EventModel eventModel = listData.get(key).get(childPosition);
                if (key.equals(getString(R.string.header_programs))) {
                    intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
                    intent.putExtra("programId", eventModel.getNetProgramId());
                    startActivity(intent);
                } else if (key.equals(getString(R.string.header_events))) {
                    // Events open only when availability is exactly "Y". An arrival order of "0"
                    // goes to the auditorium view, any other value goes to the ticket chooser, and
                    // both get the AUDITORIUM intent.
                    if (eventModel.getTicketAvailable().equals("Y")) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");
                        if (eventModel.getArrivalOrder().equals("0")) {
                            Utils.showAuditorium(eventModel, intent, getActivity());
                        } else {
                            Utils.startTicketChooser(eventModel, intent, getActivity());
                        }
                    }


                }


                // Returning false reports the click as not consumed to the ExpandableListView.
                return false;
            }


        });
    }

    @Override
    protected boolean hasTitleBar(VenueDetailModel model, View titleBar, TextView tvTitle, TextView tvSubTitle) {
        // These assignments are side effects other methods rely on: getFavoriteParams,
        // getWatchedParams, getRatingParams, getFavoriteCount and getRatingsFragment read vModel
        // or venueId and need this method to have run first.
        vModel = model;
        venueId = model.getVenue_Id();
        tvTitle.setText(model.getServerName());
        tvSubTitle.setVisibility(View.GONE);
        return true;
    }

    @Override
    protected boolean hasAddressBar(final VenueDetailModel model, View addressBar, TextView tvAddressTitle, TextView tvAddressSubtitle, ImageView ivAddressIcon) {
        // A null city alone hides the address bar. A null zip or address is still formatted and
        // shown.
        if (model.getCity() == null) return false;

        tvAddressTitle.setText(String.format("%s %s", model.getZip(), model.getCity()));
        tvAddressSubtitle.setText(model.getAddress());
        ivAddressIcon.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.marker), getResources().getColor(R.color.brand_color_dark)));


        // The coordinates are whatever lies between "LatLng(" and the next ")". For example, a map
        // string containing "LatLng(47.5,19.04)" gives coords "47.5,19.04". The search for ")"
        // starts after the marker so an earlier ")" is skipped.
        int index = model.getMap().indexOf("LatLng(");
        int length = "LatLng(".length();
        int lastindex = model.getMap().indexOf(")", index + length);
        // The index < 0 test matters because indexOf returns -1 when the marker is absent. A ")"
        // found from position 6 onward must not be mistaken for a match.
        final String coords = index < 0 || lastindex < 0 ? "0,0" : model.getMap().substring(index + length, lastindex);
        // "0,0", or a map string without the marker, means no position; the lat/lng fields are
        // used instead, and only when both are non-zero. Otherwise the bar gets no click action.
        if (coords.equals("0,0")) {
            if(model.getLat() != 0 && model.getLng() != 0){
                addressBar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Create a Uri from an intent string. Use the result
                        // to create an Intent.
                        Uri gmmIntentUri = Uri.parse("geo:"+model.getLat()+","+model.getLng()+"?q="+model.getServerName());

                        // Create an Intent from gmmIntentUri. Set the action to
                        // ACTION_VIEW
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Make the Intent explicit by setting the Google Maps package
                        mapIntent.setPackage("com.google.android.apps.maps");


                        startActivity(mapIntent);
                    }

                });
            } else {
                // Clearing the listener matters because the bar view may still hold a listener
                // from an earlier bind.
                addressBar.setOnClickListener(null);
            }
        } else {
            addressBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Create a Uri from an intent string. Use the result
                    // to create an Intent.
                    Uri gmmIntentUri = Uri.parse("geo:" + coords + "?q=" + coords);

                    // Create an Intent from gmmIntentUri. Set the action to
                    // ACTION_VIEW
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Make the Intent explicit by setting the Google Maps package
                    mapIntent.setPackage("com.google.android.apps.maps");


                    startActivity(mapIntent);
                }

            });
        }

        return true;
    }

    @Override
    protected boolean hasDescriptionBar(VenueDetailModel model, View descriptionBar, TextView tvDescription, ImageView ivDescriptionExpander) {
        // Null and empty descriptions both hide the bar. Otherwise the text is rendered as HTML
        // and taps go to onClick.
        if (model.getDescription() != null && !model.getDescription().equals("")) {
            tvDescription.setText(Html.fromHtml(model.getDescription()));
            descriptionBar.setOnClickListener(this);
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasImageBar(VenueDetailModel model, View imageBar, FixedRatioImageView ivGallery, View imagePresenter, ImageView ivLeftArrow, ImageView ivRightArrow) {
        // Only the image count decides visibility; the passed views are not touched here. The
        // gallery content comes from getImageModels.
        return model.getImages().size() > 0;
    }

    @Override
    protected boolean hasOperationBar(VenueDetailModel model, ImageView ivWatchedButton, ImageView ivStar, ImageView ivCommentButton, ImageView ivLikeButton, TextView tvWatched, TextView tvStar, TextView tvComment, TextView tvLike, LinearLayout llComment, LinearLayout llStar) {
        // The bar is hidden only when favorite, watched and rating are all disallowed. If any one
        // is allowed, the counts and icons below are set.
        if (!IMPApplication.isFavoriteAllowed() && !IMPApplication.isWatchedAllowed() && !IMPApplication.isRatingAllowed()) {
            return false;
        }

        tvWatched.setText(Utils.format(model.getWatchedCount()));
        tvLike.setText(Integer.toString(model.getFavoriteCount()));

        // Active states use the filled icon and text in the brand colour; inactive states use the
        // outline icon and text in the font colour.
        if (model.isFavorite()) {
            ivLikeButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.like_fill), getResources().getColor(R.color.brand_color)));
            tvLike.setTextColor(getResources().getColor(R.color.brand_color));
        } else {
            ivLikeButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.like), getResources().getColor(R.color.font_color)));
            tvLike.setTextColor(getResources().getColor(R.color.font_color));
        }

        if (model.isWatched()) {
            ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.watch_fill), getResources().getColor(R.color.brand_color)));
            tvWatched.setTextColor(getResources().getColor(R.color.brand_color));
        } else {
            ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.watch), getResources().getColor(R.color.font_color)));
            tvWatched.setTextColor(getResources().getColor(R.color.font_color));
        }


        return true;
    }

    @Override
    protected List<ImageModel> getImageModels(VenueDetailModel model) {
        List<ImageModel> list = new ArrayList<>();
        // Each original image URL becomes one ImageModel with only its original URL set. An empty
        // list yields an empty result.
        for (int i = 0; i < model.getOriginalImages().size(); i++) {
            ImageModel imageModel = new ImageModel();
            imageModel.setImageURLOriginal(model.getOriginalImages().get(i));
            list.add(imageModel);
        }
        return list;
    }

    @Override
    protected void getRatingsFragment() {
        RatingsFragment ratingsFragment = new RatingsFragment();
        Bundle bundle = new Bundle();
        // The rating parameters pass through ObjectTransferManager under "rating_params" rather
        // than the bundle. The bundle only carries the id type and the id.
        bundle.putString("type", "Venue_Id");
        bundle.putString("id", vModel.getVenue_Id());
        ObjectTransferManager.putObject("rating_params", getRatingParams());
        ratingsFragment.setArguments(bundle);
        // addToBackStack lets the back button return to this venue screen instead of leaving it.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, ratingsFragment).addToBackStack(null).commit();
    }

    @Override
    protected TempFavoriteParamModel getFavoriteParams(final VenueDetailModel model) {
        // Only the favourite state comes from the model. The id is the venueId field set in
        // hasTitleBar.
        String itemType = "venue";
        boolean isFavorite = model.isFavorite();
        return new TempFavoriteParamModel(venueId, itemType, isFavorite);
    }

    @Override
    protected TempWatchedParamModel getWatchedParams(VenueDetailModel model) {
        String itemType = "venue";
        boolean isWatched = model.isWatched();
        return new TempWatchedParamModel(venueId, itemType, isWatched);
    }

    @Override
    protected TempRatingParamModel getRatingParams() {
        // The rating parameters reuse the venueId field, so they are only valid after hasTitleBar
        // has run.
        return new TempRatingParamModel(true, "Venue_Id", venueId);
    }

    @Override
    protected Integer getFavoriteCount() {
        return vModel.getFavoriteCount();
    }

    @Override
    protected boolean isDescriptionOpened() {
        return isExpandedTextView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.description_bar:

                // Expanding lifts the line limit to Integer.MAX_VALUE and collapsing restores
                // DESCRIPTION_MAX_LINES (5). The flag is flipped in the same branch, so
                // isDescriptionOpened always matches what is shown.
                if (!isExpandedTextView) {
                    ivDescriptionExpander.setImageBitmap(null);
                    ivDescriptionExpander.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.expander_opened), getResources().getColor(R.color.font_color)));
                    tvDescription.setMaxLines(Integer.MAX_VALUE);
                    isExpandedTextView = true;
                } else {
                    ivDescriptionExpander.setImageBitmap(null);
                    ivDescriptionExpander.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.expander_closed), getResources().getColor(R.color.font_color)));
                    tvDescription.setMaxLines(DESCRIPTION_MAX_LINES);
                    isExpandedTextView = false;
                }
                break;
            default:
                break;
        }
    }

    /*
            Keeps only the events of the special venue, moving the configured first event to the top
    */
    private void applySpecialFilter(List<EventModel> eventList) {
        // Loads the special values on demand. With no matching map entry, name and issuer stay
        // empty and zero, and the list is left unchanged.
        getSpecialFilter();

        if (specialVenueName.length() > 0 && specialTicketIssuerId > 0) {
            EventModel firstEvent = null;
            // Removal goes through the Iterator so the list can shrink while it is being walked
            // without a ConcurrentModificationException.
            Iterator<EventModel> itEvents = eventList.iterator();
            while (itEvents.hasNext()) {
                EventModel iEvent = itEvents.next();
                if (!iEvent.getVenueName().equals(specialVenueName)) {
                    if (specialFirstNeteventId.length() > 0 && iEvent.getNetEventId().equals(specialFirstNeteventId)) {
                        firstEvent = iEvent;
                    }
                    itEvents.remove();
                }
            }
            if (firstEvent != null) {
                eventList.add(0, firstEvent);
            }
        }
    }

    /**
     * get special values from hash map if the ticket issuer is found
     */
    private void getSpecialFilter() {
        if (ticketIssuerId != 0 && specialTicketIssuerId <= 0) {
            // The key joins the issuer id and the intent's venue id with "_". For example, issuer
            // 12 and venue "abc" give "12_abc".
            String searchKey = String.valueOf(ticketIssuerId) + "_" + venueIdFromServerName;
            for (String key : IMPApplication.getSpecialTicketIssuerIdMap().keySet()) {
                if (key.equals(searchKey)) {
                    // Each entry's array holds the issuer id as text, the venue name and the first
                    // net event id, in that order. Integer.valueOf throws if the first element is
                    // not numeric.
                    specialTicketIssuerId = Integer.valueOf(IMPApplication.getSpecialTicketIssuerIdMap().get(key)[0]);
                    specialVenueName = IMPApplication.getSpecialTicketIssuerIdMap().get(key)[1];
                    specialFirstNeteventId = IMPApplication.getSpecialTicketIssuerIdMap().get(key)[2];
                    return;
                }
            }

        }
    }

    /**
     * Holds the views of one recycled row so the adapter looks them up once per row rather than on
     * every bind.
     */
    private static class ViewHolder {
        public class Group extends ViewHolder {
            public TextView tvGroupTitle;
            public TextView tvCountPrograms;
        }

        public class Child extends ViewHolder {
            public TextView tvTitle;
            public TextView tvSubtitle;
            public ImageView ibBuy;
            public ImageView ivPreview;
            public RelativeLayout rlListItemImage;
            public TextView tvSoldOut;
        }
    }


}
