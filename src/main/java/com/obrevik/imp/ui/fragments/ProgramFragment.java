/*
 * Builds the detail page of one program as a BaseDataFragment: getModel reads the program id from
 * the launching intent and requests the program. The overridden hooks then fill the title,
 * address, description, image and operation bars, and turn the events, actors and creators into
 * groups of an expandable list. Three fields carry state between these calls: programId is
 * normalised in getModel and reused by the favorite, watched and rating parameters, and pModel is
 * stored by hasTitleBar and read by event rows, the address bar, clicks and ratings. The third,
 * listData, is built once and read both by the adapter and by the child click handler. Tapping an
 * event passes the program and event through ObjectTransferManager to the auditorium screen, and
 * tapping an actor or creator opens the actor screen by id.
 */
package com.obrevik.imp.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.AnalyticsManager;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.core.common.constant.ITPConstants;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.category.CategoryContainerModel;
import com.obrevik.imp.datamodels.category.CategoryModel;
import com.obrevik.imp.datamodels.category.CategoryParamModel;
import com.obrevik.imp.datamodels.favorite.TempFavoriteParamModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.person.ActorModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.program.ProgramParamModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.datamodels.watched.TempWatchedParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.RoundedImageView;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The type parameter C is the list's child type; events and actors are put into the same lists
 * through unchecked casts, and rows later cast them back by group.
 */
public class ProgramFragment<C> extends BaseDataFragment<ProgramModel, C> implements View.OnClickListener {

    /**
     * Set only in hasTitleBar, so every reader (event rows, address bar, event taps, ratings,
     * favorite count, venue click) depends on that hook having run with the loaded model.
     */
    private ProgramModel pModel;
    /**
     * A LinkedHashMap keeps insertion order (events, actors, creators, each only if non-empty),
     * and the child click handler maps a group position to a key through that order.
     */
    private final HashMap<String, List<C>> listData = new LinkedHashMap<String, List<C>>();
    private String programId;
    /**
     * Toggled by the description bar click and reported through isDescriptionOpened.
     */
    private boolean isExpandedTextView = false;

    /**
     * This method is the API call to get the program data from server
     */
    @Override
    protected void getModel(CallbackBase<ProgramModel> callback) {
        // The "programId" extra must be numeric, or Double.parseDouble throws before any request is
        // made. A link without the id gives none: the page closes as on a failed load.
        programId = getActivity().getIntent().getStringExtra("programId");
        if (programId == null) {
            callback.onFailed(ITPConstants.INTERNAL_ERROR, null);
            return;
        }

        // The id may arrive in decimal form, keep only its integer part
        double numericId = Double.parseDouble(programId);
        // The cast truncates toward zero, so "123.0" and "123.9" both become "123"; the trimmed
        // string is what the favorite, watched and rating parameters send later.
        programId = Integer.toString((int) numericId);

        AnalyticsManager.send(AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER), "Program adatlap", programId);
        
