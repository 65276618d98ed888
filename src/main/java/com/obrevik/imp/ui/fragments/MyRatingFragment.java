/*
 * Loads the client's ratings each time the fragment resumes and shows them in an expandable list,
 * with one group per rated item name and that item's rating as its child. onCreateView only
 * inflates and keeps the root view. onResume sends the request, and if the fragment is still
 * attached the reply is stored, after which createView rebuilds listData through createList and
 * attaches a new adapter. listData is shared by the adapter and the child click listener, which
 * maps a group position back to its key through the map's insertion order.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.rating.ClientRatingParamModel;
import com.obrevik.imp.datamodels.rating.CommentsModel;
import com.obrevik.imp.datamodels.rating.GetClientRatingsModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.list.ExpListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MyRatingFragment extends Fragment {
	
	/**
	 * Root view kept from onCreateView; createView finds the list inside it when the reply comes
	 * in.
	 */
	View view;
	
	private GetClientRatingsModel clientRatingsModel;
	/**
	 * A LinkedHashMap keeps groups in the order the comments arrive. The child click listener
	 * depends on that order when it turns a group position into a key.
	 */
	private final HashMap<String, List<CommentsModel>> listData = new LinkedHashMap<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_ratings, container, false);
		IMPApplication.changeLanguage(UIManager.getLanguage());		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IObreVikApi api = ApiManager.getObreVikApi();
		// The request is sent on every resume, so coming back from a screen opened from this list
		// reloads it.
		api.get_client_ratings_by_client(
				new ClientRatingParamModel(), 
				new CallbackBase<GetClientRatingsModel>(getActivity(), getTargetFragment(), null, true) {
					@Override
					public void onSuccess(GetClientRatingsModel getClientRatingsModel) {
						// The reply can arrive after the screen was left.
						if (!isAdded()) {
							return;
						}
						// Stored before createView because createList reads the comments from this
						// field.
						clientRatingsModel = getClientRatingsModel;
						createView();
						Toast.makeText(MyRatingFragment.this.getActivity(), MyRatingFragment.this.getResources().getString(R.string.alert_message_rating_success), Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void createView() {
		ExpandableListView expListView = (ExpandableListView) view.findViewById(R.id.expandable_ratings);
		// listData must be filled before the adapter is built, since the adapter is given this
		// map.
		createList();
		
		ExpListAdapter<String, CommentsModel> listAdapter = new ExpListAdapter<String, CommentsModel>(getActivity(), listData,
				R.layout.listgroup_rating, R.layout.list_child_rating) {
			@Override
			protected Object initGroupViewHolder(View view) {
				ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();
				viewHolderGroup.tvGroupTitle = (TextView) view.findViewById(R.id.tvGroupTitle);
				viewHolderGroup.tvDate = (TextView) view.findViewById(R.id.tv_search_result_count);
				return viewHolderGroup;
			}

			@Override
			protected Object initChildViewHolder(View view) {
				ViewHolder.Child viewHolderChild = new ViewHolder().new Child();
				viewHolderChild.rbRating = (RatingBar) view.findViewById(R.id.rbRatingBar);
				viewHolderChild.tvComment = (TextView) view.findViewById(R.id.tvRatingComment);
				viewHolderChild.tvDate = (TextView) view.findViewById(R.id.tvRatingDate);
				return viewHolderChild;
			}

			@Override
			protected void setupGroupViewsInViewHolder(Object viewHolder, String group, int groupPosition) {
				ViewHolder.Group vhGroup = (ViewHolder.Group) viewHolder;
				// The group key is the item name, shown in upper case using the default locale.
				vhGroup.tvGroupTitle.setText(group.toUpperCase());
			}

			@Override
			protected void setupChildViewsInViewHolder(Object viewHolder, CommentsModel child, int groupPosition, int childPosition) {
				ViewHolder.Child vhChild = (ViewHolder.Child) viewHolder;
				vhChild.rbRating.setRating(child.getRatingScore());
				// An empty comment hides the text view, and a non-empty one makes it visible
				// again. Both branches are needed because a reused holder may still be hidden from
				// an earlier row.
				if (child.getRatingComment().equals("")) {
					vhChild.tvComment.setVisibility(View.GONE);
				} else {
					vhChild.tvComment.setVisibility(View.VISIBLE);
					vhChild.tvComment.setText(child.getRatingComment());
				}
				vhChild.tvDate.setText(child.getCommentDate());
			}			
		};
		
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The key set is copied to an array on each click. For example, groupPosition 2
				// gives the third name inserted.
				String key = (String) listData.keySet().toArray()[groupPosition];
				// Each group holds exactly one comment, so its first child is the clicked item.
				CommentsModel commentsModel = listData.get(key).get(0);
				
				// A program tag opens the program with the item id as text, and a venue tag passes
				// the item name as venueId. Other types open nothing, and returning false leaves
				// the click to the list's default handling.
				if (commentsModel.getItemType().equals("NetProgram_Id")) {
					Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
					intent.putExtra("programId", String.valueOf(commentsModel.getItemId()));
					startActivity(intent);
				} else if (commentsModel.getItemType().equals("Venue_Id")) {
					Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");   
					intent.putExtra("venueId", commentsModel.getName());
					startActivity(intent);
				}
				return false;
			}
		});
		
		// A null indicator removes the expand arrow from every group.
		expListView.setGroupIndicator(null);
		expListView.setAdapter(listAdapter);
	}
	
	private void createList() {
		// Cleared first so that a reload replaces the groups rather than adding to them. A
		// repeated name keeps its first position but takes the later comment; for example, names
		// A, B, A give groups A holding the third comment, then B.
		listData.clear();
		for (int i = 0; i < clientRatingsModel.getComments().size(); i++) {
			List<CommentsModel> comments = new ArrayList<>();
			comments.add(clientRatingsModel.getComments().get(i));
			listData.put(clientRatingsModel.getComments().get(i).getName(), comments);
		}
	}

	/**
	 * Group and Child are inner classes, so they are created through an outer instance with new
	 * ViewHolder().new Group().
	 */
	private static class ViewHolder {
		public class Group extends ViewHolder {
			public TextView tvGroupTitle;
			public TextView tvDate;
		}

		public class Child extends ViewHolder {
			public RatingBar rbRating;
			public TextView tvComment;
			public TextView tvDate;
		}
	}
}
