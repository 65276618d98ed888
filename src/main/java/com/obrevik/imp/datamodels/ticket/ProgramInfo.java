/*
 * Header of one program in a client's ticket list: the program, venue and audit ids with their
 * names and an image reference, read by Jackson from capitalised keys. Programs pairs it with that
 * program's tickets.
 */
package com.obrevik.imp.datamodels.ticket;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProgramInfo {

    @JsonProperty("NetProgram_Id")
    int netProgramId;

    @JsonProperty("Venue_Id")
    int venueId;

    @JsonProperty("Audit_Id")
    int auditId;

    @JsonProperty("ProgramName")
    String programName;

    @JsonProperty("VenueName")
    String venueName;

    @JsonProperty("AuditName")
    String auditName;

    @JsonProperty("Image")
    String image;

    public int getNetProgramId() {
        return netProgramId;
    }

    public int getVenueId() {
        return venueId;
    }

    public int getAuditId() {
        return auditId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getAuditName() {
        return auditName;
    }

    public String getImage() {
        return image;
    }
}
