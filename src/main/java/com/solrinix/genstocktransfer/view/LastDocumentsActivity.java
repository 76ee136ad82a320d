/*
 * Shows a searchable list of stock document headers from the local database for the current
 * company and branch, limited to the two type codes "STKWHT" and "STKIBO". When opened in
 * selectable mode, it returns the tapped header to the caller. onCreate reads intent extras and
 * session defaults, wires the empty-state, header and list controls, then starts the first load.
 * Every load goes through RefreshMethod into SearchRecords, which queries on an io thread and
 * rebuilds the adapter on the main thread. The query field is shared state: it starts from the
 * WORD extra, is replaced on Enter or Search, and is reused by swipe-to-refresh and by result
 * handling.
 */
package com.solrinix.genstocktransfer.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKDocHead;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.services.TriggerService;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.SplashActivity;
import com.solrinix.genstocktransfer.control.UserMessage;
import com.solrinix.genstocktransfer.view.widget.RecyclerStkDocHdrAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

/**
 * Helpers called without qualification (Binding, StatusView, FatalError) are not static imports,
 * so they come from MyAppActivity or one of its ancestors.
 */
public class LastDocumentsActivity extends MyAppActivity {

    private RecyclerView listDoc;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerStkDocHdrAdapter objAdapter;

    /**
     * These start empty so DB_INI can tell whether the intent supplied them. PRICECODE and WH
     * later receive fallbacks, while LOC stays empty if no LOC extra is given.
     */
    private String PRICECODE = "";
    private String WH = "";
    private String LOC = "";

    /**
     * When true, tapping a valid row returns it through setResult and finishes the activity. When
     * false, taps on valid rows do nothing and the header reads "View Last Document".
     */
    private boolean SELECTABLE_RECORDS;

    /**
     * Assigned to this in onCreate and used from lambdas and callbacks. It is null until then, so
     * no method that dereferences it may run earlier.
     */
    private MyAppActivity curActivity = null;
    private LOCAL_SESSION session;

    private String query="";
    /**
     * Not used for filtering; it is echoed back unchanged in the selection result so the caller
     * can tell which request it answered.
     */
    private String EXTRA_OPTION= "";

    private ImageView imgLogo;

    //Holds background subscription so we can cancel on destroy (Rx3).
    private final CompositeDisposable disposables = new CompositeDisposable();
    // Connection bound in onResume and released in onPause.
    private ServiceConnection networkServiceConnection;

