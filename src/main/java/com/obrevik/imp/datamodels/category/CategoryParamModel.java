/*
 * Request parameters for categories, adding the hide_empty flag to the inherited language.
 */
package com.obrevik.imp.datamodels.category;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class CategoryParamModel extends ObreVikParamModelBase {

	public CategoryParamModel() {
		super();
	}

	public CategoryParamModel(boolean hide_empty) {
		this.hideEmpty = hide_empty;
	}

	@JsonProperty("hide_empty")
	boolean hideEmpty;

	/**
	 * Yields only the flag, such as "true", and leaves out the language.
	 */
	@Override
	public String toString() {
		return Boolean.toString(hideEmpty);
	}
}
