/*
 * Checks the routes between screens under Robolectric by reading the intents each screen starts
 * instead of opening real activities. Splash is walked through its permission result, Setup and
 * sign-in; Main is clicked for Settings and Connections; the settings hub's cards and About's live
 * chat button are each clicked once. A private helper takes the next started intent, whether
 * started plainly or for a result.
 */
package com.solrinix.genesis_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.view.AboutActivity;
import com.solrinix.genesis_core.view.AppBannersActivity;
import com.solrinix.genesis_core.view.AppPromotionsActivity;
import com.solrinix.genesis_core.view.AppStockBlacklistActivity;
import com.solrinix.genesis_core.view.LiveChatActivity;
import com.solrinix.genesis_core.view.ParametersActivity;
import com.solrinix.genesis_core.view.SysAppCouponActivity;
import com.solrinix.genesis_core.view.SysPaygateActivity;
import com.solrinix.genesis_core.view.SysPushNotificationActivity;
import com.solrinix.genesis_core.view.SystemAppImagesActivity;
import com.solrinix.genesis_core.view.SystemSettingsActivity;
import com.solrinix.genesis_core.view.SystemWidgetsActivity;
import com.solrinix.genstocktransfer.MainActivity;
import com.solrinix.genstocktransfer.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The routes between screens: Splash to Setup and sign-in, Main's Settings and Connections, the settings cards and live chat. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void splashOpensSetupWithoutProfileThenSignIn() throws Exception {
        // No profile is stored here, so Splash has nothing to sign in to and must open Setup
        // first.
        try (ErpStandIn erp = new ErpStandIn()) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The array of zeros grants every requested permission, because PERMISSION_GRANTED is
            // 0.
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            splash.onRequestPermissionsResult(1, asked, new int[asked.length]);
            Intent setup = shadowOf(splash).getNextStartedActivityForResult().intent;
            assertEquals(ManualProfileActivity.class.getName(), setup.getComponent().getClassName());

            // The profile is stored before Setup's result is delivered, so Splash finds it when it
            // resumes.
            erp.storeProfile();
            // "XX" is the Status that a saved Setup returns, as ProfilesActivityTest checks.
            shadowOf(splash).receiveResult(setup, Activity.RESULT_OK, new Intent().putExtra("Status", "XX"));
            Intent auth = shadowOf(splash).getNextStartedActivityForResult().intent;
            assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
            // Splash asks for the licence check to run rather than be skipped.
            assertEquals("N", auth.getStringExtra("BY_PASS_LIC"));

            // The first permission is denied and the other two are granted (0), which must bring
            // up the permission dialog.
            splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
            // Idling the main looper runs the posted work, so the dialog exists before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Permission Required"));
        }
    }

    @Test
    public void mainOpensSettingsAndConnections() throws Exception {
        // A stored profile plus a signed-in user lets MainActivity open without leaving for
        // sign-in.
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The ids on Main come from the app module's R, not from the core's R used elsewhere
            // in this file.
            main.findViewById(com.solrinix.genstocktransfer.R.id.btnSettings).performClick();
            Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(SystemSettingsActivity.class.getName(), settings.getComponent().getClassName());
            // Settings gets the code of the user that signIn stored.
            assertEquals("ADMIN", settings.getStringExtra("USERCODE"));
            main.findViewById(com.solrinix.genstocktransfer.R.id.btnDB).performClick();
            assertEquals(ProfilesActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void cardsAndLiveChatOpenTheirScreens() {
        // Map.of holds nine card-to-screen pairs here and throws on a duplicate key. Its iteration
        // order is unspecified, so each click is checked on its own.
        Map<Integer, Class<?>> cards = Map.of(R.id.btnBlacklist, AppStockBlacklistActivity.class, R.id.btnPaygate, SysPaygateActivity.class,
                R.id.btnBanners, AppBannersActivity.class, R.id.btnPromotions, AppPromotionsActivity.class,
                R.id.btnParameters, ParametersActivity.class, R.id.btnWidgets, SystemWidgetsActivity.class,
                R.id.btnPushNotification, SysPushNotificationActivity.class, R.id.btnCoupons, SysAppCouponActivity.class,
                R.id.btnImages, SystemAppImagesActivity.class);
        // No ErpStandIn is opened here, so the hub and About are built with no stored profile or
        // extras.
        Activity hub = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        for (Map.Entry<Integer, Class<?>> card : cards.entrySet()) {
            hub.findViewById(card.getKey()).performClick();
            // The opened helper removes each intent it reads, so the next card's check sees only
            // its own click.
            assertEquals(card.getValue().getName(), opened(hub));
        }
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btnLiveChats).performClick();
        // Live chat on About must open the Live Chat screen.
        assertEquals(LiveChatActivity.class.getName(), opened(about));
    }

    /**
     * Cards may open their screen with startActivity or startActivityForResult. The helper tries
     * the application's plain queue first, then falls back to the activity's for-result queue.
     */
    private static String opened(Activity from) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(from).getNextStartedActivityForResult().intent;
        return next.getComponent().getClassName();
    }
}
