/*
 * Shows the reviews for one item and lets a logged-in client add a rating or a comment to it.
 * onCreateView reads the item type and id from the arguments and the rating parameters from
 * ObjectTransferManager, then asks the server whether the client is banned. Each onResume reloads
 * the review list. A tap on the add button checks login, fetches the client's own ratings, and
 * from any match for this item sets the shared fields ratingLimitation and ratingScore, which the
 * rating dialog applies as locks before anything is submitted. After a successful submit the
 * score, the ban state and the list are fetched again.
 */
package com.obrevik.imp.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.ApiErrorCodes;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.rating.AddRatingModel;
import com.obrevik.imp.datamodels.rating.AddRatingParamModel;
import com.obrevik.imp.datamodels.rating.ClientRatingParamModel;
import com.obrevik.imp.datamodels.rating.CommentsModel;
import com.obrevik.imp.datamodels.rating.GetClientRatingsModel;
import com.obrevik.imp.datamodels.rating.IsClientCommentingBannedModel;
import com.obrevik.imp.datamodels.rating.RatingModel;
import com.obrevik.imp.datamodels.rating.RatingParamModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RatingsFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private List<CommentsModel> items;
    private IObreVikApi api;
    private ImageView addCommentButton;
    /**
     * Item the new rating is for, taken from ObjectTransferManager under "rating_params"; its item
     * type and id feed both the own-rating lookup and the submit request.
     */
    private TempRatingParamModel mTempRatingParamModel;
    /**
     * Lock mode for the rating dialog; written only by showRatingError and kept as it is between
     * dialogs.
     */
    private int ratingLimitation;
    /**
     * The client's existing score for this item, shown read-only when scoring is locked; set from
     * the server in showRatingError and downloadRating, and from the dialog after a submit.
     */
    private float ratingScore;
    /**
     * Item type and id from the fragment arguments, used only to load the review list in
     * getComments.
     */
    private String type;
    private String id;
    /**
     * Set by setBan from the server reply; when true the dialog fills the comment with the E1001
     * text and blocks typing.
     */
    private boolean isBanned;

    public RatingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ratings, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());

        // Without a "rating_params" object there is nothing to rate, so the screen is left; the
        // ban check runs only when set-up succeeded.
        if (!initVariables(rootView))
            getActivity().onBackPressed();
        else {
            setBan();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the direct onResume call after a submit, so new ratings
        // show without recreating the view.
        getComments();
    }

    /**
     * Set-up run from onCreateView before any request: getArguments must not be null and should
     * hold "type" and "id". It returns whether rating parameters were found, which decides whether
     * the screen stays open.
     */
    public boolean initVariables(View view) {
        Bundle bundle = getArguments();
        items = new ArrayList<>();
        api = ApiManager.getObreVikApi();

        type = bundle.getString("type");
        id = bundle.getString("id");

        listView = (ListView) view.findViewById(R.id.lv_ratings);
        addCommentButton = (ImageView) view.findViewById(R.id.add_comment_button);
        final ImageView ivPluss = (ImageView) view.findViewById(R.id.iv_pluss);

        addCommentButton.setOnClickListener(this);

        // Tints the plus icon white before it is shown.
        ivPluss.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.ic_add),
                getResources().getColor(android.R.color.white)));

        mTempRatingParamModel = (TempRatingParamModel) ObjectTransferManager.getTypedObject("rating_params");

        return mTempRatingParamModel != null;
    }

    /**
     * Loads all reviews for the item named in the arguments. The list is cleared only once a reply
     * succeeds, so a failed request leaves the old reviews in place.
     */
    public void getComments() {
        api.get_client_ratings(new RatingParamModel(type, id), new CallbackBase<RatingModel>(getActivity(), getTargetFragment(),
                getResources().getString(R.string.alert_message_loading), true) {
            @Override
            public void onSuccess(RatingModel ratingModel) {

                // The reply can arrive after the screen was left.
                if (!isAdded()) {
                    return;
                }
                items.clear();
                items.addAll(ratingModel.getComments());
                setAdapter();
            }
        });
    }

    /**
     * Builds a fresh adapter over items on each call; when items is empty it shows a toast instead
     * and leaves the list view's current adapter as it was.
     */
    public void setAdapter() {
        if(!items.isEmpty()) {
            CustomListAdapter<CommentsModel> adapter = new CustomListAdapter<CommentsModel>(getActivity(), items, R.layout.listitem_ratings) {
                @Override
                protected Object initViewHolder(View view) {

                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.tvSignature = (TextView) view.findViewById(R.id.tvSignature);
                    viewHolder.rbRating = (RatingBar) view.findViewById(R.id.rbRating_bar);
                    viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                    viewHolder.tvComment = (TextView) view.findViewById(R.id.tvComment);
                    return viewHolder;
                }

                @Override
                protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                    ViewHolder vh = (ViewHolder) viewHolder;

                    // Each row reads from the fragment's items list by position, so the adapter
                    // shows whatever that list holds when the row is drawn.
                    vh.tvSignature.setText(items.get(position).getCommentSignature());
                    vh.rbRating.setRating(items.get(position).getRatingScore());
                    vh.rbRating.setOnClickListener(null);
                    vh.tvDate.setText(items.get(position).getCommentDate());
                    vh.tvComment.setText(items.get(position).getRatingComment());
                }
            };
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_no_reviews), Toast.LENGTH_LONG).show();
        }
    }

    public void showAlert() {
        showRatingAlert(mTempRatingParamModel);
    }

    /**
     * Builds the dialog for one rating and applies the locks in order: first the ban, then the
     * ratingLimitation mode. Example: with ONLY_COMMENTING_ERROR and ratingScore 4, the bar shows
     * 4 stars and cannot be changed while the comment stays editable. OK submits whatever the two
     * widgets hold; Cancel just closes the dialog.
     */
    private void showRatingDialog(final TempRatingParamModel tempRatingParamModel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null, false);

        builder.setView(view);

        final RatingBar rb = (RatingBar) view.findViewById(R.id.rbRatingBar);
        final EditText et = (EditText) view.findViewById(R.id.etRatingComment);

        if (isBanned) {
            et.setText(R.string.E1001);
            // A null key listener stops typing into the field while still showing its text.
            et.setKeyListener(null);
        }
        if (ratingLimitation == ApiErrorCodes.ONLY_RATING_ERROR)
            et.setKeyListener(null);
        else if (ratingLimitation == ApiErrorCodes.ONLY_COMMENTING_ERROR) { // not any comments
            // An indicator bar shows the score but ignores touch.
            rb.setIsIndicator(true);
            rb.setRating(ratingScore);
        } else if (ratingLimitation == ApiErrorCodes.ALREADY_RATED_ERROR) { // user have rating score and comment
            rb.setRating(ratingScore);
            et.setKeyListener(null);
            rb.setIsIndicator(true);
        }

        builder.setTitle(R.string.alert_title_rating);
        builder.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                addClientRating(tempRatingParamModel, rb, et);
            }
        });
        builder.setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the dialog values as a new rating. The item id must parse as an int, or parseInt
     * throws before any request is made. The score is cast to int, so 3.5 stars is sent as 3. A
     * client with no nickname signs with the fixed placeholder name.
     */
    private void addClientRating(final TempRatingParamModel tempRatingParamModel, final RatingBar rb, final EditText et) {
        String nick;
        if (ApiManager.getNickName() == null)
            nick = "Anonymus";
        else
            nick = ApiManager.getNickName();

        api.add_client_rating(new AddRatingParamModel(tempRatingParamModel.getItemType(),
                Integer.parseInt(tempRatingParamModel.getItemId()), (int) rb.getRating(), et.getText()
                .toString(), nick, 0), new CallbackBase<AddRatingModel>(getActivity(), getTargetFragment(),
                getResources().getString(R.string.alert_message_loading), true) {
            @Override
            public void onSuccess(AddRatingModel addRatingModel) {
                // Keeps the float from the bar (3.5 stays 3.5) until downloadRating replaces it
                // with the server's value.
                ratingScore = rb.getRating();
                downloadRating();
                // Calls the lifecycle method directly so that getComments reloads the review list.
                RatingsFragment.this.onResume();
            }
        });
    }

    /**
     * Checks whether the logged-in client has already rated this item before showing the dialog.
     * Every rating of the client with the same item id goes to showRatingError, and a fresh dialog
     * opens only when none matched. Venue ids are compared as strings and program ids as ints; any
     * other item type never matches and so always gets a fresh dialog. A null reply opens nothing.
     */
    private void showRatingAlert(final TempRatingParamModel tempRatingParamModel) {

        api.get_client_ratings_by_client(new ClientRatingParamModel(), new CallbackBase<GetClientRatingsModel>(getActivity(), getTargetFragment(), "", true) {
            @Override
            public void onSuccess(GetClientRatingsModel getClientRatingsModel) {

                if (getClientRatingsModel != null) {
                    boolean error = false;
                    for (int i = 0; i < getClientRatingsModel.getComments().size(); i++) {
                        if (tempRatingParamModel.getItemType().equals("Venue_Id")) {
                            if (String.valueOf(getClientRatingsModel.getComments().get(i).getItemId()).equals(tempRatingParamModel.getItemId())) {
                                showRatingError(getClientRatingsModel, i, tempRatingParamModel);
                                error = true;
                            }
                        } else if (tempRatingParamModel.getItemType().equals("NetProgram_Id")) {
                            // parseInt runs once per entry here and throws if the item id is not
                            // numeric.
                            if (getClientRatingsModel.getComments().get(i).getItemId() == Integer.parseInt(tempRatingParamModel.getItemId())) {
                                showRatingError(getClientRatingsModel, i, tempRatingParamModel);
                                error = true;
                            }
                        }
                    }
                    if (!error) showRatingDialog(tempRatingParamModel);
                }
            }
        });
    }

    /**
     * Shown by onClick when no user is logged in; nothing keeps a reference to the dialog object.
     */
    private void showLoginDialog() {
        new LoginRequestDialog(getActivity());
    }

    /**
     * Stores the existing score and picks a lock mode. Score above 0 with an empty comment gives
     * 1000 and opens the dialog. A comment with score 0 gives 1001 and opens the dialog. Both
     * present gives 1002 and only a message, no dialog. Score 0 with an empty comment opens the
     * dialog as for a new rating. getRatingComment must not be null.
     */
    private void showRatingError(GetClientRatingsModel getClientRatingsModel, int i,
                                 TempRatingParamModel tempRatingParamModel) {
        ratingScore = getClientRatingsModel.getComments().get(i).getRatingScore();
        if (getClientRatingsModel.getComments().get(i).getRatingScore() > 0 &&
                getClientRatingsModel.getComments().get(i).getRatingComment().equals("")) {
            ratingLimitation = ApiErrorCodes.ONLY_COMMENTING_ERROR;
            showRatingDialog(tempRatingParamModel);
            UIManager.showErrorMessage(getActivity(), ApiErrorCodes.ONLY_COMMENTING_ERROR, Collections.singletonList(getString(R.string.E1000)));

        } else if (!getClientRatingsModel.getComments().get(i).getRatingComment().equals("") && getClientRatingsModel.getComments().get(i).getRatingScore() == 0) {
            ratingLimitation = ApiErrorCodes.ONLY_RATING_ERROR;
            showRatingDialog(tempRatingParamModel);
            UIManager.showErrorMessage(getActivity(), ApiErrorCodes.ONLY_RATING_ERROR, Collections.singletonList(getString(R.string.E1001)));

        } else if (!getClientRatingsModel.getComments().get(i).getRatingComment().equals("") && getClientRatingsModel.getComments().get(i).getRatingScore() > 0) {
            ratingLimitation = ApiErrorCodes.ALREADY_RATED_ERROR;
            UIManager.showErrorMessage(getActivity(), ApiErrorCodes.ALREADY_RATED_ERROR, Collections.singletonList(getString(R.string.E1002)));
        } else {
            showRatingDialog(tempRatingParamModel);
        }
    }

    /**
     * Asks the server whether the client may comment and stores the answer. A banned client loses
     * the add button's click listener, and nothing in this code sets it again, so the button stays
     * inert for the life of this view.
     */
    private void setBan() {
        api.is_client_commenting_banned(new ClientRatingParamModel(), new CallbackBase<IsClientCommentingBannedModel>(getActivity(), getTargetFragment(),
                getResources().getString(R.string.alert_message_loading), true) {
            @Override
            public void onSuccess(IsClientCommentingBannedModel isClientCommentingBannedModel) {

                isBanned = isClientCommentingBannedModel.isBanned();

                if (isBanned)
                    addCommentButton.setOnClickListener(null);
            }
        });
    }

    /**
     * Refreshes state after a submit, using the rating parameters rather than the arguments. The
     * first request uses its reply only as the signal to run setBan again. The second scans the
     * client's own ratings and copies the score of the first match for this item into ratingScore,
     * with the same type rules as showRatingAlert.
     */
    private void downloadRating() {

        final TempRatingParamModel tempRatingParamModel = mTempRatingParamModel;

        RatingParamModel ratingParamModel = new RatingParamModel(tempRatingParamModel.getItemType(), tempRatingParamModel.getItemId());

        api.get_client_ratings(ratingParamModel,
                new CallbackBase<RatingModel>(getActivity(), getTargetFragment(),
                        getResources().getString(R.string.alert_message_loading), true) {
                    @Override
                    public void onSuccess(RatingModel ratingModel) {

                        setBan();
                    }
                });

        api.get_client_ratings_by_client(new ClientRatingParamModel(), new CallbackBase<GetClientRatingsModel>(getActivity(), getTargetFragment(), "", true) {
            @Override
            public void onSuccess(GetClientRatingsModel getClientRatingsModel) {

                if (getClientRatingsModel != null) {
                    for (int i = 0; i < getClientRatingsModel.getComments().size(); i++) {
                        if (tempRatingParamModel.getItemType().equals("Venue_Id")) {
                            if (String.valueOf(getClientRatingsModel.getComments().get(i).getItemId()).equals(tempRatingParamModel.getItemId())) {
                                ratingScore = getClientRatingsModel.getComments().get(i).getRatingScore();
                                // Stops at the first match, unlike showRatingAlert, which checks
                                // every entry.
                                return;
                            }
                        } else if (tempRatingParamModel.getItemType().equals("NetProgram_Id")) {
                            if (getClientRatingsModel.getComments().get(i).getItemId() == Integer.parseInt(tempRatingParamModel.getItemId())) {
                                ratingScore = getClientRatingsModel.getComments().get(i).getRatingScore();
                                return;
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Handler for the add button: logged-in users go on to the own-rating check, and everyone else
     * gets a login request.
     */
    @Override
    public void onClick(View v) {
        if (ApiManager.isUserIn()) {
            showAlert();
        } else
            showLoginDialog();
    }

    /**
     * Caches the four row views so setupViewsInViewHolder does not have to look them up again.
     */
    private static class ViewHolder {
        public TextView tvSignature;
        public RatingBar rbRating;
        public TextView tvDate;
        public TextView tvComment;
    }
}
