/*
 * Lists trigger records from the session database, filtered by a status spinner, and lets the user
 * change a trigger's status in a dialog or delete it. onCreate wires the header, empty-state and
 * list controls, and every reload goes through DisplayResults, which queries GLOBAL_SESSION.myDB
 * for the account company, branch and chosen status, rebinds the RecyclerView and switches between
 * list and empty view. While in the foreground the activity runs NetworkCheckService and listens
 * for its "network_status" broadcasts to swap the cloud icon. Results returned through
 * launchActivity can show messages, reinitialise the session or close the screen, and each OK
 * result reloads the list.
 */
package com.solrinix.genesis_core.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.AppTrigger;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;

import java.util.List;
import java.util.Objects;

public class TriggersActivity extends MyAppActivity {

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set in loadHeader_Controls during onCreate and later repainted by networkStatusReceiver,
     * which only gets registered in onResume, so it is always assigned before the receiver uses
     * it.
     */
    private ImageView imgLogo;
    /**
     * The text of its selected item, passed through Utils.StripCode, is the status filter for
     * every list query.
     */
    private Spinner spStatus;
    @Override
    protected void onResume() {
        super.onResume();
        try{
            // The action must match the one networkStatusReceiver checks, or every broadcast is
            // ignored.
            IntentFilter filter = new IntentFilter("network_status");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 added the export-flag overload of registerReceiver; older versions
                // only have the two-argument form used below.
                this.registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
            } else
                this.registerReceiver(networkStatusReceiver, filter);

            // Started here and stopped in onPause, so network checks run only while this screen is
            // in the foreground.
            startService(new Intent(this, NetworkCheckService.class));
        }
        catch (Exception  e){
            e.fillInStackTrace();
            UserMessage.logInternal("onResume", e);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Pairs with the registration in onResume; if that registration had failed,
            // unregistering throws and the exception is logged below.
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));
        }
        catch (Exception  e){
            e.fillInStackTrace();
            UserMessage.logInternal("onPause", e);
        }
    }
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    // A missing extra counts as unreachable, so the crossed-cloud icon is shown.
                    boolean isServerReachable = intent.getBooleanExtra("server_reachable", false);

                    // Loaded on every broadcast because it doubles as the unreachable icon.
                    Drawable dr1 = ContextCompat.getDrawable(context, R.drawable.cloud_cross);
                    Drawable dr2;

                    if (isServerReachable) {
                        dr2 = ContextCompat.getDrawable(context, R.drawable.cloud);
                    } else {
                        dr2 = dr1;
                    }

                    imgLogo.setImageDrawable(dr2);
                }}
            catch (Exception e){
                e.fillInStackTrace();
            }

        }
    };
    private RecyclerView listDoc;
    /**
     * EmptyView and MessageEmpty replace the list whenever the query returns no rows.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Holds this activity for use inside lambdas, listeners and GLOBAL_SESSION calls.
     */
    private MyAppActivity curActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triggers);
        try{
            // Must be set before DB_INI, which passes curActivity to GLOBAL_SESSION.ini.
            curActivity = this ;
            DB_INI();
            loadHeader_Controls();
            // Runs before loadMain_Controls because the spinner listener installed there calls
            // DisplayResults, and ShowRecords then needs EmptyView and MessageEmpty.
            loadEmpty_Controls();
            loadMain_Controls();

        }
        catch (Exception e){
            e.fillInStackTrace();
            UserMessage.showError(this, "load this screen", e);
        }
    }

    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    /**
     * Reinitialises the session only when GLOBAL_SESSION.NeedsRestart says so; failures are
     * swallowed so the screen still loads.
     */
    void DB_INI() {
        try{
            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
            }
        }
        catch (Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Shared exit path for the power button and the back button.
     */
    void Out(){curActivity.finish();}
    void DisplayResults(){
        String Status = Utils.StripCode(spStatus.getSelectedItem().toString());
        // The empty third argument is passed through to getAppTriggers as is.
        List<AppTrigger> profileList = GLOBAL_SESSION.myDB.getAppTriggers(GLOBAL_SESSION.ACCOUNT_COMPANY,GLOBAL_SESSION.ACCOUNT_BRANCH,"",Status);

        // A new adapter is built on each call; the listeners below capture this call's
        // profileList, so click positions index into the rows currently shown.
        RecyclerTriggersAdapter adapter = new RecyclerTriggersAdapter(curActivity, profileList);
        listDoc.setAdapter(adapter);

        adapter.setOnClickListner(new RecyclerTriggersAdapter.ClickListener() {

            // Row taps do nothing; only the edit and delete actions act on a trigger.
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onEditClick(View view, int position) {
                AppTrigger profile = profileList.get(position);

                try{

                    if (profile != null) {

                        BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
                        dialog.setContentView(R.layout.dialog_change_status);

                        TextView title = dialog.findViewById(R.id.title);

                        // This local spinner shadows the field: it is the dialog's status picker,
                        // not the list filter.
                        Spinner spStatus = dialog.findViewById(R.id.spStatus);
                        TextView msg = dialog.findViewById(R.id.message);
                        StringBuilder strMsg = new StringBuilder();

                        // Each optional field is appended only when non-empty, as one bold HTML
                        // line, so the message lists just the fields the trigger carries.
                        if(profile.TASK != null  && !profile.TASK.isEmpty()) {
                            strMsg.append("Task: <b>").append(profile.TASK).append("</b><br/>");
                        }
                        if(profile.TASK_ACTION != null  && !profile.TASK_ACTION.isEmpty()) {
                            strMsg.append("Task's Action: <b>").append(profile.TASK_ACTION).append("</b><br/>");
                        }

                        if(profile.TXTP != null  && !profile.TXTP.isEmpty()) {
                            strMsg.append("TxTp: <b>").append(profile.TXTP).append("</b><br/>");
                        }

                        if(profile.DOCNO != null  && !profile.DOCNO.isEmpty()) {
                            strMsg.append("Doc.No.: <b>").append(profile.DOCNO).append("</b><br/>");
                        }

                        if(profile.STOCKCODE != null  && !profile.STOCKCODE.isEmpty()) {
                            strMsg.append("Code: <b>").append(profile.STOCKCODE).append("</b><br/>");
                        }
                        if(profile.LINKCODE != null  && !profile.LINKCODE.isEmpty()) {
                            strMsg.append("Link Code: <b>").append(profile.LINKCODE).append("</b><br/>");
                        }

                        if(profile.PARAM_1 != null  && !profile.PARAM_1.isEmpty()) {
                            strMsg.append("Param #1: <b>").append(profile.PARAM_1).append("</b><br/>");
                        }
                        if(profile.PARAM_2 != null  && !profile.PARAM_2.isEmpty()) {
                            strMsg.append("Param #2: <b>").append(profile.PARAM_2).append("</b><br/>");
                        }
                        if(profile.PARAM_3 != null  && !profile.PARAM_3.isEmpty()) {
                            strMsg.append("Param #3: <b>").append(profile.PARAM_3).append("</b><br/>");
                        }
                        if(profile.PARAM_4 != null  && !profile.PARAM_4.isEmpty()) {
                            strMsg.append("Param #4: <b>").append(profile.PARAM_4).append("</b><br/>");
                        }
                        if(profile.PARAM_5 != null  && !profile.PARAM_5.isEmpty()) {
                            strMsg.append("Param #5: <b>").append(profile.PARAM_5).append("</b><br/>");
                        }

                        strMsg.append("Req.Time: <b>").append(profile.REQ_DATE).append(" ").append(profile.REQ_TIME).append(" By:").append(profile.REQ_USER).append("</b><br/>");

                        // The response line appears only once RES_DATE is filled in.
                        if(profile.RES_DATE != null  && !profile.RES_DATE.isEmpty()) {
                            strMsg.append("Resp.Time: <b>").append(profile.RES_DATE).append(" ").append(profile.RES_TIME).append(" By:").append(profile.RES_USER).append("</b><br/>");
                        }

                        if(profile.RES_MSG != null  && !profile.RES_MSG.isEmpty()) {
                            strMsg.append("Resp.MSG: <b>").append(profile.RES_MSG).append("</b><br/>");
                        }


                        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                        btnClose.setOnClickListener(V -> dialog.dismiss());

                        msg.setText(Utils.fromHtml(strMsg.toString()));

                        Button btnSave = dialog.findViewById(R.id.button);

                        // Preselects the trigger's current status: " 9 " trims to "9" and selects
                        // index 3, while an unlisted value such as "5" falls back to index 1. A
                        // null STATUS throws here and reaches the outer catch, which shows an
                        // error dialog.
                        switch (profile.STATUS.trim()){
                            case "0":
                                spStatus.setSelection(0);
                                break;
                            case "1":
                                spStatus.setSelection(1);
                                break;
                            case "2":
                                spStatus.setSelection(2);
                                break;
                            case "9":
                                spStatus.setSelection(3);
                                break;
                            default:
                                spStatus.setSelection(1);
                                break;
                        }

                            btnSave.setOnClickListener(V -> {

                                try{
                                // The new STATUS is derived from the chosen entry with
                                // Utils.StripCode, the same way the list filter value is derived.
                                profile.STATUS = Utils.StripCode(spStatus.getSelectedItem().toString());

                                GLOBAL_SESSION.myDB.updateAppTrigger(profile);
                                // Reloads before dismissing so the list reflects the new status;
                                // if the filter no longer matches, the row disappears.
                                DisplayResults();
                                dialog.dismiss();
                                } catch (Exception e) {
                                // The dialog is dismissed even when saving fails, after the error
                                // is shown.
                                ErrorDialog(UserMessage.friendly(e));
                                dialog.dismiss();
                                    }
                            });


                        title.setText(Utils.fromHtml("Trigger: #" + profile.RecID));
                        StatusView(false, "");
                        dialog.setOnShowListener(DDialog -> Utils.showKeyboardFrom(curActivity, spStatus));
                        dialog.show();

                    } else
                        StatusView(false, "");
                }
                catch (Exception e){
                    StatusView(false, "");
                    curActivity.ErrorDialog(UserMessage.friendly(e));

                }



            }

            @Override
            public void onDeleteClick(View view, int position) {
                AppTrigger profile = profileList.get(position);

                try{

                    if (profile != null) {
                        // Deletes by RecID, then DisplayResults rebuilds the list and adapter from
                        // the database.
                        GLOBAL_SESSION.myDB.deleteAppTrigger(profile.RecID);
                        DisplayResults();

                    } else
                        StatusView(false, "");
                }
                catch (Exception e){
                    StatusView(false, "");
                    curActivity.ErrorDialog(UserMessage.friendly(e));

                }



            }


        });

        // An empty result hides the list and shows the empty view.
        ShowRecords(!profileList.isEmpty());


    }

    private void ShowRecords(boolean bState){
        // The empty-state text is set on every call, whichever view ends up visible.
        MessageEmpty.setText(Utils.fromHtml("No triggers were found."));

        if (bState) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Handles results from activities started through this launcher; results other than RESULT_OK
     * are ignored entirely.
     */
    final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null){
                Bundle extras = data.getExtras();
                // The session is reinitialised for every OK result that carries data, before the
                // extras are inspected.
                GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
                String STATUS = "",MSG = "";
                if(extras != null){
                    if(extras.containsKey("Status")){
                        STATUS = extras.getString("Status");
                    }
                    if(extras.containsKey("Message")){
                        MSG = extras.getString("Message");
                    }
                    // Read after "Message", so when both keys are present the "MSG" value wins.
                    if(extras.containsKey("MSG")){
                        MSG = extras.getString("MSG");
                    }
                }
                // "1" shows a fatal error and "0" a success message, each only when MSG is
                // non-empty; "10" does nothing, "xx" reruns DB_INI, "x" closes the screen, and any
                // other value is ignored. Objects.requireNonNull throws if the "Status" extra is
                // present but null.
                switch (Objects.requireNonNull(STATUS).toLowerCase()){

                    case "1":
                        if(!MSG.isEmpty()){
                            FatalError(MSG);
                        }
                        break;

                    case "0":
                        if(!MSG.isEmpty()){
                            SuccessDialog(MSG);
                        }
                        break;

                    case "10":
                        break;

                    case "xx":
                        DB_INI();
                        break;
                    case "x":
                        curActivity.finish();
                        break;
                }
            }
            // Runs for every OK result, with or without data, including after the "x" case has
            // called finish.
            DisplayResults();
        }
    });


    void loadHeader_Controls() {
        ImageButton btnPow = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);

        // Shows the app name followed by "/Triggers".
        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name) + "/Triggers"));
        btnPow.setOnClickListener(view -> Out());

        imgLogo = findViewById(R.id.imgLogo);
        Drawable dr1 = ContextCompat.getDrawable(curActivity, R.drawable.cloud_cross);
        Drawable dr2;

        // Sets the initial icon from Utils.isNetworkConnected; networkStatusReceiver replaces it
        // once broadcasts arrive.
        if (Utils.isNetworkConnected( curActivity)) {
            dr2 = ContextCompat.getDrawable(curActivity, R.drawable.cloud);
        } else {
            dr2 = dr1;
        }

        imgLogo.setImageDrawable(dr2);

        imgLogo.setOnClickListener(V -> {

            Utils.OpenAbout(curActivity, "");

        });

    }

    void loadMain_Controls() {

        try {

            spStatus = findViewById(R.id.spStatus);
            listDoc = findViewById(R.id.lstEvents);
            swipeRefreshLayout = findViewById(R.id.swiperefresh);


            // Vertical linear list, with the default animations for item changes.
            listDoc.setLayoutManager(new LinearLayoutManager(this));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The indicator is cleared at once because DisplayResults runs synchronously on
                // the main thread.
                swipeRefreshLayout.setRefreshing(false);
                DisplayResults();
            });
            // Every change of the status filter re-queries and rebinds the list.
            spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    DisplayResults();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Starts on the first status entry; the selection listener then loads the matching
            // triggers.
            spStatus.setSelection(0);

        }catch (Exception e) {
            e.fillInStackTrace();
            UserMessage.showError(this, "load this screen", e);
        }


    }
    @Override
    public void onBackPressed() { Out(); }


}
