/*
 * Shows the detail screen for one item: it loads a model of type T through the subclass's
 * getModel, then fills a header and an expandable list built from groups of type C items.
 * onCreateView finds the list, inflates and wires the header views, and starts the load; the
 * header is added to the list before any adapter is set. The subclass hooks decide which header
 * sections stay visible, and they also fill those sections' views. Favorite and watched toggles
 * call the API, then update their icon, colour and counter in place and force the next fetch of
 * this item type to refresh. The image gallery moves through the item's images with arrows or
 * horizontal swipes and wraps at both ends.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.AnalyticsManager;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.TempFavoriteParamModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.rating.RatingModel;
import com.obrevik.imp.datamodels.rating.RatingParamModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.TempWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.IAction;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

/**
 * T is the item model loaded by getModel and passed to every header hook; C is the child type of
 * the list data map that createListDataFromModel builds and createAdapterFromListData consumes.
 */
public abstract class BaseDataFragment<T, C> extends Fragment implements View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = BaseDataFragment.class.getSimpleName();
	
	/**
	 * An average rating exactly equal to this value leaves the star icon and text in their default
	 * styling in showRating.
	 */
	private static final float EMPTY_STARS = 0.0f;

	/**
	 * The API handle is taken once, when the fragment instance is constructed, and is shared by
	 * all requests this class makes.
	 */
	private IObreVikApi api = ApiManager.getObreVikApi();

	/**
	 * Set in setupTitleBar only when the title bar is shown. The like handlers and every analytics
	 * call in the add/delete methods read it, and the favorite callbacks flip its isFavorite flag.
	 */
	private TempFavoriteParamModel	tempFavoriteParams;
	/**
	 * Set in setupOperationBar before the watched click listener is attached; the watched
	 * callbacks flip isWatched so the next tap sends the opposite request.
	 */
	private TempWatchedParamModel	tempWatchedParamModel;

	/**
	 * lastX holds the x position of the last ACTION_DOWN on the image bar and is compared with the
	 * ACTION_UP position to pick a swipe direction.
	 */
	private float lastX, lastY;

	/**
	 * Holds the last rating response received in downloadRating.
	 */
	private RatingModel ratings;
	
	// layout
	private View	layoutHeader;

	private View	titleBar;
	private TextView	tvTitle;
	private TextView	tvSubTitle;
	
	private View	addressBar;
	private TextView	tvAddressTitle;
	private TextView	tvAddressSubtitle;
	private ImageView	ivAddressIcon;

	private View	descriptionBar;
	protected TextView	tvDescription;

	private View	imageBar;
	private List<ImageModel>		imageModels;
	private FixedRatioImageView 	ivGallery;
	private View imagePresenter;
	private ImageView ivLeftArrow;
	private ImageView ivRightArrow;
	/**
	 * Index into imageModels of the image on screen. The step methods keep it within 0..size-1 by
	 * wrapping.
	 */
	private int currentImageIndex = 0;

	private View	operationBar;
	private LinearLayout llLike;
	private LinearLayout llComment;
	private LinearLayout llStar;
	private LinearLayout llWatched;

	private ImageView ivWatchedButton;
	private ImageView ivStar;
	private ImageView ivCommentButton;
	private ImageView ivFavoriteButton;

	private TextView  	tvWatched;
	private TextView  	tvStar;
	private TextView  	tvComment;
	private TextView  	tvLike;

	protected ImageView ivDescriptionExpander;

	// data source
	protected ExpandableListView	expListView;
	private ExpListAdapter				listAdapter;

	/**
	 * The list view has to be found before initHeader, because the header is attached to it.
	 * setupExpList then starts the asynchronous load that fills both the header and the list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_base_data, container, false);
		IMPApplication.changeLanguage(UIManager.getLanguage());

		expListView = (ExpandableListView) rootView.findViewById(R.id.explistDetailView);
		
		initHeader(inflater);
		setupExpList();
		
		return rootView;
	}
	
	// layout
	private void initHeader(LayoutInflater inflater)
	{
		// The header is kept in a field, so when the same fragment instance recreates its view,
		// the existing header is reused instead of inflated again.
		if(layoutHeader == null)
		{
			layoutHeader = inflater.inflate(R.layout.layout_basedata_header, null);
		}
		
		initTitleBar();
		
		initAddressBar();

		initDescriptionBar();
		
		initImageBar();
		
		initOperationBar();
		
		// The header is attached here, before the load callback sets the adapter, so it sits above
		// the first group.
		expListView.addHeaderView(layoutHeader);
	}

	private void initTitleBar()
	{
		titleBar	= layoutHeader.findViewById(R.id.titleBar);
		// Registering a listener, even a null one, marks the bar clickable. Taps on it are then
		// consumed by the bar instead of reaching the list header row; the operation and image
		// bars do the same.
		titleBar.setOnClickListener(null);
		
		tvTitle		= (TextView) titleBar.findViewById(R.id.tvItemTitle);
		tvSubTitle	= (TextView) titleBar.findViewById(R.id.tvItemSubtitle);
    }
	
	private void initAddressBar()
	{
		addressBar		= layoutHeader.findViewById(R.id.address_bar);
		tvAddressTitle		= (TextView) addressBar.findViewById(R.id.tvListTitle);
		tvAddressSubtitle	= (TextView) addressBar.findViewById(R.id.tvListSubtitle);
		ivAddressIcon		= (ImageView) addressBar.findViewById(R.id.address_icon);
	}
	
	private void initOperationBar()
	{
		operationBar	= layoutHeader.findViewById(R.id.operationBar);
		operationBar.setOnClickListener(null);

		ivWatchedButton	= (ImageView) layoutHeader.findViewById(R.id.ivWatchedButton);
		ivStar			= (ImageView) operationBar.findViewById(R.id.ivStar);
		ivCommentButton	= (ImageView) operationBar.findViewById(R.id.ivComment);
		ivFavoriteButton	= (ImageView) operationBar.findViewById(R.id.ivLike);

		tvStar	= (TextView) operationBar.findViewById(R.id.tvStar);
		tvLike	= (TextView) operationBar.findViewById(R.id.tvLike);
		tvComment = (TextView) operationBar.findViewById(R.id.tvComment);
		tvWatched = (TextView) operationBar.findViewById(R.id.tvWatched);

		llStar = (LinearLayout) operationBar.findViewById(R.id.llstar);
		llComment = (LinearLayout) operationBar.findViewById(R.id.llComment);
		llLike = (LinearLayout) operationBar.findViewById(R.id.llLike);
		llWatched = (LinearLayout) operationBar.findViewById(R.id.llWatched);
	}
	
	private void initDescriptionBar()
	{
		descriptionBar		= layoutHeader.findViewById(R.id.description_bar);
		tvDescription		= (TextView) descriptionBar.findViewById(R.id.description_text);
		ivDescriptionExpander	= (ImageView) descriptionBar.findViewById(R.id.description_button);
	}
	
	private void initImageBar()
	{
		imageBar	= layoutHeader.findViewById(R.id.imageBar);
		imageBar.setOnClickListener(null);
		ivGallery	= (FixedRatioImageView) imageBar.findViewById(R.id.ivSliderImage);
		// The gallery keeps a fixed aspect ratio taken from Constants.pictureRatio.
		ivGallery.setTargetRatio(Constants.pictureRatio);
		imagePresenter = layoutHeader.findViewById(R.id.imagePresenter);
		ivLeftArrow = (ImageView) imageBar.findViewById(R.id.buttonPrev);
		ivRightArrow = (ImageView) imageBar.findViewById(R.id.buttonNext);
		ivRightArrow.setImageDrawable(ImageHelper.getColorDrawable
				(getResources().getDrawable(R.drawable.button_next), getResources().getColor(R.color.arrow_color_on_grey_color)));
		ivLeftArrow.setImageDrawable(ImageHelper.getColorDrawable
				(getResources().getDrawable(R.drawable.button_prev), getResources().getColor(R.color.arrow_color_on_grey_color)));

		// The slider content starts hidden.
		imageBar.findViewById(R.id.llSliderContent).setVisibility(View.GONE);
	}
	
	/**
	 * The title bar is set up first because it assigns tempFavoriteParams, which the operation
	 * bar's like handling depends on.
	 */
	private void setupHeader(T itemModel)
	{
		setupTitleBar(itemModel);
		
		setupAddressBar(itemModel);
		
		setupDescriptionBar(itemModel);
		
		setupImageBar(itemModel);
		
		setupOperationBar(itemModel);
	}

	// data source
    private void setupExpList()
    {
    	// The callback shows the loading message while the subclass fetches the model.
    	getModel(new CallbackBase<T>(getActivity(), getTargetFragment()
        		, getResources().getString(R.string.alert_message_loading), true)
        {
			@Override
			public void onSuccess(T itemModel)
			{
				// Order matters here: the header views are filled first, then the adapter is built
				// from the model's group map, then the subclass adjusts the list. Expanding group
				// 0 assumes the adapter has at least one group.
				setupHeader(itemModel);
				
				listAdapter = createAdapterFromListData(createListDataFromModel(itemModel));
				expListView.setAdapter(listAdapter);
				
				handleListView(expListView);
				
	            // expand the first group
	            expListView.expandGroup(0);
			}
			
			@Override
			public void onFailed(int error, List tags)
			{
				// If the load fails, the screen is left through the activity's back handling, but
				// only if the fragment is still attached.
				if(getActivity() != null)
				{
					getActivity().onBackPressed();
				}
			}
		});
    }
    
	private void delWatchedItem()
	{
		// The cached response for this item type is marked for refresh before the request, so the
		// next fetch picks up the changed watched state.
		setForceRefresh();
		AnalyticsManager.send(AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER), "Watched", "DelWatched", tempFavoriteParams.item_id, 0);
		api.delete_watched_item(new ModifyWatchedParamModel(tempWatchedParamModel.getItemId(), tempWatchedParamModel.getItemType(),Constants.NOTIFICATION_BOTH,Constants.WATCHED_SOURCE_ID), new CallbackBase<WatchedContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), false)
			{
		    	@Override
				public void onSuccess(WatchedContainerModel watchedContainerModel)
		    	{
		    		ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.watch), getResources().getColor(R.color.font_color)));
		    		tvWatched.setTextColor(getResources().getColor(R.color.font_color));
		    		tempWatchedParamModel.isWatched = false;
					// The new count is read back from the label itself: a label showing 5 becomes
					// 4 after a successful removal.
					Integer newWatchedCount = Integer.parseInt(tvWatched.getText().toString());
					newWatchedCount--;
					tvWatched.setText(newWatchedCount.toString());
		    	}
		    	
				@Override
				public void onFailed(int error, List tags)
				{
					Toast.makeText(getActivity(), R.string.alert_unsuccessful_operation, Toast.LENGTH_LONG).show();
				}
			}
		);
	}

	private void addWatchedItem()
	{
		setForceRefresh();
		AnalyticsManager.send(AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER), "Watched", "AddWatched", tempFavoriteParams.item_id, 0);
		api.add_watched_item(new ModifyWatchedParamModel(tempWatchedParamModel.getItemId(), tempWatchedParamModel.getItemType(),Constants.NOTIFICATION_BOTH,Constants.WATCHED_SOURCE_ID), new CallbackBase<WatchedContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), false)
			{
		    	@Override
				public void onSuccess(WatchedContainerModel watchedContainerModel)
		    	{
		    		ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.watch_fill), getResources().getColor(R.color.brand_color_dark)));
		    		tvWatched.setTextColor(getResources().getColor(R.color.button_color));
		    		tempWatchedParamModel.isWatched = true;
					// Same label arithmetic as the removal path, in the other direction: 5 becomes
					// 6.
					Integer newWatchedCount = Integer.parseInt(tvWatched.getText().toString());
					newWatchedCount++;
					tvWatched.setText(newWatchedCount.toString());
		    	}
		    	
				@Override
				public void onFailed(int error, List tags)
				{
					Toast.makeText(getActivity(), R.string.alert_unsuccessful_operation, Toast.LENGTH_LONG).show();
				}
			}
		);
	}

	private void delFavItem()
	{
		setForceRefresh();
		AnalyticsManager.send(AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER), "Favorite", "DelFavorite", tempFavoriteParams.item_id, 0);
		api.delete_favorite(new ModifyFavoriteParamModel(tempFavoriteParams.item_type, tempFavoriteParams.item_id), new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), false)
			{
		    	@Override
				public void onSuccess(FavoriteContainerModel favoriteContainerModel)
		    	{
		    		ivFavoriteButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.like), getResources().getColor(R.color.font_color)));
		    		tvLike.setTextColor(getResources().getColor(R.color.font_color));
		    		tempFavoriteParams.isFavorite = false;

					// The favorite counter is also derived from its label text, so it only changes
					// when the server call succeeds.
					Integer newFavoriteCount = Integer.parseInt(tvLike.getText().toString());
					newFavoriteCount--;
					tvLike.setText(newFavoriteCount.toString());
		    	}

				@Override
				public void onFailed(int error, List tags)
				{
					Toast.makeText(getActivity(), R.string.alert_unsuccessful_operation, Toast.LENGTH_LONG).show();
				}
	    	}
		);
	}

	private void addFavItem()
	{
		setForceRefresh();
		AnalyticsManager.send(AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER), "Favorite", "AddFavorite", tempFavoriteParams.item_id, 0);
		api.add_favorite(new ModifyFavoriteParamModel(tempFavoriteParams.item_type, tempFavoriteParams.item_id), new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), false)
			{
		    	@Override
				public void onSuccess(FavoriteContainerModel favoriteContainerModel)
		    	{
		    		ivFavoriteButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.like_fill), getResources().getColor(R.color.brand_color_dark)));
					tvLike.setTextColor(getResources().getColor(R.color.button_color));
		    		tempFavoriteParams.isFavorite = true;

					Integer newFavoriteCount = Integer.parseInt(tvLike.getText().toString());
					newFavoriteCount++;
					tvLike.setText(newFavoriteCount.toString());
		    	}

				@Override
				public void onFailed(int error, List tags)
				{
					Toast.makeText(getActivity(), R.string.alert_unsuccessful_operation, Toast.LENGTH_LONG).show();
				}
	    	}
		);
	}

	/**
	 * Chooses the cache key from the concrete subclass: program, person or venue. Any other
	 * subclass leaves the cache untouched.
	 */
	private void setForceRefresh()
	{
		if (BaseDataFragment.this instanceof ProgramFragment)
		{
			ApiManager.getCacheConfiguration().setForceRefresh("get_program");
		} else if (BaseDataFragment.this instanceof ActorFragment)
		{
			ApiManager.getCacheConfiguration().setForceRefresh("get_person");
		} else if (BaseDataFragment.this instanceof VenueFragment)
		{
			ApiManager.getCacheConfiguration().setForceRefresh("get_venue");
		}
	}

    private void setupImageBar(T itemModel)
    {
        // hasImageBar both decides whether the bar is shown and receives the bar's views, so it
        // can fill them.
        if (!hasImageBar(itemModel, imageBar, ivGallery, imagePresenter, ivLeftArrow, ivRightArrow))
        {
            imageBar.setVisibility(View.GONE);
        }
		else
		{
			imageBar.setOnTouchListener(this);

			// The bar is also hidden when the subclass returns no images or an empty list.
			this.imageModels = getImageModels(itemModel);
			if(imageModels != null && imageModels.size() > 0)
			{
				// The first image is loaded only once the gallery reports a size. The second
				// argument of that report is applied as the gallery's minimum height.
				ivGallery.addOnSizeChangedListener(new IAction()
				{
					@Override
					public void doAction(Object... params)
					{
						// The request URL is the image's original URL with the screen width
						// appended to it as text.
						PictureManager.getUIL().displayImage(imageModels.get(currentImageIndex).getImageURLOriginal() + UIManager.getScreenSizeWidth(), ivGallery, PictureManager.getDIO());
						ivGallery.setMinimumHeight((Integer)params[1]);
					}
				});

				ivLeftArrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stepLeft();
					}
				});
				ivRightArrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stepRight();
					}
				});
				// With one image the arrows are hidden, but a swipe still calls the step methods,
				// which wrap back to index 0.
				if(imageModels.size() == 1)
				{
					ivLeftArrow.setVisibility(View.GONE);
					ivRightArrow.setVisibility(View.GONE);
				}
			}
			else
			{
				imageBar.setVisibility(View.GONE);
			}
		}
    }
    
    private void setupDescriptionBar(T itemModel)
    {
        // Even when the bar is hidden, the expander icon is still set from isDescriptionOpened.
        if (!hasDescriptionBar(itemModel, descriptionBar, tvDescription, ivDescriptionExpander))
        {
        	descriptionBar.setVisibility(View.GONE);
        }
        if(isDescriptionOpened())
        {
        	ivDescriptionExpander.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.expander_opened), getResources().getColor(R.color.font_color)));
        }
        else
        {
        	ivDescriptionExpander.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.expander_closed), getResources().getColor(R.color.font_color)));
        }
    }

    private void setupAddressBar(T itemModel)
    {
            if (!hasAddressBar(itemModel, addressBar, tvAddressTitle, tvAddressSubtitle, ivAddressIcon))
            {
            	addressBar.setVisibility(View.GONE);
            }
     }

    private void setupTitleBar(T itemModel)
    {
        if (!hasTitleBar(itemModel, titleBar, tvTitle, tvSubTitle))
        {
        	titleBar.setVisibility(View.GONE);
        }
        else
        {
        	// The title is limited to three lines.
        	tvTitle.setMaxLines(3);
        	// The favorite parameters come only from this branch, so an item without a title bar
        	// leaves tempFavoriteParams unassigned.
        	tempFavoriteParams = getFavoriteParams(itemModel);
        }
    }
    
    private void setupOperationBar(T itemModel)
    {
		// The hook receives the icons, labels and the comment and star layouts, but not the like
		// and watched layouts, whose visibility is decided below by application flags.
		if (!hasOperationBar(itemModel,ivWatchedButton, ivStar, ivCommentButton, ivFavoriteButton, tvWatched, tvStar, tvComment, tvLike, llComment, llStar))
		{
			operationBar.setVisibility(View.GONE);
		}
		else
		{
			ivStar.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.star), getResources().getColor(R.color.font_color)));
			ivCommentButton.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.comment), getResources().getColor(R.color.font_color)));

			llLike.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// When no user is logged in, a tap opens the login request dialog instead of
					// sending an API call.
					if (ApiManager.isUserIn())
					{
						if (!tempFavoriteParams.isFavorite)
						{
							addFavItem();
						}
						else
						{
							delFavItem();
						}
					} else
					{
						new LoginRequestDialog(getActivity());
					}
				}
			});
			// Fetched before the watched listener is attached, because that listener reads
			// isWatched on every tap.
			tempWatchedParamModel =getWatchedParams(itemModel);
			llWatched.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ApiManager.isUserIn()) {
						if (!tempWatchedParamModel.isWatched) {
							addWatchedItem();
						} else {
							delWatchedItem();
						}
					} else {
						new LoginRequestDialog(getActivity());
					}
				}
			});
			llStar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (ApiManager.isUserIn())
					{
						// Both the star and the comment taps open the same ratings screen through
						// the subclass hook.
						getRatingsFragment();
					} else
					{
						new LoginRequestDialog(getActivity());
					}
				}
			});
			llComment.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (ApiManager.isUserIn())
					{
						getRatingsFragment();
					} else
					{
						new LoginRequestDialog(getActivity());
					}
				}
			});

			// Application-level flags can hide the watched and like controls independently of the
			// subclass hook.
			if(!IMPApplication.isWatchedAllowed())
			{
				llWatched.setVisibility(View.GONE);
            }
			if (!IMPApplication.isFavoriteAllowed())
			{
				llLike.setVisibility(View.GONE);
            }

			// Ratings are downloaded only when the subclass supplies rating parameters and ratings
			// are enabled; otherwise the star and comment controls are hidden.
			if (getRatingParams()!=null && IMPApplication.isRatingAllowed()) {
				downloadRating();
            }
			else
			{
				llStar.setVisibility(View.GONE);
				llComment.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The comment counter counts only comments whose text is non-null and non-empty. For example,
     * comments with "Great", "" and null give a count of 1.
     */
    private void downloadRating()
    {
    	TempRatingParamModel tempRatingParamModel = getRatingParams();
    	RatingParamModel ratingParamModel =  new RatingParamModel(tempRatingParamModel.getItemType(),tempRatingParamModel.getItemId());
    	api.get_client_ratings(ratingParamModel
                , new CallbackBase<RatingModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), true)
                {

					public void onSuccess(RatingModel response)
					{
						if(response!=null)
						{
							ratings = response;
							showRating(response);
							int count =0;
							for(int i =0;i<response.getComments().size();i++)
							{
								if(response.getComments().get(i).getRatingComment()!=null && !response.getComments().get(i).getRatingComment().equals("")) {
									count++;
								}
							}
							tvComment.setText(Utils.format(count));
						}
					}
                });
    }

	/**
	 * A non-zero average recolours the star icon and text. The label always shows Float.toString
	 * of the average, so 4.5 shows "4.5" and no rating shows "0.0". The operation bar is made
	 * visible either way.
	 */
	private void showRating(RatingModel ratings)
	{
		if(ratings.getAverage()!=EMPTY_STARS)
		{
			tvStar.setTextColor(getResources().getColor(R.color.font_color));
			ivStar.setImageDrawable(ImageHelper.getColorDrawable(getResources().getDrawable(R.drawable.star), getResources().getColor(R.color.font_color)));
		}
		tvStar.setText(Float.toString(ratings.getAverage()));
		operationBar.setVisibility(View.VISIBLE);
	}


	/**
	 * Handles a click on the view with id llLike with the same login and favorite-toggle logic as
	 * the listener set in setupOperationBar; every other id is ignored.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.llLike:
				if (ApiManager.isUserIn())
				{
					if(!tempFavoriteParams.isFavorite)
					{
						addFavItem();
					}
					else
					{
						delFavItem();
					}
				}
				else
				{
					new LoginRequestDialog(getActivity());
				}
				break;
			default:
				break;
		}

	}

	/**
	 * getModel must eventually call onSuccess or onFailed on the given callback, because the whole
	 * header and list setup runs from there.
	 */
	protected abstract void getModel(CallbackBase<T> callback);
	protected abstract HashMap<String, List<C>> createListDataFromModel(T itemModel);
    protected abstract ExpListAdapter createAdapterFromListData(HashMap<String, List<C>> listData);
    protected abstract TempFavoriteParamModel getFavoriteParams(T itemModel);
	protected abstract TempWatchedParamModel getWatchedParams(T itemModel);
    protected abstract void handleListView(ExpandableListView expandableListView);
    /**
     * Each has... hook may fill the views it is given and returns false to have this class hide
     * the whole section.
     */
    protected abstract boolean hasAddressBar(T itemModel, View addressBar, TextView addressTitle, TextView addressSubtitle, ImageView addressIcon);
    protected abstract boolean hasDescriptionBar(T itemModel, View descriptionBar, TextView descriptionText, ImageView buttonDescription);
    protected abstract boolean hasTitleBar(T itemModel, View titleBar, TextView titleText, TextView subtitleText);
    protected abstract boolean hasImageBar(T itemModel, View imageBar, FixedRatioImageView gallery, View imagePresenter, ImageView leftArrow, ImageView rightArrow);
	protected abstract List<ImageModel> getImageModels(T itemModel);
	protected abstract boolean isDescriptionOpened();
	protected abstract boolean hasOperationBar(T itemModel,ImageView ivWatchedButton, ImageView ivStar,
									  ImageView ivCommentButton, ImageView ivFavoriteButton,
									  TextView tvWatched, TextView tvStar,
									  TextView tvComment, TextView tvLike,
									  LinearLayout llComment, LinearLayout llStar);
	protected abstract Integer getFavoriteCount();
	protected abstract TempRatingParamModel getRatingParams();
	protected abstract void getRatingsFragment();


	/**
	 * Moves back one image, wrapping from the first to the last: with four images, index 0 becomes
	 * 3. The new image slides in with the left_in animation.
	 */
	private void stepLeft()
	{
		if (currentImageIndex > 0)
		{
			currentImageIndex--;
		} else
		{
			currentImageIndex = imageModels.size() - 1;
		}
		PictureManager.getUIL().displayImage(imageModels.get(currentImageIndex).getImageURLOriginal() + UIManager.getScreenSizeWidth(), ivGallery, PictureManager.getDIO(), getImageLoaderListener(R.animator.left_in));
	}

	/**
	 * Moves forward one image, wrapping from the last to the first: with four images, index 3
	 * becomes 0.
	 */
	private void stepRight()
	{
		if (currentImageIndex < imageModels.size() - 1)
		{
			currentImageIndex++;
		} else
		{
			currentImageIndex = 0;
		}
		PictureManager.getUIL().displayImage(imageModels.get(currentImageIndex).getImageURLOriginal() + UIManager.getScreenSizeWidth(), ivGallery, PictureManager.getDIO(), getImageLoaderListener(R.animator.right_in));
	}

	/**
	 * Plays the given animation on the gallery only after the image has finished loading; start,
	 * failure and cancel do nothing.
	 */
	private ImageLoadingListener getImageLoaderListener(final int animation)
	{
		return new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
			{
				Animation anim = AnimationUtils.loadAnimation(getActivity(), animation);
				ivGallery.setAnimation(anim);
				anim.start();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
			}
		};
	}

	/**
	 * Returning true consumes every event, so the image bar keeps receiving the stream through
	 * ACTION_UP. An up event at the same x as the down event moves no image.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float currentX = event.getX();
				// The finger moved left (for example, down at 300 and up at 120), which shows the
				// next image.
				if (lastX > currentX)
				// swipe to the left
				{
					stepRight();
				}
				if (lastX < currentX)
				// swipe to the right
				{
					stepLeft();
				}
				break;
		}
		return true;
	}
}
