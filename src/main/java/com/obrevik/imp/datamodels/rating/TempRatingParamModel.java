/*
 * Parameters for a rating request, built on ObreVikParamModelBase. Unlike the other rating models,
 * they use camelCase keys and are readable through getters.
 */
package com.obrevik.imp.datamodels.rating;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class TempRatingParamModel  extends ObreVikParamModelBase
{
    public TempRatingParamModel(boolean _ratingBarNeeded, String _itemType, String _itemId)
    {
        super();
        ratingBarNeeded = _ratingBarNeeded;
        itemType = _itemType;
        itemId = _itemId;
    }

    /**
     * The keys are camelCase, so they will not match snake_case keys such as "item_type".
     */
    @JsonProperty("ratingBarNeeded")
    boolean ratingBarNeeded;

    @JsonProperty("itemType")
    String itemType;

    @JsonProperty("itemId")
    String itemId;


    public boolean isRatingBarNeeded()
    {
        return ratingBarNeeded;
    }

    public String getItemType()
    {
        return itemType;
    }

    public String getItemId()
    {
        return itemId;
    }
}
