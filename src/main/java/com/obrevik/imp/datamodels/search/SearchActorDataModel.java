/*
 * Holds the person section of a search response as Jackson maps it: the matched PersonModel
 * entries together with the total item count and page count reported beside them.
 */
package com.obrevik.imp.datamodels.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.person.PersonModel;

import java.io.Serializable;
import java.util.List;

public class SearchActorDataModel implements Serializable{

    @JsonProperty("items")
    public List<PersonModel> items;

    @JsonProperty("itemcount")
    public int itemCount;

    @JsonProperty("pagecount")
    public int pageCount;

    public List<PersonModel> getItems() {
        return items;
    }


    public int getItemCount() {
        return itemCount;
    }


    public int getPageCount() {
        return pageCount;
    }

}
