/*
 * Shared keys and values used across activities, fragments and services: intent extra names, the
 * broadcast action, date patterns, favourite types and ticket flags. A sender and its receiver
 * must use the same constant, because a mismatched key just gives a missing extra.
 */
package com.obrevik.imp.ui;

public class Constants {


    /*RECEIVER INTENT*/
    public static final String RECEIVER = "hu.obrevik.imp.ui";

    /**
     * DATEFORMAT and TIMEFORMAT share the same date part, so a DATEFORMAT string with TO_MIDNIGHT
     * or FROM_MIDNIGHT appended parses with TIMEFORMAT.
     */
    public static final String DATEFORMAT = "yyyy-MM-dd";
    /**
     * Pattern letters EEE give the short, locale-dependent day name.
     */
    public static final String DAYNAME = "EEE";
    public static final String TIMEFORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String TYPE_VENUE_ID = "Venue_Id";
    public static final String TYPE_ACTOR_ID = "Actor_Id";
    public static final String TYPE_NETPROGRAM_ID = "NetProgram_Id";
    public static final int WATCHED_SOURCE_ID = -1;

    public static final float pictureRatio = 1.69490f;
    public static final String BUNDLE_EMAIL = "email";
    /**
     * TransactionService reads the basket id under this key in onStartCommand and sends it with
     * every status poll.
     */
    public static final String BASKETID = "basketId";

    /**
     * Both start with a space so they can be appended straight to a DATEFORMAT date, bounding a
     * whole day from 00:00:00 to 23:59:59.
     */
    public static final String TO_MIDNIGHT = " 23:59:59";
    public static final String FROM_MIDNIGHT = " 00:00:00";

    public static final String PROMOTION_TYPE_HTML = "html";
    public static final String PROMOTION_TICKET_ISSUER = "ticket_issuer";
    public final static String NOTIFICATION_BOTH = "both";

    public final static String LISTITEM_SECOND_ROW_DEFAULT = "default";
    public final static String LISTITEM_SECOND_ROW_DATE = "date";

    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";

    /**
     * ActorActivity writes the id parsed from its deep link under this key before showing its
     * fragment.
     */
    public static final String INTENT_ACTORID_STR = "actorId";
    public static final String INTENT_VENUEID_STR = "venueId";
    public static final String INTENT_PROGRAMID_STR = "programId";
    public static final String INTENT_PROGRAMDATE_STR = "date";
    public static final String INTENT_SEARCH = "search";
    public static final String INTENT_INFORMATION = "information";
    public static final String INTENT_BASKET = "intent_basket";

    public static final String IS_PROMOTION = "promotion";

    public static final String VENUE_LIST = "venue_list";

    public static final String INTENT_PROGRAM_DATA = "programData";
    public static final String INTENT_PROGRAM_GET_EVENT = "programGetEvent";

    public static final int FAVORITEPARAM_IS_FULL = 1;
    public static final String INTENT_ISPROGRAM = "isProgram";


    public static final String FAVORITE_TYPE_PROGRAM = "program";
    public static final String FAVORITE_TYPE_ACTOR = "actor";
    public static final String FAVORITE_TYPE_VENUE = "venue";

    public static final String EVENT = "event";
    public static final String FRAGMENT = "fragment";
    public static final String TICKET = "ticket";
    public static final String INTENT_TICKET_AUDIT = "audit";
    public static final String INTENT_TICKET_ARRIVAL = "arrival";
    /**
     * This is an extra key, not a value: AuditoriumActivity reads it and expects
     * INTENT_TICKET_AUDIT or INTENT_TICKET_ARRIVAL as its value.
     */
    public static final String INTENT_TICKET_ARRIVAL_OR_AUDIT = "1";
    public static final String TICKET_ARRIVAL_ORDER_NO = "0";
    public static final String TICKET_ARRIVAL_ORDER_YES = "1";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String FILENAME = "User";
    public static final String EVENT_LIST_FRAGMENT_TITLE = "title";
    public static final String INTENT_CURRENT_FRAGMENT_IN_MAIN = "ViewPagerSetFragment";
    /**
     * TransactionService puts the transaction status under this key in the RECEIVER broadcast once
     * the status reaches 2 or more.
     */
    public static final String INTETNT_TRANSACTION_STATUS = "status";
    public static final String REDIRECT_URL = "redirectUrl";
    public static final String RATING_PARAMS = "rating_params";
    public static final String CURRENCY = "currency";
    public static final String PAYMENT_METHOD_ID = "payment_method_id";
    public static final String BASKET = "basket";
    public static final String CLIENT_DATA = "Client_Data";

}
