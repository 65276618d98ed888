/*
 * Parameter model that adds nothing to ObreVikParamModelBase, so requests carry only the base
 * class's fields.
 */
package com.obrevik.imp.datamodels.watched;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class GetWatchedParamModel extends ObreVikParamModelBase {
}
