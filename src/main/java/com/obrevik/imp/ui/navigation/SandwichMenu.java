/*
 * Builds the app's side navigation drawer and turns taps on its rows into screen launches,
 * external links, logout or a location-based search. The constructor picks one of two title/icon
 * resource sets depending on whether a user name is stored, fills the drawer list and ties a
 * toggle to the toolbar. The click listener maps each row position to its icon name and dispatches
 * on the drawable id that name resolves to, so row order comes entirely from the resource arrays.
 * The nearby item chains two API calls, venues first and then nearby events, and passes both lists
 * to the find screen through ObjectTransferManager.
 */
package com.obrevik.imp.ui.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.LocationManager;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.nearby.NearbyParamModel;
import com.obrevik.imp.datamodels.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.venue.VenueModel;
import com.obrevik.imp.datamodels.venue.VenueParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the drawer views and the data the nearby search gathers across its two asynchronous
 * callbacks; getActionBarDrawerToggle and close both depend on objects created in the constructor.
 */
public class SandwichMenu {
    private Context context;
    private Activity activity;
    /**
     * Kept after construction because the click listener reads icons.iconNames by row position, so
     * the names must stay in the same order as the titles shown in the list.
     */
    private Utils.FilterIcons icons;

    /**
     * Fetched once when the instance is created and reused for both requests of the nearby search.
     */
    private IObreVikApi api = ApiManager.getObreVikApi();
    private DrawerLayout drawerLayout;
    private ListView drawerListView;

