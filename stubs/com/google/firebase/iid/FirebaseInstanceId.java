// Stand-in for Firebase Instance ID (not served on Maven Central); the push server is not
// rebuilt. The token is this install's identifier, made once at random; setToken stands
// for the push server handing a new one (a test's own call).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCIA = new FirebaseInstanceId();

    private String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCIA;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
