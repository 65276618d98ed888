/*
 * Carries the request parameters that mark one item as favorite or not; with no Jackson
 * annotations, the public field names serve as the JSON keys by default.
 */
package com.obrevik.imp.datamodels.favorite;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class TempFavoriteParamModel extends ObreVikParamModelBase {

    public String item_id;
    public String item_type;
    public boolean isFavorite;

    public TempFavoriteParamModel(String item_id, String item_type, boolean isFavorite) {
        this.item_id = item_id;
        this.item_type = item_type;
        this.isFavorite = isFavorite;
    }
}
