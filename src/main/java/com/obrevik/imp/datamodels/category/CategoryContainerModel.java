/*
 * Map of category models keyed by string, with no added behaviour.
 */
package com.obrevik.imp.datamodels.category;

import java.util.HashMap;

public class CategoryContainerModel extends HashMap<String, CategoryModel> {

}
