/*
 * Shows an About screen that builds an HTML summary of the app, the current profile, the device
 * and its private IP addresses. It also shows a cloud icon for connectivity. onCreate sets
 * curActivity before the header and main setup, because both of them use it. While the screen is
 * in the foreground, onResume registers a receiver for "network_status" broadcasts and starts
 * NetworkCheckService, and the receiver swaps the icon whenever a result arrives. onPause stops
 * both again.
 */
package com.solrinix.genesis_core.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class AboutActivity extends MyAppActivity {

    private MyAppActivity curActivity;
    private TextView txtInfo;
    private ImageView imgLogo;

    /**
     * Starts with the crossed-cloud icon and switches to the plain cloud only when
     * "server_reachable" is true, so a broadcast without that extra shows as unreachable. imgLogo
     * is set in loadHeader_Controls during onCreate, before onResume registers this receiver. Any
     * exception here is swallowed.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                if (intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean serverReachable = intent.getBooleanExtra("server_reachable", false);
                    Drawable dwCloud = ContextCompat.getDrawable(context, R.drawable.cloud_cross);
                    if (serverReachable) {
                        dwCloud = ContextCompat.getDrawable(context, R.drawable.cloud);
                    }
                    imgLogo.setImageDrawable(dwCloud);
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
    };
    /**
     * Registered as a field initializer so that registration happens before the activity starts.
     * The callback is empty, so whatever the live chat screen returns is ignored.
     */
    final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
            }
    );

    void DB_INI() {
        // Runs the session setup only when no settings are loaded yet, so returning to this screen
        // does not repeat it.
        if (GLOBAL_SESSION.SETTINGS.size() == 0)
        {
            GLOBAL_SESSION.ini(curActivity,GLOBAL_SESSION.CURRENT_APPID);
        }
    }

    void Out() {
        // Return to the previous screen with status "9"
        Intent data = new Intent();
        // The caller receives Status "9" in the result extras with RESULT_OK.
        data.putExtra("Status", "9");
        setResult(RESULT_OK, data);
        curActivity.finish();
    }

    void loadHeader_Controls() {
        ImageButton btnExit = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("About Us"));
        btnExit.setOnClickListener(v -> {
            // Handle button click, e.g., navigate back to previous screen
            Out();

        });
        imgLogo = findViewById(R.id.imgLogo);
        // Sets the first icon from the device's own connection state. Later broadcasts from the
        // service then replace it with the server reachability result.
        Drawable dwCloud = ContextCompat.getDrawable(curActivity, R.drawable.cloud_cross);
        if (Utils.isNetworkConnected(curActivity))
        {
            dwCloud = ContextCompat.getDrawable(curActivity, R.drawable.cloud);
        }
        imgLogo.setImageDrawable(dwCloud);


    }

    void loadMain_Controls() {
        // Session data must be loaded before InfoDisplay reads the GLOBAL_SESSION values.
        DB_INI();
        FloatingActionButton btnLiveChats = findViewById(R.id.btnLiveChats);
        txtInfo=findViewById(R.id.txtInfo);
        InfoDisplay();

        btnLiveChats.setOnClickListener(view -> {
            // Open the live chat screen
            Intent intent = new Intent(curActivity, LiveChatActivity.class);
            launchActivity.launch(intent);
        });


    }

    void InfoDisplay()
    {
        // Nothing is built if the info view was not found in the layout.
        if (txtInfo == null)
            return;
        StringBuilder buffer = new StringBuilder();
        buffer.append("<h3>App Info</h3>");
        buffer.append("App Name: <strong>").append(curActivity.getResources().getString(R.string.app_name)).append("</strong>").append("<br/>");
        buffer.append("App ID: <strong>").append(GLOBAL_SESSION.CURRENT_APPID).append("</strong>").append("<br/>");
        buffer.append("App Version: <strong>").append(GLOBAL_SESSION.APP_VERSION).append("</strong>").append("<br/>");
        buffer.append("App Module: <strong>").append(GLOBAL_SESSION.CURRENT_MODULE).append("</strong>").append("<br/>");
        buffer.append("HTTP Protocol: <strong>").append(GLOBAL_SESSION.HTTP_PROTOCOL).append("</strong>").append("<br/>");
        buffer.append("Cloud Host: <strong>").append(GLOBAL_SESSION.CLOUDHOST).append("</strong>").append("<br/>");

        // The profile section appears only when a profile is active. The URL line joins protocol
        // and host with no separator added here.
        if (GLOBAL_SESSION.CurrentProfile != null) {
            buffer.append("<hr/>");
            buffer.append("<h3>Profile Info</h3>");
            buffer.append("CURRENT PROFILE SERVER CODE: <strong>").append(GLOBAL_SESSION.CurrentProfile.ServerCode).append("</strong>").append("<br/>");
            buffer.append("CURRENT PROFILE DATABASE: <strong>").append(GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME).append("</strong>").append("<br/>");
            buffer.append("CURRENT PROFILE URL: <strong>").append(GLOBAL_SESSION.CurrentProfile.ServerProtocol).append(GLOBAL_SESSION.CurrentProfile.ServerHost).append("</strong>").append("<br/>");
        }

        buffer.append("<hr/>");
        buffer.append("<h3>Device Info</h3>");
        buffer.append("DEVICE ID: <strong>").append(GLOBAL_SESSION.DEVICEID).append("</strong>").append("<br/>");
        buffer.append("MANUFACTURER: <strong>").append(Build.MANUFACTURER).append("</strong>").append("<br/>");
        buffer.append("MODEL: <strong>").append(Build.MODEL).append("</strong>").append("<br/>");
        buffer.append("SDK VERSION: <strong>").append(Build.VERSION.SDK_INT).append("</strong>").append("<br/>");
        buffer.append("SDK VERSION RELEASE: <strong>").append(Build.VERSION.RELEASE).append("</strong>").append("<br/>");


        buffer.append("<hr/>");
        buffer.append("<h3>Network Info</h3>");

        // Get the IP address
        try {
            int count = 0;

            // Loop through all network interfaces
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();

                // Every address of every interface is checked, IPv4 and IPv6 alike.
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();

                    // Only site-local (private) addresses are listed
                    if (address.isSiteLocalAddress()) {
                        // The counter numbers the listed addresses from 1, so two private
                        // addresses give lines "#1" and "#2". Loopback and public addresses are
                        // skipped and do not advance it.
                        count++;
                        buffer.append("IP ADDRESS #").append(count).append(": <strong>").append(address.getHostAddress()).append("</strong>").append("<br/>");
                    }
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            // On failure an ERR line is appended after any addresses already listed, and the rest
            // of the text is still shown.
            buffer.append("IP ADDRESS: <strong>").append("ERR").append("</strong>").append("<br/>");
        }

        txtInfo.setText(Utils.fromHtml(buffer.toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {

            Binding(null);
            // Must be set before the load methods below, which use curActivity for context and to
            // finish the screen.
            curActivity = this;

            loadStatus_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            // A failure during setup shows an error message instead of closing the screen.
            UserMessage.showError(this, "load this screen", ex);
        }
    }


    @Override
    public void onBackPressed() {
        // Out runs before the default back handling, so the result is set before the screen finishes.
        Out();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            IntentFilter filter = new IntentFilter("network_status");
            // On Android 13 and later a runtime receiver registration takes an explicit export
            // flag; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }

            // Starting the service
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            // The service is started on each resume and stopped in onPause, so its checks run only
            // while this screen is visible.
            startService(serviceIntent);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            UserMessage.logInternal("onResume", ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If registration failed in onResume, this call throws. The catch logs the error, but
            // stopService is then skipped for that pause.
            unregisterReceiver(networkStatusReceiver);
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            stopService(serviceIntent);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            UserMessage.logInternal("onPause", ex);
        }
    }
}
