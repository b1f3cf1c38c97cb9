/*
 * Stand-in for Firebase's FirebaseMessagingService: the Service base of the app's push service. A
 * push arrives as a start intent with the action com.google.firebase.MESSAGING_EVENT: its "from"
 * extra is the sender, its other extras the data payload; onMessageReceived gets it. The callbacks
 * do nothing unless overridden.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Map<String, String> data = new HashMap<>();
            String from = null;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if ("from".equals(key)) {
                        from = String.valueOf(value);
                    } else if (value != null) {
                        data.put(key, value.toString());
                    }
                }
            }
            onMessageReceived(new RemoteMessage(from, data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Never called by this stub, whereas the library calls it when a new token is made.
     */
    public void onNewToken(String token) {
    }
}
