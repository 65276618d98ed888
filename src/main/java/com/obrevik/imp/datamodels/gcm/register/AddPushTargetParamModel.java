/*
 * Carries the request parameters to register a push id; push_platform stays 2 and source_id stays
 * 0 unless those public fields are reassigned.
 */
package com.obrevik.imp.datamodels.gcm.register;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class AddPushTargetParamModel extends ObreVikParamModelBase {

    public int push_platform = 2;
    public int source_id = 0;
    public String push_id;

    public AddPushTargetParamModel(String push_id) {
        this.push_id = push_id;
    }
}
