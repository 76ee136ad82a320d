package com.solrinix.genesis_core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import com.google.common.collect.ArrayListMultimap;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.APPFCMTokens;
import com.solrinix.genesis_core.model.AppTrigger;

import static com.solrinix.genesis_core.view.ScreenHelper.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings' database tasks; banners and images added and removed on the stand-in, triggers edited and deleted, and an FCM token picked, through their screens. */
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
            assertEquals("Christmas", GLOBAL_SESSION.connection.GetAppBanner("HOME", "", 1).get(0).DESCRIPTION);

            GLOBAL_SESSION.connection.saveAppBanner("HOME", "EASTER", "Easter", "", "", ArrayListMultimap.create());
            RecyclerView.Adapter<?> before = list.getAdapter();
            EditText words = screen.findViewById(R.id.edtWords);
            words.setText("christ");
            words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            waitFor(() -> list.getAdapter() != before);
            assertEquals(1, list.getAdapter().getItemCount());
            RecyclerView.Adapter<?> first = list.getAdapter();
            screen.RefreshMethod(2);
            waitFor(() -> list.getAdapter() != first);
            assertEquals(2, GLOBAL_SESSION.connection.PAGE_NUM);

            ScreenHelper.row(list, 0).findViewById(R.id.btnDelete).performClick();
            assertEquals("Banner Removed!", message());
            assertEquals("Easter", GLOBAL_SESSION.connection.GetAppBanner("HOME", "", 1).get(0).DESCRIPTION);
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

    @Test
    public void triggerStatusIsSavedAndTriggerDeleted() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            for (String task : new String[]{"PRINT", "SYNC"}) {
                AppTrigger trigger = new AppTrigger();
                trigger.CO = GLOBAL_SESSION.ACCOUNT_COMPANY;
                trigger.BRANCH = GLOBAL_SESSION.ACCOUNT_BRANCH;
                trigger.TASK = task;
                trigger.STATUS = "0";
                GLOBAL_SESSION.myDB.updateAppTrigger(trigger);
            }
            TriggersActivity screen = Robolectric.buildActivity(TriggersActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.lstEvents);
            assertEquals(2, list.getAdapter().getItemCount());
            ScreenHelper.row(list, 0).findViewById(R.id.btnEdit).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            assertTrue(ScreenHelper.texts(edit.findViewById(R.id.message)).contains("Task: PRINT"));
            ((Spinner) edit.findViewById(R.id.spStatus)).setSelection(2);
            edit.findViewById(R.id.button).performClick();
            assertEquals("PRINT", GLOBAL_SESSION.myDB.getAppTriggers(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, "", "2").get(0).TASK);
            assertEquals(1, list.getAdapter().getItemCount());

            ScreenHelper.row(list, 0).findViewById(R.id.btnDelete).performClick();
            assertEquals(1, GLOBAL_SESSION.myDB.getAppTriggers(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, "", "").size());
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void fcmTokenIsPicked() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            SelectFCMTokensActivity screen = Robolectric.buildActivity(SelectFCMTokensActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.lstEvents);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            ScreenHelper.row(list, 0).performClick();
            APPFCMTokens token = (APPFCMTokens) shadowOf(screen).getResultIntent().getSerializableExtra("FCMTOKEN");
            assertEquals(GLOBAL_SESSION.connection.GetAppFCMTokens("", "", "", "", 1, 10, true).get(0).DEVICEID, token.DEVICEID);
        }
    }

    @Test
    public void parametersScreenListsTheLoadedParameters() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            GLOBAL_SESSION.LoadLocalParameters(null, "ADMIN");
            ParametersActivity screen = Robolectric.buildActivity(ParametersActivity.class).setup().get();
            assertTrue(ScreenHelper.texts(screen.findViewById(R.id.txtBody)).contains("1 = ZAR"));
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
