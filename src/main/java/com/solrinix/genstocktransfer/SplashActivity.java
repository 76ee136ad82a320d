/*
 * Runs the app's start screen and decides where the user goes next. On creation it stores the app
 * id and module in shared preferences, sets the global auth, initialises the global session, asks
 * for network permissions and starts the in-app update. Every child screen is opened through one
 * result launcher. The Status code in the returned bundle chooses whether to recheck registration,
 * check sign-in, show an error and close, or close. CheckUser opens MainActivity for a signed-in
 * user and otherwise relaunches AuthActivity, so the loop repeats until some status ends it.
 */
package com.solrinix.genstocktransfer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.ManualProfileActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genstocktransfer.control.UserMessage;

import java.util.Objects;

public class SplashActivity extends MyAppActivity {

    private final String MODULE = "STK";
    private final String APPID = "genStockTransfer";

    /**
     * Set in onCreate and onResume, then used by the result callback and dialog callbacks to build
     * sessions and to finish the screen.
     */
    private MyAppActivity curActivity = null;
    private LOCAL_SESSION session;
    //******************************************************************************************************************
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

        @Override
        public void onActivityResult(ActivityResult result) {
            int resultCode;
            String RE, Status, Message;
            // A fresh LOCAL_SESSION is built for each result instead of reusing the one made in
            // onCreate.
            session = new LOCAL_SESSION(curActivity);
            resultCode = result.getResultCode();
            // Results other than RESULT_OK, such as a cancelled child screen, are ignored, as are
            // results without data; the splash screen stays open and nothing new is launched.
            if (resultCode == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Empty defaults mean that a missing RELOAD key leads to CheckUser, and a
                    // missing Status matches no case below.
                    RE = "";
                    Status = "";
                    Message = "";

                    if (bundle != null) {
                        if (bundle.containsKey("RELOAD")) {
                            RE = bundle.getString("RELOAD");
                        }

                        if (bundle.containsKey("Status")) {
                            Status = bundle.getString("Status");
                        }
                        if (bundle.containsKey("Message")) {
                            Message = bundle.getString("Message");
                        }
                        // "MSG" takes precedence over "Message"
                        if (bundle.containsKey("MSG")) {
                            Message = bundle.getString("MSG");
                        }
                    }
                    // Status is trimmed and upper-cased before matching, so " xx " matches "XX";
                    // an unknown or empty status matches no case and does nothing.
                    switch (Objects.requireNonNull(Status).trim().toUpperCase()) {
                        case "0":
                            // For status "0", any non-empty RELOAD goes through Refresh, which
                            // reinitialises and checks registration first; otherwise it goes
                            // straight to the sign-in check.
                            if (!Objects.requireNonNull(RE).isEmpty()) {
                                Refresh();
                            } else {
                                CheckUser();
                            }
                            break;
                        // Status "1" shows Message and closes the screen when the dialog closes or
                        // fails; with an empty message the screen closes at once.
                        case "1":
                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                ErrorDialog(Message, new MyAppActivity.DialogListenerCallback() {

                                    @Override
                                    public void onClose() {
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        curActivity.finish();
                                    }
                                });
                            } else {
                                curActivity.finish();
                            }
                            break;
                        // Repeats Refresh's steps inline; an unregistered app opens
                        // ManualProfileActivity, whose result comes back to this callback.
                        case "XX": {
                            DBini();
                            if (Utils.is_registerd(APPID)) {
                                CheckUser();
                            } else {
                                try {
                                    Intent intent = new Intent(SplashActivity.this, ManualProfileActivity.class);
                                    launchActivity.launch(intent);
                                } catch (Exception ex) {
                                    Toast.makeText(SplashActivity.this,
                                            UserMessage.friendly(ex, "Unable to open Setup. Please try again."),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                        // "X" closes the splash screen without any message.
                        case "X": {
                            curActivity.finish();
                            break;
                        }
                        // Same launch as the signed-out branch of CheckUser, so the sign-in screen
                        // is shown again.
                        case "Z": {
                            Intent intent = new Intent(curActivity, AuthActivity.class);
                            intent.putExtra("BY_PASS_LIC", "N");
                            launchActivity.launch(intent);
                            break;
                        }
                        // "77" is consumed with no action and the splash screen stays open.
                        case "77": {
                            break;
                        }
                    }
                }
            }
        }
    });
    //******************************************************************************************************************

