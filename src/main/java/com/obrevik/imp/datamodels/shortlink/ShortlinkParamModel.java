/*
 * Request parameters carrying a single short link string, serialized by Jackson under the key
 * shortlink.
 */
package com.obrevik.imp.datamodels.shortlink;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ShortlinkParamModel extends ObreVikParamModelBase{
    @JsonProperty("shortlink")
    String shortLink;

    public ShortlinkParamModel(String shortlink) {
        shortLink=shortlink;
    }
}
