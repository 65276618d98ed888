/*
 * Shows an actor's detail page. getModel loads the person by the id from the intent, and the base
 * fragment then calls the has* methods to fill the title, description, image and operation bars.
 * createListDataFromModel groups the person's programs under current and past headers in insertion
 * order, and the adapter and the child-click listener both index that same map. pModel is set only
 * in hasTitleBar, so getFavoriteCount depends on that call having run. The description toggle
 * keeps its open state in isExpandedTextView.
 */
package com.obrevik.imp.ui.fragments;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.AnalyticsManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.core.common.constant.ITPConstants;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.favorite.TempFavoriteParamModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.person.PersonParamModel;
import com.obrevik.imp.datamodels.person.PersonProgramModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.datamodels.watched.TempWatchedParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * C is the list child type; each child is cast to PersonProgramModel when bound or clicked.
 */
public class ActorFragment<C> extends BaseDataFragment<PersonModel, C> implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Set in hasTitleBar and read by getFavoriteCount.
	 */
	private PersonModel pModel;
	/**
	 * Raw id string from the intent, reused for the favorite and watched parameters.
	 */
	private String personId;

	/**
	 * A LinkedHashMap, so the group order equals insertion order, which onChildClick needs to map
	 * a group position to a key.
	 */
	private final HashMap<String, List<C>> listData = new LinkedHashMap<>();

	/**
	 * True while the description shows all lines instead of 5.
	 */
	private boolean isExpandedTextView = false;

	@Override
	protected void getModel(CallbackBase<PersonModel> callback) {

		// The actorId extra must be a decimal integer string, because Integer.parseInt below
		// throws otherwise. A link without the id gives none: the page closes as on a failed load.
		personId = getActivity().getIntent().getStringExtra("actorId");
		if (personId == null) {
			callback.onFailed(ITPConstants.INTERNAL_ERROR, null);
			return;
		}

		IObreVikApi api = ApiManager.getObreVikApi();

		AnalyticsManager.send(AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER), "Sz\u00edn\u00e9sz adatlap", personId);

		// The field pModel is set later, in hasTitleBar.
		PersonParamModel personParamModel = new PersonParamModel(Integer.parseInt(personId), ApiManager.getApiConfiguration().getUserToken());

		// The person model reaches the base fragment through this callback.
		api.get_person(personParamModel, callback);
	}

	@Override
	protected HashMap<String, List<C>> createListDataFromModel(PersonModel model) {

		// Empty program lists add no group, so group count ranges from 0 to 2.
		if (model.getActualPrograms().size() > 0) {
			listData.put(getString(R.string.header_current_events) , new ArrayList(model.getActualPrograms()));
		}

		if (model.getPastPrograms().size() > 0) {
			listData.put(getString(R.string.header_past_events) , new ArrayList(model.getPastPrograms()));
		}

		return listData;
	}

	/**
	 * Builds grouped-list rows: groups show the header and its program count, and children show
	 * the program name and its connection comment.
	 */
	@Override
	protected ExpListAdapter createAdapterFromListData(HashMap<String, List<C>> listData) {
		return new ExpListAdapter<String, C>(getActivity(), listData, R.layout.listgroup_search_result, R.layout.listchild) {

			@Override
			protected Object initGroupViewHolder(View groupView) {
				ViewHolder.Group viewHolder = new ViewHolder().new Group();

				viewHolder.tvGroupTitle = (TextView) groupView.findViewById(R.id.tvGroupTitle);
				viewHolder.tvCountPrograms = (TextView) groupView.findViewById(R.id.tv_search_result_count);

				return viewHolder;
			}

			@Override
			protected Object initChildViewHolder(View childView) {
				ViewHolder.Child viewHolder = new ViewHolder().new Child();

				viewHolder.tvTitle = (TextView) childView.findViewById(R.id.tvListItemTitle);
				viewHolder.tvSubtitle = (TextView) childView.findViewById(R.id.tvListItemSubtitle);
				viewHolder.rlListItemImage = (RelativeLayout) childView.findViewById(R.id.rlListItemImage);
				viewHolder.ivPreview = (ImageView) childView.findViewById(R.id.ivListItemImage);

				return viewHolder;
			}

			@Override
			protected void setupGroupViewsInViewHolder(Object viewHolder, String group, int groupPosition) {
				// Count of that group's programs as text, for example 4 programs gives "4".
				String countOfPrograms = Integer.valueOf(listData.get(group).size()).toString();
				ViewHolder.Group vh = (ViewHolder.Group) viewHolder;
				vh.tvGroupTitle.setText(group.toUpperCase());
				vh.tvCountPrograms.setText(countOfPrograms);
			}

			@Override
			protected void setupChildViewsInViewHolder(Object viewHolder, C child, int groupPosition, int childPosition) {

				ViewHolder.Child vh = (ViewHolder.Child) viewHolder;
				PersonProgramModel model = (PersonProgramModel)child;

				vh.tvTitle.setText(model.getName());

				// An empty connection comment hides the subtitle row.
				if (!model.getConnectionComment().equals("")) {
					vh.tvSubtitle.setText(model.getConnectionComment());
				} else {
					vh.tvSubtitle.setVisibility(View.GONE);
				}
				// Program rows never show an image.
				vh.rlListItemImage.setVisibility(View.GONE);

				// Binding each child sets the child-click listener again on the list.
				handleListView(expListView);
			}
		};
	}

	@Override
	protected void handleListView(ExpandableListView listView) {

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// Groups are found by position in the map's key order; with no current programs
				// the past-events key is at position 0.
				String group = (String) listData.keySet().toArray()[groupPosition];
				PersonProgramModel child = (PersonProgramModel) listData.get(group).get(childPosition);

				Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
				// The program id goes to the program screen as a decimal string.
				intent.putExtra("programId", Integer.toString(child.getNetProgramId()));
				startActivity(intent);

				// Returning false marks the click as not consumed by this listener.
				return false;
			}
		});
	}

	/**
	 * Keeps the model in pModel and fills the title bar; the bar is always shown.
	 */
	@Override
	protected boolean hasTitleBar(PersonModel detailModel, View titleBar, TextView tvTitle, TextView tvSubTitle) {

		this.pModel = detailModel;

		// The name format string receives the first name, then the last name.
		tvTitle.setText(String.format(getActivity().getString(R.string.format_nameformat), detailModel.getFirstName(), detailModel.getLastName()));
		// An empty birth value hides the subtitle.
		if (detailModel.getBirth().equals("")) {
			tvSubTitle.setVisibility(View.GONE);
		} else {
			tvSubTitle.setText(detailModel.getBirth());
		}

		return true;
	}

	/**
	 * Actor pages never show an address bar.
	 */
	@Override
	protected boolean hasAddressBar(PersonModel detailModel, View addressBar, TextView tvAddressTitle, TextView tvAddressSubtitle, ImageView ivAddressIcon) {

		return false;
	}

	@Override
	protected boolean hasDescriptionBar(PersonModel detailModel, View descriptionBar, TextView tvDescription, ImageView ivDescriptionExpander) {
		boolean result = false;

		// The description bar is shown only for non-null, non-empty info, rendered as HTML, and
		// tapping it calls onClick.
		if (detailModel.getInfo() != null && !detailModel.getInfo().equals("")) {

			tvDescription.setText(Html.fromHtml(detailModel.getInfo()));

			descriptionBar.setOnClickListener(this);
			result = true;
		}

		return result;
	}

	@Override
	protected boolean hasImageBar(PersonModel detailModel, View imageBar, FixedRatioImageView ivGallery, View imagePresenter, ImageView ivLeftArrow, ImageView ivRightArrow) {

		// The image bar shows only when the person has at least one image.
		return !(detailModel.getImages().size() == 0);
	}

	@Override
	protected boolean hasOperationBar(PersonModel model, ImageView ivWatchedButton, ImageView ivStarButton, ImageView ivCommentButton, ImageView ivLikeButton,
	                                  TextView tvWatchedCount, TextView tvStarCount, TextView tvCommentCount, TextView tvLikeCount, LinearLayout layoutComment, LinearLayout layoutStar) {
		boolean hasBar;

		// The bar is hidden only when favorites, watched and rating are all disallowed.
		if (!IMPApplication.isFavoriteAllowed() && !IMPApplication.isWatchedAllowed() && !IMPApplication.isRatingAllowed()) {
			hasBar = false;
		} else {

			// The watched count goes through Utils.format, while the favorite count is a plain
			// integer string.
			tvWatchedCount.setText(Utils.format(model.getWatchedCount()));
			tvLikeCount.setText(Integer.toString(model.getFavoriteCount()));

			// Filled icons tinted in the brand colour mark a set favorite or watched flag;
			// otherwise outline icons and the font colour are used.
			if (model.isFavorite()) {
				ivLikeButton.setImageDrawable(ImageHelper.getColorDrawable(
						getResources().getDrawable(R.drawable.like_fill),
						getResources().getColor(R.color.brand_color)));
				tvLikeCount.setTextColor(getResources().getColor(R.color.brand_color));

			} else {
				ivLikeButton.setImageDrawable(ImageHelper.getColorDrawable(
						getResources().getDrawable(R.drawable.like),
						getResources().getColor(R.color.font_color)));
				tvLikeCount.setTextColor(getResources().getColor(R.color.font_color));
			}

			if (model.isWatched()) {
				ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(
						getResources().getDrawable(R.drawable.watch_fill),
						getResources().getColor(R.color.brand_color)));
				tvWatchedCount.setTextColor(getResources().getColor(R.color.brand_color));
			} else {
				ivWatchedButton.setImageDrawable(ImageHelper.getColorDrawable(
						getResources().getDrawable(R.drawable.watch),
						getResources().getColor(R.color.font_color)));
				tvWatchedCount.setTextColor(getResources().getColor(R.color.font_color));
			}


			// Comment and star controls are always hidden on actor pages.
			layoutComment.setVisibility(View.GONE);
			layoutStar.setVisibility(View.GONE);

			hasBar = true;
		}


		return hasBar;
	}


	/**
	 * Builds one ImageModel per person image, so the count matches getImages.
	 */
	@Override
	protected List<ImageModel> getImageModels(PersonModel model) {

		List<ImageModel> marqueeModelList = new ArrayList<>();
		for(int i = 0; i < model.getImages().size(); i++) {

			ImageModel im = new ImageModel();
			// The big-image URL is stored in the original-URL field.
			im.setImageURLOriginal(model.getImages().get(i).getImageURLBig());
			marqueeModelList.add(im);
		}

		return marqueeModelList;
	}

	/**
	 * Actor pages have no ratings screen, so this does nothing.
	 */
	@Override
	protected void getRatingsFragment() {
		return;
	}

	@Override
	protected TempFavoriteParamModel getFavoriteParams(PersonModel model) {
		// Favorite parameters use the id string, the type "actor" and the current favorite flag.
		return new TempFavoriteParamModel(personId, "actor", model.isFavorite());
	}

	@Override
	protected TempWatchedParamModel getWatchedParams(PersonModel model) {
		return new TempWatchedParamModel(personId, "actor", model.isWatched());
	}

	/**
	 * No rating parameters exist for actors.
	 */
	@Override
	protected TempRatingParamModel getRatingParams() {
		return null;
	}

	/**
	 * pModel must already be set by hasTitleBar; otherwise this call throws.
	 */
	@Override
	protected Integer getFavoriteCount() {

		return pModel.getFavoriteCount();
	}

	@Override
	protected boolean isDescriptionOpened() {
		return isExpandedTextView;
	}

	//-------------------------- ON ITEM CLICK IMPL -----------------------

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {}

	//-------------------------- ON CLICK IMPL ----------------------------

	@Override
	public void onClick(View view) {

		// Only the description bar is handled; other ids are ignored.
		switch (view.getId()) {

			case R.id.description_bar:

				// Each tap flips between all lines with the opened expander and 5 lines with the
				// closed expander.
				if (!isExpandedTextView) {
					// The bitmap is cleared before the tinted drawable is set.
					ivDescriptionExpander.setImageBitmap(null);
					ivDescriptionExpander.setImageDrawable(ImageHelper.getColorDrawable(
							getResources().getDrawable(R.drawable.expander_opened),
							getResources().getColor(R.color.font_color)));
					tvDescription.setMaxLines(Integer.MAX_VALUE);
					isExpandedTextView = true;
				} else {
					ivDescriptionExpander.setImageBitmap(null);
					ivDescriptionExpander.setImageDrawable(ImageHelper.getColorDrawable(
							getResources().getDrawable(R.drawable.expander_closed),
							getResources().getColor(R.color.font_color)));
					tvDescription.setMaxLines(5);
					isExpandedTextView = false;
				}

				break;
			default:
				break;
		}
	}


	/**
	 * Holds the row views for groups and children; Group and Child are inner classes, so they are
	 * created through a ViewHolder instance.
	 */
	private static class ViewHolder {

		public class Group extends ViewHolder {
			public TextView tvGroupTitle;
			public TextView tvCountPrograms;
		}

		public class Child extends ViewHolder {

			public TextView tvTitle;
			public TextView tvSubtitle;
			public ImageView ivPreview;
			public RelativeLayout rlListItemImage;
		}
	}
}
