package com.obrevik.imp.reader;

/**
 * Represents source of intent
 */

enum IntentSource {
    /**
     * These values are visible only inside the reader package because the enum has no public
     * modifier.
     */
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
