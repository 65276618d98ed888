/*
 * Two-level string-keyed map of VenueModel entries, filled from nested JSON objects.
 */
package com.obrevik.imp.datamodels.venue;

import java.util.HashMap;

public class VenueContainerModel extends HashMap<String, HashMap<String, VenueModel>> {}
