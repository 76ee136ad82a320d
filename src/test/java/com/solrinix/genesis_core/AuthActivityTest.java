/*
 * Drives the sign-in screen with a stored profile from ErpStandIn and checks the message that each
 * attempt shows. A private helper fills both fields, clicks OK and returns the latest dialog's
 * text.
 */
package com.solrinix.genesis_core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.view.ScreenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The sign-in screen against the stand-in: empty fields stop it, a wrong password and the licence refusal are shown. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    @Test
    public void signInShowsTheServersAnswerAndStaysSignedOut() throws Exception {
        // try-with-resources closes ErpStandIn at the end; storeProfile returns the same object,
        // so the calls chain.
        try (ErpStandIn erp = new ErpStandIn().storeProfile()) {
            // With BY_PASS_LIC set to "N", the licence step is not skipped, which is what makes
            // the third attempt end in a refusal.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra("BY_PASS_LIC", "N");
            AuthActivity screen = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
            assertTrue(signIn(screen, "ADMIN", "").contains("Enter your user code and password"));
            assertTrue(signIn(screen, "ADMIN", "wrong").contains("Invalid user"));
            // The right password gets past the user check, so only the licence step refuses this
            // attempt.
            assertTrue(signIn(screen, "ADMIN", "admin123").contains("Licence refused"));
            // After the refusal, the screen must still be open and no signed-in state for STK may
            // be stored.
            assertFalse(screen.isFinishing());
            assertFalse(Utils.isSigned(new LOCAL_SESSION(screen), "STK"));
        }
    }

    private static String signIn(AuthActivity screen, String user, String password) throws InterruptedException {
        // The dialog record is cleared first, so the dialog read below can only come from this
        // click.
        ShadowDialog.reset();
        ((EditText) screen.findViewById(R.id.edtUser)).setText(user);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
        screen.findViewById(R.id.btnOk).performClick();
        // The sign-in may answer on another thread, so the helper waits until a dialog appears
        // instead of reading at once.
        ScreenHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The shown dialog must be an AlertDialog, or the cast throws.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
