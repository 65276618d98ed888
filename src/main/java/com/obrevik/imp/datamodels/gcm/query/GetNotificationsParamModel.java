/*
 * Carries the query parameters for listing notifications, sent as the public fields source_id,
 * from_id and per_page.
 */
package com.obrevik.imp.datamodels.gcm.query;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class GetNotificationsParamModel extends ObreVikParamModelBase {

    public int source_id = 0;
    public int from_id = 0;
    public int per_page = 0;

    public GetNotificationsParamModel(int source_id, int from_id, int per_page) {
        this.source_id = source_id;
        this.from_id = from_id;
        this.per_page = per_page;
    }

    /**
     * This constructor leaves all three fields at 0, while the builder uses the three-argument
     * constructor.
     */
    public GetNotificationsParamModel() {
    }
}
