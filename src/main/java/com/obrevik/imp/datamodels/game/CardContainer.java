/*
 * Holds a pair of full FavoriteModel records, ItemA and ItemB, bound by Jackson; GameModel uses it
 * for the records behind a GameCardId's two ids.
 */
package com.obrevik.imp.datamodels.game;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.favorite.FavoriteModel;

public class CardContainer {
    @JsonProperty("ItemA")
    public FavoriteModel itemA;

    @JsonProperty("ItemB")
    public FavoriteModel itemB;

    public FavoriteModel getItemA() {
        return itemA;
    }

    public FavoriteModel getItemB() {
        return itemB;
    }
}
