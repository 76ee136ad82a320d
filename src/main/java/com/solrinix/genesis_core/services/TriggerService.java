/*
 * The service MainActivity stops when its menu is destroyed. The stored AppTriggers are set up and
 * changed in TriggersActivity; nothing in the app starts this service, so it holds no work of its own.
 */
package com.solrinix.genesis_core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TriggerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
