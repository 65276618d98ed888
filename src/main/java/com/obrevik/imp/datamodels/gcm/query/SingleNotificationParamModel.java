/*
 * Carries the request parameters that name one notification by the id given to the constructor,
 * sent as noti_id.
 */
package com.obrevik.imp.datamodels.gcm.query;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class SingleNotificationParamModel extends ObreVikParamModelBase {

    public int noti_id;

    public SingleNotificationParamModel(int noti_id) {
        this.noti_id = noti_id;
    }
    
}
