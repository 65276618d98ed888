/*
 * Shows the user's tickets as two swipeable tabs, future and past, in a ViewPager joined to a
 * TabLayout. onCreate puts the future-tickets fragment into the content area, then builds the
 * pager. The adapter pairs each fragment with the filtered tab title at the same position, so the
 * order of fragments and titles must match. The back key pops the fragment back stack before
 * leaving the screen.
 */
package com.obrevik.imp.ui.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.fragments.MyFutureTicketsFragment;
import com.obrevik.imp.ui.fragments.MyPastTicketFragment;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;

public class TicketsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		initViews();

		// Shows the future-tickets fragment before the tabs are built.
		Utils.redirectToFragment(this, savedInstanceState, new com.obrevik.imp.ui.fragments.MyFutureTicketsFragment());

		initSlidingLayout();
	}

	@Override
	public void onBackPressed() {

		// With any back-stack entry one fragment is popped; otherwise the activity's default back
		// handling runs.
		if (getFragmentManager().getBackStackEntryCount() >= 1) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	private void initSlidingLayout() {
		List<Fragment> fragments = addSlidingFragments();

		// Titles are read from resources and passed through filterStringArray before reaching the
		// adapter.
		final String[] tabTitles = getResources().getStringArray(R.array.sliding_tabs_title_tickets);
		List<String> filteredTabTitles = filterStringArray(tabTitles);

		PagerAdapter adapter = new SlidingTabAdapter(getFragmentManager(), fragments, filteredTabTitles);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerFind);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

		// If the layout lacks either view, the adapter is built but never attached, and no tabs
		// appear.
		if (viewPager != null && tabLayout != null) {
			viewPager.setAdapter(adapter);
			tabLayout.setupWithViewPager(viewPager);
		}
	}

	private List<Fragment> addSlidingFragments() {

		List<Fragment> fragments = new ArrayList<>();

		// Fragment.instantiate creates each fragment by class name; future tickets come first,
		// then past tickets.
		fragments.add(Fragment.instantiate(this, com.obrevik.imp.ui.fragments.MyFutureTicketsFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, MyPastTicketFragment.class.getName()));

		return fragments;
	}
}
