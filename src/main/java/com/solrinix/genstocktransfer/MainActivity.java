/*
 * Main menu screen of the stock-transfer app. On creation it makes sure the global settings are
 * loaded, builds the header, footer and menu buttons, then loads local parameters on a background
 * thread. When that load succeeds, it checks how long the user has been signed in before showing
 * the user's menu. Every child screen opens through one result launcher, whose callback reads the
 * Status and Message extras to show a dialog, reopen the transfer detail, close, or reinitialize
 * and go back to the splash screen. While resumed, it listens for "network_status" broadcasts and
 * starts and binds NetworkCheckService, swapping the header logo between the cloud icons; onPause
 * undoes all three.
 */
package com.solrinix.genstocktransfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.solrinix.genesis_core.ProfilesActivity;
import com.solrinix.genesis_core.view.SystemSettingsActivity;
import com.solrinix.genesis_core.control.ActionListenerCallback;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.services.TriggerService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genstocktransfer.control.UserMessage;
import com.solrinix.genstocktransfer.view.DetailTransferActivity;
import com.solrinix.genstocktransfer.view.LastDocumentsActivity;
import com.solrinix.genstocktransfer.view.NewTransferActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public class MainActivity extends MyAppActivity {

    //region Variables
    private MyAppActivity curActivity = null;
    /**
     * Built in onCreate and replaced by a new LOCAL_SESSION after each OK result from a child
     * screen, so later reads such as USERCODE and CURRENT_DOCNO come from the fresh instance.
     */
    private LOCAL_SESSION session;
//Region Controls

    private ImageView picMain, imgLogo;
    private TextView txtTitle;
    /**
     * Created anew in each onResume and set back to null after unbinding in onPause, so a null
     * value means nothing is bound.
     */
    private ServiceConnection networkServiceConnection;

//endregion

    // region oDisposibles
    private final CompositeDisposable disposables = new CompositeDisposable();
    // endregion

//endregion

    //region [] BoradCasts Receivers
    // ================= NETWORK BROADCAST RECEIVER =================

    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored rather than dereferenced.
            if (intent == null || intent.getAction() == null)
                return;
            // Matches the action case-insensitively, even though the receiver is registered with
            // an IntentFilter for "network_status".
            if (!("network_status".equalsIgnoreCase(intent.getAction())))
                return;

            // A broadcast without the extra counts as unreachable, so the crossed cloud is shown.
            boolean serverReachable = intent.getBooleanExtra("server_reachable", false);

            if (serverReachable) {
                imgLogo .setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
            } else {
                imgLogo .setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
            }
        }
    };


    //region [] Launch Activity


    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only RESULT_OK results are handled; a child screen that is cancelled or left with
            // back changes nothing here.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data == null)
                    return;

                // Rebuilt before the result is read, so the menu works with a session that
                // includes whatever the child screen stored.
                session = new LOCAL_SESSION(curActivity);

                Bundle extras = data.getExtras();
                // Empty defaults mean a result with no Status extra matches no switch case and
                // does nothing.
                String Status = "";
                String Message = "";

                if (extras != null) {
                    if (extras.containsKey("Status"))
                        Status = extras.getString("Status");

                    if (extras.containsKey("Message"))
                        Message = extras.getString("Message");

                    // When both keys are present, "MSG" wins over "Message" because it is read
                    // last.
                    if (extras.containsKey("MSG"))
                        Message = extras.getString("MSG");
                }

                // Bundle.getString returns null for a key whose value is not a String, and
                // requireNonNull then throws here. An unknown status, such as "2", falls through
                // silently.
                switch (Objects.requireNonNull(Status).toLowerCase()) {
                    case "0":
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            SuccessDialog(Message);
                        }
                        // A success result can ask, with OPEN_DET "Y", to go straight to the
                        // transfer detail; it goes through the same launcher, so its result
                        // returns to this callback too.
                        if ((extras != null) && (extras.containsKey("OPEN_DET")) && (Objects.requireNonNull(extras.getString("OPEN_DET")).equalsIgnoreCase("Y"))) {
                            Intent in = new Intent(curActivity, DetailTransferActivity.class);
                            launchActivity.launch(in);
                        }
                        break;


                    case "1":
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            ErrorDialog(Message);
                        }
                        break;

                    case "x":
                        // "x" closes the menu without signing out.
                        curActivity.finish();
                        break;

                    case "xx":
                        // "xx" initializes settings only if they are empty, then restarts from the
                        // splash screen and closes this menu.
                        DB_INI();
                        Intent myNav = new Intent(curActivity, SplashActivity.class);
                        startActivity(myNav);
                        curActivity.finish();
                        break;
                }
            }
        }
    });
    //endregion

    // endregion

    //region [] Init
    //region [] Check DB INI
    void Out() {

        // Built on every back press or power tap; it offers Close, which just finishes the
        // activity, or Logout.
        final BoldDialog dlg = new BoldDialog(curActivity, Gravity.CENTER);
        dlg.setContentView(R.layout.dialog_query);

        TextView diagTitle = dlg.findViewById(R.id.title);
        TextView diagMsg = dlg.findViewById(R.id.message);
        ImageButton btnClose = dlg.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(v -> dlg.dismiss());

        Button btnYes = dlg.findViewById(R.id.btnYes);
        Button btnNo = dlg.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(v -> {
            dlg.dismiss();
            curActivity.finish();
        });

        btnYes.setOnClickListener(v -> {
            try {
                // Both callbacks navigate the same way, so a failed sign-out still goes to the
                // splash screen with the current module and app id.
                GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        Intent myNav = new Intent(curActivity, SplashActivity.class);
                        myNav.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        myNav.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(myNav);
                        curActivity.finish();
                    }
                    @Override
                    public void onActionError(Throwable error) {
                        Intent myNav = new Intent(curActivity, SplashActivity.class);
                        myNav.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        myNav.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(myNav);
                        curActivity.finish();
                    }
                });
            } catch (Exception ex) {
                // Only a synchronous exception from SignOut lands here; the user stays on the menu
                // and sees a toast.
                Toast.makeText(curActivity,
                        UserMessage.friendly(ex, "Unable to sign out right now. Please try again."),
                        Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed whether or not the sign-out call threw.
            dlg.dismiss();
        });

        // btnNo is the Close action and btnYes the Logout action, matching the listeners above.
        btnNo.setText("[Close]");
        btnYes.setText("[Logout]");
        diagTitle.setText(Utils.fromHtml("Closing"));
        diagMsg.setText(Utils.fromHtml("Select Closing Method:"));

        dlg.show();

    }

    /**
     * Guarded by the settings size, so repeated calls from onCreate and the "xx" result do not
     * reinitialize an already loaded session.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.SETTINGS.size() == 0) {
            GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
        }

    }
    //endregion

    //region [] UI Setup
    void loadHeader_Controls() {
        // imgLogo must be assigned here, in onCreate, before onResume registers the receiver that
        // dereferences it.
        imgLogo = findViewById(R.id.imgLogo);
        TextView hdr_lbl = findViewById(R.id.txtHeader);
        // The header shows the bold app name, then " //", then the primary database name of the
        // current profile.
        hdr_lbl.setText(Utils.fromHtml("<b>" + getResources().getString(R.string.app_name) + "</b>" + " //" + GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME));

        // Initial logo icon based on network status
        if (Utils.isNetworkConnected(curActivity)) {
            // The first icon reflects local connectivity only; later broadcasts switch it based on
            // server reachability.
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }

        ImageButton btnPower = findViewById(R.id.btnPower);

        btnPower.setOnClickListener(view -> Out());
    }

    void loadFooter_Controls() {
        TextView ftr_lbl = findViewById(R.id.txtFooter);
        // Shows the app version and the global sign-in time, both in bold.
        ftr_lbl.setText(Utils.fromHtml(" v: <b>" + Utils.getMyVersion(curActivity) + "</b> | Last Login: <b>" + GLOBAL_SESSION.SIGNIN_TIME + "</b>"));
        final ImageButton btnSettings, btnDB;

        btnSettings = findViewById(R.id.btnSettings);
        btnDB = findViewById(R.id.btnDB);

        btnSettings.setOnClickListener(view -> {
            try {
                Intent in = new Intent(curActivity, SystemSettingsActivity.class);
                // session is read at click time, so the user code comes from the newest session
                // instance.
                in.putExtra("USERCODE", session.USERCODE);
                in.putExtra("SHOW_RESET", true);
                launchActivity.launch(in);
            } catch (Exception ex) {
                Toast.makeText(curActivity,
                        UserMessage.friendly(ex, "Unable to open Settings right now."),
                        Toast.LENGTH_LONG).show();
            }
        });

        btnDB.setOnClickListener(view -> {
            try {
                Intent in = new Intent(curActivity, ProfilesActivity.class);
                // Connections are opened with the same user code as Settings, and its result also
                // goes back through launchActivity.
                in.putExtra("USERCODE", session.USERCODE);
                launchActivity.launch(in);
            } catch (Exception ex) {
                Toast.makeText(curActivity,
                        UserMessage.friendly(ex, "Unable to open Connections right now."),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    void loadMain_Controls() {
        picMain = findViewById(R.id.picMain);
        txtTitle = findViewById(R.id.txtTitle);

        final Button
                btnRTransfer, btnLastDocs;


        btnRTransfer = findViewById(R.id.btnRTransfer);
        btnLastDocs = findViewById(R.id.btnLastDocs);


        btnRTransfer.setOnClickListener(view -> {
            // With no document number in the session, a new transfer starts at once; otherwise the
            // user picks between continuing and starting new.
            if (session.CURRENT_DOCNO.isEmpty()) {
                NewTransfer();
            } else {
                final BoldDialog dlg = new BoldDialog(curActivity, Gravity.CENTER);
                dlg.setContentView(R.layout.dialog_query);

                TextView diagTitle = dlg.findViewById(R.id.title);
                TextView diagMsg = dlg.findViewById(R.id.message);
                ImageButton btnClose = dlg.findViewById(R.id.btnClose);

                btnClose.setOnClickListener(v -> dlg.dismiss());

                Button btnYes = dlg.findViewById(R.id.btnYes);
                Button btnNo = dlg.findViewById(R.id.btnNo);

                btnNo.setOnClickListener(v -> {
                    dlg.dismiss();
                    // "[New]" only opens the new-transfer screen; nothing is cleared here.
                    NewTransfer();
                });
                btnYes.setOnClickListener(v -> {
                    dlg.dismiss();
                    // "[Continue]" reopens the detail screen for the document in progress.
                    Intent in = new Intent(curActivity, DetailTransferActivity.class);
                    launchActivity.launch(in);
                });

                btnNo.setText("[New]");
                btnYes.setText("[Continue]");
                diagTitle.setText(Utils.fromHtml("Transfer"));
                diagMsg.setText(Utils.fromHtml("You Have Transfer in Progress, What Do You Want To Do?"));

                dlg.show();

            }


        });

        btnLastDocs.setOnClickListener(v -> {
            Intent in = new Intent(curActivity, LastDocumentsActivity.class);
            // These extras are fixed; the screen always asks for the listing under these two
            // codes.
            in.putExtra("LOC", "LOCAL");
            in.putExtra("TXTP", "STKWHT");
            launchActivity.launch(in);
        });

        // The main picture is loaded from the global 360 image URL into picMain.
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, picMain);
        // Called last so txtTitle is already bound when a successful load reaches RefreshWindow.
        SetupPage();

    }

    boolean ProcessSignInTimer() {
        try {

            long hours = 0;
            // Reads entry 2 of the sign-in duration as whole hours.
            hours = GLOBAL_SESSION.getSignInDuration().get(2); //how long we have been signed in

            // The session stays valid only with a recorded sign-in time and at most 24 hours; for
            // example, 24 keeps the menu and 25 signs out.
            if (!GLOBAL_SESSION.SIGNIN_TIME.isEmpty() && hours <= 24) {
                return true;
            } else {
                // Returns false at once while the sign-out runs; navigation to the splash screen
                // happens later in either callback.
                GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        Intent myNav = new Intent(curActivity, SplashActivity.class);
                        myNav.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        myNav.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(myNav);
                        curActivity.finish();
                    }
                    @Override
                    public void onActionError(Throwable error) {
                        Intent myNav = new Intent(curActivity, SplashActivity.class);
                        myNav.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        myNav.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(myNav);
                        curActivity.finish();
                    }
                });
                return false;
            }

        } catch (Exception ex) {
            UserMessage.friendly(ex, "[ProcessSignInTimer] forcing sign-out after error");
            // Any exception, such as a missing duration entry, is treated like an expired session
            // and forces sign-out.
            GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> result) {
                    Intent myNav = new Intent(curActivity, SplashActivity.class);
                    myNav.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    myNav.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(myNav);
                    curActivity.finish();
                }
                @Override
                public void onActionError(Throwable error) {
                    Intent myNav = new Intent(curActivity, SplashActivity.class);
                    myNav.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    myNav.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(myNav);
                    curActivity.finish();
                }
            });
            return false;
        }
    }

    //endregion

    //region [] Main Functions

    //region [] refresh
    void RefreshWindow() {
        try {
            // Stops before touching the title once a sign-out has been started.
            if (!ProcessSignInTimer()) {
                return;
            }
            // The title becomes, for example, "ANNA's MENU" for USERNAME "ANNA".
            txtTitle.setText(session.USERNAME + "'s MENU");
        } catch (Exception ex) {
            ErrorDialog(UserMessage.friendly(ex, "Unable to refresh this screen. Please try again."));
        }
    }
    //endregion


    void NewTransfer() {
        // Launched through launchActivity so the new-transfer result is handled by the shared
        // callback.
        Intent in = new Intent(curActivity, NewTransferActivity.class);
        launchActivity.launch(in);
    }


    //endregion

//endregion

    //region lifeCycle
    //of activity
    //region [] onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Called before any control is bound, with the splash screen class as argument.
            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Must be set first: DB_INI, the load helpers and every listener use curActivity.
            curActivity = this;
            session = new LOCAL_SESSION(this);
            // Settings are initialized before the header and footer read GLOBAL_SESSION values.
            DB_INI();
            loadHeader_Controls();
            loadFooter_Controls();
            // Runs after the header and footer because it starts SetupPage, which needs session
            // and txtTitle ready.
            loadMain_Controls();
        } catch (Exception ex) {
            // Any failure leaves a partly built screen and shows a toast instead of crashing.
            Toast.makeText(this,
                    UserMessage.friendly(ex, "Unable to load this screen. Please restart the app."),
                    Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region [] onResume
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Register broadcast
            IntentFilter filter = new IntentFilter("network_status");
            try {
                // A registration failure is swallowed, so the logo then keeps its initial icon.
                registerReceiver(networkStatusReceiver, filter);
            } catch (Exception ignored) {}

            // Start + bind service
            Intent i = new Intent(curActivity, NetworkCheckService.class);
            // Started and then bound, so the service runs for as long as this screen is resumed.
            startService(i);
            // Both callbacks are empty; the binder is never kept.
            networkServiceConnection = new ServiceConnection() {
                @Override public void onServiceConnected(ComponentName name, IBinder service) {}
                @Override public void onServiceDisconnected(ComponentName name) {}
            };
            bindService(i, networkServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception ex) {
            UserMessage.friendly(ex, "[onResume] network service setup failed");
        }
    }
    //endregion

    @Override
    protected void onPause() {
        super.onPause();

        // Stop network service + receiver
        try { unregisterReceiver(networkStatusReceiver); } catch (Exception ignored) {}
        try {
            if (networkServiceConnection != null) {
                unbindService(networkServiceConnection);
                // Cleared so a second pause does not unbind the same connection twice.
                networkServiceConnection = null;
            }
        } catch (Exception ignored) {}
        try {
            Intent i = new Intent(curActivity, NetworkCheckService.class);
            // Stopped explicitly, because it was started with startService and would otherwise
            // outlive the unbind.
            stopService(i);
        } catch (Exception ex) {
            UserMessage.friendly(ex, "[onPause] network service teardown failed");
        }
    }


    //region [] onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes a SetupPage load that may still be running, so its callbacks do not reach a
        // destroyed activity.
        disposables.clear();
        try {
            // TriggerService is stopped here even though this activity never starts it.
            stopService(new Intent(curActivity, TriggerService.class));
        } catch (Exception ex) {
            UserMessage.friendly(ex, "[onDestroy] trigger service teardown failed");
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always goes through the Close/Logout dialog.
        Out();
    }


    //endregion

    //region [][][][][][][][][] Trigger Methods

    //Region [] SetupPage
    private void SetupPage() {
        // Local parameters load on the io scheduler and the result is delivered on the main
        // thread, where dialogs and views can be touched.
        Observable.fromCallable(() -> GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the composite so onDestroy can dispose it.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> callBackResult) {
                        StatusView(false, "");
                        try {
                            // Entry 0 holds the status and entry 1 the message; a missing status
                            // is null and goes to the catch below.
                            String callBackStatus = callBackResult.get(0);
                            String callBackMessage = callBackResult.get(1);
                            if (!callBackStatus.isEmpty()) {
                                // Only status "0" goes on to the sign-in check and title; an empty
                                // or other status shows the returned message.
                                if (callBackStatus.equalsIgnoreCase("0")) {
                                    RefreshWindow();

                                } else {
                                    ErrorDialog(callBackMessage);
                                }
                            } else {
                                ErrorDialog(callBackMessage);
                            }
                        } catch (Exception ex) {
                            ErrorDialog(UserMessage.friendly(ex, "Unable to load your settings. Please try again."));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure inside LoadLocalParameters arrives here instead of onNext,
                        // with a connection hint in the fallback text.
                        ErrorDialog(UserMessage.friendly(e, "Unable to load your settings. Please check your connection and try again."));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    //endregion


    //endregion

}
