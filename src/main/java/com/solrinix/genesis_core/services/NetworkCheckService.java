/*
 * Checks while it runs, at once and then every few seconds, whether the current profile's server
 * answers over HTTP, and broadcasts "network_status" with the boolean extra "server_reachable".
 * The screens start it in onResume, stop it in onPause and swap their cloud icon on each result.
 */
package com.solrinix.genesis_core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.AppProfile;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkCheckService extends Service {
    private static final long INTERVAL_MS = 5000;
    private volatile Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            worker = new Thread(() -> {
                while (worker == Thread.currentThread()) {
                    Intent status = new Intent("network_status");
                    status.putExtra("server_reachable", isServerReachable());
                    sendBroadcast(status);
                    try { Thread.sleep(INTERVAL_MS); } catch (InterruptedException e) { return; }
                }
            });
            worker.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Thread running = worker;
        worker = null;
        if (running != null) running.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    /** Any HTTP answer from the profile's server counts as reachable; no profile or no answer does not. */
    static boolean isServerReachable() {
        AppProfile profile = GLOBAL_SESSION.CurrentProfile;
        if (profile == null || profile.ServerHost == null || profile.ServerHost.isEmpty()) return false;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(profile.ServerProtocol + profile.ServerHost + "/").openConnection();
            con.setConnectTimeout(3000);
            con.setReadTimeout(3000);
            con.getResponseCode();
            con.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
