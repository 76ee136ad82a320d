package com.solrinix.genstocktransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.STKDocDetail;
import com.solrinix.genesis_core.model.STKDocHead;
import com.solrinix.genstocktransfer.view.DetailTransferActivity;
import com.solrinix.genstocktransfer.view.LastDocumentsActivity;
import com.solrinix.genstocktransfer.view.NewTransferActivity;

import static com.solrinix.genesis_core.view.ScreenHelper.row;
import static com.solrinix.genesis_core.view.ScreenHelper.texts;
import static com.solrinix.genesis_core.view.ScreenHelper.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Main's New Transfer, the transfer's lines sent to the stand-in, and Last Documents, as a signed-in user runs them. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Test
    public void newTransferSavesThePickedHeaderAndOpensDetails() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            STKDocHead saved = newTransfer(main);
            assertEquals("STKWHT", saved.TxTp);
            assertEquals("001", saved.FromBranch);
            assertEquals("02", saved.ToWH);
            assertEquals("Warehouse Transfer From : 01 to 02", saved.Details);
            assertEquals(DetailTransferActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void detailsSendTheLinesAndTakeTheServersNumber() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            STKDocHead head = newTransfer(main);
            DetailTransferActivity details = details(main);
            Dialog qty = find(details, "BOLT10");
            ((EditText) qty.findViewById(R.id.txtQty)).setText("4");
            qty.findViewById(R.id.button).performClick();
            List<STKDocDetail> lines = GLOBAL_SESSION.myDB.getStkDocDet(head.CO, head.Branch, head.TxTp, head.DocNo);
            assertEquals(10f, lines.get(0).TotalExcl, 0.001);
            assertEquals(1, ((RecyclerView) details.findViewById(R.id.lstEvents)).getAdapter().getItemCount());

            ShadowDialog.reset();
            details.findViewById(R.id.btnDone).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(done).getMessage().toString().contains("500001"));
            done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("N", shadowOf(details).getResultIntent().getStringExtra("OPEN_DET"));
            assertEquals(1, GLOBAL_SESSION.myDB.getStkDocDet(head.CO, head.Branch, head.TxTp, 500001).size());

            main.findViewById(R.id.btnLastDocs).performClick();
            LastDocumentsActivity last = Robolectric.buildActivity(LastDocumentsActivity.class,
                    shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
            RecyclerView list = last.findViewById(R.id.lstEvents);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getItemCount());
            assertTrue(texts(row(list, 0)).contains("500001"));
        }
    }

    @Test
    public void newTransferRefusesMissingSidesAndTheSameWarehouse() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            NewTransferActivity screen = Robolectric.buildActivity(NewTransferActivity.class).setup().get();
            assertEquals("Please Select From Branch!", save(screen));
            ((EditText) screen.findViewById(R.id.edtRef)).setText("R-1");
            pick(screen, R.id.txtFromBr, 0);
            NewTransferActivity reopened = Robolectric.buildActivity(NewTransferActivity.class).setup().get();
            assertEquals("R-1", ((EditText) reopened.findViewById(R.id.edtRef)).getText().toString());
            pick(screen, R.id.txtToBr, 0);
            assertEquals("Please Select From Warehouse!", save(screen));
            pick(screen, R.id.txtFromWH, 0);
            pick(screen, R.id.txtToWH, 0);
            assertEquals("Sorry, You Can Not Transfer To Same Warehouse!", save(screen));

            pick(screen, R.id.txtToBr, 1);
            pick(screen, R.id.txtToWH, 0);
            screen.findViewById(R.id.btnDone).performClick();
            STKDocHead saved = GLOBAL_SESSION.myDB.getStkDocHdr(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, new String[]{"STKIBO"}, "").get(0);
            assertEquals("IBT From : 001(01) to 002(01)", saved.Details);
        }
    }

    @Test
    public void detailLinesAreCheckedEditedAndDeletedAndAnEmptyTransferRefused() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            STKDocHead head = newTransfer(main);
            DetailTransferActivity details = details(main);
            Dialog dialog = find(details, "NUT10");
            EditText qty = dialog.findViewById(R.id.txtQty);
            qty.setText("0");
            dialog.findViewById(R.id.button).performClick();
            assertEquals("Please enter a quantity greater than 0.", qty.getError().toString());
            assertTrue(GLOBAL_SESSION.myDB.getStkDocDet(head.CO, head.Branch, head.TxTp, head.DocNo).isEmpty());

            qty.setText("2");
            dialog.findViewById(R.id.button).performClick();
            RecyclerView lines = details.findViewById(R.id.lstEvents);
            row(lines, 0).findViewById(R.id.btnEdit).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            assertEquals("2", ((EditText) edit.findViewById(R.id.txtQty)).getText().toString());
            ((EditText) edit.findViewById(R.id.txtQty)).setText("5");
            edit.findViewById(R.id.button).performClick();
            assertEquals(5f, GLOBAL_SESSION.myDB.getStkDocDet(head.CO, head.Branch, head.TxTp, head.DocNo).get(0).Quantity, 0);
            row(lines, 0).findViewById(R.id.btnDelete).performClick();
            assertTrue(GLOBAL_SESSION.myDB.getStkDocDet(head.CO, head.Branch, head.TxTp, head.DocNo).isEmpty());

            ShadowDialog.reset();
            details.findViewById(R.id.btnDone).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("at least one line"));
            assertEquals(head.DocNo, GLOBAL_SESSION.myDB.getStkDocHdr(head.CO, head.Branch, new String[]{head.TxTp}, "").get(0).DocNo);
        }
    }

    /** The details screen that Main opens after New Transfer's Save, once its header has loaded. */
    private static DetailTransferActivity details(MainActivity main) throws InterruptedException {
        DetailTransferActivity details = Robolectric.buildActivity(DetailTransferActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> ((TextView) details.findViewById(R.id.txtHeader)).getText().toString().contains("Warehouse Transfer"));
        return details;
    }

    /** Searches the stock code as typed and entered, and returns the quantity dialog of its one match. */
    private static Dialog find(DetailTransferActivity details, String code) throws InterruptedException {
        EditText words = details.findViewById(R.id.edtWords);
        words.setText(code);
        words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String save(NewTransferActivity screen) {
        screen.findViewById(R.id.btnDone).performClick();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Main's New Transfer: branch 001 from and to, warehouse 01 to 02, picked on their screens, then Save. */
    private static STKDocHead newTransfer(MainActivity main) throws Exception {
        main.findViewById(R.id.btnRTransfer).performClick();
        NewTransferActivity screen = Robolectric.buildActivity(NewTransferActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        pick(screen, R.id.txtFromBr, 0);
        pick(screen, R.id.txtToBr, 0);
        pick(screen, R.id.txtFromWH, 0);
        pick(screen, R.id.txtToWH, 1);
        screen.findViewById(R.id.btnDone).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Y", result.getStringExtra("OPEN_DET"));
        shadowOf(main).receiveResult(new Intent(main, NewTransferActivity.class), Activity.RESULT_OK, result);
        return GLOBAL_SESSION.myDB.getStkDocHdr(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, new String[]{"STKWHT", "STKIBO"}, "").get(0);
    }

    /** Opens the picker that the field starts, taps the row's Select button and hands the picker's result back. */
    private static void pick(Activity caller, int field, int row) throws Exception {
        caller.findViewById(field).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Activity picker = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > row);
        row(list, row).findViewById(R.id.btnSelect).performClick();
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
