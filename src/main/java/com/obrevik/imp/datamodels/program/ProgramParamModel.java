/*
 * Builds the request parameters for one program. Besides the program id, its fields are public, so
 * callers can set them directly after construction.
 */
package com.obrevik.imp.datamodels.program;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ProgramParamModel extends ObreVikParamModelBase {

    @JsonProperty("netprogram_id")
    public int netProgramId;
    @JsonProperty("update_prices")
    public boolean updatePrices;
    @JsonProperty("netevent_id")
    public int netEventId;
    @JsonProperty("compact_prices")
    public boolean compactPrices;
    @JsonProperty("source_id")
    public int sourceId;

    public ProgramParamModel(int netProgramId) {
        this.netProgramId = netProgramId;
    }

    @Override
    public String toString() {
        // Joins all five fields with vertical bars. For a model built with id 42 and nothing else
        // set, it gives 42|false|0|false|0.
        return String.valueOf(netProgramId) + "|" + updatePrices + "|" + netEventId + "|" + compactPrices + "|"
                + sourceId;
    }
}
