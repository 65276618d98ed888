/*
 * Names the keys that appear in a notification's parameter list, each mapped to the exact string
 * that is compared against NotiParamsModel.DataKey.
 */
package com.obrevik.imp.datamodels.gcm.query;

public enum NotiParamDataKey {
    CLIENT_ID("Client_Id"),
    CLIENT_NAME("ClientName"),
    ITEM_TYPE("ItemType"),
    ITEM_ID("Item_Id"),
    ITEM_NAME("ItemName"),
    EXTRA_INFO("ExtraInfo"),
    LIST_IDS("List_Ids"),
    LIST_NAMES("ListNames");


    private final String keyString;

    NotiParamDataKey(String key) {
        this.keyString = key;
    }

    /**
     * Returns the key string as sent in the data, so ITEM_ID gives Item_Id rather than the
     * constant name.
     */
    public String toString() {
        return this.keyString;
    }

}
