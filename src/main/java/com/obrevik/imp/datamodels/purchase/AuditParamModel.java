/*
 * Sends an event identifier and an auditorium identifier under the keys netevent_id and
 * netaudit_id.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class AuditParamModel extends ObreVikParamModelBase {

    @JsonProperty("netevent_id")
    int netEventId;
    @JsonProperty("netaudit_id")
    int netAuditId;

    /**
     * Arguments come event first and auditorium second. The order of the assignments inside has no
     * effect.
     */
    public AuditParamModel(int netEventId, int netAuditId) {
        this.netAuditId = netAuditId;
        this.netEventId = netEventId;
    }
}
