/*
 * Carries the request parameters to remove a push id, with the same defaults as the add request:
 * push_platform 2 and source_id 0.
 */
package com.obrevik.imp.datamodels.gcm.register;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class DeletePushTargetParamModel extends ObreVikParamModelBase {

    public int push_platform = 2;
    public int source_id = 0;
    public String push_id;

    public DeletePushTargetParamModel(String push_id) {
        this.push_id = push_id;
    }
}
