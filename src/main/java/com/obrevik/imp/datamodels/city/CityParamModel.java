/*
 * Request parameters for cities, filtered by program type and subtype IDs.
 */
package com.obrevik.imp.datamodels.city;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class CityParamModel extends ObreVikParamModelBase {

	@JsonProperty("programType_id")
	String programTypeId;

	@JsonProperty("programSubType_id")
	String programSubTypeId;

	/**
	 * Joins both IDs with a bar, such as "3|7", and prints "null" for an unset one.
	 */
	@Override
	public String toString() {
		return programTypeId + "|" + programSubTypeId;
	}

}
