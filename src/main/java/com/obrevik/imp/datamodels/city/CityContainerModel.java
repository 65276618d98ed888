/*
 * Map of city models keyed by string, with no added behaviour.
 */
package com.obrevik.imp.datamodels.city;

import java.util.HashMap;

public class CityContainerModel extends HashMap<String, CityModel> {

}
