/*
 * Request parameters naming the one comment to report, built on ObreVikParamModelBase.
 */
package com.obrevik.imp.datamodels.rating;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ReportCommentParamModel  extends ObreVikParamModelBase
{
    /**
     * No explicit super() appears here, but Java still runs the base class's no-argument
     * constructor before this assignment.
     */
    public ReportCommentParamModel(int _commentId)
    {
        commentId = _commentId;
    }

    @JsonProperty("comment_id")
    int commentId;

}
