/*
 * Serializable subcategory read from JSON, ordered by its name through compareTo.
 */
package com.obrevik.imp.datamodels.category;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SubCategoryModel implements Serializable, Comparable<SubCategoryModel> {

	@JsonProperty("id")
	String id;
	@JsonProperty("parent_id")
	String parentId;
	@JsonProperty("name")
	String name;
	@JsonProperty("name_url")
	String nameUrl;
	@JsonProperty("cnt")
	int count;
	@JsonProperty("SystemType")
	int systemType;
	@JsonProperty("sortOrder")
	int sortOrder;

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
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

	public int getSystemType() {
		return systemType;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Compares names by UTF-16 value, so case matters and "Zoo" sorts before "art"; sortOrder
	 * plays no part, and a null name on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(SubCategoryModel another) {
		return name.compareTo(another.getName());
	}

}
