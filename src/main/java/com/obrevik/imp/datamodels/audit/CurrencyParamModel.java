/*
 * Request parameter model that adds nothing to the inherited language field.
 */
package com.obrevik.imp.datamodels.audit;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class CurrencyParamModel extends ObreVikParamModelBase {
}
