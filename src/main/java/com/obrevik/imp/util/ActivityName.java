/*
 * Gathers the action strings that name the app's screens, as static constants with no state or
 * behaviour. DeepLink passes PROGRAM_ACTIVITY, VENUE_ACTIVITY and ACTOR_ACTIVITY to
 * UIManager.getIntentForSingleTopActivity to build the intents it starts.
 */
package com.obrevik.imp.util;

/**
 * Each field is a static final String with a literal value, so it is a compile-time constant that
 * Java copies into every class using it; after changing a value, recompile those classes too, or
 * they keep the old string.
 */
public class ActivityName {

    public static final String BASE_ACTIVITY = "com.obrevik.intent.action.BASE";
    public static final String MAIN_ACTIVITY = "com.obrevik.intent.action.MAIN";
    /**
     * The order of final and static differs between fields here but has no effect in Java.
     */
    public final static String MULTI_ACTIVITY = "com.obrevik.intent.action.MULTI";
    public static final String ACTOR_ACTIVITY = "com.obrevik.intent.action.ACTOR";
    public final static String ENDPOINTS_ACTIVITY = "com.obrevik.intent.action.ENDPOINTS";
    public final static String NOTIFICATIONS_ACTIVITY = "com.obrevik.intent.action.NOTIFICATIONS";
    public static final String PROGRAM_ACTIVITY = "com.obrevik.intent.action.PROGRAM";
    public final static String EVENT_ACTIVITY = "com.obrevik.intent.action.EVENT";
    public static final String SEARCH_ACTIVITY = "com.obrevik.intent.action.SEARCH";
    /**
     * The constant's name and its string differ; only the string value is passed on at runtime, so
     * renaming the constant changes nothing there while editing the string does.
     */
    public static final String WATCHED_AND_FAVORITES_ACTIVITY = "com.obrevik.intent.action.FAVORITE";
    public static final String HISTORY_ACTIVITY = "com.obrevik.intent.action.HISTORY";
    public static final String PAY_ACTIVITY = "com.obrevik.intent.action.PAY";
    public static final String SETTINGS_ACTIVITY =  "com.obrevik.intent.action.SETTINGS";
    public static final String EVENT_DETAILS_ACTIVITY = "com.obrevik.intent.action.EVENT_DETAILS";
    public static final String AUDITORIUM_ACTIVITY = "com.obrevik.intent.action.AUDITORIUM";
    public static final String TICKETS_ACTIVITY = "com.obrevik.intent.action.TICKETS";
    public static final String SELECTED_EVENTS_ACTIVITY = "com.obrevik.intent.action.SELECTED_EVENTS";
    public static final String ENTRY_ACTIVITY = "com.obrevik.intent.action.ENTRY";
    public final static String ENTRY_INFORMATION_ACTIVITY = "com.obrevik.intent.action.ENTRY_INFORMATION";
    public final static String ENTRY_4_4_ACTIVITY = "com.obrevik.intent.action.ENTRY_4_4";
    public static final String FIND_ACTIVITY = "com.obrevik.intent.action.FIND";
    public static final String VENUE_ACTIVITY = "com.obrevik.intent.action.VENUE";
    public static final String PROGRAM_NAMES_ACTIVITY = "com.obrevik.intent.action.PROGRAM_NAMES";
    public static final String QR_ACTIVITY = "com.obrevik.intent.action.QR";
    public static final String LOGIN_ACTIVITY = "com.obrevik.intent.action.LOGIN";
    /**
     * Unlike the others, this value does not use the com.obrevik.intent.action prefix. Keep it
     * as written rather than aligning it with the rest.
     */
    public static final String READER_ACTIVITY = "com.obrevik.imp.reader.SCAN";
    public static final String WEBVIEW_ACTIVITY = "com.obrevik.intent.action.WEBVIEW";

}
