/*
 * Lets the user build the header of a stock transfer by picking a from and to branch and
 * warehouse, keeping it in the database as a draft while editing. onCreate sets up the shared
 * global session and the controls, then loadMain_Controls either resumes the draft named by the
 * local session or makes a new one. Each picker result flows through launchActivity into HEADER,
 * and RefreshWindow shows it and rewrites the draft. SaveTransfer checks the choices, gives the
 * header its final transaction type and number, saves it and returns to the caller.
 */
package com.solrinix.genstocktransfer.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKDocHead;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.SysBranch;
import com.solrinix.genesis_core.model.SysNumbers;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.SplashActivity;
import com.solrinix.genstocktransfer.control.UserMessage;

import java.util.Date;
import java.util.Objects;

public class NewTransferActivity extends MyAppActivity {
    /**
     * Set to this in onCreate and used as the context for intents, preferences and finishing, so
     * it is null until onCreate runs.
     */
    private MyAppActivity curActivity = null;
    private LOCAL_SESSION session;

    private TextView txtFromBr;
    private TextView txtToBr;
    private TextView txtFromWH;
    private TextView txtToWH;
    private Button btnOK;

    private EditText edtRef;
    private EditText edtNotes;

    /**
     * Single header shared by every method here. It starts blank but is replaced when an existing
     * draft is loaded from the database.
     */
    private STKDocHead HEADER = new STKDocHead();

    /**
     * Closes the screen without setting a result, so the caller gets Android's default cancelled
     * result.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Loads the global session only when its settings are empty, so repeat calls do not reload an
     * already set up session.
     */
    void DB_INI(){
        if(GLOBAL_SESSION.SETTINGS.size()==0){
            GLOBAL_SESSION.ini(curActivity,GLOBAL_SESSION.CURRENT_APPID);
        }
    }

    TextView txtLogo;
    /**
     * Relabels the shared header bar for this screen; its Done button becomes Save, and its click
     * handler is attached later in loadMain_Controls.
     */
    void loadHeader_Controls(){
        txtLogo = findViewById(R.id.txtHeader);
        txtLogo.setText(Utils.fromHtml("New Transfer"));

        btnOK = findViewById(R.id.btnDone);
        btnOK.setText("Save");

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }
    /**
     * Must run after loadHeader_Controls, because it attaches the save handler to btnOK, which
     * that method looks up.
     */
    void loadMain_Controls(){

        edtRef = findViewById(R.id.edtRef);
        edtNotes = findViewById(R.id.edtNotes);
        txtFromBr = findViewById(R.id.txtFromBr);
        txtToBr = findViewById(R.id.txtToBr);
        txtFromWH = findViewById(R.id.txtFromWH);
        txtToWH = findViewById(R.id.txtToWH);


        // An empty or "0" draft number means no draft is open, so a fresh draft number is drawn
        // under the placeholder type "DOCHDR" for the company and branch of the account.
        if(session.LOCAL_DOCNO.isEmpty() || session.LOCAL_DOCNO.equalsIgnoreCase("0")){
            session.LOCAL_TXTP = "DOCHDR";
            session.LOCAL_DOCNO = GLOBAL_SESSION.myDB.GenerateDocNo(GLOBAL_SESSION.ACCOUNT_COMPANY,GLOBAL_SESSION.ACCOUNT_BRANCH,session.LOCAL_TXTP,"STK");
            HEADER.CO = GLOBAL_SESSION.ACCOUNT_COMPANY;
            HEADER.Branch = GLOBAL_SESSION.ACCOUNT_BRANCH;
            HEADER.TxTp = session.LOCAL_TXTP;
            HEADER.DocNo = Utils.String2Int(session.LOCAL_DOCNO);
        }
        else{
            // Resumes the open draft using the type and number kept in the session.
            HEADER = GLOBAL_SESSION.myDB.getStkDocHdr(GLOBAL_SESSION.ACCOUNT_COMPANY,GLOBAL_SESSION.ACCOUNT_BRANCH,session.LOCAL_TXTP,Utils.String2Int(session.LOCAL_DOCNO));
            // If the stored draft no longer exists in the database, a fresh draft is started in
            // the same way as the branch above.
            if(HEADER == null){
                HEADER = new STKDocHead();
                session.LOCAL_TXTP = "DOCHDR";
                session.LOCAL_DOCNO = GLOBAL_SESSION.myDB.GenerateDocNo(GLOBAL_SESSION.ACCOUNT_COMPANY,GLOBAL_SESSION.ACCOUNT_BRANCH,session.LOCAL_TXTP,"STK");

                HEADER.CO = GLOBAL_SESSION.ACCOUNT_COMPANY;
                HEADER.Branch = GLOBAL_SESSION.ACCOUNT_BRANCH;
                HEADER.TxTp = session.LOCAL_TXTP;
                HEADER.DocNo = Utils.String2Int(session.LOCAL_DOCNO);

            }
        }

        // Both branch pickers open the same screen; EXTRA_OPTION comes back in the result and
        // tells the handler which side of the transfer to fill.
        txtFromBr.setOnClickListener(v -> {
            Intent intent = new Intent(curActivity, SelectBranchActivity.class);
            intent.putExtra("EXTRA_OPTION", "FROM");
            launchActivity.launch(intent);
        });

        txtToBr.setOnClickListener(v -> {
            Intent intent = new Intent(curActivity, SelectBranchActivity.class);
            intent.putExtra("EXTRA_OPTION", "TO");
            launchActivity.launch(intent);
        });

        // Passes the branch code already chosen for this side so the warehouse screen can work
        // with it; it is empty if no branch has been picked yet.
        txtFromWH.setOnClickListener(v -> {
            Intent intent = new Intent(curActivity, SelectWHActivity.class);
            intent.putExtra("BRANCH",HEADER.FromBranch);
            intent.putExtra("EXTRA_OPTION", "FROM");
            launchActivity.launch(intent);
        });

        txtToWH.setOnClickListener(v -> {
            Intent intent = new Intent(curActivity, SelectWHActivity.class);
            intent.putExtra("BRANCH",HEADER.ToBranch);
            intent.putExtra("EXTRA_OPTION", "TO");
            launchActivity.launch(intent);
        });

        btnOK.setOnClickListener(v -> SaveTransfer());

        edtRef.setText(HEADER.Reference);
        edtNotes.setText(HEADER.Notes);

        // Stores the draft number in preferences and writes the header to the database right away,
        // so the draft exists before any picker opens. It runs after the fields show the loaded
        // header, because SaveLocal reads the reference and notes back from them.
        SaveLocal();

        RefreshWindow();
    }

