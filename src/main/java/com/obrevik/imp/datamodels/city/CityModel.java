/*
 * Serializable city read from JSON, with names, item count, coordinates kept as strings, and two
 * sort orders, one of them alongside the fixed flag.
 */
package com.obrevik.imp.datamodels.city;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CityModel implements Serializable {

	@JsonProperty("id")
	int id;

	@JsonProperty("name")
	String name;

	@JsonProperty("name_url")
	String nameUrl;

	@JsonProperty("cnt")
	int count;

	/**
	 * Coordinates are kept as text exactly as received, so parse them before any numeric use.
	 */
	@JsonProperty("lat")
	String lat;

	@JsonProperty("lng")
	String lng;

	@JsonProperty("sortOrder")
	int sortOrder;

	/**
	 * Stays false when the JSON has no fixed key.
	 */
	@JsonProperty("fixed")
	boolean fixed;

	@JsonProperty("sortOrderFixed")
	int sortOrderFixed;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNameUrl() {
		return nameUrl;
	}

	public int getCount() {
		return count;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean isFixed() {
		return fixed;
	}

	public int getSortOrderFixed() {
		return sortOrderFixed;
	}

}
