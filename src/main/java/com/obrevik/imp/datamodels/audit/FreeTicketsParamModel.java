package com.obrevik.imp.datamodels.audit;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class FreeTicketsParamModel extends ObreVikParamModelBase {

	/**
	 * Sector and audit ids are always sent as 0; only the event id varies.
	 */
	public FreeTicketsParamModel(int neteventId) {
		super();
		this.neteventId = neteventId;
		sectorId = 0;
		netauditId = 0;
	}

	/**
	 * The event id to request for free seat information.
	 */
	@JsonProperty("netevent_id")
	int neteventId;

	/**
	 * Currently this is set to 0.
	 */
	@JsonProperty("sector_id")
	int sectorId;

	/**
	 * Currently this is set to 0.
	 */
	@JsonProperty("netaudit_id")
	int netauditId;

}
