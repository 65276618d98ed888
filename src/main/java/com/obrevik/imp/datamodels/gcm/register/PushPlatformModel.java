/*
 * Holds the platform, source id and push id of one push target, whose fields are read only through
 * getters.
 */
package com.obrevik.imp.datamodels.gcm.register;

public class PushPlatformModel {
    int PushPlatform;
    int Source_Id;
    String Push_Id;

    public int getPushPlatform() {
        return PushPlatform;
    }

    public int getSource_Id() {
        return Source_Id;
    }

    public String getPush_Id() {
        return Push_Id;
    }
}
