/*
 * Serves as an empty marker interface that declares no methods for implementers to provide.
 */
package com.obrevik.imp.datamodels.gcm.query;

public interface EventNugget {
}
