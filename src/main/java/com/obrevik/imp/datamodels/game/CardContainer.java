package com.obrevik.imp.datamodels.game;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A pair of full cards. ItemA or ItemB stays null if missing from the response.
 */
public class CardContainer {
    @JsonProperty("ItemA")
    public GameCard itemA;

    @JsonProperty("ItemB")
    public GameCard itemB;

    public GameCard getItemA() {
        return itemA;
    }

    public GameCard getItemB() {
        return itemB;
    }
}