    /**
     * Keeps the draft current: it copies the typed reference and notes into HEADER, records the
     * draft key in preferences and writes the header to the database.
     */
    void SaveLocal(){
        // Skipped when the number is zero or below, so a header without a usable number is never
        // written or remembered.
        if(HEADER.DocNo > 0){
            HEADER.Reference = edtRef.getText().toString();
            HEADER.Notes = edtNotes.getText().toString();
            // Preferences are opened under the app name string in private mode; SaveTransfer uses
            // the same store.
            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("LOCAL_TXTP", HEADER.TxTp);
            editor.putString("LOCAL_DOCNO", String.valueOf(HEADER.DocNo));
            editor.apply();

            GLOBAL_SESSION.myDB.updateStkDocHdr(HEADER);
        }
    }


    /**
     * Turns the draft into a real transfer document and closes the screen with a result asking the
     * caller to open its details.
     */
    void SaveTransfer(){
        HEADER.Reference = edtRef.getText().toString();
        HEADER.Notes = edtNotes.getText().toString();

        // Each side must have both a branch and a warehouse; the first missing one is reported and
        // nothing is saved.
        if(HEADER.FromBranch.isEmpty()){
            ErrorDialog("Please Select <b>From</b> Branch!");
            return;
        }

        if(HEADER.ToBranch.isEmpty()){
            ErrorDialog("Please Select <b>To</b> Branch!");
            return;
        }

        if(HEADER.FromWH.isEmpty()){
            ErrorDialog("Please Select <b>From</b> Warehouse!");
            return;
        }

        if(HEADER.ToWH.isEmpty()){
            ErrorDialog("Please Select <b>To</b> Warehouse!");
            return;
        }

        // The same warehouse code is rejected only inside one branch. For example branch 01
        // warehouse A to branch 01 warehouse A fails, while branch 01 A to branch 02 A passes as
        // an inter-branch transfer.
        if(HEADER.FromBranch.equalsIgnoreCase(HEADER.ToBranch)){
            if(HEADER.FromWH.equalsIgnoreCase(HEADER.ToWH)){
                ErrorDialog("Sorry, You Can Not Transfer To Same Warehouse!");
                return;
            }
        }


        HEADER.CO = GLOBAL_SESSION.ACCOUNT_COMPANY;
        HEADER.Branch = GLOBAL_SESSION.ACCOUNT_BRANCH;

        // A header still marked with the draft type has only a draft number, so it is cleared here
        // to force a proper number below. A header with another type keeps its number.
        if(HEADER.TxTp.equalsIgnoreCase("DOCHDR")){
            HEADER.TxTp = "";
            HEADER.DocNo = 0;
        }

        // Same branch makes a warehouse transfer (STKWHT); different branches make an inter-branch
        // transfer (STKIBO).
        if(HEADER.FromBranch.equalsIgnoreCase(HEADER.ToBranch)){
            HEADER.TxTp = "STKWHT";
            // Number, transaction date and AP are set only for a new number, so a resaved document
            // keeps its original date. Details is rebuilt every time, e.g. warehouses A and B give
            // "Warehouse Transfer From : A to B".
            if (HEADER.DocNo==0){
                SysNumbers num = GLOBAL_SESSION.myDB.GenerateLocalDocNo("STK","STKWHT",HEADER.CO,HEADER.Branch);
                HEADER.DocNo = num.Number;
                HEADER.TranDate = Utils.dateFormat.format(new Date());
                HEADER.AP = Utils.String2Int(Utils.APFormat.format(new Date()));
            }

            HEADER.Details = "Warehouse Transfer From : " + HEADER.FromWH + " to " + HEADER.ToWH;
        }
        else{
            // Same numbering rule as the warehouse transfer, but under the STKIBO series. Details
            // shows branch and warehouse on each side, e.g. "IBT From : 01(A) to 02(B)".
            HEADER.TxTp = "STKIBO";
            if (HEADER.DocNo==0){
                SysNumbers num = GLOBAL_SESSION.myDB.GenerateLocalDocNo("STK","STKIBO",HEADER.CO,HEADER.Branch);
                HEADER.DocNo = num.Number;
                HEADER.TranDate = Utils.dateFormat.format(new Date());
                HEADER.AP = Utils.String2Int(Utils.APFormat.format(new Date()));
            }

            HEADER.Details = "IBT From : " + HEADER.FromBranch + "(" + HEADER.FromWH + ") to " + HEADER.ToBranch + "(" + HEADER.ToWH + ")";
        }

        // Fixed values for a new transfer: status "O", price printing and stock take both "N", and
        // no base document or adjustment reason.
        HEADER.SapDocNo = "";
        HEADER.PrintPrice = "N";
        HEADER.PriceCat = "";
        HEADER.StockTake = "N";
        HEADER.BaseTxTp = "";
        HEADER.BaseDoc = "";
        HEADER.AdjReason = "";
        HEADER.BaseRef = "";
        HEADER.Status = "O";


        // A zero number here means GenerateLocalDocNo gave no number, so the save is refused.
        if(HEADER.DocNo!=0) {
            if(GLOBAL_SESSION.myDB.updateStkDocHdr(HEADER)){
                // On success the saved document becomes the current one and the draft keys are
                // blanked, so the next new transfer starts a fresh draft.
                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CURRENT_TXTP", HEADER.TxTp);
                editor.putString("CURRENT_DOCNO", String.valueOf(HEADER.DocNo));
                editor.putString("LOCAL_TXTP", "");
                editor.putString("LOCAL_DOCNO", "");
                editor.apply();

                // Status "0" and OPEN_DET "Y" go back to the calling screen, which reads them from
                // the result intent.
                Intent mainActivity = new Intent();
                mainActivity.putExtra("Status", "0");
                mainActivity.putExtra("OPEN_DET", "Y");
                setResult(Activity.RESULT_OK, mainActivity);
                curActivity.finish();
            }
            else{
                ErrorDialog("Sorry, Failed To Save Document To Local!");
            }
        }
        else{
            ErrorDialog("Sorry, Failed To Generate Document Number!");
        }
    }

