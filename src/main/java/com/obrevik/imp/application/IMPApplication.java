/*
 * Android application object that runs once per process: it sets up the shared client managers,
 * then reads the bundled appconfig.xml asset into feature flags, limits and tables that the rest
 * of the app reads through static getters. Every getter goes through the static instance assigned
 * at the top of onCreate, so none may be called before onCreate has started. Any exception during
 * setup is caught and kept for getInitException instead of crashing the start. Fields read before
 * the failing step keep their parsed values; the rest stay at Java defaults (false, 0, null). The
 * class also serves as UIManager's error handler and holds the current promotion and its scaled
 * icon.
 */
package com.obrevik.imp.application;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrevik.client.android.manager.AnalyticsManager;
import com.obrevik.client.android.manager.LocationManager;
import com.obrevik.client.android.manager.NetworkManager;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.PrefsManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.communication.api.ApiErrorCodes;
import com.obrevik.imp.datamodels.promotion.PromotionModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.dialog.IMPErrorMessagePresenter;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IMPApplication 
	extends Application 
	implements UIManager.ErrorHandler
{
	/**
	 * Singleton set at the start of onCreate; every static accessor below dereferences it, so it
	 * must be assigned before anything else runs.
	 */
	private static IMPApplication instance;
	private static String TAG = "IMPApplication";
	
	// file with configurations
	private static final String APP_CONFIG_FILE = "appconfig.xml";
	private static final String RATING_ALLOWED = "rating_allowed"; // rating allowed
	private static final String FOREIGN = "foreign";
	private static final String GROUP_BY_PROGRAM = "group_by_program";
	private static final String HAS_FOREIGN_FILTER = "filter_for_foreign"; // has or not filter by foreign
	private static final String SHOW_MAP = "show_maps"; // show maps button or not
	private static final String SHOW_VENUE_NAME = "show_venue_name"; // show venue name under event name in the list of events
	private static final String NEED_ADDRESS_TO_SHOP = "need_address_to_shop"; // need delivery address to buy the tickets
	private static final String FIND_ON_MAIN_SCREEN = "find_on_main_screen"; // need to show button find in the main menu
	private static final String FEATURED_ON_MAIN_SCREEN = "featured_on_main_screen"; // need to show button featured in the main menu
	/**
	 * Matched with find() against the name of each direct child of the config root; group 1 holds
	 * the web view number, e.g. webview4_on_main_screen yields 4.
	 */
	public static final String WEBVIEW_ON_MAIN_SCREEN_REGEX = "webview([0-9]+)_on_main_screen";
	/**
	 * Rebuilds the tag name from a parsed number so its value can be looked up with
	 * getElementsByTagName.
	 */
	public static final String WEBVIEW_ON_MAIN_SCREEN_FORMAT = "webview%d_on_main_screen";
	/**
	 * The three formats below take the same number found by the regex above, giving per-web-view
	 * resource and string names such as list_icon_webview4.
	 */
	public static final String WEBVIEW_ICON_ID_FORMAT = "list_icon_webview%d";
	public static final String WEBVIEW_TRANSLATION_STRING_ID_FORMAT = "menuitem.webview%d";
	public static final String WEBVIEW_URL_STRING_ID_FORMAT = "webview%d_link";
	private static final String TOPLIST_ON_MAIN_SCREEN = "toplist_on_main_screen"; // need to display toplist button in the main menu
	private static final String PROMOTION_ON_MAIN_SCREEN = "promotion_on_main_screen"; // need to display promotion button in the main menu
	private static final String FIND_LIST1_ON_MAIN_SCREEN = "find_list1_on_main_screen"; // need to show find list 1 button on main screen
	private static final String FIND_LIST2_ON_MAIN_SCREEN = "find_list2_on_main_screen"; // need to show find list 2 button on main screen
	private static final String FIND_LIST3_ON_MAIN_SCREEN = "find_list3_on_main_screen"; // need to show find list 3 button on main screen
	private static final String FIND_LIST4_ON_MAIN_SCREEN = "find_list4_on_main_screen"; // need to show find list 4 button on main screen
	private static final String FIND_LIST5_ON_MAIN_SCREEN = "find_list5_on_main_screen"; // need to show find list 5 button on main screen
	private static final String FIND_LIST6_ON_MAIN_SCREEN = "find_list6_on_main_screen"; // need to show find list 6 button on main screen
	private static final String FIND_LIST7_ON_MAIN_SCREEN = "find_list7_on_main_screen"; // need to show find list 7 button on main screen
	private static final String FIND_LIST8_ON_MAIN_SCREEN = "find_list8_on_main_screen"; // need to show find list 8 button on main screen
	private static final String FIND_LIST9_ON_MAIN_SCREEN = "find_list9_on_main_screen"; // need to show find list 9 button on main screen
	private static final String FIND_LIST10_ON_MAIN_SCREEN = "find_list10_on_main_screen"; // need to show find list 10 button on main screen
	private static final String FAVORITE_ON_MAIN_SCREEN = "favorite_on_main_screen"; // need to display favorite button in the main menu
	private static final String FAVORITE_ALLOWED = "favorite_allowed"; // need to display favorite concept
	private static final String WATCHED_ALLOWED = "watched_allowed"; // need to display watched (favorites) concept
	
	// find settings
	private static final String FIND_CITY_ALLOWED = "find_city_allowed";
	private static final String FIND_VENUES_ALLOWED = "find_venes_allowed";
	private static final String FIND_CATEGORY_ALLOWED = "find_category_allowed";
	private static final String FIND_SUBCATEGORY_ALLOWED = "find_subcategory_allowed";
	private static final String FIND_DATE_ALLOWED = "find_date_allowed";
	private static final String CITY = "city";
	private static final String VENUES = "venues";
	private static final String CATEGORY = "category";
	private static final String SUBCATEGORY = "subcategory";
	private static final String MAX_SEARCH_ITEMS = "max_search_items"; // number of items in searching
	private static final String DAYS_FOR_ACTUAL = "days_for_actual";
	private static final String DEFAULT_COUNTRY = "default_country";
	
	// list setting
	private static final String ON_MAIN_SCREEM = "on_main_screend";
	private static final String SHOW_LAST_MINUTE_ICON_IN_LIST = "show_last_minute_icon_in_list";
	
	// for scanning
	private static final String NFC_ENABLE = "nfc_enable";
	
	// !!!not used
	private static final String LAST_MINUTE = "last_minute";
	private static final String TITLE = "title";
	private static final String GET_EVENT_LIST = "get_event_list";
	
	// SpecialTicketIssuer settings
	private static final String SPECIAL_TI = "special_ticketissuer";
	private static final String SPECIAL_TI_ID = "id";
	private static final String SPECIAL_TI_NETEID = "first_netevent_id";
	private static final String SPECIAL_TI_VENUENAME = "venuename";
	private static final String SPECIAL_TI_EXTRA_ID = "extra_id";
	
	private boolean ratingAllowed;
	private boolean findCityAllowed;
	private boolean findVenuesAllowed;
	private boolean findCategoryAllowed;
	private boolean findSubcategoryAllowed;
	private boolean findDateAllowed;
	private boolean showMap;
	private boolean nfcEnable;
	private boolean favorite_allowed;
	private boolean watched_allowed;
	private boolean showVenueName;
	private boolean needAddressToShop;
	private int maxSearchItems;
	private int daysForActual;
	private String defaultCountry;
	/**
	 * Stays null when onCreate finishes without error; otherwise holds the first exception thrown,
	 * and any fields not yet parsed at that point keep their defaults.
	 */
	private Exception initException = null;
	private boolean foreignFilter;
	private boolean findOnMainScreen;
	private boolean featuredOnMainScreen;
	private boolean promotionOnMainScreen;
	private boolean toplistOnMainScreen;
	private boolean favoriteOnMainScreen;
	private boolean hasPromotion = false;
	private boolean showLastMinuteIconInList;

	/**
	 * Keyed by web view number from the config; a key is present only if a matching
	 * webviewN_on_main_screen tag with N greater than zero exists, and the value is that tag's
	 * flag.
	 */
	private Map<Integer, Boolean> webViewOnMainScreen;
	/**
	 * Key is "id_extraId", or "id_venueName" when no extra id is given; value is {id, venue name,
	 * first net event id}.
	 */
	private Map<String, String[]> specialTIIdMap;
	
	private boolean findList1OnMainScreen;
	private boolean findList2OnMainScreen;
	private boolean findList3OnMainScreen;
	private boolean findList4OnMainScreen;
	private boolean findList5OnMainScreen;
	private boolean findList6OnMainScreen;
	private boolean findList7OnMainScreen;
	private boolean findList8OnMainScreen;
	private boolean findList9OnMainScreen;
	private boolean findList10OnMainScreen;
	
	/**
	 * Set by setPromotionModel; null until then.
	 */
	PromotionModel promotionModel;
	/**
	 * Promotion icon, scaled to 75x75 once the image loader finishes; stays null (or keeps the
	 * previous icon) until then.
	 */
	Drawable drawable;
	/**
	 * Starts true for each new process and changes only through setFirstStart.
	 */
	private boolean firstStart = true;

	private static final float imgRatio = 1.699F;

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Assigned before any other step so that static getters and the error handler work even if
		// a later step throws.
		instance = this;
		
		// Every step below shares one catch. A missing tag makes item(0) return null, and
		// getTextContent then throws. A non-numeric integer makes parseInt throw. Either way
		// parsing stops there and the exception goes to initException.
		try
		{
			PrefsManager.init(this);
			AnalyticsManager.init(this);
			NetworkManager.init(this);
			
			ApiManager.init(this);

			// error factory
			UIManager.errorMessagePresenter = new IMPErrorMessagePresenter();
			// Registers this object, so handleError below receives the API error codes that
			// UIManager passes on.
			UIManager.errorHandler = this; // basket timer is nulled
			UIManager.progressDialogTheme = R.style.IMP_ProgressBar;
		
			UIManager.init(this);
			CurrencyManager.init(this);
			// The placeholder is assigned before PictureManager.init is called.
			PictureManager.placeholder = getResources().getDrawable(R.drawable.placeholder);
			BasketManager.init();
			PictureManager.init(this);
			LocationManager.init(this);
			
			// checks and parse xml
			InputStream input = getAssets().open(APP_CONFIG_FILE);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// The stream from the asset manager is passed straight to the parser.
			Document doc = dBuilder.parse(input);
	        // optional, but recommended
	        doc.getDocumentElement().normalize();
	        // All tags are searched under the root with getElementsByTagName, which also matches
	        // nested elements. Only the first match (item(0)) is used, so a duplicate tag is
	        // ignored.
	        Element config = doc.getDocumentElement();
	        
	        // Boolean.parseBoolean is true only for "true" in any letter case; "yes", "1" or
	        // surrounding whitespace all give false.
	        ratingAllowed = Boolean.parseBoolean(config.getElementsByTagName(RATING_ALLOWED).item(0).getTextContent());
	        
	        showMap = Boolean.parseBoolean(config.getElementsByTagName(SHOW_MAP).item(0).getTextContent());
	        showVenueName = Boolean.parseBoolean(config.getElementsByTagName(SHOW_VENUE_NAME).item(0).getTextContent());
	        needAddressToShop = Boolean.parseBoolean(config.getElementsByTagName(NEED_ADDRESS_TO_SHOP).item(0).getTextContent());
	        foreignFilter = Boolean.parseBoolean(config.getElementsByTagName(HAS_FOREIGN_FILTER).item(0).getTextContent());
	        // main-menu
	        findOnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_ON_MAIN_SCREEN).item(0).getTextContent());
	        featuredOnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FEATURED_ON_MAIN_SCREEN).item(0).getTextContent());
	        promotionOnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(PROMOTION_ON_MAIN_SCREEN).item(0).getTextContent());
	        toplistOnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(TOPLIST_ON_MAIN_SCREEN).item(0).getTextContent());
	        	        
	        // webview buttons	        
	        webViewOnMainScreen = new HashMap<Integer, Boolean>();
	        // getChildNodes lists only direct children of the root, including whitespace text
	        // nodes; their "#text" names never match the pattern and are skipped by the webViewNum
	        // check.
	        NodeList nodes = config.getChildNodes();
	        Pattern webViewPattern = Pattern.compile(WEBVIEW_ON_MAIN_SCREEN_REGEX);
	        for (int i = 0; i < nodes.getLength(); i++){
	        	// Reset for every node so a name without a match leaves 0 and is skipped, rather
	        	// than reusing the previous node's number.
	        	int webViewNum = 0;
	        	Matcher matcher  = webViewPattern.matcher(nodes.item(i).getNodeName());
	            // If a name matched more than once, the last match wins. For
	            // webview2_on_main_screen the single match gives 2.
	            while (matcher.find())
	            	webViewNum = Integer.parseInt(matcher.group(1));
	            // Zero is treated as "not a web view tag", so webview0_on_main_screen is never
	            // stored.
	            if (webViewNum > 0)
	            {
	            	// Re-reads the value by rebuilding the tag name; for number 2 this looks up
	            	// webview2_on_main_screen. Repeated tags with the same number overwrite one
	            	// key, always with the first tag's value.
	            	webViewOnMainScreen.put(webViewNum, Boolean.parseBoolean(config.getElementsByTagName(String.format(WEBVIEW_ON_MAIN_SCREEN_FORMAT, webViewNum)).item(0).getTextContent()));
			    }
	        }
	        
	        // find-lists
	        findList1OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST1_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList2OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST2_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList3OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST3_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList4OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST4_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList5OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST5_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList6OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST6_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList7OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST7_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList8OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST8_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList9OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST9_ON_MAIN_SCREEN).item(0).getTextContent());
	        findList10OnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FIND_LIST10_ON_MAIN_SCREEN).item(0).getTextContent());
	        	        
	        // find-details
	        findCityAllowed = Boolean.parseBoolean(config.getElementsByTagName(FIND_CITY_ALLOWED).item(0).getTextContent());
	        findVenuesAllowed = Boolean.parseBoolean(config.getElementsByTagName(FIND_VENUES_ALLOWED).item(0).getTextContent());
	        findCategoryAllowed = Boolean.parseBoolean(config.getElementsByTagName(FIND_CATEGORY_ALLOWED).item(0).getTextContent());
	        findSubcategoryAllowed = Boolean.parseBoolean(config.getElementsByTagName(FIND_SUBCATEGORY_ALLOWED).item(0).getTextContent());
	        findDateAllowed = Boolean.parseBoolean(config.getElementsByTagName(FIND_DATE_ALLOWED).item(0).getTextContent());
	        	        
	        nfcEnable = Boolean.parseBoolean(config.getElementsByTagName(NFC_ENABLE).item(0).getTextContent());
	        
	        // Both values must be plain decimal integers; text such as "" or "20 " makes parseInt
	        // throw and ends setup here.
	        maxSearchItems = Integer.parseInt(config.getElementsByTagName(MAX_SEARCH_ITEMS).item(0).getTextContent());
	        daysForActual = Integer.parseInt(config.getElementsByTagName(DAYS_FOR_ACTUAL).item(0).getTextContent());
	        // Taken verbatim as text, with no trimming or validation.
	        defaultCountry = config.getElementsByTagName(DEFAULT_COUNTRY).item(0).getTextContent();
	        	        
	        favorite_allowed = Boolean.parseBoolean(config.getElementsByTagName(FAVORITE_ALLOWED).item(0).getTextContent());
	        watched_allowed = Boolean.parseBoolean(config.getElementsByTagName(WATCHED_ALLOWED).item(0).getTextContent());
	        showLastMinuteIconInList = Boolean.parseBoolean(config.getElementsByTagName(SHOW_LAST_MINUTE_ICON_IN_LIST).item(0).getTextContent());
	        favoriteOnMainScreen = Boolean.parseBoolean(config.getElementsByTagName(FAVORITE_ON_MAIN_SCREEN).item(0).getTextContent());
	        	        
	        // SpecialTicketIssuer
	        NodeList specialTIList = config.getElementsByTagName(SPECIAL_TI);
	        // Created before the check so the getter returns an empty map, not null, when the
	        // config has no such elements and setup gets this far.
	        specialTIIdMap = new HashMap<String, String[]>();
	        if(specialTIList != null && specialTIList.getLength() > 0) {
	        	int tmpSpecialTiId = 0;
	        	String tmpSpecialVenueName = "";
	        	String tmpSpecialNetEventId = "";
	        	String tmpSpecialExtraId = "";
	        	for (int i = 0; i < specialTIList.getLength(); i++) {
	        		// Child nodes are matched by exact tag name; unknown children and whitespace
	        		// text nodes fall through all branches and are ignored.
	        		NodeList specialListItems = specialTIList.item(i).getChildNodes();
	        		for (int j = 0; j < specialListItems.getLength(); j++ ){
	        			if(specialListItems.item(j).getNodeName().equals(SPECIAL_TI_ID)) {
	        				// Integer.valueOf throws on non-numeric text, which aborts the whole
	        				// setup and leaves the map partly filled.
	        				tmpSpecialTiId = Integer.valueOf(specialListItems.item(j).getTextContent());
	        			} else if(specialListItems.item(j).getNodeName().equals(SPECIAL_TI_VENUENAME)) {
	        				tmpSpecialVenueName = specialListItems.item(j).getTextContent();
	        			} else if(specialListItems.item(j).getNodeName().equals(SPECIAL_TI_NETEID)) {
	        				tmpSpecialNetEventId = specialListItems.item(j).getTextContent();
	        			} else if(specialListItems.item(j).getNodeName().equals(SPECIAL_TI_EXTRA_ID)) {
	        				tmpSpecialExtraId = specialListItems.item(j).getTextContent();
	        			}
		        	}
        			// An entry is kept only with a positive id and a non-empty venue name.
        			// Example: id 12, venuename Hall, no extra_id gives key "12_Hall" and value
        			// {"12", "Hall", ""}. With extra_id 7 the key becomes "12_7". Two elements
        			// with the same key leave only the later one.
        			if(tmpSpecialTiId > 0 && tmpSpecialVenueName.length() > 0) {
        				String mapKey = tmpSpecialExtraId.length() > 0 ? String.valueOf(tmpSpecialTiId) + "_" + tmpSpecialExtraId : String.valueOf(tmpSpecialTiId) + "_" + tmpSpecialVenueName;
        				specialTIIdMap.put(mapKey, new String[] {String.valueOf(tmpSpecialTiId), tmpSpecialVenueName, tmpSpecialNetEventId});
        			}
        			// Reset the values
        			tmpSpecialTiId = 0;
		        	tmpSpecialVenueName = "";
		        	tmpSpecialNetEventId = "";
		        	tmpSpecialExtraId = "";
	        	}
	        }
		}
		catch (Exception e)
		{
			initException = e;
		}
	}
	
	public static Exception getInitException()
	{
		// Returns null when setup succeeded; callers can check it at startup to find out whether
		// the config was applied.
		return instance.initException;
	}

	@Override
	public boolean handleError(Activity activity, int errorCode, List params)
	{
		switch (errorCode)
		{
			case ApiErrorCodes.MISSING_TOKEN:
			case ApiErrorCodes.TOKEN_EXPIRED:
			case ApiErrorCodes.MISSING_BASKET_ID:
			case ApiErrorCodes.NO_TICKETS:
			case ApiErrorCodes.WRONG_BASKET_ID:
			{
				return true;
			}
			// Same result as the cases above, but first clears the basket countdown.
			case ApiErrorCodes.BASKET_IS_EMPTY:
			{
				// stop the running basket countdown, if any
				if (BasketManager.getTimer() != null)
				{
					// The countdown is stopped before the timer is nulled; the null check makes a
					// second empty-basket error do nothing.
					BasketManager.stopCountdown();
					BasketManager.setTimer(null);
				}
				
				return true;
			}
			default: return false;
		}
	}
	
	// locale methods
	
	public static void changeLanguage(String language)
	{
		// A null language is ignored and leaves the current locale as it is.
		if (language != null)
		{
			UIManager.setLanguage(language);
			
			Configuration configuration = instance.getResources().getConfiguration();
			// The code is lowercased before building the Locale, so "NB" and "nb" give the same
			// locale. It is then applied both as the JVM default and to the application's resource
			// configuration.
			Locale locale = new Locale(language.toLowerCase());
			Locale.setDefault(locale);
			configuration.locale = locale;
			
			instance.getResources().updateConfiguration(configuration, instance.getResources().getDisplayMetrics());
		}
	}
	
	public static PromotionModel getPromotionModel() {
		return instance.promotionModel;
	}
	
	/**
	 * Stores the model at once, then loads its icon in the background; the icon and the menu
	 * refresh arrive later.
	 */
	public static void setPromotionModel(PromotionModel promotionModel, final MainActivity mainActivity) {
		instance.promotionModel = promotionModel;
		
		// Only the success callback is overridden, so on a failed load the icon stays as it was
		// and initViews is not called.
		PictureManager.getUIL().loadImage(promotionModel.getIcon(), new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The loaded image is scaled to a fixed 75x75 pixels with filtering off,
				// regardless of its original aspect ratio.
				final Bitmap image = Bitmap.createScaledBitmap(loadedImage, 75, 75, false);
				instance.drawable = new BitmapDrawable(instance.getApplicationContext().getResources(), image);
				// Rebuilds the main activity's views so the menu can pick up the new icon through
				// getPromotionIcon.
				mainActivity.initViews();
			}
		});
	}
	
	public static Drawable getPromotionIcon() {
		// Null until the first icon load has finished.
		return instance.drawable;
	}
	
	public static void setHasPromotion(boolean hasPromotion) {
		// Set from outside and kept apart from the promotion_on_main_screen config flag; callers
		// combine the two as needed.
		instance.hasPromotion = hasPromotion;
	}
	
	public static boolean isShowVenueName() {
		return instance.showVenueName;
	}
	
	public static boolean isShowMap() {
		return instance.showMap;
	}
	
	public static boolean isNeedAddressToShop()
	{
		return instance.needAddressToShop;
	}
	
	public static void setFirstStart(boolean isFirstStart) {
		instance.firstStart = isFirstStart;
	}
	
	public static boolean isFirstStart() {
		return instance.firstStart;
	}
	
	public static boolean hasPromotion() {
		return instance.hasPromotion;
	}
	
	public static boolean isRatingAllowed() {
		return instance.ratingAllowed;
	}
	
	public static boolean isFindCityAllowed() {
		return instance.findCityAllowed;
	}
	
	public static boolean isFindVenuesAllowed() {
		return instance.findVenuesAllowed;
	}
	
	public static boolean isFindCategoryAllowed() {
		return instance.findCategoryAllowed;
	}
	
	public static boolean isFindSubcategoryAllowed() {
		return instance.findSubcategoryAllowed;
	}
	
	public static boolean isFindDateAllowed() {
		return instance.findDateAllowed;
	}
	
	public static Map<String, String[]> getSpecialTicketIssuerIdMap() {
		// Returns the live map, not a copy, so changes made by callers are visible to every other
		// user.
		return instance.specialTIIdMap;
	}
	
	public static boolean isFindOnMainScreen() {
		return instance.findOnMainScreen;
	}
		
	public static boolean hasForeignfilter() {
		return instance.foreignFilter;
	}
	
	/**
	 * 0 if setup failed before max_search_items was read.
	 */
	public static int getMaxSearchItem() {
		return instance.maxSearchItems;
	}
	
	public static int getDaysForActual() {
		return instance.daysForActual;
	}
	
	/**
	 * Null if setup failed before default_country was read.
	 */
	public static String getDefaultCountry() {
		return instance.defaultCountry;
	}
	
	public static boolean isToplistOnMainScreen() {
		return instance.toplistOnMainScreen;
	}
	
	public static boolean isPromotionOnMainScreen() {
		return instance.promotionOnMainScreen;
	}
	
	public static boolean isFeaturedOnMainScreen() {
		return instance.featuredOnMainScreen;
	}
	
	public static boolean isFavoriteOnMainScreen() {
		return instance.favoriteOnMainScreen;
	}
	
	public static boolean isWebviewOnMainScreen(int webviewNum) {
		// The null check guards the unboxing: a number not present in the config returns false
		// instead of throwing.
		return (instance.webViewOnMainScreen.get(webviewNum) != null && instance.webViewOnMainScreen.get(webviewNum));
	}
	
	public static boolean isWebviewSet(int webviewNum) {
		// True for any configured web view number, even when its flag is false;
		// isWebviewOnMainScreen tells the two cases apart.
		return instance.webViewOnMainScreen.containsKey(webviewNum);
	}
	
	public static Set<Integer> getWebviewKeys() {
		// A live view of the map's keys in HashMap order, not sorted; callers wanting menu order
		// must sort it.
		return instance.webViewOnMainScreen.keySet();
	}
	
	public static boolean isFindList1OnMainScreen() {
		return instance.findList1OnMainScreen;
	}
	
	public static boolean isFindList2OnMainScreen() {
		return instance.findList2OnMainScreen;
	}
	
	public static boolean isFindList3OnMainScreen() {
		return instance.findList3OnMainScreen;
	}
	
	public static boolean isFindList4OnMainScreen() {
		return instance.findList4OnMainScreen;
	}
	
	public static boolean isFindList5OnMainScreen() {
		return instance.findList5OnMainScreen;
	}
	
	public static boolean isFindList6OnMainScreen() {
		return instance.findList6OnMainScreen;
	}
	
	public static boolean isFindList7OnMainScreen() {
		return instance.findList7OnMainScreen;
	}
	
	public static boolean isFindList8OnMainScreen() {
		return instance.findList8OnMainScreen;
	}
	
	public static boolean isFindList9OnMainScreen() {
		return instance.findList9OnMainScreen;
	}
	
	public static boolean isFindList10OnMainScreen() {
		return instance.findList10OnMainScreen;
	}
	
	public static boolean isWatchedAllowed() {
		return instance.watched_allowed;
	}
	
	public static boolean isFavoriteAllowed() {
		return instance.favorite_allowed;
	}
	
	public static boolean isShowLastMinuteIconInList() {
		return instance.showLastMinuteIconInList;
	}
	
	public static boolean isNfcEnable() {
		return instance.nfcEnable;
	}
}
