/*
 * Reads the single IsBanned flag, which is false if the key is missing.
 */
package com.obrevik.imp.datamodels.rating;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IsClientCommentingBannedModel
{
    public boolean isBanned()
    {
        return isBanned;
    }

    @JsonProperty("IsBanned")
    boolean isBanned;
}
