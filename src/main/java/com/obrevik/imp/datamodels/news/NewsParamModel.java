/*
 * Request parameters that carry the wanted image width and height under img_width and img_height,
 * on top of the shared parameter base.
 */
package com.obrevik.imp.datamodels.news;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class NewsParamModel extends ObreVikParamModelBase {

    @JsonProperty("img_width")
    public int imgWidth;
    @JsonProperty("img_height")
    public int imgHeight;

    public NewsParamModel() {
    }

    public NewsParamModel(int imgWidth, int imgHeight) {
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }

    /**
     * Joins the width and height with a bar, so new NewsParamModel(320, 240) gives 320|240 and the
     * no-argument form gives 0|0.
     */
    @Override
    public String toString() {
        return  String.valueOf(imgWidth) + "|" + imgHeight;
    }
}
