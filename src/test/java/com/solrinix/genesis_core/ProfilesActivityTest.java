/*
 * Runs Connections against ErpStandIn with one profile stored and a user signed in. It adds a
 * second profile through the Setup screen, edits it twice, runs a profile's DB Setup task and
 * deletes the added profile. A helper plays Setup by hand: it builds the screen from the intent
 * Connections started and hands its result back. The test checks both the database and the list's
 * item count after each step.
 */
package com.solrinix.genesis_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.AppProfile;
import com.solrinix.genesis_core.view.ScreenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Connections: a profile added and edited through Setup (saved "XX", left "0"), its DB Setup task run on the stand-in, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesActivityTest {
    @Test
    public void profilesAreAddedEditedRunAndDeleted() throws Exception {
        // The stored profile gives the list one row before anything is added.
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilesActivity.class).putExtra("USERCODE", "ADMIN");
            ProfilesActivity screen = Robolectric.buildActivity(ProfilesActivity.class, intent).setup().get();
            // Add starts Setup for a result, and the setup helper picks up that intent.
            screen.findViewById(R.id.btnAdd).performClick();
            assertEquals("XX", setup(screen, "C2", "Second branch", true));
            // The list holds the profile stored at the start plus the new one.
            List<AppProfile> profiles = GLOBAL_SESSION.myDB.getAppProfiles("genStockTransfer");
            assertEquals(2, profiles.size());
            // After the result is handed back, the adapter count must match the database.
            assertEquals(2, list(screen).getAdapter().getItemCount());

            // Row 1 is the profile just added, so the edits below change it and not the original.
            ScreenHelper.row(list(screen), 1).findViewById(R.id.btnEdit).performClick();
            assertEquals("XX", setup(screen, "C2", "Renamed", true));
            ScreenHelper.row(list(screen), 1).findViewById(R.id.btnEdit).performClick();
            // Leaving by the power button returns "0", and the earlier name must survive.
            assertEquals("0", setup(screen, "C2", "Not kept", false));
            // Index 1 here assumes getAppProfiles keeps the same order as the list rows.
            assertEquals("Renamed", GLOBAL_SESSION.myDB.getAppProfiles("genStockTransfer").get(1).Name);

            ScreenHelper.row(list(screen), 0).findViewById(R.id.btnDB).performClick();
            // btn1 in the dialog that the DB button opened starts the setup task.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
            // The task ends with an AlertDialog that replaces the chooser as the latest dialog, so
            // the wait ends only then.
            ScreenHelper.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Data loaded"));

            // Deleting row 1 must shrink both the database and the list back to one.
            ScreenHelper.row(list(screen), 1).findViewById(R.id.btnDelete).performClick();
            assertEquals(1, GLOBAL_SESSION.myDB.getAppProfiles("genStockTransfer").size());
            assertEquals(1, list(screen).getAdapter().getItemCount());
        }
    }

    /** Runs the Setup screen that Connections started: fills code and name, then saves, or leaves by the power button. */
    private static String setup(ProfilesActivity caller, String code, String name, boolean save) {
        // This must be the intent Connections started last, or the wrong screen is driven.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ManualProfileActivity setup = Robolectric.buildActivity(ManualProfileActivity.class, intent).setup().get();
        ((EditText) setup.findViewById(R.id.edtClient)).setText(code);
        ((EditText) setup.findViewById(R.id.edtCompanyName)).setText(name);
        // Save takes the OK button; leaving without saving takes the power button.
        setup.findViewById(save ? R.id.btnOk : R.id.btnPower).performClick();
        // The result is handed back to Connections as if Setup had finished, so Connections
        // processes it before the test reads anything.
        shadowOf(caller).receiveResult(intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        return shadowOf(setup).getResultIntent().getStringExtra("Status");
    }

    private static RecyclerView list(ProfilesActivity screen) {
        // The profiles list reuses the lstEvents id.
        return screen.findViewById(R.id.lstEvents);
    }

}
