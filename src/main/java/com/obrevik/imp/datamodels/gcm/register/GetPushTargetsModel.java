/*
 * Holds a response listing registered push targets, each with a platform, source id and push id
 * read through getters.
 */
package com.obrevik.imp.datamodels.gcm.register;

import java.util.List;

public class GetPushTargetsModel {

    List<PushPlatformModel> PushPlatforms;

    public List<PushPlatformModel> getPushPlatforms() {
        return PushPlatforms;
    }

    /**
     * The list holds this nested type rather than the top-level PushPlatformModel of the same
     * package, so the two types are not interchangeable.
     */
    public static class PushPlatformModel {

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

}
