/*
 * Collects the source id, start id and page size through setters, then build copies them into a
 * new GetNotificationsParamModel.
 */
package com.obrevik.imp.datamodels.gcm.query;

public class GetNotificationsParamBuilder {

    /**
     * Each of these values stays 0 unless its setter is called before build.
     */
    int source_id = 0;
    int from_id = 0;
    int per_page = 0;

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    public GetNotificationsParamModel build() {
        return new GetNotificationsParamModel(this.source_id, this.from_id, this.per_page);
    }
}
