// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (com.google.firebase:firebase-messaging),
// which is not served here and is not rebuilt: an Android Service whose onMessageReceived is called
// with a RemoteMessage by whoever delivers one (tests do).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
