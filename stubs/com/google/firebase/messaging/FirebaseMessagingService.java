// Stand-in for Firebase Cloud Messaging (not the real SDK, no server here): the service base class an
// app extends; both callbacks are empty here, and a test delivers a message by calling
// onMessageReceived(new RemoteMessage(...)) on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, unlike Firebase's service, which returns a binder of its own.
        return null;
    }
}
