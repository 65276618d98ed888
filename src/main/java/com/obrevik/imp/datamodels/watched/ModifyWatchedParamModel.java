/*
 * Parameter model that serialises an item ID, item type, notification type and numeric source ID
 * under snake_case JSON keys, alongside whatever ObreVikParamModelBase contributes.
 */
package com.obrevik.imp.datamodels.watched;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ModifyWatchedParamModel extends ObreVikParamModelBase{

    @JsonProperty("item_id")
    String itemId;

    @JsonProperty("item_type")
    String itemType;

    @JsonProperty("notification_type")
    String notificationType;

    @JsonProperty("source_id")
    int sourceId;



    /**
     * This is the only way to set the fields: they are package-private with no setters, so every
     * value is fixed at construction.
     */
    public ModifyWatchedParamModel(String itemId, String itemType, String notificationType, int sourceId){
        this.itemId = itemId;
        this.itemType = itemType;
        this.notificationType = notificationType;
        this.sourceId = sourceId;
    }

}
