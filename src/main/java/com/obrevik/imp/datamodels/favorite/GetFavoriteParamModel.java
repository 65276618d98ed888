/*
 * Carries the request parameters for fetching favorites: a single int that Jackson writes under
 * the key full.
 */
package com.obrevik.imp.datamodels.favorite;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class GetFavoriteParamModel extends ObreVikParamModelBase {

    @JsonProperty("full")
    int full;

    public GetFavoriteParamModel(int full) {
        this.full = full;
    }
}
