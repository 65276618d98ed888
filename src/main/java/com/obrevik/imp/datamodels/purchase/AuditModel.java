/*
 * Holds an auditorium's list of SectorModel entries together with the URLs of its sector map and
 * its seat map.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AuditModel {

    @JsonProperty("Sectors")
    List<SectorModel> Sectors;
    @JsonProperty("SectorMapURL")
    String sectorMapURL;
    @JsonProperty("SeatMapURL")
    String seatMapURL;

    public String getSectorMapURL() {
        return sectorMapURL;
    }

    public String getSeatMapURL() {
        return seatMapURL;
    }

    public List<SectorModel> getSectors() {
        return Sectors;
    }
}
