/*
 * Links a person to one program through the program id and name plus a connection type and
 * comment, all decoded from JSON and read only through getters.
 */
package com.obrevik.imp.datamodels.person;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Person event serializable information holder
 */
public class PersonProgramModel implements Serializable {
    @JsonProperty("NetProgram_Id")
    int netProgramId;
    @JsonProperty("Name")
    String name;
    /**
     * ConnType is kept as free text, and no check on its value is made here.
     */
    @JsonProperty("ConnType")
    String connType;
    @JsonProperty("ConnectionComment")
    String connectionComment;

    public int getNetProgramId() {
        return netProgramId;
    }

    public String getName() {
        return name;
    }

    public String getConnType() {
        return connType;
    }

    public String getConnectionComment() {
        return connectionComment;
    }
}
