/*
 * Serializable category read from JSON, holding its display names, item count, sort order and a
 * map of subcategories keyed by string.
 */
package com.obrevik.imp.datamodels.category;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

public class CategoryModel implements Serializable {

	@JsonProperty("id")
	String id;

	@JsonProperty("name")
	String name;

	@JsonProperty("name_url")
	String nameUrl;

	@JsonProperty("cnt")
	int count;

	/**
	 * Stays null if the JSON has no sub_categories key, so check it before iterating.
	 */
	@JsonProperty("sub_categories")
	Map<String, SubCategoryModel> subcategories;

	@JsonProperty("sortOrder")
	int sortOrder;

	public Map<String, SubCategoryModel> getSubcategories() {
		return subcategories;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public int getCount() {
		return count;
	}

	public String getNameUrl() {
		return nameUrl;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

}
