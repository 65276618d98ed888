package com.obrevik.imp.datamodels.person;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

/**
 * Parameter model object for direct transformation in JSON request
 * All json annotation names should be provided and each member should be accessed by direct object gets
 * "person_id",  "source_id"
 */
public class PersonParamModel extends ObreVikParamModelBase {
    @JsonProperty("source_id")
    int sourceId;
    @JsonProperty("person_id")
    int personId;

    public PersonParamModel() {
    }

    /**
     * With this constructor sourceId keeps its default of 0.
     */
    public PersonParamModel(int personId, String token) {
        this.personId = personId;
    }

    /**
     * The result is personId, a bar, then sourceId, so 42 with the default source gives "42|0".
     */
    @Override
    public String toString() {
        return String.valueOf(personId) + "|" + sourceId;
    }
}
