/*
 * One rating comment as read from JSON. It carries ids for the comment, its item and its client,
 * along with the score, the text, the signature and the posting time. Every field is
 * package-private and has only a getter, so the values stay as they were deserialized.
 */
package com.obrevik.imp.datamodels.rating;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CommentsModel
{
    public int getCommentId()
    {
        return commentId;
    }

    /**
     * This id has the same int type that ReportCommentParamModel's constructor takes, so a loaded
     * comment can be reported directly.
     */
    @JsonProperty("Comment_Id")
    int commentId;

    public String getItemType()
    {
        return itemType;
    }

    @JsonProperty("ItemType")
    String itemType;

    public int getItemId()
    {
        return itemId;
    }

    @JsonProperty("Item_Id")
    int itemId;

    public String getName()
    {
        return name;
    }

    @JsonProperty("Name")
    String name;

    public int getSystemType()
    {
        return systemType;
    }

    @JsonProperty("SystemType")
    int systemType;

    public int getClientId()
    {
        return clientId;
    }

    /**
     * The key is spelled "Client_id" with a lowercase d, unlike the other "_Id" keys, and must
     * match exactly.
     */
    @JsonProperty("Client_id")
    int clientId;

    public int getRatingScore()
    {
        return ratingScore;
    }

    @JsonProperty("RatingScore")
    int ratingScore;

    public String getRatingComment()
    {
        return ratingComment;
    }

    @JsonProperty("RatingComment")
    String ratingComment;

    public String getCommentSignature()
    {
        return commentSignature;
    }

    @JsonProperty("CommentSignature")
    String commentSignature;

    public String getCommentDate()
    {
        return commentDate;
    }

    /**
     * The date String and the int CommentDateTs are separate keys, and nothing here derives one
     * from the other.
     */
    @JsonProperty("CommentDate")
    String commentDate;

    public int getCommentDateTs()
    {
        return commentDateTs;
    }

    @JsonProperty("CommentDateTs")
    int commentDateTs;
}
