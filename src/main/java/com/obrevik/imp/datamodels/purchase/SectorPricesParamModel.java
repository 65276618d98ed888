/*
 * Request parameters for fetching sector prices of one event, built on ObreVikParamModelBase. Only
 * the event id is set by the constructor.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class SectorPricesParamModel  extends ObreVikParamModelBase
{
    @JsonProperty("netevent_id")
    public int netEventId;

    public SectorPricesParamModel(int event_id)
    {
        super();
        netEventId = event_id;
    }

    /**
     * Public and unset by the constructor, so both flags are serialized as false unless the caller
     * assigns them.
     */
    @JsonProperty("available_only")
    public boolean availableOnly;

    @JsonProperty("compact_prices")
    public boolean compactPrices;
}
