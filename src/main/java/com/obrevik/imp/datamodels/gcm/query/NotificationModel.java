/*
 * Holds one notification with its id, type id, date, message and a list of key entries; lookups
 * scan that list from the start for the entry whose DataKey equals the enum's string.
 */
package com.obrevik.imp.datamodels.gcm.query;

import java.util.List;

public class NotificationModel {
    int Noti_Id;
    int NotiType_Id;
    String NotiDate;
    String Message;  // Contains the plain-text of the notification

    List<NotiParamsModel> NotiParams; // Contains the keys and values that may be useful for the representation of the notification

    public int getNoti_Id() {
        return Noti_Id;
    }

    public int getNotiType_Id() {
        return NotiType_Id;
    }

    public String getNotiDate() {
        return NotiDate;
    }

    public String getMessage() {
        return Message;
    }

    public List<NotiParamsModel> getNotiParams() {
        return NotiParams;
    }

    /**
     * Returns the first entry whose DataKey matches, or null if none does; it throws
     * NullPointerException if NotiParams is null or if an entry reached before a match has a null
     * DataKey.
     */
    public NotiParamsModel getParamByKey(NotiParamDataKey notiParamDataKey) {
        for(NotiParamsModel curParam : NotiParams) {
            if(curParam.DataKey.equals(notiParamDataKey.toString())) {
                return curParam;
            }
        }

        return null;
    }

    public boolean hasKey(NotiParamDataKey notiParamDataKey) {
        return getParamByKey(notiParamDataKey) != null;
    }

    /**
     * Treats the data as a list only when a List_Ids entry is present.
     */
    public boolean isDataSetArray() {
        return hasKey(NotiParamDataKey.LIST_IDS);
    }
}
