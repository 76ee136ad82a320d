/*
 * Lets the user enter or scan the connection settings for one app profile, save them through
 * GLOBAL_SESSION.myDB, and return a status to the calling screen. onCreate runs INI first, which
 * picks up an optional PROFILE extra and loads the session. The header and main controls are then
 * bound, and the form is filled from that profile. Values reach the form by typing and pressing
 * OK, or as QR JSON through the scan listener or the activity-result launcher; both scan paths
 * fill the form and call Setup. Setup saves and returns Status "XX", while the power button or
 * Back returns "0". While the screen is resumed, a network broadcast keeps the cloud icon current.
 */
package com.solrinix.genesis_core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.AppProfile;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.MyBounceInterpolator;

import java.util.Objects;

import org.json.JSONObject;

/**
 * The input views are bound once in loadMain_Controls and read back in Setup, so typing and both
 * scan paths feed the same fields.
 */
public class ManualProfileActivity extends MyAppActivity {
    /**
     * Set to this in onCreate before any loader runs, because the loaders, dialogs and result
     * calls all go through it.
     */
    private MyAppActivity curActivity;

    /**
     * Holds the profile passed in by the caller, or null. Setup creates a new one only when this
     * is null; otherwise it overwrites this same object, so any field Setup does not assign keeps
     * the value the caller sent.
     */
    private AppProfile PROFILE;
    private ImageView imgLogo;
    private TextInputEditText edtClient, edtDebtorAccount, edtLocalServer, edtCompanyName, edtPrimary_DB_HOST,edtPrimary_DB_PORT, edtPrimary_DB_USER,edtPrimary_DB_PWD,edtPrimary_DB_NAME;
    private Spinner spProtocol;