    /**
     * Shows each chosen branch and warehouse as "name [code]" and then saves the draft, so any
     * change shown on screen is also written out.
     */
    void RefreshWindow(){
        try {
            // A side with no code is left untouched, so the field keeps whatever text it already
            // shows.
            if (!HEADER.FromBranch.isEmpty()) {
                txtFromBr.setText(Utils.fromHtml(HEADER.FromBranch_Desc + " [" + HEADER.FromBranch + "]"));
            }

            if (!HEADER.FromWH.isEmpty()) {
                txtFromWH.setText(Utils.fromHtml(HEADER.FromWH_Desc + " [" + HEADER.FromWH + "]"));
            }

            if (!HEADER.ToBranch.isEmpty()) {
                txtToBr.setText(Utils.fromHtml(HEADER.ToBranch_Desc + " [" + HEADER.ToBranch + "]"));
            }

            if (!HEADER.ToWH.isEmpty()) {
                txtToWH.setText(Utils.fromHtml(HEADER.ToWH_Desc + " [" + HEADER.ToWH + "]"));
            }

            // Runs on every refresh, which also picks up edits to the reference and notes that
            // were typed since the last save.
            SaveLocal();
        }
        catch (Exception ex) {
            ErrorDialog(UserMessage.friendly(ex, "Unable to refresh this screen. Please try again."));
        }
    }

