/*
 * Shows a searchable, paged list of branches and, when selection is enabled, returns the tapped
 * branch to the calling activity as its result. Launch extras seed the search text, an option
 * string that is echoed back in the result, and whether taps select at all. Each search or page
 * change runs the branch query off the UI thread, then rebuilds the list adapter, the footer and a
 * row of page buttons that call back into the same loader. While the screen is in the foreground,
 * a network-check service is started and bound, and its broadcasts switch the header cloud icon.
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
import com.solrinix.genesis_core.model.SysBranch;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.SplashActivity;
import com.solrinix.genstocktransfer.control.UserMessage;
import com.solrinix.genstocktransfer.view.widget.RecyclerBranchAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectBranchActivity extends MyAppActivity {

    /**
     * Leaves without a selection: the result is RESULT_OK with Status "0" but, unlike a tapped
     * branch, carries no BRANCH extra. The power button and the back key both end here.
     */
    void Out() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Status", "0");
        setResult(RESULT_OK, resultIntent);
        curActivity.finish();
    }

    /**
     * Page size sent to the branch query, so each page holds at most 12 records.
     */
    private final int pagemax = 12;
    private MyAppActivity curActivity = null;
    private LOCAL_SESSION session;

    private ImageView imgLogo;
    private RecyclerBranchAdapter objAdapter;
    /**
     * Defaults to true when the launch extras omit it; when false the header reads "View Branch"
     * and tapping a row returns nothing.
     */
    private boolean SELECTABLE = true;

    /**
     * Reads the optional launch extras and makes sure global settings are loaded. It must run
     * after curActivity and session are set, because the reload below uses both.
     */
    void DB_INI() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("WORD")) {
                query = bundle.getString("WORD");
            }
            if (bundle.containsKey("EXTRA_OPTION")) {
                EXTRA_OPTION = bundle.getString("EXTRA_OPTION");
            }
            if (bundle.containsKey("SELECTABLE")) {
                SELECTABLE = bundle.getBoolean("SELECTABLE");
            }
        }

        // An empty settings map means the global session has not been initialised in this process
        // yet, so it is rebuilt for the current app and the stored user's local parameters are
        // reloaded.
        if (GLOBAL_SESSION.SETTINGS.size() == 0) {
            GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    TextView txtFooter;

    void loadFooter_Controls() {
        txtFooter = findViewById(R.id.txtFooter);
    }

    /**
     * The first icon reflects the device's connection state only; later broadcasts from the
     * network service replace it with the server-reachability state.
     */
    void loadHeader_Controls() {
        imgLogo = findViewById(R.id.imgLogo);
        if (Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml((SELECTABLE ? "Select" : "View") + " Branch"));
        ImageButton btnPower = findViewById(R.id.btnPower);
        // Closes the screen through the same no-selection result as the back key.
        btnPower.setOnClickListener(view -> Out());
    }

    private View EmptyView;
    private TextView MessageEmpty;

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView emptyImage = findViewById(R.id.imgEmpty);
    }

    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Switches between the list and the empty placeholder; the placeholder text is reset on every
     * call, so it always reads the branch message.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No branches found."));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    private LinearLayout vwPager;
    /**
     * Current search text; it is kept between page changes, so paging stays within the same
     * search.
     */
    private String query = "";
    /**
     * Passed through unchanged in the selection result, letting the caller tell apart the purposes
     * it opened this screen for.
     */
    private String EXTRA_OPTION = "";
    /**
     * Page of the latest request, reloaded by swipe-to-refresh.
     */
    private int last_page = 1;

    /**
     * Binds the list views and starts the first load, so the empty and footer views must already
     * be bound, because the load's callbacks write to them.
     */
    void loadMain_Controls() {
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The built-in spinner is stopped at once because RefreshMethod shows its own loading
            // status; the refresh keeps the current search and page.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Search, Enter and numpad Enter each run a new search from page 1; other keys and key-up
        // events return false and fall through to normal text entry.
        edtWords.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // The trimmed text replaces the stored query before the load, so later
                        // page buttons and refreshes reuse it.
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        return true;
                }
            }
            return false;
        });

        // Shows any launch-supplied search word, then loads page 1 of matches for it.
        edtWords.setText(query);
        RefreshMethod(1);
        edtWords.requestFocus();
    }

    /**
     * Holds every load subscription so onDestroy can dispose of them and no result reaches views
     * of a destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_branch);
        try {
            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Set before any loader runs, since later callbacks build buttons and finish through
            // this reference.
            curActivity = this;
            session = new LOCAL_SESSION(this);

            // The order matters: extras and settings first, then the empty and footer views that
            // the first load in loadMain writes to.
            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            // Any setup failure leaves the screen open and shows a readable message instead of
            // crashing.
            Toast.makeText(this, UserMessage.friendly(ex, "Unable to load this screen. Please restart the app."), Toast.LENGTH_LONG).show();
        }
    }

    /* ---------------- Network status ---------------- */

    private ServiceConnection networkServiceConnection;

    /**
     * Updates the header icon from the network service's broadcasts; a missing "server_reachable"
     * extra counts as unreachable and shows the crossed cloud.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            // The action is compared ignoring case, and any other action is ignored.
            if (!intent.getAction().equalsIgnoreCase("network_status")) return;

            boolean reachable = intent.getBooleanExtra("server_reachable", false);
            if (reachable) {
                imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
            } else {
                imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
            }
        }
    };

    /**
     * Registers for status broadcasts and starts and binds the checker each time the screen comes
     * forward; onPause undoes all three, so the checks run only while the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter filter = new IntentFilter("network_status");
            try {
                // A failure to register is ignored so the service can still be started below.
                registerReceiver(networkStatusReceiver, filter);
            } catch (Exception ignored) {
            }

            Intent svc = new Intent(curActivity, NetworkCheckService.class);
            startService(svc);

            networkServiceConnection = new ServiceConnection() {
                @Override public void onServiceConnected(ComponentName name, IBinder service) { }
                @Override public void onServiceDisconnected(ComponentName name) { }
            };
            // The connection callbacks do nothing; binding with BIND_AUTO_CREATE keeps the service
            // alive while this screen is bound.
            bindService(svc, networkServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception ex) {
            UserMessage.friendly(ex, "[onResume] network service setup failed");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws when the receiver is not registered, which the empty catch
            // absorbs.
            unregisterReceiver(networkStatusReceiver);
        } catch (Exception ignored) {
        }
        try {
            if (networkServiceConnection != null) {
                unbindService(networkServiceConnection);
                // Cleared after unbinding so a second pause does not unbind the same connection
                // again.
                networkServiceConnection = null;
            }
        } catch (Exception ignored) {
        }
        try {
            // Stopped explicitly because startService keeps it running after unbinding.
            stopService(new Intent(curActivity, NetworkCheckService.class));
        } catch (Exception ex) {
            UserMessage.friendly(ex, "[onPause] network service teardown failed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes of pending loads so their callbacks no longer run.
        disposables.clear();
    }

    @Override
    public void onBackPressed() {
        // Back returns the same no-selection result as the power button.
        Out();
    }

    /**
     * Loads one page of branches for the current query and redraws the list, footer and pager. The
     * page number is remembered first so a refresh repeats this request.
     */
    private void RefreshMethod(int page) {
        last_page = page;
        StatusView(true, "Loading Records...");
        // The query runs on an I/O thread and results are delivered on the main thread, where
        // views may be touched.
        Observable.fromCallable(() -> {
                    List<SysBranch> records = new ArrayList<>();
                    try {
                        records = GLOBAL_SESSION.connection
                                .GetBranches(query, page, pagemax, true);
                    } catch (Exception ex) {
                        // A failed fetch is reported and an empty list is returned, which reaches
                        // onNext and shows the empty placeholder.
                        UserMessage.friendly(ex, "[RefreshMethod] branch list fetch failed");
                    }
                    return records;
                }).subscribeOn(Schedulers.io())          // run task on background thread
                .observeOn(AndroidSchedulers.mainThread())// come back to UI for updates
                .subscribe(new Observer<List<SysBranch>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);   // keep track so it can be cleared on destroy
                    }

                    @Override
                    public void onNext(List<SysBranch> result) {
                        // Clears the loading status before the views are rebuilt.
                        StatusView(false, "");
                        try {
                            // A positive page count means the connection reported a paged result;
                            // the footer then shows the reported page and total, such as 3/5.
                            if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0) {
                                txtFooter.setText(Utils.fromHtml("<b>"
                                        + GLOBAL_SESSION.connection.PAGE_NUM + "/"
                                        + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                                vwPager.removeAllViews();

                                // Every pager button is 200 pixels wide with 10 and 5 pixel
                                // margins.
                                LinearLayout.LayoutParams lParam =
                                        new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lParam.setMargins(10, 5, 10, 5);

                                // No buttons are drawn when there is only one page or when the
                                // requested page is past the reported total.
                                if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0
                                        && GLOBAL_SESSION.connection.TOTAL_PAGES != 1
                                        && page <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                    // The window shows one page before the current one and one
                                    // after it. Tracing page 3 of 5: c is 5, so the buttons are <<
                                    // 2 3 4 >>; page 1 of 5 gives 1 2 >>; page 5 of 5 gives << 4
                                    // 5.
                                    int c = page + 2;

                                    // First-page and previous-page buttons appear only when there
                                    // is an earlier page.
                                    if (page > 1) {
                                        Button button0 = new Button(curActivity);
                                        button0.setLayoutParams(lParam);
                                        button0.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        // Each tag holds the target page as an Integer, which the
                                        // click handlers cast back to int and load.
                                        button0.setTag(1);
                                        button0.setText("<<");
                                        button0.setHint("First Page");
                                        button0.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                                        vwPager.addView(button0);

                                        // The loop runs once, for the page just before the current
                                        // one; the check skips page zero.
                                        for (int i = page - 1; i < page; i++) {
                                            if (i > 0) {
                                                Button button1 = new Button(curActivity);
                                                button1.setLayoutParams(lParam);
                                                button1.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                button1.setTag(i);
                                                button1.setText(String.valueOf(i));
                                                button1.setHint("Page " + i);
                                                button1.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                                                vwPager.addView(button1);
                                            }
                                        }

                                        // The current page uses the normal style and has no click
                                        // listener, so it marks the position and does nothing when
                                        // tapped.
                                        if (page == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                            Button button2 = new Button(curActivity);
                                            button2.setLayoutParams(lParam);
                                            button2.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            button2.setTag(page);
                                            button2.setText(String.valueOf(page));
                                            button2.setHint("Page " + page);
                                            vwPager.addView(button2);
                                        } else {
                                            Button button2 = new Button(curActivity);
                                            button2.setLayoutParams(lParam);
                                            button2.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            button2.setTag(page);
                                            button2.setText(String.valueOf(page));
                                            button2.setHint("Page " + page);
                                            vwPager.addView(button2);
                                        }
                                    } else {
                                        Button button1 = new Button(curActivity);
                                        button1.setLayoutParams(lParam);
                                        button1.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                        button1.setTag(page);
                                        button1.setText(String.valueOf(page));
                                        button1.setHint("Page " + page);
                                        vwPager.addView(button1);
                                    }

                                    // Adds the following page, skipping any number beyond the
                                    // total.
                                    for (int i = page + 1; i < c; i++) {
                                        if (i <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                            Button button0 = new Button(curActivity);
                                            button0.setLayoutParams(lParam);
                                            button0.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            button0.setTag(i);
                                            button0.setText(String.valueOf(i));
                                            button0.setHint("Page " + i);
                                            button0.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                                            vwPager.addView(button0);
                                        }
                                    }

                                    // The last-page button appears only while later pages remain,
                                    // and its tag is the total page count.
                                    if (page < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button buttonN = new Button(curActivity);
                                        buttonN.setLayoutParams(lParam);
                                        buttonN.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        buttonN.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                        buttonN.setText(">>");
                                        buttonN.setHint("Last Page");
                                        buttonN.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                                        vwPager.addView(buttonN);
                                    }
                                }
                            } else {
                                // Unpaged result: the footer shows how many records came back,
                                // and the last search's page buttons are cleared.
                                vwPager.removeAllViews();
                                txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
                            }

                            // The adapter is rebuilt for every load, so the tap handler below
                            // indexes the same list the adapter displays.
                            objAdapter = new RecyclerBranchAdapter(result, SELECTABLE);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnActionListener(new RecyclerBranchAdapter.ActionListener() {
                                @Override
                                public void onEdit(View v, int position) {}

                                @Override
                                public void onItemView(View v, int position) {
                                    // The position comes from the adapter and is read from this
                                    // load's result list.
                                    SysBranch branch = result.get(position);
                                    try {
                                        // A null branch or one with an empty Branch field is
                                        // refused with a dialog instead of being returned.
                                        if (branch == null || branch.Branch.isEmpty()) {
                                            StatusView(false, "");
                                            ErrorDialog("Sorry, this branch record looks invalid. Please pick another one.");
                                            return;
                                        }
                                        // In view-only mode a tap does nothing.
                                        if (SELECTABLE) {
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("Status", "0");
                                            resultIntent.putExtra("EXTRA_OPTION", EXTRA_OPTION);
                                            // The branch object travels in the result intent, so
                                            // SysBranch must be Serializable or Parcelable.
                                            resultIntent.putExtra("BRANCH", branch);
                                            setResult(RESULT_OK, resultIntent);
                                            curActivity.finish();
                                        }
                                    } catch (Exception ex) {
                                        StatusView(false, "");
                                        ErrorDialog(UserMessage.friendly(ex,
                                                "Unable to select this branch. Please try again."));
                                    }
                                }
                            });

                            // An empty page shows the "No branches found." placeholder instead of
                            // an empty list.
                            ShowRecords(!result.isEmpty());

                            // Any message left on the shared connection is shown even when records
                            // loaded, so partial problems still reach the user.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                            }
                        } catch (Exception ex) {
                            // A failure while rebuilding hides the list and shows the placeholder
                            // so stale rows from an earlier load are not shown.
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(UserMessage.friendly(ex,
                                    "Unable to load branches. Please try again."));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears the loading status so the screen does not stay in the loading
                        // state after a stream error.
                        StatusView(false, "");
                        ErrorDialog(UserMessage.friendly(e,
                                "Unable to load branches. Please check your connection and try again."));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
