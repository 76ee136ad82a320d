/*
 * Drives GLOBAL_SESSION.PopUpLogin and GLOBAL_SESSION.CheckUpdate from a MainActivity. Each test
 * starts its own ErpStandIn with a stored profile and a seeded sign-in, and try-with-resources
 * closes it. Server answers arrive off the main thread, so the tests call waitFor, which idles the
 * main looper until a callback or dialog has appeared.
 */
package com.solrinix.genesis_core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solrinix.genesis_core.view.ScreenHelper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.EditText;

import com.solrinix.genesis_core.R;
import com.solrinix.genstocktransfer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The supervisor pop-up login hands the server's answer back, and the update check compares versions with the stand-in's. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorAndUpdateTest {
    @Test
    public void popUpLoginReportsTheAnswerOrTheCancel() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Codes from onActionComplete and errors from onActionError are collected in arrival
            // order: index 0 is the OK press and index 1 the cancel.
            List<Object> answers = new ArrayList<>();
            ActionListenerCallback callBack = new ActionListenerCallback() {
                @Override public void onActionComplete(SparseArray<String> result) { answers.add(result.get(0)); }
                @Override public void onActionError(Throwable error) { answers.add(error); }
            };
            GLOBAL_SESSION.PopUpLogin(main, "Supervisor", callBack);
            Dialog login = ShadowDialog.getLatestDialog();
            ((EditText) login.findViewById(R.id.edtUser)).setText("CLERK");
            ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong");
            // OK sends the credentials to the server. The refusal code E-0101 arrives through
            // onActionComplete, not onActionError, and the dialog is closed either way.
            login.findViewById(R.id.btnOk).performClick();
            waitFor(() -> !answers.isEmpty());
            assertEquals("E-0101", answers.get(0));
            assertFalse(login.isShowing());

            GLOBAL_SESSION.PopUpLogin(main, "Supervisor", callBack);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
            // Cancel reports an exception through onActionError. No waitFor is needed, because no
            // server call is made.
            assertTrue(answers.get(1) instanceof Exception);
        }
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // With the app's own version the dialog says "Up To Date". Lowering APP_VERSION to
            // "0.9", below the server's "1.0", makes it offer the new version.
            assertTrue(check(main).contains("Up To Date"));

            GLOBAL_SESSION.APP_VERSION = "0.9";
            assertTrue(check(main).contains("New Version Is Available"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            // Idling the main looper lets the neutral button's click handler run and start the
            // download activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("https://downloads.example.com/genstocktransfer.apk", download.getDataString());

            erp.close();
            // Once the server is stopped, the check shows an unreachable message in its dialog
            // instead of throwing.
            assertTrue(check(main).contains("could not be reached"));
        }
    }

    private static String check(MainActivity main) throws InterruptedException {
        // Without this reset, the dialog from the previous check would satisfy waitFor at once.
        ShadowDialog.reset();
        GLOBAL_SESSION.CheckUpdate(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