    void DBini() {
        // Called from onCreate, onResume, Refresh and the "XX" case, so every routing path runs
        // after the global session has been initialised for APPID.
        GLOBAL_SESSION.ini(curActivity, APPID);
    }
    //*****************************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            curActivity = this;
            session = new LOCAL_SESSION(this);
            // The preferences file is named by the app_name resource; apply() writes the values in
            // the background.
            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
            editor.putString("APP_ID", APPID);
            editor.putString("APP_MODULE", MODULE);
            editor.apply();
            // Global auth is set from the stored session before any sign-in check; CheckUser sets
            // it again after a successful check.
            GLOBAL_SESSION.SetAuth(APPID, MODULE, session.USERCODE, session.USERID, session.CO, session.BRANCH);

            DBini();
            Utils.workPermissions(this, new String[]{
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE
            });
            RunInApp_Update();
        } catch (Exception ex) {
            Toast.makeText(this, UserMessage.friendly(ex, "Unable to start the app. Please try again."), Toast.LENGTH_LONG).show();
        }

    }
    //******************************************************************************************************************

    @Override
    protected void onResume() {
        super.onResume();
        try {
            curActivity = this;
            // Runs on every return to the foreground, including right after onCreate; failures are
            // only logged, because the returned text is discarded.
            session = new LOCAL_SESSION(this);
            DBini();
        } catch (Exception ex) {
            UserMessage.friendly(ex, "[onResume] splash refresh failed");
        }
    }
    //******************************************************************************************************************

    private void Refresh() {
        DBini();
        // A registered app goes on to the sign-in check; otherwise the setup screen opens through
        // the launcher.
        if (Utils.is_registerd(APPID)) {
            CheckUser();
        } else {
            try {
                Intent intent = new Intent(SplashActivity.this, ManualProfileActivity.class);
                launchActivity.launch(intent);
            } catch (Exception ex) {
                Toast.makeText(this, UserMessage.friendly(ex, "Unable to open Setup. Please try again."), Toast.LENGTH_LONG).show();
            }
        }
    }
    //******************************************************************************************************************

    void CheckUser() {


        session = new LOCAL_SESSION(curActivity);
        // When signed in for this module, MainActivity opens and the splash is finished, so Back
        // does not return to it. Otherwise AuthActivity is opened and its result comes back to the
        // launcher callback.
        if (Utils.isSigned(session, MODULE)) {
            GLOBAL_SESSION.SetAuth(APPID, MODULE, session.USERCODE, session.USERID, session.CO, session.BRANCH);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        } else {
            Intent intent = new Intent(SplashActivity.this, AuthActivity.class);
            intent.putExtra("BY_PASS_LIC", "N");
            launchActivity.launch(intent);
        }


    }
    //*****************************************************************************************************************

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; other codes are passed to super and nothing more.
        if (requestCode == 1) {
            try {
                boolean allowed = true;
                int seq = 0;
                StringBuilder strMsg = new StringBuilder();
                // Builds numbered HTML lines for denied permissions only. For example, if just the
                // second of three is denied, seq becomes 1 and the line reads "1 - <b>" plus that
                // permission name plus "</b><br>".
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        seq++;
                        strMsg.append(seq).append(" - <b>").append(permissions[i]).append("</b><br>");
                    }
                }
                // An empty grantResults array leaves allowed true, so it also goes on to Refresh.
                if (allowed) {
                    Refresh();
                } else {
                    ErrorDialog("<h2><font color='#ff0000'>Permission Required!</font></h2><br/>" + strMsg, new MyAppActivity.DialogListenerCallback() {

                        @Override
                        public void onClose() {
                            // Closing the dialog opens this package's app-details settings page,
                            // where permissions can be granted, and then finishes the splash
                            // screen.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            curActivity.finish();
                        }

                        @Override
                        public void onError(Throwable t) {

                        }
                    });
                }

            } catch (Exception ex) {
                // Any exception while processing the results is shown as an error dialog with
                // sanitised text.
                ErrorDialog(UserMessage.friendly(ex, "Unable to process permissions. Please try again."));
            }
        }
    }
    //*****************************************************************************************************************

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
