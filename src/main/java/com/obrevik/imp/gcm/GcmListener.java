/*
 * Callback for the outcome of GCM registration: true on success, false after any error.
 */
package com.obrevik.imp.gcm;

public interface GcmListener {

    void onGcmRegistrationFinished(boolean success);
}
