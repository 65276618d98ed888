/*
 * Wraps a single untyped payload object, which callers read through getPayload.
 */
package com.obrevik.imp.datamodels.gcm;

public class SimpleModel {
    public Object getPayload() {
        return payload;
    }

    public Object payload;
}
