/*
 * Shows a header and a list of profile menu entries, and sends each tap to another screen.
 * onCreateView applies the stored language, then initViews finds the header and list before
 * setViews fills them, so these calls must stay in this order. onItemClick matches a tapped row by
 * its visible text against localized strings. The language entry opens whether or not a user is
 * logged in, while every other entry needs a non-empty user name and otherwise opens a login
 * request dialog. Fragment entries replace content_frame and go on the back stack, and the rest
 * start activities from intents built by UIManager.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.view.Utils;

import java.util.List;

public class MyProfileFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView menuList;
	private TextView tvHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myprofile, container,
				false);
		// Runs before initViews and setViews, so it comes before any string resource is read for
		// the header or the menu.
		IMPApplication.changeLanguage(UIManager.getLanguage());
		initViews(view);
		// setViews uses the fields that initViews sets, so calling it first would dereference null
		// views.
		setViews();
		return view;
	}

	private void initViews(View view) {
		tvHeader = (TextView) view.findViewById(R.id.tv_listgroup_information);
		menuList = (ListView) view.findViewById(R.id.lv_myprofile);
	}

	private void setViews() {
		tvHeader.setAllCaps(true);
		tvHeader.setText(R.string.header_my_profile);
		
		// The adapter is built from the list that Utils.filterStringArray returns, with the flag
		// false, and not from the raw array, so only the entries kept in that list can be tapped.
		List<String> menuItems = Utils.filterStringArray(getActivity(), getResources().getStringArray(R.array.myprofile), false);

		// ArrayAdapter is given no text view id, so the root of row_myprofile must be a TextView;
		// onItemClick relies on this when it casts the row view.
		ListAdapter adapter = new ArrayAdapter<>(getActivity(),
				R.layout.row_myprofile, menuItems);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(this);		
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		TextView option = (TextView) view;
		String optionString = option.getText().toString();
		
		// Matching goes by displayed text, so the array entries must equal these submenuitem
		// strings in the current language. Language is checked before the login test so it can be
		// changed while logged out.
		if (optionString.equals(getString(R.string.submenuitem_language))) {
			changeLanguage(optionString);
		} else if (ApiManager.getUserName() == null || "".equals(ApiManager.getUserName())) {			
			new LoginRequestDialog(getActivity());
		} else if (optionString.equals(getString(R.string.submenuitem_profile_settings))) {
			changeUserDataFragment();
		} else if (optionString.equals(getString(R.string.submenuitem_change_password)))	{
			changeUserPasswordFragment();
		} else if (optionString.equals(getString(R.string.submenuitem_ratings))) {
			changeMyRatingFragment();
		} else if (optionString.equals(getString(R.string.submenuitem_game))) {
			// Unlike the helper methods, this transaction sets no custom animations and pushes an
			// unnamed back stack entry.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new GameFragment()).addToBackStack(null).commit();
		} else if (optionString.equals(getString(R.string.submenuitem_watched_and_favorites))) {
			Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.FAVORITE");
			startActivity(intent);
		} else if (optionString.equals(getString(R.string.submenuitem_tickets))) {
			Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.TICKETS");
			startActivity(intent);
		} else if (optionString.equals(getString(R.string.submenuitem_notifications))) {
			Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.NOTIFICATIONS");
			// A row that is logged in but matches none of the strings above does nothing.
			startActivity(intent);
		}
	}
	
	/**
	 * The four animators cover entering and leaving and the reverse pair used when Back pops the
	 * entry. The back stack entry is named after the fragment's class.
	 */
	private void changeMyRatingFragment() {
		MyRatingFragment myRatingFragment = new MyRatingFragment();
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
				.replace(R.id.content_frame, myRatingFragment)
				.addToBackStack(myRatingFragment.getClass().getName()).commit();
	}
	
	/**
	 * Same transaction shape as changeMyRatingFragment, with ChangePasswordFragment as the new
	 * content.
	 */
	private void changeUserPasswordFragment() {
		ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
		getFragmentManager().beginTransaction()
			.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
			.replace(R.id.content_frame, changePasswordFragment)
			.addToBackStack(changePasswordFragment.getClass().getName()).commit();
	}
	
	/**
	 * Same transaction shape again, with EditInformationFragment as the new content.
	 */
	private void changeUserDataFragment() {
		EditInformationFragment editInformationFragment = new EditInformationFragment();
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
				.replace(R.id.content_frame, editInformationFragment)
				.addToBackStack(editInformationFragment.getClass().getName()).commit();
	}
	
	private void changeLanguage(String optionString) {
		// onItemClick only calls this after the same equality check, so from there this branch
		// always runs.
		if (optionString.equals(getString(R.string.submenuitem_language))) {
			ChangeLanguageFragment changeLanguageFragment = new ChangeLanguageFragment();
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left)
					.replace(R.id.content_frame, changeLanguageFragment)
					.addToBackStack(changeLanguageFragment.getClass().getName()).commit();
		}
	}
}
