/*
 * Lists the warehouses of one branch, page by page, with a search box, and hands the tapped
 * warehouse back to the calling screen. onCreate reads the launch extras, builds the empty view,
 * header, footer and list in that order, and the list setup triggers the first fetch.
 * RefreshMethod fetches one page through GLOBAL_SESSION.connection on an io thread, then on the
 * main thread rebuilds the page buttons, footer and adapter, and every page button calls
 * RefreshMethod again. While the screen is resumed, a broadcast receiver and a network check
 * service keep the cloud icon in the header up to date.
 */
package com.solrinix.genstocktransfer.view;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.SplashActivity;
import com.solrinix.genstocktransfer.control.UserMessage;
import com.solrinix.genstocktransfer.view.widget.RecyclerWHAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectWHActivity extends MyAppActivity {
    private LOCAL_SESSION session;
    private TextInputEditText edtWords;
    private View EmptyView;
    /**
     * Page size: the number of rows per page passed to GetWHes on every fetch.
     */
    private final int pagemax = 12;
    private RecyclerView listDoc;
    private RecyclerWHAdapter objAdapter;
    /**
     * Assigned in onCreate before any setup step runs; until then it is null, and the receiver,
     * Out and the click handlers all use it.
     */
    private MyAppActivity curActivity = null;
    /**
     * Defaults to true; when the caller passes false, the header reads "View Warehouse" and
     * tapping a row no longer returns a result.
     */
    private boolean SELECTABLE = true;
    TextView txtFooter;
    /**
     * Search text sent with every fetch; it starts from the WORD extra and is replaced when Enter
     * or Search is pressed in the search box.
     */
    private String query = "";
    private String EXTRA_OPTION = "";
    private String BRANCH = "";
    private ImageView imgLogo;
    /**
     * Last page asked for; RefreshMethod stores it so a swipe refresh reloads the same page
     * instead of going back to page 1.
     */
    private int last_page = 1;
    private TextView MessageEmpty;
    private LinearLayout vwPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds every fetch subscription, so onDestroy can dispose any that are still running before
     * they touch views that are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept so onPause can unbind exactly the connection bound in onResume; it is null whenever
     * nothing is bound.
     */
    private ServiceConnection networkServiceConnection;

    /**
     * Swaps the cloud icon when the network check service broadcasts; only the "network_status"
     * action counts, and a missing "server_reachable" extra reads as false, so it shows the
     * crossed cloud.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (!intent.getAction().equalsIgnoreCase("network_status")) return;
            boolean connected = intent.getBooleanExtra("server_reachable", false);
            if (connected) {
                imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
            } else {
                imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
            }
        }
    };

    /**
     * Closes the screen with RESULT_OK and Status "0" but no SYSWH extra, which tells the caller
     * apart from a real selection; the back key and the power button both end here.
     */
    void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        setResult(RESULT_OK, intent);
        curActivity.finish();
    }

    /**
     * Each launch extra overrides its field's default only when present. The global settings are
     * reloaded when empty, which needs session to exist already, so onCreate builds session before
     * calling this.
     */
    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD")) query = extras.getString("WORD");
            if (extras.containsKey("BRANCH")) BRANCH = extras.getString("BRANCH");
            if (extras.containsKey("EXTRA_OPTION")) EXTRA_OPTION = extras.getString("EXTRA_OPTION");
            if (extras.containsKey("SELECTABLE")) SELECTABLE = extras.getBoolean("SELECTABLE");
        }
        if (GLOBAL_SESSION.SETTINGS.size() == 0) {
            GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    void loadFooter_Controls() {
        txtFooter = findViewById(R.id.txtFooter);
    }

    void loadHeader_Controls() {
        imgLogo = findViewById(R.id.imgLogo);
        // Sets the first icon from the device's own connectivity state; after that the
        // network_status broadcasts take over while the screen is resumed.
        if (Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        TextView txtHeader = findViewById(R.id.txtHeader);
        // The header wording follows SELECTABLE, so DB_INI must run before this to have read the
        // extra.
        txtHeader.setText(Utils.fromHtml((SELECTABLE ? "Select" : "View") + " Warehouse"));
        ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(view -> Out());
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
    }

    /**
     * Toggles between the list and the empty view; the empty message is reset on every call so it
     * always reads the same.
     */
    private void ShowRecords(boolean showList) {
        MessageEmpty.setText(Utils.fromHtml("No warehouses found."));
        if (showList) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run last in onCreate: it starts the first fetch, and that fetch's result handler writes
     * to the footer, empty view and pager built by the earlier setup steps.
     */
    void loadMain_Controls() {
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The spinner is stopped at once, because RefreshMethod shows its own loading status; the
        // reload keeps last_page, so the user stays on the page they were on.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });
        // Reacts only to the key-down of Enter, numpad Enter or Search, and consumes it. A new
        // search restarts at page 1, since the old page number may be past the last page of the
        // new results.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        });
        // Filled before the first fetch so the box shows the WORD the screen was opened with.
        edtWords.setText(query);
        RefreshMethod(1);
        edtWords.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_whactivity);
        // Any failure during setup only shows a toast; the screen stays open, possibly with some
        // controls never wired.
        try {
            Binding(SplashActivity.class);
            // Runs the screen full screen, hiding the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            curActivity = this;
            session = new LOCAL_SESSION(this);
            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            Toast.makeText(this, UserMessage.friendly(e, "Unable to load this screen. Please restart the app."), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Listening starts here and stops in onPause, so icon updates only arrive while the
            // screen is in the foreground.
            IntentFilter filter = new IntentFilter("network_status");
            // A failed register is ignored, so the service setup below still runs.
            try { registerReceiver(networkStatusReceiver, filter); } catch (Exception ignore) { }
            Intent serviceIntent = new Intent(curActivity, NetworkCheckService.class);
            startService(serviceIntent);
            // The callbacks do nothing; the binding is kept only so it can be released in onPause.
            networkServiceConnection = new ServiceConnection() {
                @Override public void onServiceConnected(ComponentName name, IBinder service) { }
                @Override public void onServiceDisconnected(ComponentName name) { }
            };
            // The service is both started and bound, so onPause has to unbind and stop it for it
            // to end.
            bindService(serviceIntent, networkServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception ex) {
            UserMessage.friendly(ex, "[onResume] network service setup failed");
        }
    }

    @Override
    protected void onPause() {
        // Undoes onResume in the same three steps, each in its own try so that one failing step
        // does not skip the ones after it.
        super.onPause();
        try { unregisterReceiver(networkStatusReceiver); } catch (Exception ignore) { }
        try {
            if (networkServiceConnection != null) {
                unbindService(networkServiceConnection);
                networkServiceConnection = null;
            }
        } catch (Exception ignore) { }
        try { Intent serviceIntent = new Intent(curActivity, NetworkCheckService.class); stopService(serviceIntent); } catch (Exception ex) { UserMessage.friendly(ex, "[onPause] network service teardown failed"); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any fetch still in flight, so its onNext never runs against a destroyed screen.
        disposables.clear();
    }

    @Override
    public void onBackPressed() {
        // Same as the power button: leave without a selection.
        Out();
    }

    /**
     * Loads one page and redraws the list and pager. It records the page first, so a swipe refresh
     * during or after the load asks for this page again.
     */
    private void RefreshMethod(int page) {
        last_page = page;
        StatusView(true, "Loading Records...");

        // Runs on the io thread through subscribeOn below; RxJava's fromCallable reports a null
        // return as an error, so a null list from GetWHes ends in onError and not onNext.
        Observable<List<SYSWH>> observable = Observable.fromCallable(() -> {
            ArrayList<SYSWH> list = new ArrayList<>();
            // A fetch failure yields an empty list and its message is left on the connection, so
            // onNext shows it rather than onError.
            try {
                list = GLOBAL_SESSION.connection.GetWHes(BRANCH, query, page, pagemax, true);
            } catch (Exception ex) {
                GLOBAL_SESSION.connection.ErrorMessage.append(UserMessage.friendly(ex, "[RefreshMethod] warehouse list fetch failed"));
            }
            return list;
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SYSWH>>() {
                    @Override public void onSubscribe(Disposable d) { disposables.add(d); }

                    @Override public void onNext(List<SYSWH> result) {
                        StatusView(false, "");
                        try {
                            // Page counts are read from the shared connection, not from the
                            // returned list; a count of zero or less switches the footer to a
                            // plain row count.
                            int total = GLOBAL_SESSION.connection.TOTAL_PAGES;
                            if (total > 0) {
                                txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                                vwPager.removeAllViews();
                                // Every pager button shares these params: 200 pixels wide with
                                // small margins.
                                LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lprams.setMargins(10, 5, 10, 5);
                                // No buttons are drawn when there is a single page or when the
                                // requested page lies past the last one; the footer still shows
                                // the counts.
                                if (GLOBAL_SESSION.connection.TOTAL_PAGES <= 0 || GLOBAL_SESSION.connection.TOTAL_PAGES == 1 || page > GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                    /* no pager */
                                } else {
                                    // The bound makes the forward loop add only page + 1. For page
                                    // 4 of 9 the row reads << (tag 1), 3, 4, 5, >> (tag 9); for
                                    // page 1 of 3 it reads 1, 2, >>; for page 3 of 3 it reads <<,
                                    // 2, 3.
                                    int max_no = page + 2;
                                    if (page > 1) {
                                        Button btnLast = new Button(curActivity);
                                        btnLast.setLayoutParams(lprams);
                                        btnLast.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        // Tagged 1, so despite its variable name this button jumps
                                        // to the first page; every click handler reads its target
                                        // page back from the tag.
                                        btnLast.setTag(1);
                                        btnLast.setText("<<");
                                        btnLast.setHint("First Page");
                                        btnLast.setOnClickListener(view -> {
                                            int pageno = (Integer) view.getTag();
                                            RefreshMethod(pageno);
                                        });
                                        vwPager.addView(btnLast);
                                        // Runs exactly once, for page - 1, which is at least 1
                                        // inside this branch because page is above 1 here.
                                        for (int i = page - 1; i < page; i++) {
                                            if (i > 0) {
                                                Button btnLoop = new Button(curActivity);
                                                btnLoop.setLayoutParams(lprams);
                                                btnLoop.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                btnLoop.setTag(i);
                                                btnLoop.setText(String.valueOf(i));
                                                btnLoop.setHint("Page " + i);
                                                btnLoop.setOnClickListener(btwClick -> {
                                                    int pageno = (Integer) btwClick.getTag();
                                                    RefreshMethod(pageno);
                                                });
                                                vwPager.addView(btnLoop);
                                            }
                                        }
                                        if (page == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                            Button btnCurrent = new Button(curActivity);
                                            btnCurrent.setLayoutParams(lprams);
                                            btnCurrent.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            btnCurrent.setTag(page);
                                            btnCurrent.setText(String.valueOf(page));
                                            btnCurrent.setHint("Page " + page);
                                            vwPager.addView(btnCurrent);
                                        } else {
                                            Button btnCurrent = new Button(curActivity);
                                            btnCurrent.setLayoutParams(lprams);
                                            btnCurrent.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            btnCurrent.setTag(page);
                                            btnCurrent.setText(String.valueOf(page));
                                            btnCurrent.setHint("Page " + page);
                                            vwPager.addView(btnCurrent);
                                        }
                                    } else {
                                        // On page 1 the current page comes first; like every
                                        // current page button, it has no click listener.
                                        Button btnFirst = new Button(curActivity);
                                        btnFirst.setLayoutParams(lprams);
                                        btnFirst.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                        btnFirst.setTag(page);
                                        btnFirst.setText(String.valueOf(page));
                                        btnFirst.setHint("Page " + page);
                                        vwPager.addView(btnFirst);
                                    }
                                    // Adds page + 1 only if it does not pass TOTAL_PAGES, so the
                                    // last page gets no forward number.
                                    for (int i = page + 1; i < max_no; i++) {
                                        if (i <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                            Button btnLast2 = new Button(curActivity);
                                            btnLast2.setLayoutParams(lprams);
                                            btnLast2.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            btnLast2.setTag(i);
                                            btnLast2.setText(String.valueOf(i));
                                            btnLast2.setHint("Page " + i);
                                            btnLast2.setOnClickListener(view -> {
                                                int pageno = (Integer) view.getTag();
                                                RefreshMethod(pageno);
                                            });
                                            vwPager.addView(btnLast2);
                                        }
                                    }
                                    // The >> button appears on every page except the last and is
                                    // tagged with TOTAL_PAGES.
                                    if (page < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button btnLast3 = new Button(curActivity);
                                        btnLast3.setLayoutParams(lprams);
                                        btnLast3.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        btnLast3.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                        btnLast3.setText(">>");
                                        btnLast3.setHint("Last Page");
                                        btnLast3.setOnClickListener(view -> {
                                            int pageno = (Integer) view.getTag();
                                            RefreshMethod(pageno);
                                        });
                                        vwPager.addView(btnLast3);
                                    }
                                }
                            } else {
                                // With no page count reported, the footer shows the row count
                                // instead, and the last search's page buttons are cleared.
                                vwPager.removeAllViews();
                                // With a zero or negative page count, for example, the footer
                                // reads "Records 12" for a list of twelve rows.
                                txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
                            }
                            // A new adapter per fetch replaces the old rows completely; the tap
                            // handler below reads from this fetch's result list.
                            objAdapter = new RecyclerWHAdapter(result, SELECTABLE);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnActionListener(new RecyclerWHAdapter.ActionListener() {
                                @Override
                                public void onItemView(View view, int viewId) {
                                    // viewId is used as the row index into this page's result
                                    // list.
                                    SYSWH objRecord = result.get(viewId);
                                    try {
                                        // A null record or an empty Branch is refused with a
                                        // dialog; a null Branch throws instead and ends in the
                                        // catch below with the generic message.
                                        if (objRecord == null || objRecord.Branch.isEmpty()) {
                                            SelectWHActivity.this.StatusView(false, "");
                                            ErrorDialog("Sorry, this warehouse record looks invalid. Please pick another one.");
                                            return;
                                        }
                                        // In view-only mode a tap does nothing, and the screen
                                        // stays open.
                                        if (SELECTABLE) {
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "0");
                                            intent.putExtra("EXTRA_OPTION", EXTRA_OPTION);
                                            intent.putExtra("SYSWH", objRecord);
                                            setResult(Activity.RESULT_OK, intent);
                                            curActivity.finish();
                                        }
                                    } catch (Exception ex) {
                                        SelectWHActivity.this.StatusView(false, "");
                                        ErrorDialog(UserMessage.friendly(ex, "Unable to select this warehouse. Please try again."));
                                    }
                                }
                                @Override public void onEdit(View view, int viewId) { }
                            });
                            // Shows the empty view when the page came back with no rows, which
                            // includes a fetch that failed inside the callable.
                            SelectWHActivity.this.ShowRecords(!result.isEmpty());
                            // Text added to ErrorMessage, for example by the callable's catch, is
                            // shown even when rows were returned.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                            }
                        } catch (Exception ex) {
                            // A failure while drawing the page hides the list and shows the empty
                            // view together with a dialog.
                            SelectWHActivity.this.ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(UserMessage.friendly(ex, "Unable to load warehouses. Please try again."));
                        }
                    }

                    // Fetch exceptions are caught inside the callable, so this handler only runs
                    // for failures outside that try, such as a null list or an exception while
                    // appending the error message.
                    @Override public void onError(Throwable e) {
                        StatusView(false, "");
                        ErrorDialog(UserMessage.friendly(e, "Unable to load warehouses. Please check your connection and try again."));
                    }

                    @Override public void onComplete() {
                        // no-op
                    }
                });
    }
}
