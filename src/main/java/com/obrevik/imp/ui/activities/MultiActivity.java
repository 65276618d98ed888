/*
 * Hosts a single fragment chosen by the "fragment" string extra, which is compared with the text
 * of menu-item string resources. onCreate and onNewIntent run the same comparison chain, so a new
 * intent replaces the shown fragment the same way a fresh start does; a title that matches none
 * places nothing. All ten event-list titles share one route that builds an EventListFragment from
 * a string resource id passed in the int extra "information". Back pops the fragment back stack
 * before it lets the activity finish, and onStart calls the inherited initViews on every start.
 */
package com.obrevik.imp.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.fragments.EventListFragment;
import com.obrevik.imp.ui.fragments.FeaturedFragment;
import com.obrevik.imp.ui.fragments.FindFragment;
import com.obrevik.imp.ui.fragments.InformationFragment;
import com.obrevik.imp.ui.fragments.MyProfileFragment;
import com.obrevik.imp.ui.fragments.PromotionFragment;
import com.obrevik.imp.ui.fragments.ToplistFragment;
import com.obrevik.imp.ui.view.Utils;

public class MultiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        Intent intent = getIntent();
        // The extra is compared with getString of each resource, so it must carry the title text
        // in the current language, not a resource name.
        String fragment = intent.getStringExtra("fragment");

        if (fragment.equals(getString(R.string.menuitem_information))) {
            // The direct routes in onCreate hand savedInstanceState to Utils, while the event-list
            // route passes null.
            Utils.redirectToFragment(this, savedInstanceState, new InformationFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_my_profile))) {
            Utils.redirectToFragment(this, savedInstanceState, new MyProfileFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_find))) {
            Utils.redirectToFragment(this, savedInstanceState, new FindFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list1))) {
            // Ten titles share this route; which list appears depends only on the "information"
            // extra, not on which title matched.
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list2))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list3))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list4))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list5))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list6))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list7))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list8))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list9))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list10))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_promotion))) {
            Utils.redirectToFragment(this, savedInstanceState, new PromotionFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_featured))) {
            Utils.redirectToFragment(this, savedInstanceState, new FeaturedFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_toplist))) {
            Utils.redirectToFragment(this, savedInstanceState, new ToplistFragment());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is not replaced, so only this method sees the new extras.
        String fragment = intent.getStringExtra("fragment");

        if (fragment.equals(getString(R.string.menuitem_information))) {
            // A new intent carries no saved state, so null is passed.
            Utils.redirectToFragment(this, null, new InformationFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_my_profile))) {
            Utils.redirectToFragment(this, null, new MyProfileFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_find))) {
            Utils.redirectToFragment(this, null, new FindFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list1))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list2))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list3))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list4))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list5))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list6))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list7))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list8))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list9))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_get_event_list10))) {
            redirectEventListFragment(intent);
        }
        else if (fragment.equals(getString(R.string.menuitem_promotion))) {
            Utils.redirectToFragment(this, null, new PromotionFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_featured))) {
            Utils.redirectToFragment(this, null, new FeaturedFragment());
        }
        else if (fragment.equals(getString(R.string.menuitem_toplist))) {
            Utils.redirectToFragment(this, null, new ToplistFragment());
        }

    }

    private void redirectEventListFragment(Intent intent) {
        EventListFragment eventListFragment = new EventListFragment();

        Bundle bundle = new Bundle();
        // The int extra must be a string resource id, and the fragment's "information" argument
        // receives that resource's text, not the id. The -1 default is not a valid resource id.
        bundle.putString("information", getResources().getString(intent.getIntExtra("information", -1)));

        eventListFragment.setArguments(bundle);

        // Passes null as saved state, whether reached from onCreate or from onNewIntent.
        Utils.redirectToFragment(this, null, eventListFragment);
    }

    @Override
    public void onBackPressed() {
        // With one or more back-stack entries, only the top fragment is popped; the default back
        // handling, which finishes the activity, runs only when the stack is empty.
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // initViews runs on every start, including returns from other activities.
        initViews();
    }


}
