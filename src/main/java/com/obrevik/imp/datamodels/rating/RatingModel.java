/*
 * A page of rating results: item and page counts, the comment list, and a count and average score.
 * Every value comes straight from its JSON key, and no getter computes anything.
 */
package com.obrevik.imp.datamodels.rating;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RatingModel
{

    public int getItemCount()
    {
        return itemCount;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    @JsonProperty("itemcount")
    int itemCount;

    @JsonProperty("pagecount")
    int pageCount;

    public List<CommentsModel> getComments()
    {
        return comments;
    }

    @JsonProperty("Comments")
    List<CommentsModel> comments;

    public int getCount()
    {
        return count;
    }

    /**
     * "Count" is a separate key from "itemcount"; neither value is derived from the other here.
     */
    @JsonProperty("Count")
    int count;

    public float getAverage()
    {
        return average;
    }

    @JsonProperty("Average")
    float average;

}
