/*
 * Wraps the "Comments" list returned for client ratings; it is null if the key is absent.
 */
package com.obrevik.imp.datamodels.rating;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetClientRatingsModel
{
    public List<CommentsModel> getComments()
    {
        return comments;
    }

    @JsonProperty("Comments")
    List<CommentsModel> comments;
}
