/*
 * Shows favorites and watched items as two tabs in a ViewPager joined to a TabLayout. onCreate
 * places the favorites fragment in the content area, then builds the pager. The adapter pairs
 * fragments and filtered titles by position, and the filtered titles are kept in the tabTitles
 * field.
 */
package com.obrevik.imp.ui.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.fragments.FavoritesFragment;
import com.obrevik.imp.ui.fragments.WatchedFragment;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;

public class WatchedAndFavoritesActivity extends BaseActivity {
	/**
	 * Filtered tab titles; set in initSlidingLayout and null before onCreate runs it.
	 */
	List<String> tabTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		initViews();

		// Favorites is shown first, matching the first tab.
		Utils.redirectToFragment(this, savedInstanceState, new FavoritesFragment());
		initSlidingLayout();
	}

	private void initSlidingLayout() {
		List<Fragment> fragments = addSlidingFragments();

		final String[] tabTitles = getResources().getStringArray(R.array.sliding_tabs_title_favorites);
		this.tabTitles = filterStringArray(tabTitles);

		PagerAdapter adapter = new SlidingTabAdapter(getFragmentManager(), fragments, this.tabTitles);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerFind);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

		// Without both views the adapter stays unattached and no tabs are shown.
		if (viewPager != null && tabLayout != null) {
			viewPager.setAdapter(adapter);
			tabLayout.setupWithViewPager(viewPager);
		}
	}

	private List<Fragment> addSlidingFragments() {

		List<Fragment> fragments = new ArrayList<>();

		// Order sets tab order: favorites first, then watched.
		fragments.add(Fragment.instantiate(this, FavoritesFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, WatchedFragment.class.getName()));

		return fragments;
	}
}