    /**
     * Leaves without saving, but still reports RESULT_OK with Status "0". The caller tells a
     * cancel from a save ("XX") by the extra, not by the result code.
     */
    void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(RESULT_OK, intent);
        curActivity.finish();
    }

    void INI() {
        // Extras may be absent entirely, so the bundle is null-checked before the PROFILE key is
        // looked up.
        Bundle settingsBundle = getIntent().getExtras();
        if (settingsBundle != null && settingsBundle.containsKey("PROFILE")) {
            PROFILE = (AppProfile) settingsBundle.get("PROFILE");
        }
        // Initialises the session only when no settings are loaded yet, so reopening this screen
        // does not reload what is already in memory.
        if (GLOBAL_SESSION.SETTINGS.size() == 0) {
            GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
        }
    }

    // ===== Header controls =====
    void loadHeader_Controls() {

        ImageButton btnPower = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));

        // The power button takes the same exit as Back.
        btnPower.setOnClickListener(v -> {
            Out();
        });



        imgLogo = findViewById(R.id.imgLogo);
        // Starts from the crossed-cloud icon and swaps to the plain cloud only when a connection
        // is detected. Later updates come from the network_status broadcast while the screen is
        // resumed.
        Drawable _CLOUD = ContextCompat.getDrawable(curActivity, R.drawable.cloud_cross);
        if (Utils.isNetworkConnected(curActivity)) {
            _CLOUD = ContextCompat.getDrawable(curActivity, R.drawable.cloud);
        }
        imgLogo.setImageDrawable(_CLOUD);
        // Tapping the status icon opens the about screen with an empty second argument.
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity,""));
    }
    // ===== Header controls =====

    @Override
    public void onBackPressed()
    {
        // Routes Back through Out so the caller always gets a Status extra rather than a bare
        // finish.
        Out();
    }

    // ===================================================================
    //  broadcast logic
    // ===================================================================
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Listens only for the "network_status" action, which the receiver checks again before
            // acting.
            IntentFilter filter = new IntentFilter("network_status");
            // The three-argument form with an export flag is only available from API 33. Older
            // levels fall back to the two-argument registration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            }else{
                registerReceiver(networkStatusReceiver, filter);
            }
            // The service is started here and stopped in onPause, so checks run only while this
            // screen is in the foreground.
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Shows whether the server is reachable as reported by the broadcast, not just whether a
     * network exists. A missing server_reachable extra counts as unreachable.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared case-insensitively, and a null intent or action is
                // ignored.
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean isReachable = intent.getBooleanExtra("server_reachable", false);
                    Drawable _CLOUD = ContextCompat.getDrawable(context, R.drawable.cloud_cross);
                    if (isReachable) {
                        _CLOUD = ContextCompat.getDrawable(context, R.drawable.cloud);
                    }
                    // imgLogo is bound in onCreate before onResume registers this receiver. If
                    // onCreate failed before binding it, the resulting exception is caught below.
                    imgLogo.setImageDrawable(_CLOUD);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume. Unregistering a receiver that was never
            // registered throws, which is caught and logged, not shown to the user.
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            UserMessage.logInternal("onPause", e);
        }
    }
    // ===================================================================
    //  broadcast logic
    // ===================================================================

    // ===== Main controls =====
    void loadMain_Controls() {
        spProtocol = findViewById(R.id.spProtocol);

        FloatingActionButton btnOk = findViewById(R.id.btnOk);
        FloatingActionButton btnScanQR = findViewById(R.id.btnScanQR);

        edtClient = findViewById(R.id.edtClient);
        edtDebtorAccount = findViewById(R.id.edtDebtorAccount);
        edtLocalServer = findViewById(R.id.edtLocalServer);
        edtCompanyName = findViewById(R.id.edtCompanyName);
        edtPrimary_DB_HOST = findViewById(R.id.edtPrimary_DB_HOST);
        edtPrimary_DB_PORT = findViewById(R.id.edtPrimary_DB_PORT);
        edtPrimary_DB_USER = findViewById(R.id.edtPrimary_DB_USER);
        edtPrimary_DB_PWD = findViewById(R.id.edtPrimary_DB_PWD);
        edtPrimary_DB_NAME = findViewById(R.id.edtPrimary_DB_NAME);

        // With no incoming profile the fields keep their layout defaults, and the spinner keeps
        // its initial selection.
        if (PROFILE != null) {
            edtClient.setText(PROFILE.ServerCode);
            edtDebtorAccount.setText(PROFILE.Account);
            edtLocalServer.setText(PROFILE.ServerHost);
            edtCompanyName.setText(PROFILE.Name);

            edtPrimary_DB_HOST.setText(PROFILE.Primary_DB_HOST);
            edtPrimary_DB_PORT.setText(PROFILE.Primary_DB_PORT);
            edtPrimary_DB_USER.setText(PROFILE.Primary_DB_USER);
            edtPrimary_DB_PWD.setText(PROFILE.Primary_DB_PWD);
            edtPrimary_DB_NAME.setText(PROFILE.Primary_DB_NAME);

            boolean isSecure = "https://".equalsIgnoreCase(PROFILE.ServerProtocol);
            if (isSecure) {
                spProtocol.setSelection(1);
            } else {
                spProtocol.setSelection(0);
            }
        }

        // A single Animation instance drives both buttons, so they bounce in step.
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        double bAmplitude = 0.2;
        double fFrequency = 20;
        MyBounceInterpolator interpolator = new MyBounceInterpolator(bAmplitude, fFrequency);
        myAnim.setInterpolator(interpolator);
        btnOk.startAnimation(myAnim);
        btnScanQR.startAnimation(myAnim);

        // OK saves whatever is currently in the form.
        btnOk.setOnClickListener(v -> Setup());
        btnScanQR.setOnClickListener(v -> curActivity.ScanBarcode());

        // Scan results arrive here asynchronously, after ScanBarcode. An empty code is ignored
        // silently, and non-JSON text is rejected.
        curActivity.setOnScanListner((QRCode, QR_type) -> {
            if (!QRCode.isEmpty()) {
                if (Utils.isJSONValid(QRCode)) {
                    try {
                        JSONObject myConfig = new JSONObject(QRCode);
                        // Keys are read by exact name. Whatever Utils.JSON_String returns for a
                        // missing key is what lands in the field.
                        String SERVER_CODE = Utils.JSON_String(myConfig, "SERVER_CODE");
                        String ACCOUNT = Utils.JSON_String(myConfig, "ACCOUNT");
                        String APPID = Utils.JSON_String(myConfig, "APPID");
                        String LOCALPROTOCOL = Utils.JSON_String(myConfig, "LOCALPROTOCOL");
                        String LOCALSERVER = Utils.JSON_String(myConfig, "LOCALSERVER");
                        String COMPANYNAME = Utils.JSON_String(myConfig, "COMPANYNAME");

                        String PRIMARY_DB_HOST = Utils.JSON_String(myConfig, "PRIMARY_DB_HOST");
                        String PRIMARY_DB_PORT = Utils.JSON_String(myConfig, "PRIMARY_DB_PORT");
                        String PRIMARY_DB_USER = Utils.JSON_String(myConfig, "PRIMARY_DB_USER");
                        String PRIMARY_DB_PWD = Utils.JSON_String(myConfig, "PRIMARY_DB_PWD");
                        String PRIMARY_DB_NAME = Utils.JSON_String(myConfig, "PRIMARY_DB_NAME");

                        // A mismatched APPID is rejected only when it is non-empty, so a QR
                        // without an APPID is accepted for any app. The comparison ignores case,
                        // so "pos" matches "POS".
                        if (!APPID.equalsIgnoreCase(GLOBAL_SESSION.CURRENT_APPID) && !APPID.isEmpty()) {
                            ErrorDialog("QR code is for app [" + APPID + "], but this device is configured for [" + GLOBAL_SESSION.CURRENT_APPID + "]. Scan the correct QR code.");
                            return;
                        }

                        edtClient.setText(SERVER_CODE);
                        edtDebtorAccount.setText(ACCOUNT);
                        edtLocalServer.setText(LOCALSERVER);
                        edtCompanyName.setText(COMPANYNAME);
                        edtPrimary_DB_HOST.setText(PRIMARY_DB_HOST);
                        edtPrimary_DB_PORT.setText(PRIMARY_DB_PORT);
                        edtPrimary_DB_USER.setText(PRIMARY_DB_USER);
                        edtPrimary_DB_PWD.setText(PRIMARY_DB_PWD);
                        edtPrimary_DB_NAME.setText(PRIMARY_DB_NAME);

                        boolean isSecure = "https://".equalsIgnoreCase(LOCALPROTOCOL);

                        if (isSecure) {
                            spProtocol.setSelection(1);

                        } else {
                            spProtocol.setSelection(0);

                        }

                        // A valid scan saves at once, without waiting for OK. If the server code
                        // came back empty, Setup stops at its server-code check and leaves the
                        // filled form for the user.
                        Setup();
                    } catch (Exception e) {
                        ErrorDialog(UserMessage.friendly(e));
                    }
                } else {
                    ErrorDialog("Not Supported");
                }
            }
        });


    }
    // ===== Main controls =====

    void Setup() {
        try {
            // requireNonNull throws if a field returns no text. That exception is caught at the
            // end of this method and shown as a friendly error.
            String serverCode = Objects.requireNonNull(edtClient.getText()).toString().trim();
            String account = Objects.requireNonNull(edtDebtorAccount.getText()).toString().trim();
            String serverHost = Objects.requireNonNull(edtLocalServer.getText()).toString().trim();
            String serverName = Objects.requireNonNull(edtCompanyName.getText()).toString().trim();
            String primaryDbHost = Objects.requireNonNull(edtPrimary_DB_HOST.getText()).toString().trim();
            String primaryDbPort = Objects.requireNonNull(edtPrimary_DB_PORT.getText()).toString().trim();
            String primaryDbUser = Objects.requireNonNull(edtPrimary_DB_USER.getText()).toString().trim();
            String primaryDbPwd = Objects.requireNonNull(edtPrimary_DB_PWD.getText()).toString().trim();
            String primaryDbName = Objects.requireNonNull(edtPrimary_DB_NAME.getText()).toString().trim();
            // The protocol is taken from the spinner's visible label after Utils.StripCode, not
            // from its position.
            String serverProtocol = Utils.StripCode(spProtocol.getSelectedItem().toString());
            // The server code is the only required value. Every other field may be saved empty.
            if (serverCode.isEmpty()) {
                edtClient.setError("Please enter the server code.");
                edtClient.requestFocus();
                return;
            }
            if (PROFILE == null) {
                PROFILE = new AppProfile();
            }
            // The app id always comes from the session, never from the form or the QR code.
            PROFILE.AppID = GLOBAL_SESSION.CURRENT_APPID;
            PROFILE.ServerCode = serverCode;
            PROFILE.Account = account;
            PROFILE.Name = serverName;
            PROFILE.ServerHost = serverHost;
            PROFILE.ServerProtocol = serverProtocol;
            PROFILE.Primary_DB_HOST = primaryDbHost;
            PROFILE.Primary_DB_PORT = primaryDbPort;
            PROFILE.Primary_DB_USER = primaryDbUser;
            PROFILE.Primary_DB_PWD = primaryDbPwd;
            PROFILE.Primary_DB_NAME = primaryDbName;

            // Audit fields: the user is fixed to "SYS", and the device id comes from
            // Utils.getMAC_Address.
            PROFILE.DTOUSER = "SYS";
            PROFILE.DTOMACID = Utils.getMAC_Address(curActivity);
            // Nothing is written to settings, and the screen does not finish, unless the profile
            // update reports success.
            if (GLOBAL_SESSION.myDB.updateAppProfile(PROFILE)) {
                // Settings 1 and 4 are seeded only when the session has no server code or no
                // debtor account yet. An already configured device keeps its existing values.
                if (GLOBAL_SESSION.SERVER_CODE.isEmpty() || GLOBAL_SESSION.DEBTOR_ACCOUNT.isEmpty()) {
                    // setting 1 = server code, setting 4 = debtor account
                    GLOBAL_SESSION.myDB.updateSetting(1, serverCode);
                    GLOBAL_SESSION.myDB.updateSetting(4, account);
                }
                // The cache is cleared before returning, so the caller starts from the newly saved
                // profile.
                Utils.deleteCache(curActivity);
                Intent intent = new Intent();
                // "XX" marks a completed save, as opposed to the "0" returned by Out.
                intent.putExtra("Status", "XX");
                curActivity.setResult(RESULT_OK, intent);
                curActivity.finish();
            } else {
                // The form is left open on failure so the user can retry without re-entering
                // values.
                ErrorDialog("Failed to save app profile for client [" + serverCode + "]. Check storage permissions and try again.");
            }
        } catch (Exception e) {
            ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_profile);
        // Hides the status bar for this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // Must be assigned first, because every loader below reads curActivity.
            curActivity = this;
            Binding(null);
            // INI must run before loadMain_Controls, because that method fills the form from the
            // PROFILE it loads.
            INI();
            loadStatus_Controls();
            loadHeader_Controls();
            // Any exception while binding stops the remaining loaders and is shown as one dialog.
            loadMain_Controls();
        } catch (Exception e) {
            ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Registered as a field initialiser, so it exists before the activity starts. The Activity
     * Result API requires registration before the STARTED state.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Non-OK results, and OK results without data, are ignored.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            // Each value defaults to empty, so a missing extra behaves as an empty
                            // one below.
                            String QRCode = "", Status = "", MSG = "";
                            if (extras != null) {
                                if (extras.containsKey("Text")) {
                                    QRCode = extras.getString("Text");
                                }
                                if (extras.containsKey("Status")) {
                                    Status = extras.getString("Status");
                                }
                                if (extras.containsKey("Message")) {
                                    MSG = extras.getString("Message");
                                }
                                // When both keys are present, "MSG" wins over "Message".
                                if (extras.containsKey("MSG")) {
                                    MSG = extras.getString("MSG");
                                }
                            }

                            // requireNonNull throws if the "Text" extra was stored as null. That
                            // exception is not caught inside this callback.
                            if (!Objects.requireNonNull(QRCode).isEmpty()) {
                                // JSON handling matches the scan listener: same keys, same APPID
                                // rule, same protocol mapping, and an immediate Setup.
                                if (Utils.isJSONValid(QRCode)) {
                                    try {
                                        JSONObject myConfig = new JSONObject(QRCode);
                                        String SERVER_CODE = Utils.JSON_String(myConfig, "SERVER_CODE");
                                        String ACCOUNT = Utils.JSON_String(myConfig, "ACCOUNT");
                                        String APPID = Utils.JSON_String(myConfig, "APPID");
                                        String LOCALSERVER = Utils.JSON_String(myConfig, "LOCALSERVER");
                                        String LOCALPROTOCOL = Utils.JSON_String(myConfig, "LOCALPROTOCOL");
                                        String COMPANYNAME = Utils.JSON_String(myConfig, "COMPANYNAME");

                                        String PRIMARY_DB_HOST = Utils.JSON_String(myConfig, "PRIMARY_DB_HOST");
                                        String PRIMARY_DB_PORT = Utils.JSON_String(myConfig, "PRIMARY_DB_PORT");
                                        String PRIMARY_DB_USER = Utils.JSON_String(myConfig, "PRIMARY_DB_USER");
                                        String PRIMARY_DB_PWD = Utils.JSON_String(myConfig, "PRIMARY_DB_PWD");
                                        String PRIMARY_DB_NAME = Utils.JSON_String(myConfig, "PRIMARY_DB_NAME");

                                        // An empty APPID is accepted, and a non-empty one must
                                        // match the session app id, ignoring case.
                                        if (!APPID.equalsIgnoreCase(GLOBAL_SESSION.CURRENT_APPID) && !APPID.isEmpty()) {
                                            ErrorDialog("QR code is for app [" + APPID + "], but this device is configured for [" + GLOBAL_SESSION.CURRENT_APPID + "]. Scan the correct QR code.");
                                            return;
                                        }

                                        edtClient.setText(SERVER_CODE);
                                        edtDebtorAccount.setText(ACCOUNT);
                                        edtLocalServer.setText(LOCALSERVER);
                                        edtCompanyName.setText(COMPANYNAME);
                                        edtPrimary_DB_HOST.setText(PRIMARY_DB_HOST);
                                        edtPrimary_DB_PORT.setText(PRIMARY_DB_PORT);
                                        edtPrimary_DB_USER.setText(PRIMARY_DB_USER);
                                        edtPrimary_DB_PWD.setText(PRIMARY_DB_PWD);
                                        edtPrimary_DB_NAME.setText(PRIMARY_DB_NAME);

                                        boolean isSecure = "https://".equalsIgnoreCase(LOCALPROTOCOL);

                                        if (isSecure) {
                                            spProtocol.setSelection(1);

                                        } else {
                                            spProtocol.setSelection(0);

                                        }

                                        // Saves right away. On success, Setup finishes this screen
                                        // with Status "XX".
                                        Setup();
                                    } catch (Exception e) {
                                        ErrorDialog(UserMessage.friendly(e));
                                    }
                                } else {
                                    ErrorDialog("Not Supported");
                                }
                            } else {

                                // With no QR text, the Status extra decides the outcome, and any
                                // value other than "1", "0" or "XX" does nothing.
                                switch (Objects.requireNonNull(Status).trim()) {
                                    // "1" shows MSG as an error, and only when MSG is non-empty.
                                    case "1": {
                                        if (!Objects.requireNonNull(MSG).isEmpty()) {
                                            ErrorDialog(MSG);
                                        }
                                        break;
                                    }
                                    // "0" shows MSG as a success, and only when MSG is non-empty.
                                    case "0": {
                                        if (!Objects.requireNonNull(MSG).isEmpty()) {
                                            SuccessDialog(MSG);
                                        }
                                        break;
                                    }
                                    // "XX" passes a completed setup on to this screen's caller
                                    // with an empty Message and finishes.
                                    case "XX": {
                                        Intent intent = new Intent();
                                        intent.putExtra("Status", "XX");
                                        intent.putExtra("Message", "");
                                        curActivity.setResult(RESULT_OK, intent);
                                        curActivity.finish();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });

}
