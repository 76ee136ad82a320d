package com.solrinix.genesis_core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;

import static com.solrinix.genesis_core.view.ScreenHelper.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings' database tasks, and banners and images added and removed on the stand-in through their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Test
    public void databaseTasksAnswerFromTheServer() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemSettingsActivity.class).putExtra("USERCODE", "ADMIN");
            SystemSettingsActivity screen = Robolectric.buildActivity(SystemSettingsActivity.class, intent).setup().get();
            int[] tasks = {R.id.btn1, R.id.btn2, R.id.btn3};
            String[] answers = {"Data loaded", "Data loaded", "Data flushed"};
            for (int i = 0; i < tasks.length; i++) {
                screen.findViewById(R.id.btnDBSettings).performClick();
                ShadowDialog.getLatestDialog().findViewById(tasks[i]).performClick();
                assertTrue(message().contains(answers[i]));
            }
        }
    }

    @Test
    public void bannerIsAddedAndRemoved() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            AppBannersActivity screen = Robolectric.buildActivity(AppBannersActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.lstEvents);
            screen.findViewById(R.id.btnAdd).performClick();
            pickImage(screen);
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.edtCode)).setText("XMAS");
            ((EditText) edit.findViewById(R.id.edtDesc)).setText("Christmas");
            edit.findViewById(R.id.button).performClick();
            assertEquals("Banner Saved!", message());
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            assertEquals("Christmas", GLOBAL_SESSION.connection.GetAppBanner("HOME", "").get(0).DESCRIPTION);

            ScreenHelper.row(list, 0).findViewById(R.id.btnDelete).performClick();
            assertEquals("Banner Removed!", message());
            assertTrue(GLOBAL_SESSION.connection.GetAppBanner("HOME", "").isEmpty());
        }
    }

    @Test
    public void imageIsSavedIntoItsSlotAndRemoved() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            SystemAppImagesActivity screen = Robolectric.buildActivity(SystemAppImagesActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.lstEvents);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            ScreenHelper.row(list, 0).performClick();
            pickImage(screen);
            assertEquals("Image Saved!", message());
            ScreenHelper.row(list, 0).findViewById(R.id.btnDelete).performClick();
            assertEquals("Image Removed!", message());
            ScreenHelper.row(list, 0).findViewById(R.id.btnDelete).performClick();
            assertTrue(message().contains("No such image"));
        }
    }

    /** Answers the image picker that the screen started with a small camera bitmap. */
    private static void pickImage(Activity screen) {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** The message of the next message dialog that the screen shows. */
    private static String message() throws InterruptedException {
        ShadowDialog.reset();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
