/*
 * Lets the user edit the line items of one stock document. onCreate reads settings, binds the
 * views, then SetupPage loads the document header in the background and RefreshWindow fills the
 * list from the local database. Typed or scanned text goes to ScanRecords, a remote stock search.
 * One hit opens the quantity dialog in EditItem directly; several hits open the StockBrowser
 * picker first. A confirmed quantity is written to the local database as a line stamped with the
 * header's keys. SaveDocument sends the header and lines to the server, then renumbers them
 * locally with the returned document number. HEADER, LINE_ITEMS and query are shared by these
 * steps, and HEADER must be loaded before any line lookup, save or refresh.
 */
package com.solrinix.genstocktransfer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.solrinix.genesis_core.model.STKDocDetail;
import com.solrinix.genesis_core.model.STKDocHead;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.StockItemAdapter;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.SplashActivity;
import com.solrinix.genstocktransfer.control.UserMessage;
import com.solrinix.genstocktransfer.view.widget.RecyclerStkDocDetAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DetailTransferActivity extends MyAppActivity {

    /**
     * Reused by every multi-hit search: it is created once, and its content view is reset on each
     * use. EditItem dismisses it, so picking an item closes the list.
     */
    private BoldDialog dialog_browser;
    /**
     * Assigned only by SetupPage's background load. EditItem, RefreshWindow, the line lookups and
     * SaveDocument all read its CO, Branch, TxTp and DocNo.
     */
    private STKDocHead HEADER;
    private LOCAL_SESSION session;
    /**
     * Filled in DB_INI from intent extras or fallbacks, then passed to every stock search.
     */
    private String PRICECODE = "", WH = "";
    private MyAppActivity curActivity = null;
    private Button btnOk;
    private View EmptyView;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private TextView MessageEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last search text. It is seeded from the "WORD" extra, shown in edtWords at start, and
     * replaced by the Enter or Search keys and by scans.
     */
    private String query = "";
    TextView txtLogo;
    /**
     * Replaced wholesale from the local database. RefreshWindow hands this same list to its
     * adapter, so positions from the adapter callbacks index into it.
     */
    List<STKDocDetail> LINE_ITEMS = new ArrayList<>();
    /**
     * Every background subscription is added in onSubscribe and cleared in onDestroy, so pending
     * results are disposed with the activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED. Both the back
     * key and the back button end up here.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Intent extras take priority, and missing values fall back to branch parameters, then to
     * "01". Example: with no "WH" extra and an empty BR_Param slot 1, WH becomes "01". It reads
     * session.USERCODE, so session must exist before this runs.
     */
    void DB_INI() {

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("WORD"))
                query = b.getString("WORD");

            if (b.containsKey("PRICECODE"))
                PRICECODE = b.getString("PRICECODE");

            if (b.containsKey("WH"))
                WH = b.getString("WH");
        }

        // When the global settings are empty, the session is initialised and the user's local
        // parameters are loaded, so BR_Param is filled before the fallbacks below read it.
        if (GLOBAL_SESSION.SETTINGS.size() == 0) {
            GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }

        if (PRICECODE.isEmpty()) {
            PRICECODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 6);
            if (PRICECODE.isEmpty()) PRICECODE = "01";
        }

        if (WH.isEmpty()) {
            WH = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 1);
            if (WH.isEmpty()) WH = "01";
        }


    }

    /**
     * Must run before loadMain_Controls, which attaches the save handler to btnOk. SetupPage later
     * writes the document title into txtLogo.
     */
    void loadHeader_Controls() {
        txtLogo = findViewById(R.id.txtHeader);
        btnOk = findViewById(R.id.btnDone);
        btnOk.setText("Save");
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> Out());

    }

    /**
     * Binds the empty-state panel, which ShowRecords needs before it is first called.
     */
    void loadEmpty_Controls() {

        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView img = findViewById(R.id.imgEmpty);

    }

    /**
     * Shows either the list or the empty-state panel, never both. The empty message is reset on
     * every call.
     */
    private void ShowRecords(boolean show) {

        MessageEmpty.setText(Utils.fromHtml("No items on this document yet."));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Wires the list, pull-to-refresh, the search keys, the save button and the scan listener. It
     * calls SetupPage last, because the load result writes into views bound here and in the two
     * loaders before it.
     */
    void loadMain_Controls() {

        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(DetailTransferActivity.this);
        listDoc.setLayoutManager(layoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The spinner is stopped at once because RefreshWindow reads the local database
        // synchronously on the main thread.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshWindow();
        });


        // Reacts only to ACTION_DOWN, so one Enter press searches once rather than on both key
        // down and key up. Returning true consumes the key.
        edtWords.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (i) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        ScanRecords(query);
                        return true;
                }
            }
            return false;
        });

        // Only pre-fills the box; the search itself runs when Enter or Search is pressed or a code
        // is scanned.
        edtWords.setText(query);

        btnOk.setOnClickListener(view -> SaveDocument());

        // Empty scan codes are ignored. Any other code follows the same path as typed text.
        curActivity.setOnScanListner((code, message) -> {
            if (!code.isEmpty()) {
                query = code;

                ScanRecords(query);
            }
        });

        SetupPage();

    }


    /**
     * Shows the search hits in a list dialog. Tapping a row first looks for an existing line with
     * the same stock and link code on this document, so an item already added opens with its
     * current quantity. Otherwise a new detail is built from the stock record.
     */
    void StockBrowser(List<StkMaster> srch, String Word) {

        try {
            edtWords.setText("");

            BoldDialog dialog;

            if (dialog_browser == null) {
                dialog_browser = new BoldDialog(curActivity, Gravity.CENTER);
                dialog = dialog_browser;
                dialog_browser = dialog;
            } else {
                dialog = dialog_browser;
            }

            // Setting the content view again replaces the layout, so the views and listeners below
            // are found fresh for this result set.
            dialog.setContentView(R.layout.dialog_list);
            TextView txtLabel = dialog.findViewById(R.id.title);
            ListView listView = dialog.findViewById(R.id.lstResults);
            ImageButton btnCancel = dialog.findViewById(R.id.btnClose);

            btnCancel.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    UserMessage.friendly(ex, "[StockBrowser] dialog dismiss failed");
                }
            });

            StockItemAdapter adapter = new StockItemAdapter(curActivity, srch, false);
            listView.setAdapter(adapter);
            // pos indexes srch, the same list given to the adapter. Rows without a stock code are
            // ignored without a message.
            adapter.setOnBtnClickListener((view, pos) -> {
                try {
                    StkMaster r = srch.get(pos);
                    if (r != null && !r.StockCode.isEmpty()) {

                        STKDocDetail itm = GLOBAL_SESSION.myDB.getStkDocDet(HEADER.CO, HEADER.Branch, HEADER.TxTp, HEADER.DocNo, r.StockCode, r.LinkCode);
                        if (itm == null) itm = Utils.GetDocDetail(r);
                        EditItem(itm);
                    }

                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "Unable to open this item. Please try again."), Toast.LENGTH_LONG).show();
                }
            });

            txtLabel.setText(Utils.fromHtml("Stocks: <b>" + Word + "</b>"));

            // Focus returns to the search box on dismiss, so the next typed or scanned code lands
            // there.
            dialog.setOnDismissListener(dialogInterface -> edtWords.requestFocus());

            StatusView(false, "");
            dialog.show();

        } catch (Exception ex) {
            ErrorDialog(UserMessage.friendly(ex, "Unable to show search results. Please try again."));
            StatusView(false, "");
            edtWords.requestFocus();
        }
    }

    /**
     * Opens the quantity dialog for one line. A null DET shows an error and returns early. Any
     * open search list is dismissed first. The title shows LinkCode when it is non-empty,
     * otherwise StockCode. Example: StockCode "A1" with an empty LinkCode gives "CODE: A1".
     */
    void EditItem(STKDocDetail DET) {
        try {
            if (DET == null) {
                msgDialog = Utils.MessageDialog(curActivity, "Error", "Sorry, this stock item could not be selected. Please try again.", 1);
                msgDialog.show();
                StatusView(false, "");
                return;
            }
            if (dialog_browser != null) {
                dialog_browser.dismiss();
            }

            edtWords.setText("");

            String BarCode = DET.StockCode;
            if (DET.LinkCode != null && !DET.LinkCode.isEmpty()) {
                BarCode = DET.LinkCode;
            }

            StringBuilder MESSAGE = new StringBuilder();
            MESSAGE.append("<b>").append(DET.Description1).append("</b>");
            BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_qty);
            TextView txtLabel = dialog.findViewById(R.id.title);
            EditText txtAmount = dialog.findViewById(R.id.txtQty);
            TextView txtMessage = dialog.findViewById(R.id.message);
            ImageButton btnCancel = dialog.findViewById(R.id.btnClose);
            Button btnDone = dialog.findViewById(R.id.button);

            btnCancel.setOnClickListener(v -> dialog.dismiss());
            txtMessage.setText(Utils.fromHtml(MESSAGE.toString()));

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(txtAmount, InputMethodManager.SHOW_IMPLICIT);

            // The current quantity is pre-filled and selected on focus, so typing replaces it. A
            // new line shows whatever quantity GetDocDetail set.
            txtAmount.setText(Utils.formatWeight(DET.Quantity));
            txtAmount.setSelectAllOnFocus(true);

            txtMessage.setText(Utils.fromHtml(MESSAGE.toString()));


            // A quantity of 0 or below leaves the dialog open with a field error. A positive one
            // recalculates the totals, stamps the header keys, writes the line and closes the
            // dialog. RefreshWindow runs in both cases.
            btnDone.setOnClickListener(view -> {
                try {
                    float x = Utils.String2Float(txtAmount.getText().toString());
                    if (x > 0.0f) {
                        DET.Quantity = x;
                        STKDocDetail xDET = CalculateLineTotal(DET);

                        if (xDET != null) {
                            // Copying the header keys files the line under this document even when
                            // it was built fresh from a stock record.
                            xDET.CO = HEADER.CO;
                            xDET.Branch = HEADER.Branch;
                            xDET.TxTp = HEADER.TxTp;
                            xDET.DocNo = HEADER.DocNo;
                            xDET.AP = HEADER.AP;
                            xDET.TranDate = HEADER.TranDate;

                            GLOBAL_SESSION.myDB.updateStkDocDet(xDET);
                            dialog.dismiss();

                        }
                    }else{
                        txtAmount.setError("Please enter a quantity greater than 0.");
                    }

                    RefreshWindow();
                } catch (Exception ex) {
                    msgDialog = Utils.MessageDialog(curActivity, "Error", UserMessage.friendly(ex, "Unable to save this quantity. Please try again."), 1);
                    msgDialog.show();
                    dialog.dismiss();
                }

            });

            // The keyboard's Done action repeats the Done button logic, so keep the two in step
            // when changing either. Other editor actions return false and are not consumed.
            txtAmount.setOnEditorActionListener((textView, actID, keyEvent) -> {
                        if (actID == EditorInfo.IME_ACTION_DONE) {
                            try {
                                float x = Utils.String2Float(txtAmount.getText().toString());
                                if (x > 0.0f) {
                                    DET.Quantity = x;
                                    STKDocDetail xDET = CalculateLineTotal(DET);

                                    if (xDET != null) {
                                        xDET.CO = HEADER.CO;
                                        xDET.Branch = HEADER.Branch;
                                        xDET.TxTp = HEADER.TxTp;
                                        xDET.DocNo = HEADER.DocNo;
                                        xDET.AP = HEADER.AP;
                                        xDET.TranDate = HEADER.TranDate;

                                        GLOBAL_SESSION.myDB.updateStkDocDet(xDET);
                                        dialog.dismiss();

                                    }
                                } else {
                                    txtAmount.setError("Please enter a quantity greater than 0.");
                                }

                                RefreshWindow();

                            } catch (Exception ex) {
                                msgDialog = Utils.MessageDialog(curActivity, "Error", UserMessage.friendly(ex, "Unable to save this quantity. Please try again."), 1);
                                msgDialog.show();
                                dialog.dismiss();
                            }

                            return true;
                        }
                        return false;
                    }
            );


            txtLabel.setText(Utils.fromHtml("CODE: " + BarCode));

            StatusView(false, "");
            dialog.show();

        } catch (Exception ex) {

            msgDialog = Utils.MessageDialog(curActivity, "Error", UserMessage.friendly(ex, "Unable to open this item. Please try again."), 1);
            msgDialog.show();
            StatusView(false, "");
            return;
        }


    }

    /**
     * Changes the given line in place and returns the same object. Example: Excl 10, Incl 11.5,
     * Units 6, Quantity 3 gives TotalExcl 30, TotalIncl 34.5, TotalVAT 4.5 and LinkQty 18.
     * CaptureQty is set to match Quantity.
     */
    STKDocDetail CalculateLineTotal(STKDocDetail DET) {

        DET.CaptureQty = DET.Quantity;
        DET.TotalExcl = DET.Excl * DET.Quantity;
        DET.TotalIncl = DET.Incl * DET.Quantity;
        DET.TotalVAT = DET.TotalIncl - DET.TotalExcl;
        DET.LinkQty = DET.Units * DET.Quantity;

        return DET;
    }

    /**
     * Deletes by RecID straight away, without asking. On failure an error dialog is shown and the
     * list is not refreshed.
     */
    void deleteItem(STKDocDetail itm) {

        try {
            GLOBAL_SESSION.myDB.deleteStkDocDet(itm.RecID);
            RefreshWindow();

        } catch (Exception e) {
            msgDialog = Utils.MessageDialog(curActivity, "Error", UserMessage.friendly(e, "Unable to remove this item. Please try again."), 1);
            msgDialog.show();
        }

    }

    /**
     * Order matters here: curActivity and session are set before DB_INI, and the empty and header
     * controls are bound before loadMain_Controls. An exception anywhere shows a toast and leaves
     * the activity open with whatever was wired so far.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transfer);
        try {

            Binding(SplashActivity.class);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            curActivity = DetailTransferActivity.this;
            session = new LOCAL_SESSION(curActivity);

            DB_INI();

            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception ex) {
            Toast.makeText(this, UserMessage.friendly(ex, "Unable to load this screen. Please restart the app."), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Clearing the disposables stops search, load and save results from reaching this activity
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        disposables.clear();
    }

    @Override
    public void onBackPressed() {
        Out();
    }


    /**
     * Reloads every line of the current document from the local database on the main thread and
     * builds a new adapter each time. It reads HEADER, so it runs only after SetupPage has loaded
     * it.
     */
    private void RefreshWindow() {

        LINE_ITEMS = GLOBAL_SESSION.myDB.getStkDocDet(HEADER.CO, HEADER.Branch, HEADER.TxTp, HEADER.DocNo);
        final RecyclerStkDocDetAdapter adapter = new RecyclerStkDocDetAdapter(curActivity, LINE_ITEMS);
        listDoc.setAdapter(adapter);

        adapter.setOnActionListener(new RecyclerStkDocDetAdapter.ActionListener() {
            @Override
            public void onItemView(View v, int pos) {
            }

            @Override
            public void onEdit(View v, int pos) {
                STKDocDetail x = LINE_ITEMS.get(pos);
                try {
                    // Rows without a stock code are refused with a message instead of being
                    // opened.
                    if (x != null && !x.StockCode.isEmpty()) {
                        EditItem(x);
                    } else {
                        StatusView(false, "");
                        Utils.MessageDialog(curActivity, "Error", "Sorry, this item looks invalid and can't be edited.", 1).show();
                        return;
                    }

                } catch (Exception ex) {
                    StatusView(false, "");
                    Utils.MessageDialog(curActivity, "Error", UserMessage.friendly(ex, "Unable to edit this item. Please try again."), 1).show();
                }

            }


            @Override
            public void onDelete(View v, int pos) {

                STKDocDetail x = LINE_ITEMS.get(pos);
                try {
                    // The same check guards deletion; valid rows are removed at once through
                    // deleteItem.
                    if (x != null && !x.StockCode.isEmpty()) {
                        deleteItem(x);
                    } else {
                        StatusView(false, "");
                        Utils.MessageDialog(curActivity, "Error", "Sorry, this item looks invalid and can't be removed.", 1).show();
                        return;
                    }

                } catch (Exception ex) {
                    StatusView(false, "");
                    Utils.MessageDialog(curActivity, "Error", UserMessage.friendly(ex, "Unable to remove this item. Please try again."), 1).show();
                }

            }


        });

        ShowRecords(!LINE_ITEMS.isEmpty());


    }


    /**
     * Loads the header on an io thread. Company and branch come from the global session;
     * transaction type and document number come from the local session. Slot 0 of the result
     * carries "0" for success, "NULL" when no header is found or "EX" on an exception, and slot 1
     * carries the message.
     */
    private void SetupPage() {

        // Result slot 0 holds the status code, slot 1 the message to show
        final Observable<SparseArray<String>> observer =
                Observable.fromCallable(() -> {

                    final SparseArray<String> result = new SparseArray<>();

                    try {

                        // HEADER is assigned on the background thread and read later on the main
                        // thread in onNext, after the result is delivered.
                        HEADER = GLOBAL_SESSION.myDB.getStkDocHdr(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, session.CURRENT_TXTP, Utils.String2Int(session.CURRENT_DOCNO));

                        if (HEADER != null) {
                            result.put(0, "0");
                            result.put(1, "Done");
                        } else {
                            result.put(0, "NULL");
                            result.put(1, "Sorry, this document could not be found.");
                        }

                        return result;
                    } catch (Exception ex) {

                        result.put(0, "EX");
                        result.put(1, UserMessage.friendly(ex, "Unable to load this document. Please try again."));
                    }
                    return result;

                });

        observer.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(SparseArray<String> result) {

                // Clears any status before branching on the result code.
                StatusView(false, "");

                try {
                    String data = result.get(0);
                    String message = result.get(1);

                    if (data.isEmpty()) {
                        ErrorDialog(message);
                        return;
                    }

                    // Only on success are the title set and the lines loaded. Any code not matched
                    // below goes to ErrorDialog with the slot 1 message.
                    if (data.equalsIgnoreCase("0")) {

                        txtLogo.setText(Utils.fromHtml("Document: <b>" + HEADER.Details + "</b>"));
                        RefreshWindow();

                        return;
                    }

                    if (data.equalsIgnoreCase("707") || data.equalsIgnoreCase("808")) {
                        BlockDialog(message, true);
                        return;

                    }

                    if (data.equalsIgnoreCase("707.1")) {
                        BlockDialog(message, true);
                        return;
                    } else {
                        ErrorDialog(message);
                    }

                } catch (Exception ex) {
                    ErrorDialog(UserMessage.friendly(ex, "Unable to load this document. Please try again."));
                }

            }

            @Override
            public void onError(Throwable e) {

                ErrorDialog(UserMessage.friendly(e, "Unable to load this document. Please check your connection and try again."));
            }


            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

        });

    }

    /**
     * Shows a searching status, then queries the remote stock search on an io thread using the
     * account, PRICECODE, WH and the search word. Exceptions inside the call are swallowed, and an
     * empty list is returned instead.
     */
    private void ScanRecords(String Word) {

        StatusView(true, "Searching <b>" + Word + "</b>..");

        final Observable<List<StkMaster>> observer = Observable.fromCallable(() -> {

            // Starts as an empty list, so a failed search reaches onNext as zero hits, not as an
            // error.
            List<StkMaster> l = new ArrayList<>();

            try {

                l = GLOBAL_SESSION.connection.SearchStockCRD(session.ACCOUNT_NO, PRICECODE, WH, Word, true, false, true, false, false, true, session.CURRENT_CROSSORDER, 0, 100, true);

            } catch (Exception ex) {
                UserMessage.friendly(ex, "[ScanRecords] product search failed");
            }

            return l;
        });


        observer.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<StkMaster>>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(List<StkMaster> rs) {

                StatusView(false, "");

                try {

                    // One hit goes straight to the quantity dialog, several open the picker, and
                    // none clears the box and reports no match.
                    int count = rs.size();
                    if (rs.size() == 1) {
                        StkMaster r = rs.get(0);

                        // Same existing-line lookup as the picker, so rescanning an item already
                        // on the document edits its current line.
                        STKDocDetail itm = GLOBAL_SESSION.myDB.getStkDocDet(HEADER.CO, HEADER.Branch, HEADER.TxTp, HEADER.DocNo, r.StockCode, r.LinkCode);
                        if (itm == null) itm = Utils.GetDocDetail(r);

                        EditItem(itm);

                    } else if (count > 1) {

                        StockBrowser(rs, Word);
                    } else {
                        edtWords.setText("");
                        ErrorDialog("Sorry, we couldn't find a product matching \"" + Word + "\".");
                    }

                } catch (Exception ex) {

                    // On a failure the list is hidden and the empty panel shown.
                    ShowRecords(false);
                    StatusView(false, "");
                    ErrorDialog(UserMessage.friendly(ex, "Unable to search for this product. Please try again."));
                    return;
                }
                try {
                    // The connection's error text is checked after the hits are handled, so it can
                    // add a second dialog, for example after a swallowed search failure shows as
                    // no match.
                    if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                        ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                    }
                } catch (Exception ex) {
                    ShowRecords(false);
                    StatusView(false, "");
                    ErrorDialog(UserMessage.friendly(ex, "Unable to search for this product. Please try again."));
                }
            }

            @Override
            public void onError(Throwable e) {
                StatusView(false, "");
                ErrorDialog(UserMessage.friendly(e, "Unable to search for this product. Please check your connection and try again."));
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

        });

    }

    /**
     * Re-reads the lines from the local database and sends the header and lines to the server on
     * an io thread. When reply code "0" arrives, the document number in slot 2 is written to the
     * header and to every line locally. Any exception yields code "EX" with a friendly message.
     */
    private void SaveDocument() {

        StatusView(true, "Saving..");

        final Observable<SparseArray<String>> observer = Observable.fromCallable(() -> {

            SparseArray<String> result = new SparseArray<>();

            try {

                // Re-reading here makes the save send what is in the database, not what the list
                // last showed.
                LINE_ITEMS = GLOBAL_SESSION.myDB.getStkDocDet(HEADER.CO, HEADER.Branch, HEADER.TxTp, HEADER.DocNo);
                result = GLOBAL_SESSION.connection.SaveSTKDocHeader(HEADER, LINE_ITEMS);

                String data = Utils.Number_Map_String(result, 0);

                if (data.equalsIgnoreCase("0")) {

                    int DOCNO = Utils.String2Int(Utils.Number_Map_String(result, 2));
                    HEADER.DocNo = DOCNO;

                    // Records how many lines were sent with this save.
                    HEADER.DetailLines = LINE_ITEMS.size();
                    GLOBAL_SESSION.myDB.updateStkDocHdr_ID(HEADER);

                    for (STKDocDetail DET : LINE_ITEMS) {

                        DET.DocNo = HEADER.DocNo;
                        GLOBAL_SESSION.myDB.updateStkDocDet_ID(DET);
                    }

                }

            } catch (Exception ex) {
                result.put(0, "EX");
                result.put(1, UserMessage.friendly(ex, "Unable to save this document. Please try again."));
            }

            return result;
        });


        observer.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(SparseArray<String> rs) {

                StatusView(false, "");

                try {

                    String code = Utils.Number_Map_String(rs, 0);
                    String message = Utils.Number_Map_String(rs, 1);

                    // An empty code shows the message as an error. Code "0" shows success, and any
                    // other code shows the server's message.
                    if (code.isEmpty()) {
                        ErrorDialog(message);
                        return;
                    }

                    if (code.equalsIgnoreCase("0")) {
                        String Message = message;
                        // A blank success message is replaced with "Saved".
                        if (Message.isEmpty()) Message = "Saved";
                        // Both dialog outcomes do the same thing: blank CURRENT_TXTP and
                        // CURRENT_DOCNO in the app-named preferences, return RESULT_OK with Status
                        // "0" and OPEN_DET "N", and finish. Keep the two handlers in step.
                        SuccessDialog(Message, new DialogListenerCallback() {
                            @Override
                            public void onClose() {

                                SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putString("CURRENT_TXTP", "");
                                editor1.putString("CURRENT_DOCNO", "");
                                editor1.apply();

                                Intent intent = new Intent();
                                intent.putExtra("Status", "0");
                                intent.putExtra("OPEN_DET", "N");
                                setResult(RESULT_OK, intent);
                                curActivity.finish();
                            }

                            @Override
                            public void onError(Throwable throwable) {

                                SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putString("CURRENT_TXTP", "");
                                editor1.putString("CURRENT_DOCNO", "");
                                editor1.apply();

                                Intent intent = new Intent();
                                intent.putExtra("Status", "0");
                                intent.putExtra("OPEN_DET", "N");
                                setResult(RESULT_OK, intent);
                                curActivity.finish();
                            }
                        });

                    } else {
                        ErrorDialog(message);
                    }


                } catch (Exception ex) {
                    ErrorDialog(UserMessage.friendly(ex, "Unable to save this document. Please try again."));
                }

            }

            @Override
            public void onError(Throwable e) {
                // A stream error also clears the status before reporting, so the busy state set at
                // the start does not linger.
                StatusView(false, "");
                ErrorDialog(UserMessage.friendly(e, "Unable to save this document. Please check your connection and try again."));
            }


            @Override
            public void onSubscribe(@NonNull Disposable d) {

                disposables.add(d);

            }


        });

    }


}
