/*
 * Base for request parameter models; each instance captures the current UI language in lang when
 * it is constructed.
 */
package com.obrevik.imp.datamodels;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.core.common.model.ParamModelBase;

public class ObreVikParamModelBase extends ParamModelBase {

	public ObreVikParamModelBase() {
		this.lang = UIManager.getLanguage();
	}

	public String lang;

}
