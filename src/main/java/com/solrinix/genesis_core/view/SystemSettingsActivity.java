/*
 * Builds the back-office settings screen: a header with a connectivity icon and a power button, a
 * grid of cards that open sub-screens, and a dialog that runs database admin jobs. onCreate wires
 * the views and starts SetupPage, which loads parameters off the main thread and then fills the
 * title and main picture in RefreshWindow. Sub-screens are started through launchActivity, whose
 * callback reads a Status/Message pair from the returned extras and may show a dialog,
 * reinitialise the database session or close this screen. The connectivity icon follows
 * "network_status" broadcasts only while the screen is resumed, because onResume registers the
 * receiver and starts NetworkCheckService and onPause undoes both.
 */
package com.solrinix.genesis_core.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public class SystemSettingsActivity extends MyAppActivity {
    @Override
    public void onBackPressed() {
        // The parent handles the back press before Out closes the screen through curActivity.
        super.onBackPressed();
        Out();
    }

    /**
     * Shared by the back press and the power button, and relies on onCreate having set
     * curActivity.
     */
    void Out() {
        curActivity.finish();
    }
    //==============================================================================================

    private ImageView imgLogo, picMain;
    /**
     * Holds the HTML summary built by RefreshWindow; it is assigned in loadMain_Controls before
     * SetupPage can call RefreshWindow.
     */
    private TextView txtTitle;

    /**
     * Set to this in onCreate; the lambdas, dialogs and observers use it as their Context, so it
     * must be set before any of them runs.
     */
    private MyAppActivity curActivity = null;
    /**
     * Rebuilt in onResume, RefreshWindow and the result callback, so each of them reads fresh
     * local session values rather than a copy from onCreate.
     */
    private LOCAL_SESSION session;

    //<editor-fold desc="Shared Network Status">
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        // Runs only between onResume and onPause, while the receiver is registered, so imgLogo has
        // already been found by loadHeader_Controls.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops intents with no action; the action is compared ignoring case.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("network_status")) {
                    // A missing "server_reachable" extra counts as false, so the crossed cloud is
                    // shown.
                    boolean isConnected = intent.getBooleanExtra("server_reachable", false);
                    if (isConnected) imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    else imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                }
            }
        }
    };
    //</editor-fold>

    void DB_INI() {
        //Data Base Connection
        if (GLOBAL_SESSION.NeedsRestart()) {
            // Reads session.APP_ID, so onCreate must build session before calling DB_INI; the
            // reload only happens when GLOBAL_SESSION reports that it needs a restart.
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
        }
    }

    /**
     * Called once from onCreate after setContentView, so every findViewById here resolves against
     * activity_system_settings.
     */
    void loadHeader_Controls() {
        ((TextView) this.findViewById(R.id.txtHeader)).setText(Utils.fromHtml("<b>" + "Back Office"  + "</b>"));
        findViewById(R.id.btnPower).setOnClickListener(view -> Out());

        imgLogo = findViewById(R.id.imgLogo);

        // Sets the first icon from a local connectivity check; later broadcasts from the receiver
        // replace it.
        boolean isConnected = Utils.isNetworkConnected(curActivity);
        if (isConnected) imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        else imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));

        // Tapping the logo opens the About screen, passing an empty string as the second argument.
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    /**
     * Gives each card a click handler, then calls SetupPage last so that picMain and txtTitle are
     * already assigned when RefreshWindow runs.
     */
    void loadMain_Controls() {
        picMain = findViewById(R.id.picMain);
        txtTitle = findViewById(R.id.txtTitle);

        CardView btnParameters = findViewById(R.id.btnParameters);
        CardView btnWidgets = findViewById(R.id.btnWidgets);
        CardView btnBanners = findViewById(R.id.btnBanners);
        CardView btnPromotions = findViewById(R.id.btnPromotions);
        CardView btnDBSettings = findViewById(R.id.btnDBSettings);
        CardView btnPushNotification = findViewById(R.id.btnPushNotification);
        CardView btnCoupons = findViewById(R.id.btnCoupons);
        CardView btnImages = findViewById(R.id.btnImages);
        CardView btnBlacklist = findViewById(R.id.btnBlacklist);
        CardView btnPaygate = findViewById(R.id.btnPaygate);

        // Reuses the generic dlg_profile_tasks layout with three of its four buttons relabelled
        // for database jobs.
        btnDBSettings.setOnClickListener(view -> {
            try {
                BoldDialog dlg =  new BoldDialog(curActivity, Gravity.CENTER);
                dlg.setContentView(R.layout.dlg_profile_tasks);

                TextView lblTitle = dlg.findViewById(R.id.lblTitle);
                ImageButton btnClose = dlg.findViewById(R.id.btnClose);

                Button btn1 = dlg.findViewById(R.id.btn1);
                Button btn2 = dlg.findViewById(R.id.btn2);
                Button btn3 = dlg.findViewById(R.id.btn3);
                Button btn4 = dlg.findViewById(R.id.btn4);

                btn3.setVisibility(View.GONE);

                // The dialog title shows the current profile's ServerCode.
                lblTitle.setText(GLOBAL_SESSION.CurrentProfile.ServerCode);

                btnClose.setOnClickListener(v -> dlg.dismiss());

                // In the end btn1 to btn3 are visible and btn4 is hidden.
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn4.setVisibility(View.GONE);
                
                btn1.setText("DB Setup");
                btn2.setText("DB Records");
                btn3.setText("Cache Flush");

                btn1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.server, 0, 0);
                btn2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.database_administrator, 0, 0);
                btn3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.broom, 0, 0);

                // Closes the dialog first, so the status view is the only feedback while
                // Admin_DB_SETUP runs.
                btn1.setOnClickListener(view1 -> {
                    dlg.dismiss();
                    StatusView(true, "Apps' Database Setup...");
                    // fromCallable defers the call until subscription, and subscribeOn below then
                    // runs it on the io scheduler.
                    Observable<SparseArray<String>> observable = Observable.fromCallable(() -> GLOBAL_SESSION.connection.Admin_DB_SETUP(GLOBAL_SESSION.CurrentProfile));
                    final Observer<SparseArray<String>> observer = new Observer<>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(SparseArray<String> dataSet) {
                            // Runs on the main thread because of observeOn, so hiding the status
                            // view and showing dialogs here touches the UI safely.
                            StatusView(false, "");
                            boolean isSuccess;
                            String status = "", message = "";
                            try {
                                // Index 0 holds the status code and index 1 holds the message of
                                // the SparseArray the admin call returns.
                                status = Utils.Number_Map_String(dataSet, 0);
                                message = Utils.Number_Map_String(dataSet, 1);

                                // An empty status counts as a failure that carries only a message,
                                // so the message is shown as an error and the status is not
                                // parsed.
                                if (status.isEmpty()) {
                                    ErrorDialog(message);
                                    return;
                                }

                                // Only "0" means success. For example {0:"0", 1:"Done"} shows
                                // SuccessDialog("Done"), while {0:"E-0006", 1:"timeout"} shows
                                // ErrorDialog("timeout").
                                isSuccess = status.equalsIgnoreCase("0");
                            } catch (Exception ex) {
                                ErrorDialog(UserMessage.friendly(ex));
                                return;
                            }

                            boolean finalIsSuccess = isSuccess;
                            String finalMessage = message;
                            try {
                                if (finalIsSuccess) {
                                    SuccessDialog(finalMessage);
                                } else {
                                    ErrorDialog(finalMessage);
                                }
                            } catch (Exception ex) {
                                ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A thrown callable arrives here instead of onNext and is turned into
                            // a user-facing message by UserMessage.friendly.
                            ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    };

                    // Starts the job; the Disposable is never kept, so the job is not cancelled if
                    // the screen closes while it runs.
                    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
                });



                // Follows the same dismiss, background call and status/message handling as btn1,
                // but calls Admin_DATA_SETUP.
                btn2.setOnClickListener(view1 -> {
                    dlg.dismiss();
                    StatusView(true, "Apps' Database Setup...");
                    Observable<SparseArray<String>> observable = Observable.fromCallable(() -> GLOBAL_SESSION.connection.Admin_DATA_SETUP(GLOBAL_SESSION.CurrentProfile));
                    final Observer<SparseArray<String>> observer = new Observer<>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(SparseArray<String> dataSet) {
                            StatusView(false, "");
                            boolean isSuccess;
                            String status = "", message = "";
                            try {
                                status = Utils.Number_Map_String(dataSet, 0);
                                message = Utils.Number_Map_String(dataSet, 1);

                                if (status.isEmpty()) {
                                    ErrorDialog(message);
                                    return;
                                }

                                isSuccess = status.equalsIgnoreCase("0");
                            } catch (Exception ex) {
                                ErrorDialog(UserMessage.friendly(ex));
                                return;
                            }

                            boolean finalIsSuccess = isSuccess;
                            String finalMessage = message;
                            try {
                                if (finalIsSuccess) {
                                    SuccessDialog(finalMessage);
                                } else {
                                    ErrorDialog(finalMessage);
                                }
                            } catch (Exception ex) {
                                ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    };

                    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
                });

                // Follows the same flow again with Admin_DATA_FLUSH; the reply rules in onNext are
                // the same as for the other two jobs.
                btn3.setOnClickListener(view1 -> {
                    dlg.dismiss();
                    StatusView(true, "Cache Flush...");
                    Observable<SparseArray<String>> observable = Observable.fromCallable(() -> GLOBAL_SESSION.connection.Admin_DATA_FLUSH(GLOBAL_SESSION.CurrentProfile));
                    final Observer<SparseArray<String>> observer = new Observer<>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(SparseArray<String> dataSet) {
                            StatusView(false, "");
                            boolean isSuccess;
                            String status = "", message = "";
                            try {
                                status = Utils.Number_Map_String(dataSet, 0);
                                message = Utils.Number_Map_String(dataSet, 1);

                                if (status.isEmpty()) {
                                    ErrorDialog(message);
                                    return;
                                }

                                isSuccess = status.equalsIgnoreCase("0");
                            } catch (Exception ex) {
                                ErrorDialog(UserMessage.friendly(ex));
                                return;
                            }

                            boolean finalIsSuccess = isSuccess;
                            String finalMessage = message;
                            try {
                                if (finalIsSuccess) {
                                    SuccessDialog(finalMessage);
                                } else {
                                    ErrorDialog(finalMessage);
                                }
                            } catch (Exception ex) {
                                ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    };

                    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
                });

                // Shown only after all the handlers are attached, so no button can be tapped while
                // it is unwired.
                dlg.show();
            } catch (Exception e) {
                // Any failure while building the dialog, for example a missing view in the layout,
                // is reported under the action name "open Database Settings".
                UserMessage.showError(curActivity, "open Database Settings", e);
            }
        });

        // Each card below starts its screen through launchActivity, so whatever that screen
        // returns is handled by the shared result callback and not ignored.
        btnBlacklist.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, AppStockBlacklistActivity.class);
                // The same try/launch/showError pattern repeats for every card; only the target
                // activity and the action name in the error differ.
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open Stock Blacklist", e);
            }
        });

        btnPaygate.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, SysPaygateActivity.class);
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open the Payment Gateway settings", e);
            }
        });

        btnBanners.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, AppBannersActivity.class);
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open App Banners", e);
            }
        });

        btnPromotions.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, AppPromotionsActivity.class);
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open App Promotions", e);
            }
        });

        btnParameters.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, ParametersActivity.class);
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open Parameters", e);
            }
        });

        btnWidgets.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, SystemWidgetsActivity.class);
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open Widgets", e);
            }
        });

        btnPushNotification.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, SysPushNotificationActivity.class);
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open Push Notifications", e);
            }
        });

        btnCoupons.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, SysAppCouponActivity.class);
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open App Coupons", e);
            }
        });

        btnImages.setOnClickListener(view -> {
            try {
                Intent i = new Intent(curActivity, SystemAppImagesActivity.class);
                launchActivity.launch(i);
            } catch (Exception e) {
                UserMessage.showError(curActivity, "open App Images", e);
            }
        });

        SetupPage();
    }

    /**
     * Builds HTML such as "DB: <b>main</b><br/>V: <b>1.2</b><br/>". The DB line appears only when
     * a current profile exists, while the version line is always added.
     */
    void RefreshWindow() {
        String Extra = "";
        try {
            // Refreshes session before use, because this runs after SetupPage's background load,
            // which may have changed local values.
            session = new LOCAL_SESSION(curActivity);

            if (GLOBAL_SESSION.CurrentProfile != null) Extra += "DB: <b>" + GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME + "</b><br/>";
            Extra += "V: <b>" + Utils.getMyVersion(curActivity) + "</b><br/>";

            // Loads the image at Full_IMAGE_URL_360 into picMain through Utils.DisplayImage.
            Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, picMain);
            txtTitle.setText(Utils.fromHtml(Extra));
        } catch (Exception e) {
            // Errors are tagged [REFRESH] so they can be told apart from the CREATE, RESUME and
            // PAUSE errors.
            ErrorDialog("<h3>[REFRESH]</h3>:" + e.getMessage());
        }
    }

    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the try block, because every later step looks up views
        // in this layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_settings);

        try {
            // Called with null before curActivity is assigned.
            Binding(null);

            curActivity = this;

            // Must come before DB_INI, which reads session.APP_ID.
            session = new LOCAL_SESSION(curActivity);

            // Reinitialises the database session if needed before loadMain_Controls starts
            // SetupPage, which queries GLOBAL_SESSION.myDB.
            DB_INI();

            loadHeader_Controls();

            loadMain_Controls();

        } catch(Exception e) {
            e.fillInStackTrace();
            // A failure at any step stops the remaining steps, so for example a throw in DB_INI
            // leaves the header and cards unwired.
            ErrorDialog("<h3>[CREATE]</h3>:" + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, so the receiver and the service are started on first
        // display as well as on return to the screen.
        super.onResume();

        try {
            // Rebuilt on every resume so that changes made by sub-screens in local storage are
            // picked up.
            session = new LOCAL_SESSION(curActivity);

            // Reloads global settings only when GLOBAL_SESSION reports a restart is needed, so a
            // normal resume costs no reload.
            if (GLOBAL_SESSION.NeedsRestart()) GLOBAL_SESSION.ReloadSettings(curActivity, session);

            //------- Shared Network Status -------------------------------------------------------
            IntentFilter filter = new IntentFilter("network_status");
            // From API 33 the overload that takes flags is used and the receiver is declared
            // exported; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }
            // Started here and stopped in onPause, so it only runs while this screen is in the
            // foreground.
            startService(new Intent(this, NetworkCheckService.class));
            //-------------------------------------------------------------------------------------
        } catch(Exception e) {
            e.fillInStackTrace();
            ErrorDialog("<h3>[RESUME]</h3>:" + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: each resume registers the receiver once and each pause removes it, so
        // registrations do not pile up.
        super.onPause();

        try {
            //------- Shared Network Status -------------------------------------------------------
            unregisterReceiver(networkStatusReceiver);
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the catch below turns into a [PAUSE] error dialog.
            stopService(new Intent(this, NetworkCheckService.class));
            //-------------------------------------------------------------------------------------
        } catch(Exception e) {
            e.fillInStackTrace();
            ErrorDialog("<h3>[PAUSE]</h3>:" + e.getMessage());
        }
    }

    //==============================================================================================

    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // The launcher is created in a field initializer, which registers it before the activity
        // starts, as registerForActivityResult requires.
        @Override
        public void onActivityResult(ActivityResult resultInt) {
            // Rebuilt first because the returning screen may have changed local session values.
            session = new LOCAL_SESSION(curActivity);

            // Cancelled results, or results with no data Intent, are ignored without any message.
            if (resultInt.getResultCode() == RESULT_OK) {
                Intent data = resultInt.getData();

                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String Status = "", Msg = "";
                    if (bundle != null) {
                        // Missing keys leave Status and Msg as empty strings, which match no case
                        // below, so nothing happens.
                        if (bundle.containsKey("Status")) Status = bundle.getString("Status");
                        if (bundle.containsKey("Message")) Msg = bundle.getString("Message");
                        // When both "Message" and "MSG" are present, "MSG" wins because it is read
                        // last.
                        if (bundle.containsKey("MSG")) Msg = bundle.getString("MSG");
                    }

                    //<editor-fold desc="Responses">
                    switch (Objects.requireNonNull(Status).toLowerCase()) {
                        // Status is lowercased first, so "X" and "x" behave the same;
                        // requireNonNull throws if a key was present but mapped to null.
                        case "0":
                            // Success with an empty message stays silent, so a sub-screen can
                            // return "0" just to report that it finished.
                            if (!Objects.requireNonNull(Msg).isEmpty()) SuccessDialog(Msg);
                            break;

                        case "1":
                            if (!Msg.isEmpty()) ErrorDialog(Msg);
                            break;

                        // "x" closes this settings screen as well, going back one more level.
                        case "x":
                            curActivity.finish();
                            break;

                        // "xx" reinitialises the database session if GLOBAL_SESSION needs a
                        // restart, then closes this screen.
                        case "xx":
                            DB_INI();
                            curActivity.finish();
                            break;
                    }
                    //</editor-fold>
                }
            }
        }
    });

    /**
     * Shows a wait status, loads parameters on the io scheduler, then hides the status and
     * refreshes the window on the main thread.
     */
    private void SetupPage() {
        StatusView(true, "Please wait...");

        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();

            try {
                publishStatus("Loading Parameters...");
                // Reads session.USERCODE, which onCreate set before loadMain_Controls called this
                // method.
                result = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);

                //Load the shared branch once if not loaded yet
                if (GLOBAL_SESSION.SHARE_BRANCH == null) GLOBAL_SESSION.SHARE_BRANCH = GLOBAL_SESSION.myDB.getSYSBRSHARE(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH);

                return result;
            } catch (Exception e) {
                e.fillInStackTrace();

                // Failures are returned as a {0:"E-0006", 1:message} array instead of being
                // thrown, so they reach onNext and not onError.
                result.put(0, "E-0006");
                result.put(1, e.getMessage());
                return result;
            }
        });

        final Observer<SparseArray<String>> observer = new Observer<>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SparseArray<String> dataSet) {
                // RefreshWindow runs whether the load succeeded or returned the error pair; the
                // error pair's message is then shown.
                StatusView(false, "");

                try {
                    RefreshWindow();
                    if (!"0".equals(dataSet.get(0))) ErrorDialog(dataSet.get(1));
                } catch (Exception ex) {
                    ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {
            }
        };

        // Subscribes right away, so the load starts while onCreate is still running; the
        // Disposable is not kept.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    //==============================================================================================
    //==============================================================================================
}
