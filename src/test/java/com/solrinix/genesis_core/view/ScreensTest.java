/*
 * Creates every listed Activity through Robolectric and checks that each one extends
 * MyAppActivity. It also checks that an ErrorDialog's positive button reaches onClose, and that
 * SelectBranchActivity fills its list from the server. The service test starts NetworkCheckService
 * and reads its "network_status" broadcast while the ErpStandIn server runs and again after it
 * stops.
 */
package com.solrinix.genesis_core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.ManualProfileActivity;
import com.solrinix.genesis_core.ProfilesActivity;
import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genstocktransfer.MainActivity;
import com.solrinix.genstocktransfer.SplashActivity;
import com.solrinix.genstocktransfer.view.DetailTransferActivity;
import com.solrinix.genstocktransfer.view.LastDocumentsActivity;
import com.solrinix.genstocktransfer.view.NewTransferActivity;
import com.solrinix.genstocktransfer.view.SelectBranchActivity;
import com.solrinix.genstocktransfer.view.SelectWHActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Every screen comes up through MyAppActivity, dialogs call back, and the network check reports the stand-in server running and stopped. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenIsCreated() {
        List<Class<? extends Activity>> screens = List.of(SplashActivity.class, MainActivity.class, NewTransferActivity.class,
                DetailTransferActivity.class, LastDocumentsActivity.class, SelectBranchActivity.class, SelectWHActivity.class,
                AuthActivity.class, ManualProfileActivity.class, ProfilesActivity.class, SystemSettingsActivity.class,
                AboutActivity.class, AppBannersActivity.class, SystemAppImagesActivity.class, SelectFCMTokensActivity.class,
                TriggersActivity.class, AppStockBlacklistActivity.class, SysPaygateActivity.class, AppPromotionsActivity.class,
                ParametersActivity.class, SystemWidgetsActivity.class, SysPushNotificationActivity.class,
                SysAppCouponActivity.class, LiveChatActivity.class);
        // No server or profile is set up in this test, so each screen has to come up without one.
        // A failure is rethrown with the screen's name so it is clear which screen broke.
        for (Class<? extends Activity> screen : screens) {
            try {
                assertTrue(Robolectric.buildActivity(screen).setup().get() instanceof MyAppActivity);
            } catch (RuntimeException e) {
                throw new AssertionError(screen.getSimpleName(), e);
            }
        }
    }

    @Test
    public void dialogButtonReachesItsCallback() {
        MyAppActivity screen = Robolectric.buildActivity(LiveChatActivity.class).setup().get();
        AtomicBoolean closed = new AtomicBoolean();
        screen.ErrorDialog("Server said no", new MyAppActivity.DialogListenerCallback() {
            @Override public void onClose() { closed.set(true); }
            @Override public void onError(Throwable t) { }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Server said no"));
        // Idling runs the click handler posted on the main looper before the flag is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.get());
    }

    @Test
    public void networkCheckReportsTheServer() throws Exception {
        // The server is closed by hand in the middle, so the second check can expect "not
        // reachable".
        ErpStandIn erp = new ErpStandIn().storeProfile();
        assertEquals(true, reachable());
        erp.close();
        assertEquals(false, reachable());
    }

    @Test
    public void branchScreenListsTheServersBranches() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBranchActivity.class).putExtra("EXTRA_OPTION", "FROM");
            SelectBranchActivity screen = Robolectric.buildActivity(SelectBranchActivity.class, intent).setup().get();
            RecyclerView list = screen.findViewById(com.solrinix.genstocktransfer.R.id.lstEvents);
            // Branches load in the background. waitFor returns quietly after its time limit, which
            // leaves the next assertion to report an empty list.
            ScreenHelper.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            assertTrue(list.getAdapter().getItemCount() > 0);
        }
    }

    private static Boolean reachable() throws InterruptedException {
        // Clears earlier broadcasts, so the first one seen comes from this start of the service.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        ServiceController<NetworkCheckService> service = Robolectric.buildService(NetworkCheckService.class).create().startCommand(0, 1);
        try {
            // Polls up to 100 times at 50 ms, about five seconds. If nothing arrives it returns
            // null, which then fails the true or false comparison.
            for (int i = 0; i < 100; i++) {
                List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                if (!sent.isEmpty()) {
                    assertEquals("network_status", sent.get(0).getAction());
                    // The flag is read from the "server_reachable" extra, which defaults to false
                    // when the extra is absent.
                    return sent.get(0).getBooleanExtra("server_reachable", false);
                }
                Thread.sleep(50);
            }
            return null;
        } finally {
            // The service is destroyed even when an assertion fails, so no service is left running
            // into the next check.
            service.destroy();
        }
    }
}