    // Handles results returned from the branch and warehouse selection screens.
    ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // A cancelled or empty result skips all of this, but the refresh at the
                        // end still runs.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            if (intent != null) {
                                Bundle extras = intent.getExtras();
                                // Both values start empty so a result with no extras falls through
                                // the switch with no match.
                                String STATUS = "";
                                String MSG = "";
                                if (extras != null) {
                                    if (extras.containsKey("Status")){
                                        STATUS = extras.getString("Status");
                                    }

                                    if (extras.containsKey("Message")){
                                        MSG = extras.getString("Message");
                                    }

                                    // Read after "Message", so when both keys are present the text
                                    // under "MSG" wins.
                                    if (extras.containsKey("MSG")) {
                                        MSG = extras.getString("MSG");
                                    }
                                }

                                STATUS = Objects.requireNonNull(STATUS).toLowerCase();

                                // Case "0" is reached only when a Status extra was read, so extras
                                // is not null inside it.
                                switch (STATUS) {
                                    case "x":
                                        curActivity.finish();
                                        break;

                                    // Reloads the global session if needed and restarts the app
                                    // from the splash screen, closing this one.
                                    case "xx":
                                        DB_INI();
                                        startActivity(new Intent(curActivity, SplashActivity.class));
                                        curActivity.finish();
                                        break;

                                    case "0":
                                        if(!Objects.requireNonNull(MSG).isEmpty()){
                                            SuccessDialog(MSG);
                                        }

                                        // Any OPTION other than "FROM" fills the To side. A result
                                        // may carry a branch, a warehouse or both, and each one is
                                        // applied on its own.
                                        if (extras.containsKey("EXTRA_OPTION")) {
                                            String OPTION = extras.getString("EXTRA_OPTION");
                                            if (extras.containsKey("BRANCH")) {
                                                SysBranch br = (SysBranch) extras.get("BRANCH");
                                                if (br != null) {
                                                    if(Objects.requireNonNull(OPTION).equalsIgnoreCase("FROM")){
                                                        HEADER.FromBranch = br.Branch;
                                                        HEADER.FromBranch_Desc = br.BRName;
                                                    }
                                                    else{
                                                        HEADER.ToBranch = br.Branch;
                                                        HEADER.ToBranch_Desc = br.BRName;
                                                    }
                                                }
                                            }

                                            if (extras.containsKey("SYSWH")) {
                                                SYSWH wh = (SYSWH) extras.get("SYSWH");
                                                if (wh != null) {
                                                    if(Objects.requireNonNull(OPTION).equalsIgnoreCase("FROM")){
                                                        HEADER.FromWH = wh.WH;
                                                        HEADER.FromWH_Desc = wh.WHNAME;
                                                    }
                                                    else{
                                                        HEADER.ToWH = wh.WH;
                                                        HEADER.ToWH_Desc = wh.WHNAME;
                                                    }
                                                }
                                            }

                                        }

                                        break;

                                    // Status "1" only shows the returned message; HEADER is not
                                    // changed.
                                    case "1":
                                        if(!Objects.requireNonNull(MSG).isEmpty()){
                                            ErrorDialog(MSG);
                                        }
                                        break;
                                }
                            }
                        }

                        // Runs for every result, including cancels, so the screen and draft are
                        // refreshed after each picker closes.
                        RefreshWindow();
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_transfer);

        try {

            // Binding is passed the splash screen class; it is called before the window flags and
            // session are set up.
            Binding(SplashActivity.class);

            //full screen
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Must be set before DB_INI and the control loaders, which all use curActivity.
            curActivity = this;

            // Holds the draft type and number that loadMain_Controls reads to resume or start a
            // draft.
            session = new LOCAL_SESSION(this);

            DB_INI();

            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            // A failure during setup is shown as a long toast and the screen stays open, possibly
            // with only part of its controls set up.
            Toast.makeText(this, UserMessage.friendly(e, "Unable to load this screen. Please restart the app."), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back leaves through Out, so it closes the screen without saving a transfer; the draft was
     * already written by SaveLocal.
     */
    @Override
    public void onBackPressed() {
        Out();
    }
}
