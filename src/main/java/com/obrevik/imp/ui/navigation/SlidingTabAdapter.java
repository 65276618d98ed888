/*
 * Feeds a ViewPager with the caller's fragments and gathers every add, attach, remove and detach
 * into one pending FragmentTransaction, which finishUpdate commits and runs at once.
 * setPrimaryItem tracks the page in front and is the only place that turns a fragment's menu and
 * user-visible hint on; instantiateItem turns them off for every other page.
 */
package com.obrevik.imp.ui.navigation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of framework fragments, one per tab, in the order given. Works like a FragmentPagerAdapter:
 * pages that leave the window are detached, not destroyed. A page added earlier under the same
 * tag but not in this adapter's list (an older adapter, or a restored state) is replaced.
 */
public class SlidingTabAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    private final List<String> titles;
    /**
     * Open from the first instantiateItem or destroyItem of an update pass until finishUpdate;
     * null outside that window.
     */
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;

    public SlidingTabAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.titles = titles;
    }

    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Same tag form that FragmentPagerAdapter uses, container id and position, so a fragment
        // the FragmentManager restored under that tag is found here.
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = getItem(position);
        Fragment old = fragmentManager.findFragmentByTag(name);
        // The list's own fragment is already known under this tag, detached earlier by
        // destroyItem, so it is only reattached.
        if (old == fragment) {
            curTransaction.attach(fragment);
        } else {
            if (old != null) {
                curTransaction.remove(old);
            }
            curTransaction.add(container.getId(), fragment, name);
        }
        // Pages created off screen start with menu and hint off, so only the primary page adds
        // menu items.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the FragmentManager and destroys only its view, so
        // instantiateItem can reattach it later.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Allows the commit even after the state is saved, where commit would throw; running
            // it at once makes fragment views exist before ViewPager calls isViewFromObject.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
