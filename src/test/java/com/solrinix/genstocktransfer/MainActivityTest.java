package com.solrinix.genstocktransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solrinix.genesis_core.view.ScreenHelper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** Main shows the signed-in user once its parameters load; Logout and an expired sign-in go back to Splash signed out, Close only closes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mainShowsTheUserThenLogsOutOrCloses() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView title = main.findViewById(R.id.txtTitle);
            waitFor(() -> title.getText().toString().contains("MENU"));
            assertEquals("Administrator's MENU", title.getText().toString());

            main.findViewById(R.id.btnPower).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
            assertTrue(main.isFinishing());
            assertTrue(Utils.isSigned(new LOCAL_SESSION(main), "STK"));

            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            again.findViewById(R.id.btnPower).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
            assertEquals(SplashActivity.class.getName(), nextScreen(again).getComponent().getClassName());
            assertFalse(Utils.isSigned(new LOCAL_SESSION(again), "STK"));
        }
    }

    @Test
    public void signInOlderThanADaySignsOut() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile().signIn()) {
            GLOBAL_SESSION.SIGNIN_TIME = GLOBAL_SESSION.DTO.format(new Date(System.currentTimeMillis() - 25 * 3600_000L));
            GLOBAL_SESSION.myDB.updateSetting(2, GLOBAL_SESSION.SIGNIN_TIME);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(SplashActivity.class.getName(), nextScreen(main).getComponent().getClassName());
            assertFalse(Utils.isSigned(new LOCAL_SESSION(main), "STK"));
        }
    }

    private static Intent nextScreen(MainActivity main) throws InterruptedException {
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }
}
