/*
 * Carries the query parameters for listing push targets; the no-argument constructor keeps
 * push_platform at 2 and source_id at 0, and the other constructor sets both.
 */
package com.obrevik.imp.datamodels.gcm.register;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class GetPushTargetsParamModel extends ObreVikParamModelBase {

    public int push_platform = 2;
    public int source_id = 0;

    public GetPushTargetsParamModel() {
    }

    public GetPushTargetsParamModel(int push_platform, int source_id) {
        this.push_platform = push_platform;
        this.source_id = source_id;
    }
}
