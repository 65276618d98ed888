/*
 * Request filter for a client's tickets between a from date and a to date, with date grouping on
 * by default and no grouping off.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ClientTicketParamModel extends ObreVikParamModelBase {

    @JsonProperty("from_date")
    String fromDate;

    @JsonProperty("to_date")
    String toDate;

    @JsonProperty("date_grouping")
    boolean dateGrouping=true;

    @JsonProperty("no_grouping")
    boolean noGrouping;
}
