/*
 * Holds the two int ids, ItemA and ItemB, of a game pairing as Jackson reads them from JSON.
 */
package com.obrevik.imp.datamodels.game;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GameCardId {
    @JsonProperty("ItemA")
    public int itemA;

    @JsonProperty("ItemB")
    public int itemB;

    public int getItemA() {
        return itemA;
    }

    public int getItemB() {
        return itemB;
    }
}
