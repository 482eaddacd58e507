// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: not the real SDK and no push
// connection. Whatever delivers a push calls onMessageReceived (or onNewToken) on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
