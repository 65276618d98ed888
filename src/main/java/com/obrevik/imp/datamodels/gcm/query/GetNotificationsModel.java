/*
 * Holds a notifications response: the list from the Notifications JSON key, which stays null if
 * that key is absent.
 */
package com.obrevik.imp.datamodels.gcm.query;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetNotificationsModel {

    @JsonProperty("Notifications")
    List<NotificationModel> notifications;

    public List<NotificationModel> getNotifications() {
        return notifications;
    }
}
