package com.obrevik.imp.communication.api;

/**
 * Numeric error codes returned by the API; each value must match the server's exactly.
 */
public class ApiErrorCodes {

    /**
     * Differs from MISSING_TOKEN (5001), so an expired token can be told apart from an absent one.
     */
    public static final int TOKEN_EXPIRED = 5002;
    public static final int ALREADY_RATED_ERROR = 1002;
    public static final int ONLY_RATING_ERROR = 1001;
    public static final int ONLY_COMMENTING_ERROR = 1000;

    public static final int MISSING_TOKEN = 5001;

    /**
     * A jegyek elfogytak, a tranzakció nem tölthető be
     */
    public static final int NO_TICKETS = 5536;

    /**
     * Hiányzó basket_id
     */
    public static final int MISSING_BASKET_ID = 5571;
    /**
     * Hibás basket_id
     */
    public static final int WRONG_BASKET_ID = 5651;
    /**
     * A basket jelenleg nem tartalmaz jegyet
     */
    public static final int BASKET_IS_EMPTY = 5572;

    /**
     * Iteratív állapotváltás, amikor trans_id==0 lesz a basket, mert lejárt a tranzakció
     */
    public static final int LOST_BASKET = 1003;

}
