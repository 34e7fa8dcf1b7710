// Stand-in for Firebase's FirebaseMessagingService: a plain Service whose onMessageReceived
// the push library would call with each message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage mensaje) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
