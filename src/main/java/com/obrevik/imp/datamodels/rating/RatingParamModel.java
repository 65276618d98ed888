/*
 * Request parameters for loading ratings of one item, built on ObreVikParamModelBase.
 */
package com.obrevik.imp.datamodels.rating;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class RatingParamModel extends ObreVikParamModelBase
{
    public RatingParamModel(String _itemType, String _itemId)
    {
        super();
        itemType = _itemType;
        itemId = _itemId;
    }

    @JsonProperty("item_type")
    String itemType;

    @JsonProperty("item_id")
    String itemId;

    /**
     * Not set by the constructor and package-private with no setters, so countOnly, perPage, page
     * and systemType are sent as false or 0 unless code in this package assigns them.
     */
    @JsonProperty("count_only")
    boolean countOnly;

    @JsonProperty("perpage")
    int perPage;

    @JsonProperty("page")
    int page;

    @JsonProperty("systemtype")
    int systemType;


}