    /**
     * Finishes without calling setResult, so a caller waiting for a result receives
     * RESULT_CANCELED. Both the power button and the back key end up here.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * An extra only overwrites its field when its key is present, so missing keys keep the field
     * defaults.
     */
    void DB_INI() {

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("WORD")) query = b.getString("WORD");
            if (b.containsKey("PRICECODE")) PRICECODE = b.getString("PRICECODE");
            if (b.containsKey("WH")) WH = b.getString("WH");
            if (b.containsKey("EXTRA_OPTION")) EXTRA_OPTION = b.getString("EXTRA_OPTION");
            if (b.containsKey("LOC")) LOC = b.getString("LOC");
            if (b.containsKey("SELECTABLE")) SELECTABLE_RECORDS = b.getBoolean("SELECTABLE");
        }

        // An empty SETTINGS map is taken to mean the global session is not loaded. In that case it
        // is initialised and the user's local parameters are loaded before BR_Param is read below.
        // This needs session, which onCreate builds before calling DB_INI.
        if (GLOBAL_SESSION.SETTINGS.size() == 0) {
            GLOBAL_SESSION.ini(curActivity,GLOBAL_SESSION.CURRENT_APPID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }

        // Fall back to this device's own warehouse/price-list from local settings
        // when not passed in via intent.
        if (PRICECODE.isEmpty()) {
            PRICECODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 6);
        }
        // The fallback runs in three steps: intent value, then the mapped branch parameter, then
        // the literal "01". For example, with no PRICECODE extra and an empty mapped value,
        // PRICECODE becomes "01"; WH follows the same chain with parameter 1.
        if (PRICECODE.isEmpty()) PRICECODE = "01";
        if (WH.isEmpty()) WH = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 1);
        if (WH.isEmpty()) WH = "01";
    }

    /**
     * Must run after DB_INI because the title depends on SELECTABLE_RECORDS. The icon set here is
     * only the starting state; networkStatusReceiver replaces it from broadcasts while the
     * activity is resumed.
     */
    void loadHeader_Controls(){
        imgLogo = findViewById(R.id.imgLogo);

        boolean isOnline = Utils.isNetworkConnected(curActivity);
        if (isOnline) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        }
        else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }

        TextView txtHeader = findViewById(R.id.txtHeader);

        if(SELECTABLE_RECORDS){
            txtHeader.setText(Utils.fromHtml("Select Last Document"));
        }
        else
        {
            txtHeader.setText(Utils.fromHtml("View Last Document"));
        }

        ImageButton button_out = findViewById(R.id.btnPower);
        button_out.setOnClickListener(v -> Out());

    }

    private View EmptyView;
    private TextView MessageEmpty;

    /**
     * Must run before any ShowRecords call, because ShowRecords dereferences EmptyView and
     * MessageEmpty. onCreate therefore calls it first.
     */
    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
    }

    /**
     * Passing true shows the list and hides the empty form; passing false does the reverse. The
     * empty message is set on every call, whichever view ends up visible.
     */
    private void ShowRecords(boolean b){
        MessageEmpty.setText(Utils.fromHtml("No documents found."));
        if(b) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading status shown here is cleared by SearchRecords, in onNext or in onError, once the
     * query finishes.
     */
    void RefreshMethod() {
        StatusView(true, "Loading Records...");
        SearchRecords(query);
    }

    void loadMain_Controls(){

        //--Main Controls
        edtWords= findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The swipe spinner is stopped at once because progress is shown through StatusView
        // instead. The reload reuses the last submitted query, not whatever is currently typed.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        // Only the key-down of Enter or Search is consumed and triggers a search; key-up and other
        // keys return false and get normal handling. The text is trimmed, so "  abc " searches for
        // "abc".
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        query= Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod();
                        return true;
                }
            }
            return false;
        });

        // Fills the box with the WORD extra so it matches the first search. setText does not fire
        // the key listener, so this causes no extra search.
        edtWords.setText(query);

        // The first load runs at the end of setup, after the list and its layout manager exist.
        RefreshMethod();//Load Data
    }

    /**
     * Order matters here: session before DB_INI, DB_INI before the header and main controls, and
     * empty controls before the first load. Any exception leaves the screen partly built and shows
     * a toast, but the activity stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_documents);

        try {
            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            curActivity = this;
            session=new LOCAL_SESSION(this);

            DB_INI();

            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            Toast.makeText(this,
                    UserMessage.friendly(e, "Unable to load this screen. Please restart the app."),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Actions other than "network_status" are ignored, compared without case. A missing
     * server_reachable extra counts as false and shows cloud_cross.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null
                    || !intent.getAction().equalsIgnoreCase("network_status")) return;
            // Server reachability drives the header icon.
            boolean online = intent.getBooleanExtra("server_reachable", false);
            if (online) {
                imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
            } else {
                imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
            }
        }
    };

    /**
     * Each resume registers the receiver and also starts and binds NetworkCheckService. A failed
     * registerReceiver is swallowed so the service setup still runs. The connection callbacks are
     * empty; the object is kept only so onPause can unbind it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter filter = new IntentFilter("network_status");
            try { registerReceiver(networkStatusReceiver, filter); } catch (Exception ignored) {}
            Intent intent = new Intent(curActivity, NetworkCheckService.class);
            startService(intent);

            // Keep the connection so onPause can unbind it.
            networkServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {}
                @Override
                public void onServiceDisconnected(ComponentName componentName) {}
            };
            bindService(intent, networkServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            UserMessage.friendly(e, "[onResume] network service setup failed");
        }
    }

    /**
     * Mirrors onResume. The connection is nulled after unbinding, so a repeated pause does not
     * unbind twice. The service is also stopped explicitly, because a service started with
     * startService keeps running after unbind until stopService is called.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the per-Activity receiver (context-registered).
        try { unregisterReceiver(networkStatusReceiver); } catch (Exception ignored) {}
        // Unbind the connection bound in onResume to avoid leaking it.
        try {
            if (networkServiceConnection != null) {
                unbindService(networkServiceConnection);
                networkServiceConnection = null;
            }
        } catch (Exception ignored) {}
        try {
            // Stop the network check while paused.
            Intent intent = new Intent(curActivity, NetworkCheckService.class);
            stopService(intent);
        } catch (Exception e) {
            UserMessage.friendly(e, "[onPause] network service teardown failed");
        }
    }

    /**
     * clear() disposes any query still in flight, so onNext cannot touch views after destruction,
     * and leaves the container reusable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel any in-flight background subscription to avoid leaks.
        disposables.clear();
        try {
            Intent triggerService = new Intent(curActivity, TriggerService.class);
            stopService(triggerService);
        } catch (Exception e) {
            UserMessage.friendly(e, "[onDestroy] trigger service teardown failed");
        }
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * fromCallable runs getStkDocHdr on an io thread with the company, the branch, the two type
     * codes and the key, and emits one list on the main thread. If the call throws or returns
     * null, the subscriber's onError runs instead of onNext.
     */
    private void SearchRecords(String Key) {
        Observable.fromCallable(() ->
                GLOBAL_SESSION.myDB.getStkDocHdr(GLOBAL_SESSION.ACCOUNT_COMPANY,GLOBAL_SESSION.ACCOUNT_BRANCH,
                        new String[]{"STKWHT","STKIBO"}, Key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKDocHead>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // keep handle so onDestroy can cancel if the Activity is torn down
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<STKDocHead> result) {
                        StatusView(false, "");
                        try {
                            // A new adapter is built on every load. Its listener captures this
                            // load's result list, so position indexes the list that is actually on
                            // screen.
                            objAdapter = new RecyclerStkDocHdrAdapter(result, SELECTABLE_RECORDS);
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnActionListener(new RecyclerStkDocHdrAdapter.ActionListener() {
                                @Override
                                public void onItemView(View v, int position) {
                                    STKDocHead obj = result.get(position);

                                    try {
                                        // A row counts as valid only if the header is non-null and
                                        // its Branch is non-empty; otherwise an error dialog is
                                        // shown.
                                        if (obj != null && !obj.Branch.isEmpty()) {
                                            if (SELECTABLE_RECORDS) {
                                                Intent extra = new Intent();
                                                extra.putExtra("Status", "0");
                                                extra.putExtra("EXTRA_OPTION", EXTRA_OPTION);
                                                // The header travels as an intent extra, so
                                                // STKDocHead must be Serializable or Parcelable for
                                                // putExtra to accept it.
                                                extra.putExtra("STKDOCHEAD",obj);
                                                // Status "0" and the original EXTRA_OPTION are
                                                // echoed back with the chosen header.
                                                setResult(RESULT_OK, extra);
                                                curActivity.finish();
                                            }
                                        } else {
                                            StatusView(false, ""); //In case invalid object found, remove status
                                            Utils.MessageDialog(curActivity, "Error", "Sorry, this document looks invalid. Please pick another one.", 1).show();
                                        }
                                    } catch (Exception e) {
                                        StatusView(false, "");
                                        Utils.MessageDialog(curActivity, "Error", UserMessage.friendly(e, "Unable to open this document. Please try again."), 1).show();
                                    }
                                }

                                @Override
                                public void onEdit(View v, int position) {
                                }
                            });

                            ShowRecords(!result.isEmpty());
                            // Runs after the list is already shown. A non-empty connection
                            // ErrorMessage is still reported through FatalError, even though the
                            // query returned.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                FatalError(GLOBAL_SESSION.connection.ErrorMessage.toString(), true);
                            }

                        } catch (Exception e) {
                            ShowRecords(false);
                            StatusView(false, "");
                            // Any failure while binding the results hides the list and reports
                            // error code "X-0013".
                            FatalError("X-0013", UserMessage.friendly(e, "Unable to load documents. Please try again."), true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        StatusView(false, "");
                        FatalError(UserMessage.friendly(e, "Unable to load documents. Please check your connection and try again."), true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. A non-OK result just reloads the list.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            session = new LOCAL_SESSION(curActivity);

            if (result.getResultCode() == RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    Bundle b = intent.getExtras();
                    String message = "";
                    String ReturnCode = "";
                    if (b != null) {
                        if (b.containsKey("Status"))
                            ReturnCode = b.getString("Status");
                        if (b.containsKey("Message"))
                            message = b.getString("Message");
                        // When both keys are present, MSG overrides Message.
                        if (b.containsKey("MSG"))
                            message = b.getString("MSG");
                    }
                    // Codes are lower-cased, so "X" and "XX" also match. "0" shows any message,
                    // then reloads. "1" shows the message without reloading; for example, Status
                    // "1" with MSG "Saved" calls FatalError("SUB_FORM", "Saved", true). "x"
                    // finishes this activity.
                    switch (Objects.requireNonNull(ReturnCode).toLowerCase()) {
                        case "0":
                            if (!Objects.requireNonNull(message).isEmpty()) {
                                FatalError("SUB_FORM", message, true);
                            }
                            RefreshMethod();
                            break;
                        case "1":
                            if (!Objects.requireNonNull(message).isEmpty()) {
                                FatalError("SUB_FORM", message, true);
                            }
                            return;
                        case "x":
                            curActivity.finish();
                            break;
                        case "xx": //Handle special operation
                            // Re-reads this activity's own intent extras and reapplies the
                            // settings fallbacks; the list is not reloaded.
                            DB_INI();
                            break;
                        default:
                            break;
                    }

                }

            } else {
                RefreshMethod();
            }

        }

    });
}
