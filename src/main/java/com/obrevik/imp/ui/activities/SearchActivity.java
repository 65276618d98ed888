/*
 * Shows a search screen whose content frame switches between a search-entry fragment and a results
 * fragment. A "search" intent extra can start a search at once. Otherwise the toolbar SearchView
 * drives it: each text change restarts a 750 ms timer, and only text of at least MIN_CHARS
 * characters starts a search when the timer ends. Each successful reply replaces the content frame
 * with a new SearchResultFragment holding the model. The timer field is shared by
 * onQueryTextChange and onDestroy, and searchView must be built in onCreateOptionsMenu before the
 * back-stack listener can fire.
 */
package com.obrevik.imp.ui.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.imp.R;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.fragments.SearchFragment;
import com.obrevik.imp.ui.fragments.SearchResultFragment;
import com.obrevik.imp.ui.view.Utils;

import java.util.List;

public class SearchActivity extends BaseActivity implements
	FragmentManager.OnBackStackChangedListener,
	SearchView.OnQueryTextListener {

	private static final String TAG = "SearchActivity";

	/**
	 * Shorter text never reaches the server; typing "ab" shows the search-entry fragment instead.
	 */
	private static final int MIN_CHARS = 3;
	/**
	 * Debounce delay in milliseconds; typing "abc" then "abcd" within 750 ms searches only "abcd",
	 * because the first timer is cancelled.
	 */
	private static final int SEARCHING_TIME = 750;
	/**
	 * Tick period for the timer; onTick does nothing, so only SEARCHING_TIME matters.
	 */
	private static final int COUNTDOWN_INTERVAL = 500;

	private SearchView searchView;
	private String searchKeyword;
	private SearchResultFragment resultFragment;

	/**
	 * The single pending debounce timer; null until the first qualifying text change.
	 */
	private CountDownTimer timer;

	/**
	 * Makes onCreateOptionsMenu inflate the menu and register listeners only on its first call.
	 */
	private boolean firstRun = true;

	public List searchResultData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		initViews();

		searchKeyword = getIntent().getStringExtra("search");

		// A null extra shows the entry fragment, a non-empty one searches at once, and an empty
		// string does neither.
		if (searchKeyword != null) {
			if (!searchKeyword.equals("")) {
				startSearching(searchKeyword);
			}
		} else {
			Utils.redirectToFragment(this, savedInstanceState, new SearchFragment());
		}
	}

	/**
	 * Sends one search request; the callback takes the screen and the search alert text, and only
	 * the success path is handled here.
	 */
	private void startSearching(String search) {
		ApiManager.getObreVikApi().search(new SearchParamModel(search), new CallbackBase<SearchModel>(this, getResources().getString(R.string.alert_message_search), true) {
			@Override
			public void onSuccess(SearchModel model) {
				resultFragment = new SearchResultFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, resultFragment);
				// The reply can arrive after the screen saved its state (sent to the background).
				ft.commitAllowingStateLoss();

				// The model is handed to the fragment object after the transaction is scheduled,
				// not after it is attached.
				resultFragment.setSearchModel(model);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A search still waiting for the typing pause is not sent for a screen that is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Pops one fragment while any remain on the back stack; with none, the default back action
		// runs.
		if (getFragmentManager().getBackStackEntryCount() >= 1) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// Later calls return false and leave the menu uninflated.
		if (firstRun) {
			firstRun = false;
			getMenuInflater().inflate(R.menu.menu_search, menu);
			setSearchView(menu);
			// Registered after setSearchView, so searchView is set whenever onBackStackChanged
			// runs.
			getFragmentManager().addOnBackStackChangedListener(this);
			searchView.setOnQueryTextListener(this);
			result = true;
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result;
		switch (id) {
			// The search item is consumed with no further action.
			case R.id.action_search:
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void setSearchView(Menu menu) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search_bar).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Opens the SearchView expanded instead of as an icon.
		searchView.setIconified(false);
		// Any failure finding or styling the inner views is only logged, leaving the view unstyled
		// and unfilled.
		try {
			SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
			ViewGroup container = (ViewGroup) searchView.findViewById(R.id.search_plate);
			container.setBackgroundResource(R.color.searchview_background_color);

			// Prefills the box with the keyword from the intent, when one was given.
			if (searchKeyword != null) {
				searchTextView.setText(searchKeyword);
			}
		} catch (Exception e) {
			Log.d(TAG, "SearchView Exception");
		}
	}

	@Override
	public void onBackStackChanged() {
		searchView.clearFocus();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS toggles the soft keyboard, closing it after submit; returning true marks
		// the query handled, so SearchView skips its default submit action.
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Any earlier pending search is dropped on every change, so only the latest text can be
		// searched.
		if (timer != null) {
			timer.cancel();
		}
		if (newText.length() >= MIN_CHARS) {
			// The text is captured for onFinish, which runs after the delay.
			final String value = newText;
			timer = new CountDownTimer(SEARCHING_TIME, COUNTDOWN_INTERVAL) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					startSearching(value);
				}
			}.start();
		} else if (newText.length() < MIN_CHARS) {
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new SearchFragment()).commit();
		}
		// Returning false lets SearchView also apply its default handling of the change.
		return false;
	}
}