        IObreVikApi api = ApiManager.getObreVikApi();
        // Parses the trimmed string again, so the request id equals the integer part computed
        // above.
        ProgramParamModel programParamModel = new ProgramParamModel(Integer.parseInt(programId));
        api.get_program(programParamModel, callback);
    }

    /**
     * This method create an adaptable data structure from the model
     */
    @Override
    protected HashMap<String, List<C>> createListDataFromModel(ProgramModel model) {
        // Adding child data
        if (model.getEvents().size() > 0) {
            // Each group gets its own ArrayList copy of the model's list; put replaces an existing
            // list under the same header, so a second call does not duplicate a group.
            listData.put(getString(R.string.header_events), new ArrayList<>((List<? extends C>) model.getEvents()));
        }
        if (model.getActors().size() > 0) {
            listData.put(getString(R.string.header_actors), new ArrayList<>((List<? extends C>) model.getActors()));
        }
        if (model.getCreators().size() > 0) {
            listData.put(getString(R.string.header_creators), new ArrayList<>((List<? extends C>) model.getCreators()));
        }
        return listData;
    }

    /**
     * This method is the ListAdapter implementation. The ViewHolder pattern is implemented also.
     */
    @Override
    protected ExpListAdapter createAdapterFromListData(final HashMap<String, List<C>> listData) {
        // The group rows use the search-result group layout with a count field, and every child
        // row shares one layout whose parts are shown or hidden per kind of child.
        ExpListAdapter adapter = new ExpListAdapter<String, C>(getActivity(), listData, R.layout.listgroup_search_result, R.layout.listchild) {

            @Override
            protected Object initGroupViewHolder(View view) {
                // Group and Child are inner classes, so an enclosing ViewHolder instance is
                // created just to construct them.
                ViewHolder.Group vh = (new ViewHolder()).new Group();
                vh.tvGroupTitle = (TextView) view.findViewById(R.id.tvGroupTitle);
                vh.tvCountPrograms = (TextView) view.findViewById(R.id.tv_search_result_count);
                return vh;
            }

            @Override
            protected Object initChildViewHolder(View view) {
                ViewHolder.Child vh = (new ViewHolder()).new Child();
                vh.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                vh.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                vh.ibBuy = (ImageView) view.findViewById(R.id.ibBuy);
                vh.tvSoldOut = (TextView) view.findViewById(R.id.tvSoldOut);
                vh.rlListItemImage = (RelativeLayout) view.findViewById(R.id.rlListItemImage);
                vh.ivListItemImage = (ImageView) view.findViewById(R.id.ivListItemImage);
                vh.ivListItemImageRounded = (RoundedImageView) view.findViewById(R.id.ivListItemImageRound);
                vh.llBuy = (LinearLayout) view.findViewById(R.id.ll_buy);
                return vh;
            }

            @Override
            protected void setupGroupViewsInViewHolder(Object o, String group, int groupPosition) {
                // The count is the size of that group's list, so a program with three events shows
                // "3" beside the events header.
                String childCount = Integer.valueOf(listData.get(group).size()).toString();
                ViewHolder.Group vhGroup = (ViewHolder.Group) o;
                vhGroup.tvGroupTitle.setText(group.toUpperCase());
                vhGroup.tvCountPrograms.setText(childCount);
            }

            @Override
            protected void setupChildViewsInViewHolder(Object o, C child, int groupPosition, int childPosition) {
                ViewHolder.Child vhChild = (ViewHolder.Child) o;
                String title = null, subtitle = null;
                // The kind of row is found by list membership via contains, checked creators
                // first, then actors, then events; the first list holding the child decides the
                // branch.
                if (listData.containsKey(getString(R.string.header_creators)) && listData.get(getString(R.string.header_creators)).contains(child)) {
                    ActorModel actorModel = (ActorModel) child;
                    title = String.format(getActivity().getString(R.string.format_nameformat), actorModel.getFirstName(), actorModel.getLastName());
                    subtitle = actorModel.getActorType();
                    vhChild.llBuy.setVisibility(View.GONE);
                    vhChild.rlListItemImage.setVisibility(View.VISIBLE);
                    vhChild.ivListItemImage.setVisibility(View.GONE);
                    vhChild.ivListItemImageRounded.setVisibility(View.VISIBLE);
                    // The screen width is appended straight onto the thumbnail URL before the
                    // image loader fetches it into the rounded image view.
                    PictureManager.getUIL().displayImage(actorModel.getThumbURL() + UIManager.getScreenSizeWidth(), vhChild.ivListItemImageRounded, PictureManager.getDIO());
                } else if (listData.containsKey(getString(R.string.header_actors)) && listData.get(getString(R.string.header_actors)).contains(child)) {
                    ActorModel actorModel = (ActorModel) child;
                    vhChild.llBuy.setVisibility(View.GONE);
                    vhChild.rlListItemImage.setVisibility(View.VISIBLE);
                    title = String.format(getActivity().getString(R.string.format_nameformat), actorModel.getFirstName(), actorModel.getLastName());
                    subtitle = actorModel.getActorType();
                    vhChild.ivListItemImage.setVisibility(View.GONE);
                    vhChild.ivListItemImageRounded.setVisibility(View.VISIBLE);
                    PictureManager.getUIL().displayImage(actorModel.getThumbURL() + UIManager.getScreenSizeWidth(), vhChild.ivListItemImageRounded, PictureManager.getDIO());
                } else if (listData.get(getString(R.string.header_events)).contains(child)) {
                    ProgramEventModel programEventModel = (ProgramEventModel) child;
                    // The cart starts tinted in the dark brand colour; the branches below retint
                    // it or hide it, so a recycled row never keeps the state of its previous
                    // event.
                    vhChild.ibBuy.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.cart), getResources().getColor(R.color.brand_color_dark)));
                    // A date string whose first character is 0 gives an empty title instead of a
                    // formatted date.
                    if (programEventModel.getEventDate().startsWith("0")) {
                        title = "";
                    } else {
                        // The title joins three parts of one parsed date: the device-locale date,
                        // the day name from Utils, and the device-locale time.
                        title = android.text.format.DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(programEventModel.getEventDate())) + " " + Utils.stringToDay(programEventModel.getEventDate()) + " " + android.text.format.DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(programEventModel.getEventDate()));
                    }
                    vhChild.llBuy.setVisibility(View.VISIBLE);
                    // Only the auditorium name is shown when it already contains the venue name
                    // (ignoring case) or venue names are switched off; venue "Arena" with
                    // auditorium "Arena Hall 2" shows "Arena Hall 2", while auditorium "Hall 2"
                    // shows "Arena - Hall 2". An empty venue name is contained in any string, so
                    // it also gives the auditorium name alone.
                    if (pModel.getAuditName().toLowerCase().contains(pModel.getVenueName().toLowerCase()) || !IMPApplication.isShowVenueName()) {
                        subtitle = pModel.getAuditName();
                    } else {
                        subtitle = pModel.getVenueName() + " - " + pModel.getAuditName();
                    }
                    // Event rows have no image, and the sold-out label is hidden first so only the
                    // branch below decides whether it shows.
                    vhChild.rlListItemImage.setVisibility(View.GONE);
                    vhChild.tvSoldOut.setVisibility(View.GONE);
                    // Status 3 is tested before network availability, so an event with status 3
                    // shows the canceled label even when the network flag is also off.
                    if (!programEventModel.isNetworkAvailable() || programEventModel.getEventStatusId() == 3) {
                        vhChild.ibBuy.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.cart), getResources().getColor(R.color.font_color)));
                        vhChild.ibBuy.setVisibility(View.GONE);
                        vhChild.tvSoldOut.setVisibility(View.VISIBLE);
                        if (programEventModel.getEventStatusId() == 3) {
                            vhChild.tvSoldOut.setText(getResources().getString(R.string.label_canceled));
                        } else {
                            vhChild.tvSoldOut.setText(getResources().getString(R.string.label_not_available));
                        }
                    } else if (!programEventModel.isTicketAvailable()) {
                        vhChild.ibBuy.setVisibility(View.GONE);
                        vhChild.ibBuy.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.cart), getResources().getColor(R.color.font_color)));
                        vhChild.tvSoldOut.setVisibility(View.VISIBLE);
                        vhChild.tvSoldOut.setText(getResources().getString(R.string.label_sold_out));
                    } else {
                        vhChild.ibBuy.setVisibility(View.VISIBLE);
                    }
                }

                vhChild.tvTitle.setText(title);
                vhChild.tvSubtitle.setText(subtitle);
            }
        };
        return adapter;
    }

    /**
     * This static class contains the ViewHolders for the ListAdapter
     */
    private static class ViewHolder {
        public class Group extends ViewHolder {
            public TextView tvGroupTitle;
            public TextView tvCountPrograms;
        }
        public class Child extends ViewHolder {
            public TextView tvTitle;
            public TextView tvSubtitle;
            public ImageView ivListItemImage;
            public ImageView ivListItemImageRounded;
            public RelativeLayout rlListItemImage;
            public ImageView ibBuy;
            public TextView tvSoldOut;
            public LinearLayout llBuy;
        }
    }

    /**
     * This method is to handle the choose of the element and navigate to the exactly screen
     */
    @Override
    protected void handleListView(ExpandableListView expListView) {
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position is turned back into its header key by taking the map's keys
                // in insertion order.
                final String key = (String) listData.keySet().toArray()[groupPosition];
                final List list = listData.get(key);

                // The target is chosen by the child's runtime type, not by its group, so actors
                // and creators both open the actor screen.
                if (list.get(childPosition) instanceof ProgramEventModel) {
                    getProgramEventModel(childPosition, list);
                } else if (list.get(childPosition) instanceof ActorModel) {
                    getProgramActorModel(childPosition, key);
                }
                // Returns false, so the click is not reported as handled.
                return false;
            }
        });
    }

    private void getProgramEventModel(int childPosition, List list) {
        final ProgramEventModel programEventModel = (ProgramEventModel) list.get(childPosition);

        // These conditions are required, the same ones under which the row shows the cart button.
        // Any other event, a canceled one too, only gets a toast.
        if (programEventModel.isTicketAvailable() && programEventModel.isNetworkAvailable() && programEventModel.getEventStatusId() != 3) {
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");
            // Both paths store the program and the event under the same ObjectTransferManager
            // keys; they differ only in the "1" extra, "audit" when the arrival order is "0" and
            // "arrival" otherwise.
            if (programEventModel.getArrivalOrder().equals("0")) {
                showAuditorium(programEventModel, intent);
            } else {
                startTicketChooser(programEventModel, intent);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_no_ticket), Toast.LENGTH_SHORT).show();
        }
    }

    private void startTicketChooser(ProgramEventModel programEventModel, Intent intent) {
        // The objects are stored before the activity is started, and pModel must already be set by
        // hasTitleBar.
        ObjectTransferManager.putObject("programData", pModel);
        ObjectTransferManager.putObject("programGetEvent", programEventModel);
        intent.putExtra("1", "arrival");
        startActivity(intent);
    }

    private void showAuditorium(ProgramEventModel programEventModel, Intent intent) {
        ObjectTransferManager.putObject("programData", pModel);
        ObjectTransferManager.putObject("programGetEvent", programEventModel);
        intent.putExtra("1", "audit");
        startActivity(intent);
    }

    private void getProgramActorModel(int childPosition, String key) {
        // The actor is looked up again from listData by key and position, the same pair the click
        // handler resolved.
        ActorModel actorModel = (ActorModel) listData.get(key).get(childPosition);

        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
        // The public Actor_Id field is passed as a string extra.
        intent.putExtra("actorId", Integer.toString(actorModel.Actor_Id));
        startActivity(intent);
    }

    /**
     * This method handle the titleBar component and their behaviors
     */
    @Override
    protected boolean hasTitleBar(ProgramModel model, View titleBar, TextView tvTitle, TextView tvSubTitle) {
        boolean titleBarPresented = false;
        // pModel is stored even when the name is null and the title bar is not shown.
        pModel = model;
        if (model.getName() != null) {
            tvTitle.setText(model.getName());
            // The subtitle is filled later, when the category request answers.
            getCategory(model, tvSubTitle);
            titleBarPresented = true;
        }
        return titleBarPresented;
    }

    /**
     * This method handle the address bar component and its behavior
     */
    @Override
    protected boolean hasAddressBar(ProgramModel model, View addressBar, TextView tvAddressTitle, TextView tvAddressSubtitle, ImageView ivAddressIcon) {
        String address = "";

        boolean addressPresented = false;
        // An empty venue name hides the whole address bar; otherwise the title follows the same
        // venue and auditorium rule as the event rows.
        if (!model.getVenueName().equals("")) {
            if (pModel.getAuditName().toLowerCase().contains(pModel.getVenueName().toLowerCase()) || !IMPApplication.isShowVenueName()) {
                address = pModel.getAuditName();
            } else {
                address = pModel.getVenueName() + " - " + pModel.getAuditName();
            }
            tvAddressTitle.setText(address);
            // The subtitle reads zip code, city and street, e.g. "1234. Town, Main Street 5".
            tvAddressSubtitle.setText(model.getAuditAddress().getZipCode() + ". " + model.getAuditAddress().getCity() + ", " + model.getAuditAddress().getStreet());
            addressBar.setOnClickListener(this);
            ivAddressIcon.setVisibility(View.GONE);
            addressPresented = true;
        }
        return addressPresented;
    }

    /**
     * This method handle the description bar component and its behavior
     */
    @Override
    protected boolean hasDescriptionBar(ProgramModel model, View descriptionBar, TextView tvDescription, ImageView ivDescriptionExpander) {
        String text;
        boolean descriptionPresented = false;
        // The bar shows only with a non-empty full description; the short description, converted
        // from HTML the same way, is put above it with a blank line between.
        if (model.getDescription() != null && !model.getDescription().equals("")) {
            String shortDesc = String.valueOf(Html.fromHtml(model.getShortDescription()));
            String description = String.valueOf(Html.fromHtml(model.getDescription()));
            text = String.format("%s\n\n%s", shortDesc, description);
            tvDescription.setText(text);
            descriptionBar.setOnClickListener(this);
            descriptionPresented = true;
        }
        return descriptionPresented;
    }

    /**
     * This method handle the image bar component and its behavior
     */
    @Override
    protected boolean hasImageBar(ProgramModel model, View imageBar, FixedRatioImageView ivGallery, View imagePresenter, ImageView ivLeftArrow, ImageView ivRightArrow) {
        // Only decides whether the image bar is shown; the images themselves are supplied through
        // getImageModels.
        return model.getImages().size() != 0;
    }

    /**
     * This methods handles the operation bar that contains favorite, comment, watched and star buttons
     */
    @Override
    protected boolean hasOperationBar(final ProgramModel model, ImageView ivWatchedButton, ImageView ivStar, ImageView ivCommentButton, ImageView ivLikeButton, TextView tvWatched, TextView tvStar, TextView tvComment, TextView tvLike, LinearLayout llComment, LinearLayout llStar) {
        boolean operationBarPresented;

        // The bar shows when any one of favorites, watched or rating is enabled; each button then
        // gets a filled icon in the brand colour when set and an outline in the font colour when
        // not.
        if (IMPApplication.isFavoriteAllowed() || IMPApplication.isWatchedAllowed() || IMPApplication.isRatingAllowed()) {
            operationBarPresented = true;
            // The counts are formatted by Utils before being shown.
            tvWatched.setText(Utils.format(model.getWatchedCount()));
            tvLike.setText(Utils.format(model.getFavoriteCount()));

            if (model.isFavorite()) {
                ivLikeButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.like_fill), getResources().getColor(R.color.brand_color_dark)));
                tvLike.setTextColor(getResources().getColor(R.color.brand_color_dark));
            } else {
                ivLikeButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.like), getResources().getColor(R.color.font_color)));
                tvLike.setTextColor(getResources().getColor(R.color.font_color));
            }

            if (model.isWatched()) {
                ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.watch_fill), getResources().getColor(R.color.brand_color_dark)));
                tvWatched.setTextColor(getResources().getColor(R.color.brand_color_dark));
            } else {
                ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.watch), getResources().getColor(R.color.font_color)));
                tvWatched.setTextColor(getResources().getColor(R.color.font_color));
            }
        } else {
            operationBarPresented= false;
        }

        return operationBarPresented;
    }

    @Override
    protected List<ImageModel> getImageModels(ProgramModel model) {
        return model.getImages();
    }

    /**
     * This method opens the ratings of the current program
     */
    @Override
    protected void getRatingsFragment() {
        RatingsFragment ratingsFragment = new RatingsFragment();
        Bundle args = new Bundle();
        args.putString("type", "NetProgram_Id");
        // The ratings screen is told to filter by NetProgram_Id and gets the net program id of
        // pModel as a string.
        args.putString("id", Integer.valueOf(pModel.getNetProgramId()).toString());
        ratingsFragment.setArguments(args);

        // Insert the fragment by replacing any existing fragment
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, ratingsFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * This is a temporary data structure for the favorite api call.
     */
    @Override
    protected TempFavoriteParamModel getFavoriteParams(ProgramModel model) {
        // Uses the programId trimmed in getModel together with the current favorite state of the
        // model.
        return new TempFavoriteParamModel(programId, "program", model.isFavorite());
    }

    @Override
    protected TempWatchedParamModel getWatchedParams(ProgramModel model) {
        return new TempWatchedParamModel(programId, "program", model.isWatched());
    }

    @Override
    protected TempRatingParamModel getRatingParams() {
        TempRatingParamModel tempRatingParamModel = new TempRatingParamModel(true, "NetProgram_Id", programId);
        // Besides being returned, the parameters are also stored under "rating_params" in
        // ObjectTransferManager.
        ObjectTransferManager.putObject("rating_params", tempRatingParamModel);
        return tempRatingParamModel;
    }

    @Override
    protected Integer getFavoriteCount() {
        // Read from pModel, so it returns the count of the program loaded by hasTitleBar.
        return pModel.getFavoriteCount();
    }

    @Override
    protected boolean isDescriptionOpened() {
        return isExpandedTextView;
    }

    /**
     * This method is to handle the click logic for each clickable component
     */
    @Override
    public void onClick(View v) {
        // Only the address bar and the description bar register this fragment as their click
        // listener; other ids fall through.
        switch (v.getId()) {
            case R.id.address_bar:
                Intent i = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                i.putExtra("venueId", pModel.getVenueName());
                startActivity(i);
                break;
            case R.id.description_bar:
                // The description toggles between unlimited lines and five lines, swapping the
                // expander icon and flipping isExpandedTextView in step.
                if (!isExpandedTextView) {
                    ivDescriptionExpander.setImageBitmap(null);
                    ivDescriptionExpander.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.expander_opened), getResources().getColor(R.color.font_color)));
                    tvDescription.setMaxLines(Integer.MAX_VALUE);
                    isExpandedTextView = true;
                } else {
                    ivDescriptionExpander.setImageBitmap(null);
                    ivDescriptionExpander.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.expander_closed), getResources().getColor(R.color.font_color)));
                    tvDescription.setMaxLines(5);
                    isExpandedTextView = false;
                }
                break;
        }
    }

    /**
     * Requests the whole category tree and picks the program's category by its type id as a string
     * key.
     */
    private void getCategory(final ProgramModel model, final TextView tvSubTitle) {
        IObreVikApi api = ApiManager.getObreVikApi();
        // The callback is built with a loading message and the target fragment; the pre and post
        // hooks do nothing.
        api.get_categories(new CategoryParamModel(), new CallbackBase<CategoryContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), true) {
            @Override
            public void onPreExecute() throws Exception {

            }

            @Override
            public void onPostExecute() throws Exception {

            }

            @Override
            public void onSuccess(CategoryContainerModel categoryContainerModel) {
                CategoryModel category = categoryContainerModel.get(Integer.valueOf(model.getProgramTypeId()).toString());
                // A missing category or one with an empty name hides the subtitle.
                if ((category == null) || category.getName().equals("")) {
                    tvSubTitle.setVisibility(View.GONE);
                } else {
                    // The subcategory is added only when the subtype id is positive and present in
                    // the category; type 5 with subtype 12 looks up keys "5" and "12" and shows
                    // "Category > Subcategory", anything else shows the category name alone.
                    if ((category.getSubcategories() != null) && (model.getProgramSubtypeId() > 0) && category.getSubcategories().containsKey(Integer.toString(model.getProgramSubtypeId()))) {
                        tvSubTitle.setText(String.format("%s > %s", category.getName(), category.getSubcategories().get(Integer.valueOf(model.getProgramSubtypeId()).toString()).getName()));
                    } else {
                        tvSubTitle.setText(String.format("%s", category.getName()));
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, List params) {

            }
        });
    }

}
