/*
 * Shows a paged, searchable list of FCM device tokens fetched through GLOBAL_SESSION.connection,
 * and returns the tapped entry to the caller as an activity result. onCreate reads the launch
 * extras, builds the header, empty-state, footer and list views, and then loads page 1.
 * RefreshMethod runs the fetch on an IO thread and goes back to the main thread to rebuild the
 * pager buttons, the footer and the adapter. The search box, the swipe gesture and the pager
 * buttons all call RefreshMethod again, and last_page and query are the state they share. While
 * the activity is resumed, a broadcast receiver swaps the header logo between connected and
 * disconnected images.
 */
package com.solrinix.genesis_core.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.APPFCMTokens;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.widget.RecyclerFCMTokenAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

public class SelectFCMTokensActivity extends MyAppActivity
{
    /**
     * Created in onCreate and again on every onResume; DB_INI reads its APP_ID and USERCODE when
     * the global session needs a restart.
     */
    private LOCAL_SESSION session;
    private RecyclerFCMTokenAdapter objAdapter;
    private RecyclerView listDoc;
    private ImageView imgLogo;
    private LinearLayout vwPager;
    private TextInputEditText edtWords;
    /**
     * Page size sent with every fetch, so each page holds at most 12 tokens.
     */
    private final int pagemax=12 ;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays null until onCreate assigns it, so any helper that uses it must run after that point.
     */
    private MyAppActivity curActivity = null;
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * In the code shown it only sets the header wording, "Select" or "View"; a tapped row is
     * returned either way.
     */
    private boolean SELECTABLE = true;
    /**
     * Both stay empty strings when the launching intent does not supply them, and they are sent
     * with every fetch unchanged.
     */
    private String FCM_PROJECTID = "",LAST_USERCODE = "";
    /**
     * Search text for the fetch; it starts from the WORD extra and is replaced whenever Enter or
     * Search is pressed in the search box.
     */
    private String query="";
    /**
     * Page last asked for, so a swipe refresh reloads the same page rather than going back to the
     * first.
     */
    private int last_page=1;
    TextView txtFooter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_fcmtokens);
        try
        {
            // curActivity is assigned after this call, so Binding runs before curActivity and
            // session exist.
            Binding(null);
            curActivity = this;
            // The session must exist before DB_INI, which reads session.APP_ID and
            // session.USERCODE.
            session = new LOCAL_SESSION(curActivity);
            DB_INI();
            // The empty-state, header and footer views are looked up before loadMain_Controls
            // because it starts the first load, and that load's result writes to txtFooter,
            // MessageEmpty and EmptyView.
            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
            ErrorDialog(UserMessage.friendly(ex));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Makes a fresh LOCAL_SESSION each time the activity comes back, then reloads global
            // settings only when GLOBAL_SESSION reports that a restart is needed.
            session = new LOCAL_SESSION(curActivity);
            if (GLOBAL_SESSION.NeedsRestart()) GLOBAL_SESSION.ReloadSettings(curActivity, session);
            IntentFilter intentFilter = new IntentFilter("network_status");
            // The overload with a flags argument exists from API 33, so the receiver is marked
            // exported there; older levels use the plain two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                registerReceiver(networkStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            }
            else
            {
                registerReceiver(networkStatusReceiver, intentFilter);
            }
            // The network check service is started together with the receiver registration, and
            // onPause stops it together with the unregistration.
            Intent intent = new Intent(this, NetworkCheckService.class);
            startService(intent);

        }catch(Exception ex)
        {
            ex.fillInStackTrace();
            UserMessage.logInternal("onResume",ex);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // Pairs with the registration in onResume; if that registration failed, this throws
            // IllegalArgumentException, which the catch below only logs.
            unregisterReceiver(networkStatusReceiver);
            Intent intent = new Intent(this, NetworkCheckService.class);
            stopService(intent);
        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
            UserMessage.logInternal("onPause",ex);
        }
    }
    /**
     * Reacts only to intents whose action matches "network_status", ignoring case; a missing
     * "server_reachable" extra counts as unreachable.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status"))
            {
                boolean isConnected = intent.getBooleanExtra("server_reachable", false);
                if (isConnected)
                {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                }
                else
                {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                }
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        // Out sets the plain result with no token, which the caller can tell apart from a
        // selection because only a selection adds the FCMTOKEN extra.
        Out();
        super.onBackPressed();
    }

    private void DB_INI()
    {
        // Each key is read only if present, so missing extras keep the field defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("FCM_PROJECT")) FCM_PROJECTID = extras.getString("FCM_PROJECT");
            if (extras.containsKey("LAST_USERCODE")) LAST_USERCODE = extras.getString("LAST_USERCODE");
            if (extras.containsKey("WORD")) query = extras.getString("WORD");
            if (extras.containsKey("SELECTABLE")) SELECTABLE = extras.getBoolean("SELECTABLE");
        }
        // Re-initialises the global session from the stored app id and user code, so the fetch has
        // a connection to use after a restart.
        if (GLOBAL_SESSION.NeedsRestart())
        {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    private void loadFooter_Controls()
    {
        txtFooter = findViewById(R.id.txtFooter);
    }

    private void loadHeader_Controls()
    {
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml((SELECTABLE ? "Select" : "View") + " Device"));
        ImageButton btnClose = findViewById(R.id.btnPower);
        btnClose.setOnClickListener(v-> Out());

        imgLogo = findViewById(R.id.imgLogo);
        // Sets the starting logo from the current connectivity check; the receiver updates it
        // later while the activity is resumed.
        if (Utils.isNetworkConnected(curActivity)) imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        else imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        imgLogo.setOnClickListener(view -> Utils.OpenAbout(curActivity,""));
    }

    private void loadEmpty_Controls()
    {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity,GLOBAL_SESSION.Full_IMAGE_URL_360,imgEmpty);
    }

    private void ShowRecords(boolean ShowContent)
    {
        // The message text is set on every call, even when the list is shown and the message stays
        // hidden.
        MessageEmpty.setText(Utils.fromHtml("No records were found."));
        // Exactly one of the list and the empty form is visible after this call.
        if (ShowContent)
        {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else
        {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadMain_Controls()
    {
        vwPager = findViewById(R.id.pagePager);
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The swipe spinner is hidden at once, and StatusView shows progress instead; the reload
        // keeps last_page, so the current page and search are kept.
        swipeRefreshLayout.setOnRefreshListener(() -> { swipeRefreshLayout.setRefreshing(false); RefreshMethod(last_page); });
        edtWords.setOnKeyListener((view, keyCode, event) ->
        {
            // Only key-down events are handled, so one Enter or Search press starts one search.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        // Trims the typed text, and a new search always starts again from page 1.
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        // Returning true consumes the key, so Enter does not reach the text field.
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });
        // Puts the WORD extra into the box, then loads page 1 with it, so the first list already
        // matches the passed-in search text.
        edtWords.setText(query);
        RefreshMethod(1);
        edtWords.requestFocus();
    }

    private void RefreshMethod(int pagenumber)
    {
        // Stored before the fetch, so a swipe during loading refreshes the page that was asked
        // for.
        last_page=pagenumber;
        StatusView(true, "Loading Records...");
        // Runs the fetch on an IO thread and delivers the list on the main thread; under RxJava 3,
        // a null return from the callable arrives in onError as a NullPointerException.
        Observable.fromCallable(() -> { return GLOBAL_SESSION.connection.GetAppFCMTokens(GLOBAL_SESSION.ACCOUNT_COMPANY, FCM_PROJECTID, LAST_USERCODE, query, pagenumber, pagemax,true);})
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<APPFCMTokens>>()
        {
            @Override
            public void onSubscribe(Disposable d)
            {

            }
            @Override
            public void onNext(List<APPFCMTokens> list)
            {
                StatusView(false,"");
                try
                {

                    // PAGE_NUM, TOTAL_PAGES and ErrorMessage are read from the shared connection
                    // object after the fetch, not from the returned list.
                    if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0)
                    {
                        txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                        vwPager.removeAllViews();
                        // Width 200 and the margins are pixel values in LayoutParams; one params
                        // object is shared by every pager button.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 5, 10, 5);
                        // Pager: first, previous, current, next page and last
                        if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0)
                        {
                            if (GLOBAL_SESSION.connection.TOTAL_PAGES != 1)
                            {
                                // Sets the upper bound (exclusive) for the forward page buttons;
                                // only the next page gets a button. For example, page 3 of 5 gives
                                // "<< 2 3 4 >>", page 1 of 5 gives "1 2 >>", and page 5 of 5 gives
                                // "<< 4 5".
                                int displaypages = pagenumber + 2;
                                if (pagenumber <= GLOBAL_SESSION.connection.TOTAL_PAGES)
                                {
                                    // The "<<" and previous-page buttons appear only past page 1;
                                    // the tag holds the page number that the click handler passes
                                    // to RefreshMethod.
                                    if (pagenumber > 1)
                                    {
                                        Button btnItem = new Button(curActivity);
                                        btnItem.setLayoutParams(lp);
                                        btnItem.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        btnItem.setTag(1);
                                        btnItem.setText("<<");
                                        btnItem.setHint("First Page");
                                        btnItem.setOnClickListener(view -> {
                                            int posId = (Integer) view.getTag();
                                            RefreshMethod(posId);
                                        });
                                        vwPager.addView(btnItem);
                                        // Runs once, for ti = pagenumber - 1, and the ti > 0 check
                                        // keeps page 0 out.
                                        for (int ti = pagenumber - 1; ti < pagenumber; ti++)
                                        {
                                            if (ti > 0)
                                            {
                                                btnItem = new Button(curActivity);
                                                btnItem.setLayoutParams(lp);
                                                btnItem.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                btnItem.setTag(ti);
                                                btnItem.setText(String.valueOf(ti));
                                                btnItem.setHint("Page " + ti);
                                                btnItem.setOnClickListener(view -> {
                                                    int posId = (Integer) view.getTag();
                                                    RefreshMethod(posId);
                                                });
                                                vwPager.addView(btnItem);
                                            }
                                        }
                                        // Both branches add the current page in the normal style
                                        // with no click listener, so tapping the current page does
                                        // nothing.
                                        if (pagenumber == GLOBAL_SESSION.connection.TOTAL_PAGES)
                                        {
                                            btnItem = new Button(curActivity);
                                            btnItem.setLayoutParams(lp);
                                            btnItem.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            btnItem.setTag(pagenumber);
                                            btnItem.setText(String.valueOf(pagenumber));
                                            btnItem.setHint("Page " + pagenumber);
                                            vwPager.addView(btnItem);
                                        }
                                        else
                                        {
                                            btnItem = new Button(curActivity);
                                            btnItem.setLayoutParams(lp);
                                            btnItem.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            btnItem.setTag(pagenumber);
                                            btnItem.setText(String.valueOf(pagenumber));
                                            btnItem.setHint("Page " + pagenumber);
                                            vwPager.addView(btnItem);
                                        }
                                    }
                                    else
                                    {
                                        Button btnItem = new Button(curActivity);
                                        btnItem.setLayoutParams(lp);
                                        btnItem.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                        btnItem.setTag(pagenumber);
                                        btnItem.setText(String.valueOf(pagenumber));
                                        btnItem.setHint("Page " + pagenumber);
                                        vwPager.addView(btnItem);
                                    }
                                    for (int ti = pagenumber + 1; ti < displaypages; ti++)
                                    {
                                        // Keeps the forward buttons from going past the last page;
                                        // on the last page, no forward button is added.
                                        if (ti <= GLOBAL_SESSION.connection.TOTAL_PAGES)
                                        {
                                            Button btnItem = new Button(curActivity);
                                            btnItem.setLayoutParams(lp);
                                            btnItem.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            btnItem.setTag(ti);
                                            btnItem.setText(String.valueOf(ti));
                                            btnItem.setHint("Page " + ti);
                                            btnItem.setOnClickListener(view -> {
                                                int posId = (Integer) view.getTag();
                                                RefreshMethod(posId);
                                            });
                                            vwPager.addView(btnItem);
                                        }
                                    }
                                    if (pagenumber < GLOBAL_SESSION.connection.TOTAL_PAGES)
                                    {
                                        Button btnItem = new Button(curActivity);
                                        btnItem.setLayoutParams(lp);
                                        btnItem.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        // The ">>" button is tagged with the total page count, so
                                        // it jumps straight to the last page.
                                        btnItem.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                        btnItem.setText(">>");
                                        btnItem.setHint("Last Page");
                                        btnItem.setOnClickListener(view -> {
                                            int posId = (Integer) view.getTag();
                                            RefreshMethod(posId);
                                        });
                                        vwPager.addView(btnItem);
                                    }
                                }
                            }
                        }
                    }else
                    {
                        // With no page count from the server, the footer shows only the number of
                        // rows returned.
                        txtFooter.setText(Utils.fromHtml("Records <b>" + list.size() + "</b>"));
                    }
                    // A new adapter is built for every result; the click handler below works on
                    // this fetch's list, so positions refer to the current page.
                    objAdapter = new RecyclerFCMTokenAdapter(list);
                    listDoc.setAdapter(objAdapter);
                    objAdapter.setOnClickListner((view, position) -> {
                        APPFCMTokens pos = list.get(position);
                        try {
                            // An entry with an empty DEVICEID is refused with a dialog; a null
                            // DEVICEID throws here and is reported by the catch below.
                            if (pos == null || pos.DEVICEID.isEmpty()) {
                                StatusView(false, "");
                                ErrorDialog("Invalid Token");
                                return;
                            }
                            Intent intent = new Intent();
                            // Status "0" and RESULT_OK go back with the chosen token under
                            // FCMTOKEN, and the activity then finishes.
                            intent.putExtra("Status", "0");
                            intent.putExtra("FCMTOKEN", pos);
                            setResult(RESULT_OK, intent);
                            curActivity.finish();
                        }
                        catch (Exception ex)
                        {
                            StatusView(false,"");
                            ErrorDialog(UserMessage.friendly(ex));
                        }
                        });

                    // An empty page shows the "No records were found." form in place of the list.
                    ShowRecords(!list.isEmpty());

                    // The connection's error text is shown even when rows were returned, so the
                    // list and an error dialog can appear together.
                    if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty())
                    {
                        ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                    }

                }
                catch (Exception ex)
                {
                    // Any failure while building the pager or the list hides the list and shows
                    // the exception as a friendly message.
                    ShowRecords(false);
                    StatusView(false,"");
                    ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onComplete()
            {

            }

            @Override
            public void onError(Throwable e) { StatusView(false,""); ErrorDialog(UserMessage.friendly(e)); }
        });
    }
    /**
     * Sends RESULT_OK with Status "0" and no token, then finishes.
     */
    private void Out()
    {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        setResult(RESULT_OK, intent);
        curActivity.finish();
    }
}
