// Stand-in for Google Play services' GoogleCloudMessaging: register() hands out a locally made registration id.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Returns this app instance's registration id, the same one on every call in the process. */
    public synchronized String register(String... senderIds) throws IOException {
        // Sender ids are ignored and nothing goes over the network, so unlike the real register
        // this never blocks or throws IOException.
        if (registrationId == null) {
            registrationId = "gcm-" + UUID.randomUUID().toString();
        }
        return registrationId;
    }
}
