/*
 * Runs the main tabbed screen: it shows a placeholder layout, may load a promotion on a first
 * start, then builds one fragment per configured menu title inside a ViewPager with tabs, and
 * swaps the placeholder for that content after a delay. The chosen tab lives in
 * selectedFragmentIndex. It is filled from preferences, from intent extras (an index or a tab
 * title) and from the pager on pause, and it is applied each time the pager is built or a new
 * intent arrives. Tab titles and fragments are built together so that position i of one matches
 * position i of the other. IMPApplication's first-start flag, set true in onDestroy and cleared in
 * onCreate, decides whether onCreate resets the tab to 0 and fetches a promotion.
 */
package com.obrevik.imp.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.PrefsManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.core.common.constant.ITPConstants;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.promotion.PromotionModel;
import com.obrevik.imp.datamodels.promotion.PromotionParamModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.gcm.GcmHelper;
import com.obrevik.imp.gcm.GcmListener;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.dialog.ExitDialog;
import com.obrevik.imp.ui.fragments.BasketFragment;
import com.obrevik.imp.ui.fragments.EventListFragment;
import com.obrevik.imp.ui.fragments.FavoritesFragment;
import com.obrevik.imp.ui.fragments.FeaturedFragment;
import com.obrevik.imp.ui.fragments.FindFragment;
import com.obrevik.imp.ui.fragments.PromotionFragment;
import com.obrevik.imp.ui.fragments.ToplistFragment;
import com.obrevik.imp.ui.fragments.WebViewFragment;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.view.Utils;
import com.obrevik.imp.util.DeepLink;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Preference key under which onPause stores the current tab and onCreate reads it back,
     * defaulting to 0.
     */
    public static final String SELECTED_FRAGMENT_INDEX = "MainActivitySelectedFragmentIndex";
    /**
     * Stays null until initSlidingLayout first runs; onStart, onPause and onNewIntent treat null
     * as meaning the tabs are not built yet.
     */
    public ViewPager viewPager;
    /**
     * Tab to show when the pager is next built or moved; it is a position in the pruned tabTitles
     * list, not in the resource array.
     */
    int selectedFragmentIndex;
    /**
     * Titles actually shown; after initFragmentsForAdapter it holds exactly one entry per
     * fragment, in the same order.
     */
    List<String> tabTitles;
    /**
     * Real content, with the loading placeholder below it; initFrame's delayed task hides the
     * placeholder and shows this content.
     */
    LinearLayout view;
    LinearLayout empty;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        view = (LinearLayout) findViewById(R.id.view);
        view.setVisibility(View.GONE);

        empty = (LinearLayout) findViewById(R.id.empty);
        empty.setVisibility(View.VISIBLE);

        // A failure recorded during application start-up only produces an error message; start-up
        // continues.
        if (IMPApplication.getInitException() != null) {
            UIManager.showErrorMessage(this, ITPConstants.INTERNAL_ERROR, null);

        }

        IMPApplication.changeLanguage(UIManager.getLanguage());

        // The permission request is asynchronous, so the rest of onCreate does not wait for the
        // user's answer.
        checkStoragePermission();

        DeepLink deepLink= new DeepLink(this, MainActivity.this);
        deepLink.resolveDeepLink(getIntent().getData());

        // The stored tab is restored here, but a first start overrides it with 0 just below.
        selectedFragmentIndex = PrefsManager.getInt(SELECTED_FRAGMENT_INDEX, 0);

        // On a first start the frame is built only from the promotion callback, on success or
        // failure, so the tabs can include a promotion tab. Clearing the flag first also keeps
        // onStart's first-start branch from building the frame a second time.
        if (IMPApplication.isFirstStart()) {
            IMPApplication.setFirstStart(false);
            selectedFragmentIndex = 0;

            PromotionParamModel promoParam = new PromotionParamModel();

            ApiManager.getObreVikApi().get_promotion(promoParam, new CallbackBase<PromotionModel>(this, this.getResources().getString(R.string.alert_message_loading), false) {

                @Override
                public void onSuccess(PromotionModel promotionModel) {
                    // checkPromotion must run before initFrame because initFragmentsForAdapter
                    // reads hasPromotion and the promotion's display name when it builds tabs.
                    checkPromotion(promotionModel);
                    initFrame();
                }

                @Override
                public void onFailed(int errorCode, List messages) {
                    // After the base failure handling the frame is still built, so the screen
                    // appears even when the promotion request fails.
                    super.onFailed(errorCode, messages);
                    initFrame();
                }

            });

        }

        // A "ViewPagerSetFragment" extra can override selectedFragmentIndex here, a "fragment"
        // extra once the tab titles are built. The pager reads that index when it is built. Any
        // exception is only logged, so bad extras never stop the activity from starting.
        try {
            setViewPagersCurrentFragment(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void login() {
        ApiManager.getObreVikApi().get_token(new ClientTokenParamModel(ApiManager.getUserName(),ApiManager.getPassword()),
                new CallbackBase<ClientTokenModel>(this, this.getResources().getString(R.string.alert_message_loading),true) {

                    @Override
                    public void onSuccess (ClientTokenModel clientTokenModel){

                        ApiManager.getApiConfiguration().setUserToken(clientTokenModel.getToken());
                        ready();

                        GcmHelper.setCallback(new GcmListener() {
                            @Override
                            public void onGcmRegistrationFinished(boolean isSuccess) {
                            }
                        });
                    }
                });

    }

    private void ready() {
        ApiManager.getObreVikApi().get_client_tickets(new ClientTicketParamModel(),new CallbackBase<ClientTicketModel>(this, this.getResources().getString(R.string.alert_message_loading),false) {

            @Override
            public void onSuccess(ClientTicketModel clientTicketModel) {
                Utils.writeToInternalStorage(getApplicationContext(),ApiManager.getUserName(),new Gson().toJson(clientTicketModel),MainActivity.this.getResources().getString(R.string.alert_save_ticket_exception));
            }

        });
    }

    /**
     * Asks only when the permission is currently denied, using request code 0.
     */
    private void checkStoragePermission() {
        // Permission is not granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);

        }
    }

    private void checkPromotion(PromotionModel promotionModel) {
        // A promotion counts when the model and its item list are non-null; an empty item list
        // still counts.
        if (promotionModel != null && promotionModel.getItems() != null) {

            IMPApplication.setPromotionModel(promotionModel, this);
            IMPApplication.setHasPromotion(true);

        }

    }

    private void showSlidingTab() {
        initSlidingLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The "login" transfer object acts as a flag: any non-null value forces the frame to be
        // rebuilt.
        boolean login = (ObjectTransferManager.getObject("login") != null) ? true : false;

        // && binds tighter than ||, so this reads login || (isFirstStart && viewPager == null): a
        // login always rebuilds, and a first start rebuilds only when no pager exists yet.
        if (login || IMPApplication.isFirstStart() && this.viewPager == null) {
            initFrame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the menu inherited from BaseActivity each time the screen resumes, if that menu
        // exists.
        if (menu != null) {
            menu.close();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the visible tab so the next onCreate can restore it; 0 is stored when no pager has
        // been built yet.
        selectedFragmentIndex = this.viewPager != null ? this.viewPager.getCurrentItem():0;
        PrefsManager.putInt(SELECTED_FRAGMENT_INDEX, selectedFragmentIndex);

    }

    /**
     * Builds the tabs immediately but shows them after a fixed 2000 ms. The Handler is bound to
     * the main thread, which creates the activity; onDestroy drops what is still pending.
     */
    private void initFrame() {
        initViews();
        showSlidingTab();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                empty.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                // The country is compared in upper case, so "pl" or "Pl" also show the warning;
                // every other country skips it.
                if (UIManager.getCountry().toUpperCase().equals("PL") || UIManager.getCountry().toUpperCase().equals("SK")) {
                    showAppWarningDialog();
                }

            }
        },2000);
    }

    @Override
    protected void onDestroy() {
        // Marks the next onCreate as a first start, so it resets the tab to 0 and fetches the
        // promotion again.
        IMPApplication.setFirstStart(true);
        // A frame swap still pending would run on the destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Applies the new intent's extras to selectedFragmentIndex. getIntent() is not replaced
        // here, so later reads of getIntent() still see the starting intent.
        setViewPagersCurrentFragment(intent);

        if (this.viewPager != null) {
            // Moves the pager only if the tabs exist; otherwise the index waits for
            // initSlidingLayout.
            this.viewPager.setCurrentItem(selectedFragmentIndex);
        }

        Object onLogoutObject = ObjectTransferManager.getObject("logout");
        // Only a value that casts to true counts as a logout; null or false leave the views alone.
        boolean onLogout = (onLogoutObject != null && (boolean)onLogoutObject) ? true : false;

        if (onLogout) {
            // Re-runs initViews only; the tabs are not rebuilt.
            initViews();
        }

    }

    @Override
    public void onBackPressed() {
        // Back skips the default finish and only constructs an ExitDialog.
        new ExitDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                // Search is consumed here with no action, so the base class never receives it.
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void setViewPagersCurrentFragment(Intent intent) {
        // A null intent becomes an empty title, which falls through to the index branch and yields
        // 0.
        String fragmentTitle = intent != null ? intent.getStringExtra("fragment") : "";

        // A non-empty title takes priority over the index extra. Because it is matched against
        // tabTitles, it has no effect until the titles exist.
        if (fragmentTitle != null && !fragmentTitle.equals("")) {
            setCurrentFragment(fragmentTitle);
        }
        else {
            // Only indexes above 0 are applied, so an extra of 0, or no extra, keeps the current
            // index; for example, 3 selects the fourth tab of the pruned list.
            int fragmentIndex = intent != null ? intent.getIntExtra("ViewPagerSetFragment", 0) : 0;
            if (fragmentIndex > 0)
                selectedFragmentIndex = fragmentIndex;
        }

    }

    private void initSlidingLayout() {
        String[] menuItems = this.getResources().getStringArray(R.array.nav_drawer_items_login);
        tabTitles = filterStringArray(menuItems);

        // Fragments are built first because this step prunes tabTitles, so any index chosen
        // afterwards refers to the final tab positions.
        List<Fragment> fragments = initFragmentsForAdapter();
        // A tab title extra of the starting intent can only be matched now that the titles exist.
        if (this.viewPager == null) {
            setViewPagersCurrentFragment(getIntent());
        }

        //Create the adapter
        SlidingTabAdapter fragmentPagerAdapter = new SlidingTabAdapter(getFragmentManager(), fragments, tabTitles);
        this.viewPager = (ViewPager)findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        viewPager.setAdapter(fragmentPagerAdapter);
        // false jumps without animation. ViewPager clamps an index beyond the last tab, so a saved
        // 7 with 5 tabs shows position 4.
        viewPager.setCurrentItem(selectedFragmentIndex, false);
        // Keeps two pages on each side of the current one alive, so neighbouring tabs are not
        // recreated when the user swipes to them.
        viewPager.setOffscreenPageLimit(2);
        // Tabs take their labels from the adapter, which was given the same tabTitles list.
        tabLayout.setupWithViewPager(viewPager);

    }

    private List<Fragment> initFragmentsForAdapter() {
        List<Fragment> fragments = new ArrayList<>();
        Boolean onWebviewKeys = false;

        for (int i = 0; i < tabTitles.size(); i++) {
            // Reset for each title, so a webview match on one title does not skip the checks for
            // the next.
            onWebviewKeys = false;

            for (Integer webviewKey : IMPApplication.getWebviewKeys()) {

                // Webview resources are looked up by a generated name: key 2 uses the string named
                // menuitem.webview2 for the title and webview2_link for the link. The first
                // matching key wins.
                if (IMPApplication.isWebviewSet(webviewKey) && IMPApplication.isWebviewOnMainScreen(webviewKey) && tabTitles.get(i).equals(getString(getResources().getIdentifier(String.format("menuitem.webview%d", webviewKey), "string", getPackageName())))) {

                    Bundle bundle = new Bundle();
                    // The language is appended to the link text as a parameter; with language
                    // "en", the link becomes link + "&lang=en".
                    bundle.putString("information", getString(getResources().getIdentifier(String.format("webview%d_link", webviewKey), "string", getPackageName())) + "&lang=" + UIManager.getLanguage());
                    fragments.add(Fragment.instantiate(this, WebViewFragment.class.getName(), bundle));
                    onWebviewKeys = true;
                    break;
                }
            }

            if (!onWebviewKeys) {

                // The chain is checked in order and the first match wins, so a title equal to the
                // promotion's display name gets the promotion tab even if it also matches a fixed
                // item.
                if (IMPApplication.hasPromotion() && tabTitles.get(i).equals(IMPApplication.getPromotionModel().getDisplayName())) {
                    fragments.add(Fragment.instantiate(this, PromotionFragment.class.getName()));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_featured))) {
                    fragments.add(Fragment.instantiate(this, FeaturedFragment.class.getName()));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list1))) {
                    Bundle bundle = new Bundle();
                    // Each numbered event-list item passes its own parameter string under
                    // "information".
                    bundle.putString("information", getResources().getString(R.string.get_event_list_params1));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list2))) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("information", getResources().getString(R.string.get_event_list_params2));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle2));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list3))) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("information", getResources().getString(R.string.get_event_list_params3));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle3));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list4))) {
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("information", getResources().getString(R.string.get_event_list_params4));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle4));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list5))) {
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("information", getResources().getString(R.string.get_event_list_params5));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle5));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list6))) {
                    Bundle bundle6 = new Bundle();
                    bundle6.putString("information", getResources().getString(R.string.get_event_list_params6));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle6));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list7))) {
                    Bundle bundle7 = new Bundle();
                    bundle7.putString("information", getResources().getString(R.string.get_event_list_params7));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle7));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list8))) {
                    Bundle bundle8 = new Bundle();
                    bundle8.putString("information", getResources().getString(R.string.get_event_list_params8));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle8));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list9))) {
                    Bundle bundle9 = new Bundle();
                    bundle9.putString("information", getResources().getString(R.string.get_event_list_params9));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle9));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_get_event_list10))) {
                    Bundle bundle10 = new Bundle();
                    bundle10.putString("information", getResources().getString(R.string.get_event_list_params10));
                    fragments.add(Fragment.instantiate(this, EventListFragment.class.getName(), bundle10));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_toplist))) {
                    fragments.add(Fragment.instantiate(this, ToplistFragment.class.getName()));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_favorites))) {
                    fragments.add(Fragment.instantiate(this, FavoritesFragment.class.getName()));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_find)) && IMPApplication.isFindOnMainScreen()) {
                    fragments.add(Fragment.instantiate(this, FindFragment.class.getName()));
                }
                else if (tabTitles.get(i).equals(getResources().getString(R.string.menuitem_basket))) {
                    fragments.add(Fragment.instantiate(this, BasketFragment.class.getName()));
                }
                else {
                    // A title with no fragment is removed, and i steps back so that the title
                    // shifted into slot i is checked next. With [A, B, C] and B unknown, B is
                    // removed, i goes from 1 to 0, and the loop's ++ visits C at position 1.
                    tabTitles.remove(i--);
                }

            }

        }

        // The list has exactly tabTitles.size() entries, position for position.
        return fragments;
    }

    /**
     * Selects the first tab whose title equals the given one. With no match, or before tabTitles
     * is filled, the index is left unchanged.
     */
    private void setCurrentFragment(String fragmentTitle) {

        for (int i = 0; tabTitles != null && i < tabTitles.size(); i++) {

            if (tabTitles.get(i).equals(fragmentTitle)) {
                selectedFragmentIndex = i;
                break;
            }
        }

    }

    private void showAppWarningDialog() {

        // The warning is shown only in builds whose package name contains this string.
        if (this.getPackageName().contains("com.obrevik.obrevik")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
            builder.setTitle(this.getString(R.string.alert_title_warning));
            builder.setMessage(this.getString(R.string.alert_new_app));

            builder.setPositiveButton(this.getString(R.string.alert_download), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Opens the store page for the package named by foreign_package_name. If no
                    // app handles the market: scheme, the same page is opened over https instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getString(R.string.foreign_package_name))));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.foreign_package_name))));
                    }

                }
            });

            // The negative button adds nothing beyond the dialog's own dismissal.
            builder.setNegativeButton(this.getString(R.string.alert_button_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            builder.create();
            builder.show();

        }

    }



}
