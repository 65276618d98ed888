/*
 * Request parameters for submitting a rating with a score, comment and signature, built on
 * ObreVikParamModelBase. The fields are package-private without getters, so they are set only
 * through the constructor and read only through serialization.
 */
package com.obrevik.imp.datamodels.rating;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class AddRatingParamModel extends ObreVikParamModelBase
{
    public AddRatingParamModel(String _itemType, int _itemId, int _score, String _comment, String _signature, int _systemType)
    {
        super();
        itemType = _itemType;
        itemId = _itemId;
        score = _score;
        comment = _comment;
        signature = _signature;
        systemType = _systemType;
    }

    @JsonProperty("item_type")
    String itemType;

    /**
     * An int here, while RatingParamModel and TempRatingParamModel send the item id as a String.
     */
    @JsonProperty("item_id")
    int itemId;

    @JsonProperty("score")
    int score;

    @JsonProperty("comment")
    String comment;

    @JsonProperty("signature")
    String signature;

    @JsonProperty("systemtype")
    int systemType;
}
