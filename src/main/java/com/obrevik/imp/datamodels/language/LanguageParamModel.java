package com.obrevik.imp.datamodels.language;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

/**
 * Parameter model object for direct transformation in JSON request.
 */
public class LanguageParamModel extends ObreVikParamModelBase {
}
