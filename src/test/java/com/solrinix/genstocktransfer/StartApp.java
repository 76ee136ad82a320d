package com.solrinix.genstocktransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.ManualProfileActivity;
import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.view.ScreenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn -q test -Dtest=StartApp), not part of the test run: starts stubs/ErpServer.java,
 * runs SplashActivity under Robolectric, enters the stand-in in Setup, signs in as ADMIN and prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (ErpStandIn erp = new ErpStandIn()) {
            System.out.println("ERP stand-in on http://127.0.0.1:" + erp.port);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(splash);
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            splash.onRequestPermissionsResult(1, asked, new int[asked.length]);

            Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
            ManualProfileActivity setup = Robolectric.buildActivity(ManualProfileActivity.class, next).setup().get();
            print(setup);
            ((EditText) setup.findViewById(com.solrinix.genesis_core.R.id.edtClient)).setText("C1");
            ((EditText) setup.findViewById(com.solrinix.genesis_core.R.id.edtLocalServer)).setText("127.0.0.1:" + erp.port);
            ((EditText) setup.findViewById(com.solrinix.genesis_core.R.id.edtCompanyName)).setText("ERP stand-in");
            setup.findViewById(com.solrinix.genesis_core.R.id.btnOk).performClick();
            shadowOf(splash).receiveResult(next, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());

            AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(splash).getNextStartedActivityForResult().intent).setup().get();
            print(auth);
            ((EditText) auth.findViewById(com.solrinix.genesis_core.R.id.edtUser)).setText("ADMIN");
            ((EditText) auth.findViewById(com.solrinix.genesis_core.R.id.edtPassword)).setText("admin123");
            auth.findViewById(com.solrinix.genesis_core.R.id.btnOk).performClick();
            ScreenHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            System.out.println("Sign-in answer (ADMIN/admin123): " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

            System.out.println("The licence is refused; signed-in session stored as AuthActivity stores it, then Main:");
            erp.signIn();
            print(Robolectric.buildActivity(MainActivity.class).setup().get());
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
