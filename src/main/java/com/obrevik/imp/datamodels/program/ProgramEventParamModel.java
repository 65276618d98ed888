package com.obrevik.imp.datamodels.program;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

/**
 * Sends a single event identifier under the key netevent_id, added to whatever the shared
 * parameter base contributes.
 */
public class ProgramEventParamModel extends ObreVikParamModelBase {

    @JsonProperty("netevent_id")
    int neteventId;

    public ProgramEventParamModel(int neteventId) {
        this.neteventId = neteventId;
    }
}