    /**
     * Returns the toggle built in the constructor and registered as the drawer listener, so the
     * host activity can reach it.
     */
    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return actionBarDrawerToggle;
    }

    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Filled by the nearby search, venueList in the first callback and eventList in the second,
     * and both read by showFindList; they hold meaningful data only after a completed search.
     */
    private List<EventModel> eventList;
    private List<VenueModel> venueList;

    public SandwichMenu(Activity activity, Context context, View rootView, Toolbar toolbar) {
        this.context = context;
        this.activity = activity;

        // Called before the title and icon arrays are read below; moving it after them would read
        // those arrays before the language change is made.
        IMPApplication.changeLanguage(UIManager.getLanguage());

        List<String> navDrawerMenuTitles;
        List<Drawable> navDrawerMenuIcons;

        String userName = ApiManager.getUserName();
        
        // A stored non-empty user name selects the _logout arrays; null or "" selects the _login
        // arrays. Each branch takes titles and icons from matching arrays so that entry i of one
        // describes entry i of the other.
        if((userName != null) && !userName.equals("")) {
            // The code below pairs titles with icons by index, so after filtering the two lists
            // must end up in the same order and length.
            navDrawerMenuTitles = Utils.filterStringArray(context, context.getResources().getStringArray(R.array.nav_drawer_items_logout), true);
            icons = new Utils.FilterIcons(context, context.getResources().obtainTypedArray(R.array.nav_drawer_icons_logout));
            navDrawerMenuIcons = icons.filteredIcons;
        }
        else {
            navDrawerMenuTitles = Utils.filterStringArray(context, context.getResources().getStringArray(R.array.nav_drawer_items_login), true);
            icons = new Utils.FilterIcons(context, context.getResources().obtainTypedArray(R.array.nav_drawer_icons_login));
            navDrawerMenuIcons = icons.filteredIcons;
        }

        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

        // The loop is bounded by the title count, so the icon list needs at least as many entries.
        // Each icon is tinted with brand_color_dark before being wrapped with its title; for
        // example title 0 and filteredIcons 0 form row 0.
        for (int i = 0; i < navDrawerMenuTitles.size(); i++) {
            navDrawerItems.add(new NavDrawerItem(navDrawerMenuTitles.get(i),
                    ImageHelper.getColorDrawable(navDrawerMenuIcons.get(i), context.getResources().getColor(R.color.brand_color_dark))));
        }

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawerListView = (ListView) rootView.findViewById(R.id.left_drawer);

        // Adapter rows appear in navDrawerItems order, which is why a clicked position can later
        // index icons.iconNames directly.
        drawerListView.setAdapter(new NavDrawerListAdapter(context, navDrawerItems));
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

        // The two string ids are the open and close accessibility descriptions; the toggle links
        // the toolbar's navigation button to drawerLayout.
        actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);

        // Registering the toggle as the listener lets it follow drawer slides and open/close
        // events; it replaces any listener set earlier on the layout.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
    }

    /**
     * Asks the user to turn on location when no current fix is available; the dialog is themed
     * through a ContextThemeWrapper around AppTheme. The positive button opens the system location
     * settings and the negative one only closes the dialog.
     */
    public void showGpsAlert() {
        (new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme)))
                .setMessage(context.getString(R.string.alert_message_enable_location))
                .setPositiveButton(R.string.alert_button_enable,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system location source settings; nothing here rechecks
                                // location afterwards, so the user must tap the nearby item again
                                // once it is on.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton(context.getString(R.string.alert_button_no),
                        new android.content.DialogInterface.OnClickListener() {
                            // An AlertDialog button dismisses its dialog by itself, so this empty
                            // handler just closes it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        }).show();
    }

    /**
     * Turns a row click into an action; all routing lives in displayView, so the
     * position-to-action mapping sits in one place.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            displayView(position);
        }

        /**
         * Two matching passes run for every click: the switch over fixed drawables, then the loop
         * over webview keys. A fixed item finds no name match in the loop, and a webview item
         * finds no case in the switch. The row is checked and scrolled to, and the drawer is
         * closed, at the end in every case.
         */
        public void displayView(int position) {
            Intent intent;

            // The row position indexes the icon names kept from construction, and getIdentifier
            // turns that name into the drawable id the switch compares against. Example: if
            // iconNames.get(3) is "list_icon_search", resourceID equals
            // R.drawable.list_icon_search and the search case runs; a name with no matching
            // drawable yields 0 and no case matches.
            int resourceID = context.getResources().getIdentifier(icons.iconNames.get(position), "drawable", context.getPackageName());
            switch (resourceID) {
                // This item always targets MAIN with REORDER_TO_FRONT, which brings an existing
                // instance of that activity forward instead of stacking a copy. The "fragment"
                // extra holds the localized menu title string.
                case R.drawable.list_icon_favorites:
                    intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("fragment", context.getString(R.string.menuitem_favorites));
                    context.startActivity(intent);
                    break;
                // Items that can sit on the main screen follow one pattern: when IMPApplication
                // reports them there, the intent goes to MAIN and is reordered to the front;
                // otherwise a single-top MULTI intent is used with no reorder flag.
                case R.drawable.list_icon_featured:
                    if(IMPApplication.isFeaturedOnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_featured));
                    context.startActivity(intent);
                    break;
                // The event-list cases repeat the featured pattern and add an "information" extra
                // holding the int id of the matching get_event_list_params string, not the string
                // itself; cases 2 to 10 differ only in their resource and setting names.
                case R.drawable.list_icon_get_event_list1:
                    if(IMPApplication.isFindList1OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("information", R.string.get_event_list_params1);
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list1));
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list2:
                    if(IMPApplication.isFindList2OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list2));
                    intent.putExtra("information", R.string.get_event_list_params2);
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list3:
                    if(IMPApplication.isFindList3OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list3));
                    intent.putExtra("information", R.string.get_event_list_params3);
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list4:
                    if(IMPApplication.isFindList4OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list4));
                    intent.putExtra("information", R.string.get_event_list_params4);
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list5:
                    if(IMPApplication.isFindList5OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list5));
                    intent.putExtra("information", R.string.get_event_list_params5);
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list6:
                    if(IMPApplication.isFindList6OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list6));
                    intent.putExtra("information", R.string.get_event_list_params6);
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list7:
                    if(IMPApplication.isFindList7OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list7));
                    intent.putExtra("information", R.string.get_event_list_params7);
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list8:
                    if(IMPApplication.isFindList8OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list8));
                    intent.putExtra("information", R.string.get_event_list_params8);
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list9:
                    if(IMPApplication.isFindList9OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list9));
                    intent.putExtra("information", R.string.get_event_list_params9);
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_get_event_list10:
                    if(IMPApplication.isFindList10OnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_get_event_list10));
                    intent.putExtra("information", R.string.get_event_list_params10);
                    context.startActivity(intent);
                    break;
                // getPackageInfo throws when the package is not installed, and the catch then
                // opens the web profile instead; the catch also covers a failure to start the
                // app-scheme link. Two more items below use the same probe-then-fall-back shape.
                case R.drawable.ic_twitter:
                    try {
                        context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + context.getResources().getString(R.string.url_twitter))));

                    } catch (Exception e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + context.getResources().getString(R.string.url_twitter))));
                    }
                    break;
                // When the package is present the link uses the _u/ path form, otherwise the plain
                // profile path; both are ordinary http links.
                case R.drawable.ic_instagram:
                    try {
                        context.getPackageManager().getPackageInfo("com.instagram.android", 0);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + context.getResources().getString(R.string.url_instagram))));

                    } catch (Exception e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + context.getResources().getString(R.string.url_instagram))));
                    }
                    break;
                // Unlike most items this uses getIntentForActivity rather than the single-top
                // variant and sets no reorder flag.
                case R.drawable.list_icon_user:
                    intent = UIManager.getIntentForActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_my_profile));
                    context.startActivity(intent);
                    break;
                // The same string resource supplies the page id for both the app-scheme link and
                // the web fallback.
                case R.drawable.list_icon_facebook:
                    try {
                        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + context.getResources().getString(R.string.url_facebook_id))));
                    } catch (Exception e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/profile.php?id=" + context.getResources().getString(R.string.url_facebook_id))));
                    }
                    break;
                // Opens the configured link directly with ACTION_VIEW; no installed-app check is
                // made, so whatever handles the URI resolves it.
                case R.drawable.list_icon_youtube:
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.url_youtube))));
                    break;
                case R.drawable.list_icon_shop:
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.url_shop))));
                    break;
                // The session is ended before MAIN is brought forward, and the "logout" flag is
                // left in ObjectTransferManager; the toast confirms after the launch is requested.
                case R.drawable.list_icon_logout:
                    ApiManager.logout();
                    ObjectTransferManager.putObject("logout", true);
                    intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                    Toast.makeText(context, context.getString(R.string.alert_logout_successful), Toast.LENGTH_SHORT).show();
                    break;
                // Same main-or-MULTI choice as the featured item, keyed on the toplist setting.
                case R.drawable.list_icon_toplist:
                    if(IMPApplication.isToplistOnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_toplist));
                    context.startActivity(intent);
                    break;
                // Login has no main-screen variant and carries no extras.
                case R.drawable.list_icon_login:
                    intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.LOGIN");
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_search:
                    if(IMPApplication.isFindOnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_find));
                    context.startActivity(intent);
                    break;
                // A null current location means no fix is available, so the user is prompted to
                // enable location instead of searching; otherwise the two-step nearby fetch starts
                // with this location.
                case R.drawable.list_icon_nearby:
                    Location location = LocationManager.getCurrentLocation();
                    if(location == null)
                        showGpsAlert();
                    else
                        getNearbyEventsAndVenues(location);
                    break;
                case R.drawable.list_icon_reader:
                    // SCAN_FORMATS gives, comma-separated, the barcode formats the scanner screen
                    // is asked to accept.
                    intent = UIManager.getIntentForSingleTopActivity("com.obrevik.imp.reader.SCAN");
                    intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE,PDF_417");
                    context.startActivity(intent);
                    break;
                case R.drawable.list_icon_promotion:
                    if(IMPApplication.isPromotionOnMainScreen()) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    else
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    // MAIN's tab is titled with the promotion's display name; MULTI compares with menuitem_promotion.
                    intent.putExtra("fragment", IMPApplication.isPromotionOnMainScreen() ? IMPApplication.getPromotionModel().getDisplayName() : context.getString(R.string.menuitem_promotion));
                    context.startActivity(intent);
                    break;
                // Like favorites, the basket always targets MAIN.
                case R.drawable.basket:
                    intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("fragment", context.getString(R.string.menuitem_basket));
                    context.startActivity(intent);
                    break;
                // Information always opens in MULTI without the reorder flag.
                case R.drawable.list_icon_information:
                    intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MULTI");
                    intent.putExtra("fragment", context.getString(R.string.menuitem_information));
                    context.startActivity(intent);
                    break;
            }

            // Webview items are matched by their icon name
            for (Integer i: IMPApplication.getWebviewKeys()) {
                // The match is an exact string comparison, so for key 2 only the icon name
                // "list_icon_webview2" fits, and any number of keys works without new switch
                // cases.
                if(icons.iconNames.get(position).equals(String.format("list_icon_webview%d", i))) {
                    resourceID = context.getResources().getIdentifier(icons.iconNames.get(position), "drawable", context.getPackageName());
                    // The item launches only if the drawable exists (id above 0) and
                    // IMPApplication reports that webview as set; otherwise the click does nothing
                    // beyond the drawer handling below.
                    if((resourceID > 0) && IMPApplication.isWebviewSet(i)) {
                        if(IMPApplication.isWebviewOnMainScreen(i)) {
                            intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        else
                            intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.WEBVIEW");
                        // Title and link are both found by built resource names; "fragment" gets
                        // the title string, while "information" gets the int id of the
                        // webviewN_link string, as with the event-list items.
                        intent.putExtra("fragment", context.getString(context.getResources().getIdentifier(String.format("menuitem.webview%d", i), "string", context.getPackageName())));
                        intent.putExtra("information", context.getResources().getIdentifier(String.format("webview%d_link", i), "string", context.getPackageName()));
                        context.startActivity(intent);
                        // Leaves the key loop after the first launch, so a name is acted on at
                        // most once.
                        break;
                    }
                }
            }

            // Runs after every click, whether or not anything was launched, keeping the tapped row
            // highlighted and visible before the drawer closes.
            drawerListView.setItemChecked(position, true);
            drawerListView.setSelection(position);
            drawerLayout.closeDrawer(drawerListView);
        }
    }

    /**
     * The two requests run in sequence: the venue list is fetched first and only its success
     * callback starts the nearby request, so venueList is set before showFindList reads it. Both
     * callbacks get the activity and a loading message string.
     */
    private void getNearbyEventsAndVenues(final Location location) {
        api.get_venue_list(new VenueParamModel(), new CallbackBase<VenueContainerModel>(activity, context
                .getResources().getString(R.string.alert_message_loading), true) {
            @Override
            public void onSuccess(VenueContainerModel venueContainerModel) {
                // The "venue_list" entry is cast to a map and only its values are kept; their
                // order follows HashMap iteration, so the list has no defined order.
                venueList = new ArrayList<>(((HashMap<?, VenueModel>) venueContainerModel.get("venue_list")).values());
                // NearbyParamModel receives longitude before latitude, in that order, after the
                // "day" argument.
                api.get_nearby(new NearbyParamModel("day", location.getLongitude(), location.getLatitude()),
                        new CallbackBase<EventContainerModel>(activity, context.getResources().getString(R.string.alert_message_loading), true) {
                    @Override
                    public void onSuccess(EventContainerModel eventContainerModel) {
                        // eventList is recreated on each successful search, so results from an
                        // earlier search do not pile up.
                        eventList = new ArrayList<>();
                        showFindList(eventContainerModel);
                    }
                });
            }
        });
    }

    private void showFindList(EventContainerModel eventContainerModel) {
        // No nearby entries means nothing to show, so only a short toast appears and no screen
        // opens.
        if(eventContainerModel.getNearbys().size() == 0) {
            Toast.makeText(context, R.string.alert_message_no_result, Toast.LENGTH_SHORT).show();
        }
        else {
            // Events are preferred when the response has any; nearby entries are copied only when
            // events are null or empty. Example: 3 events and 5 nearbys put just the 3 events in
            // the list.
            if(eventContainerModel.getEvents() != null && eventContainerModel.getEvents().size() > 0)
                eventList.addAll(eventContainerModel.getEvents());
            else if(eventContainerModel.getNearbys() != null && eventContainerModel.getNearbys().size() > 0)
                eventList.addAll(eventContainerModel.getNearbys());

            // The lists are stored in ObjectTransferManager before startActivity: "isProgram" set
            // to false, the events under the localized header_events string and the venues under
            // "venue_list".
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.FIND");
            ObjectTransferManager.putObject("isProgram", false);
            ObjectTransferManager.putObject(context.getString(R.string.header_events), eventList);
            ObjectTransferManager.putObject("venue_list", venueList);
            context.startActivity(intent);
        }
    }

    /**
     * Closes the drawer from outside the class; it needs the views found in the constructor.
     */
    public void close() {
        drawerLayout.closeDrawer(drawerListView);
    }
}
