// Stand-in for Firebase Instance ID (not served): hands out the push token it keeps, making one when asked.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike Firebase.
     */
    public synchronized String getToken() {
        if (token == null) {
            newToken();
        }
        return token;
    }

    synchronized void newToken() {
        token = UUID.randomUUID().toString();
    }
}
