/*
 * Lists the client's notifications in an expandable list, with each group showing a message and a
 * remove icon and each child showing one of its nuggets. onCreateView sets up swipe refresh before
 * the first request, because every request reports its loading state through that layout. Each
 * reply replaces notificationsModel and rebuilds the adapter, and a delete fetches the whole list
 * again. A group tap opens a program, actor or venue from the notification's parameters. A child
 * tap opens a program nugget directly, or loads the program and opens the matching event in the
 * auditorium screen, handing the objects over through ObjectTransferManager.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.IRefreshCallback;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.gcm.SimpleModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsParamModel;
import com.obrevik.imp.datamodels.gcm.query.NotiParamsModel;
import com.obrevik.imp.datamodels.gcm.query.NotificationModel;
import com.obrevik.imp.datamodels.gcm.query.NuggetModel;
import com.obrevik.imp.datamodels.gcm.query.SingleNotificationParamModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.program.ProgramParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.list.ExpListAdapterNotis;
import com.obrevik.imp.ui.view.Utils;

import java.util.List;

public class NotificationsFragment extends Fragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	private ExpandableListView elvNotifications;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * The latest reply. The click handlers index its notification list by group position, so it
	 * has to be the model the current adapter was built from.
	 */
	private GetNotificationsModel notificationsModel;
	/**
	 * Set once a matching event is found; startTicketChooser and showAuditorium both store it
	 * under "programData".
	 */
	private ProgramModel pModel;
	
	private ExpListAdapterNotis expListAdapter;
	Parcelable states;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
		IMPApplication.changeLanguage(UIManager.getLanguage());
		elvNotifications = (ExpandableListView) rootView.findViewById(R.id.lvNotis);
		// Must come before getNotifications, because that request's refresh callback calls
		// swipeRefreshLayout.
		initSwipeRefresh(rootView);
		
		getNotifications();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// ****************************************************************
	// *****************************REQUESTS***************************
	// ****************************************************************
	/**
	 * get Client notifications;
	 * * shows swipe refresh
	 */
	private void getNotifications() {
		// The IRefreshCallback passes the request's refreshing state to the swipe layout. On
		// success the reply is stored and then the adapter is rebuilt from it.
		ApiManager.getObreVikApi().get_client_notifications(new GetNotificationsParamModel(), new CallbackBase<GetNotificationsModel>(getActivity(), new IRefreshCallback() {			
			@Override
			public void setRefreshing(boolean refreshing) {
				swipeRefreshLayout.setRefreshing(refreshing);				
			}
		}) {
			@Override
			public void onSuccess(GetNotificationsModel getNotificationsModel) {
				notificationsModel = getNotificationsModel;
				setExpListAdapter();
			}
		});
	}

	/**
	 * Delete a single notification
	 */
	private void deleteNotification(int notiId) {
		// On success the whole list is fetched again instead of removing the row here. The isAdded
		// check skips that fetch once the fragment is detached.
		ApiManager.getObreVikApi().delete_client_notification(new SingleNotificationParamModel(notiId), new CallbackBase<SimpleModel>(getActivity(), new IRefreshCallback() {			
			@Override
			public void setRefreshing(boolean refreshing) {
				swipeRefreshLayout.setRefreshing(refreshing);			
			}
		}) {
			@Override
			public void onSuccess(SimpleModel deleteNotiItemModel) {
				if (isAdded()) {
					getNotifications();
				}
			}
		});
	}

	private void initSwipeRefresh(View v) {
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_notis_swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped at once; getNotifications is still
				// called in either case.
				if (!ApiManager.checkNetwork()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				getNotifications();
			}
		});
		swipeRefreshLayout.setColorSchemeResources(R.color.brand_color);
	}

	/**
	 * Opens the program, actor or venue screen depending on the type
	 * 
	 * @param id
	 * @param type
	 *            NetProgram_Id or the program nugget type opens a program,
	 *            Actor_Id an actor, anything else a venue
	 */
	private void openProgram(String id, String type) {
		Intent intent;

		// The program nugget type's string is accepted along with the "NetProgram_Id" tag, which
		// is how onChildClick reaches this branch. Venues use getIntentForActivity, while programs
		// and actors use the single-top variant.
		if (type.equals("NetProgram_Id") || type.equals(NuggetModel.Type.PROGRAM.toString())) {
			intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
			intent.putExtra("programId", id);

		} else if (type.equals("Actor_Id")) {
				intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
				intent.putExtra("actorId", id);
			 
		} else  {
			intent = UIManager.getIntentForActivity("com.obrevik.intent.action.VENUE");
			intent.putExtra("venueId", id);
		}
		startActivity(intent);
	}

	/**
	 * Sets the ListAdapter if there are notifications
	 * 
	 */
	private void setExpListAdapter() {
		// With no notifications, the list is emptied and the click listeners are left as they were.
		if (notificationsModel.getNotifications().size() > 0) {
			// Groups are built from the notifications and children from each notification's
			// nuggets, using the two row layouts.
			expListAdapter = new ExpListAdapterNotis(getActivity(), notificationsModel.getNotifications(), R.layout.listgroup_notis, R.layout.listchild_notis){

				@Override
				protected Object initGroupViewHolder(View view) {
					ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();
					viewHolderGroup.tvGroupMessage = (TextView) view.findViewById(R.id.tvNotiMessage);
					viewHolderGroup.ivGroupRemove = (ImageView) view.findViewById(R.id.ivNotisRemove);
					return viewHolderGroup;
				}

				@Override
				protected Object initChildViewHolder(View view) {
					ViewHolder.Child viewHolderChild = new ViewHolder().new Child();
					viewHolderChild.tvChildName = (TextView) view.findViewById(R.id.tvNotisNuggetName);
					return viewHolderChild;
				}

				@Override
				protected void setupGroupViewsInViewHolder(Object viewHolder, final NotificationModel group) {
					((ViewHolder.Group) viewHolder).tvGroupMessage.setText(group.getMessage());
					((ViewHolder.Group) viewHolder).ivGroupRemove.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							// group is final and captured here, so each remove icon deletes its
							// own notification by id.
							deleteNotification(group.getNoti_Id()); 
						}												
					});
				}

				@Override
				protected void setupChildViewsInViewHolder(Object viewHolder, NuggetModel child) {
					ViewHolder.Child vh = (ViewHolder.Child) viewHolder;
					// A name that Utils.stringToDate can parse is shown in the device's date
					// format, a space, then its time format, and a parsable name starting with "0"
					// is shown blank. Any other name is shown as it is.
					if (Utils.stringToDate(child.name) != null) {
						if (child.name.startsWith("0")) {
							vh.tvChildName.setText("");
						} else {
							vh.tvChildName.setText(DateFormat.getDateFormat(NotificationsFragment.this.getActivity()).format(Utils.stringToDate(child.name)) + " " + DateFormat.getTimeFormat(NotificationsFragment.this.getActivity()).format(Utils.stringToDate(child.name)));
						}
					} else {
						vh.tvChildName.setText(child.name);
					}
				}
			};

			elvNotifications.setAdapter(expListAdapter);
			elvNotifications.setGroupIndicator(null);
			// The click listeners are only set here, once there is data to index into.
			elvNotifications.setOnGroupClickListener(this);
			elvNotifications.setOnChildClickListener(this);
			// Must follow setAdapter, because the group count is read from the adapter.
			expandAllGroup();
		} else {
			// The cast picks the ExpandableListView overload of setAdapter; without it the null
			// argument would also fit the ListAdapter one.
			elvNotifications.setAdapter((ExpandableListAdapter) null);
		}
	}

	/**
	 * Expands all groups, permanently
	 */
	private void expandAllGroup() {
		for (int i = 0; i < expListAdapter.getGroupCount(); i++) {
			elvNotifications.expandGroup(i);
		}
		
		// Every collapse is undone at once, so groups stay open even when tapped.
		elvNotifications.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {			
			@Override
			public void onGroupCollapse(int groupPosition) {
				elvNotifications.expandGroup(groupPosition);				
			}
		});
	}

	/**
	 * Opens a program nugget directly, otherwise loads the program and opens
	 * the event matching the clicked nugget
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		final NotificationModel notificationModel = notificationsModel.getNotifications().get(groupPosition);
		final NuggetModel currentChild = (NuggetModel) expListAdapter.getChild(groupPosition, childPosition);

		// Program nuggets carry their own id, so no request is needed before opening them.
		if (currentChild.type == NuggetModel.Type.PROGRAM) {
			openProgram(currentChild.id.toString(), NuggetModel.Type.PROGRAM.toString());
		} else {
			// The second notification parameter is a number holding the program id. It is
			// truncated to int, e.g. 1234.0 becomes 1234.
			double doubleId = ((Number) notificationModel.getNotiParams().get(1).DataValue).doubleValue();
			// The reply goes through all events, and every event whose NetEventId equals the
			// nugget id is opened. A value that is not a Number at parameter index 1 makes the
			// cast above fail.
			ApiManager.getObreVikApi().get_program(
					new ProgramParamModel((int) doubleId),
					new CallbackBase<ProgramModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.alert_message_loading), true) {
						@Override
						public void onSuccess(ProgramModel programModel) {
							for (int i = 0; i < programModel.getEvents().size(); i++) {
								if (programModel.getEvents().get(i).getNetEventId() == currentChild.id.intValue()) {
									// Set before openProgramEvent, because both openers read
									// pModel.
									pModel = programModel;
									openProgramEvent(i, programModel.getEvents());
								}
							}
						}
					});
		}
		// Returning false leaves the click to the list's default handling as well.
		return false;
	}


	/**
	 * Opens the ticket chooser or auditorium depending on the event type and
	 * on child click
	 * 
	 * @param eventPosition
	 * @param list
	 *            contains ProgramEventModel
	 */
	private void openProgramEvent(int eventPosition, List list) {
		ProgramEventModel programEventModel = (ProgramEventModel) list.get(eventPosition);
		// An event with no tickets available opens nothing. An arrival order of "0" opens the
		// auditorium view ("audit"), and any other value opens the ticket chooser ("arrival").
		if (programEventModel.isTicketAvailable()) {
			Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");
			if (programEventModel.getArrivalOrder().equals("0")) {
				showAuditorium(programEventModel, intent);
			} else {
				startTicketChooser(programEventModel, intent);
			}
		}
	}

	/**
	 * Used when the arrival order is not "0"
	 */
	private void startTicketChooser(ProgramEventModel programEventModel, Intent intent) {
		// send object intent to the AuditoriumActivity
		ObjectTransferManager.putObject("programData", pModel);
		// Both objects go through ObjectTransferManager rather than the intent, and the "1" extra
		// marks the mode. This method differs from showAuditorium only in that extra's value.
		ObjectTransferManager.putObject("programGetEvent", programEventModel);
		intent.putExtra("1", "arrival");
		startActivity(intent);
	}

	/**
	 * Used when the arrival order is "0"
	 */
	private void showAuditorium(ProgramEventModel programEventModel, Intent intent) {
		// send object intent to the AuditoriumActivity
		ObjectTransferManager.putObject("programData", pModel);
		ObjectTransferManager.putObject("programGetEvent", programEventModel);
		// Sets the "audit" value under the same "1" extra key that startTicketChooser uses.
		intent.putExtra("1", "audit");
		startActivity(intent);
	}

	/**
	 * Opens the item referenced by the notification's parameters
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		NotificationModel notificationModel = notificationsModel.getNotifications().get(groupPosition);
		// Parameter 0 holds the type tag and parameter 1 the id. For "Venue_Id" the id is read
		// from parameter 2 instead.
		String type = notificationModel.getNotiParams().get(0).DataValue.toString();
		String item_id = notificationModel.getNotiParams().get(1).DataValue.toString();
		
		if (type.equals("Venue_Id")) {
			item_id = notificationModel.getNotiParams().get(2).DataValue.toString();
		}
		if(type.equals("NetProgram_Id")) {
			item_id = notificationModel.getNotiParams().get(1).DataValue.toString();
		}
		
		// Any tag other than the program and actor ones ends up opening a venue.
		openProgram(item_id, type);
		return false;
	}

	/**
	 * Inner holder classes, created through an outer instance as in setExpListAdapter.
	 */
	private static class ViewHolder {
		public class Group extends ViewHolder {
			public TextView tvGroupMessage;
			public ImageView ivGroupRemove;
		}

		public class Child extends ViewHolder {
			public TextView tvChildName;
		}
	}
}
