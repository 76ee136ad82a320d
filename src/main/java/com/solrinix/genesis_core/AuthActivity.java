/*
 * The sign-in screen that SplashActivity opens with extra BY_PASS_LIC. OK with an empty user code
 * or password shows a message and calls nothing; otherwise connection.UserSignIn runs as
 * GLOBAL_SESSION.PopUpLogin runs it. A "0" answer is stored through GLOBAL_SESSION.SaveSignIn and
 * returns Status "0"; any other answer (invalid user, licence refused) is shown and the screen
 * stays. Cancel returns Status "1", which closes the caller.
 */
package com.solrinix.genesis_core;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AuthActivity extends MyAppActivity {
    private TextInputEditText edtUser, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_super_login);
        loadStatus_Controls();
        // A fresh LOCAL_SESSION snapshot is read from preferences and handed to ReloadSettings
        // only when NeedsRestart answers true.
        if (GLOBAL_SESSION.NeedsRestart()) GLOBAL_SESSION.ReloadSettings(this, new LOCAL_SESSION(this));
        ((TextView) findViewById(R.id.title)).setText(R.string.app_name);
        edtUser = findViewById(R.id.edtUser);
        edtPassword = findViewById(R.id.edtPassword);
        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> SignIn());
        // Cancel and the close button give the same Status "1" result.
        findViewById(R.id.btnCancel).setOnClickListener(v -> Out("1"));
        findViewById(R.id.btnClose).setOnClickListener(v -> Out("1"));
    }

    void SignIn() {
        // Only the user code is trimmed, so a code of spaces counts as empty, while spaces in the
        // password are kept and sent.
        String userCode = Objects.requireNonNull(edtUser.getText()).toString().trim();
        String password = Objects.requireNonNull(edtPassword.getText()).toString();
        if (userCode.isEmpty() || password.isEmpty()) {
            ErrorDialog("Enter your user code and password.");
            return;
        }
        // A launch without the extra sends "N".
        String byPassLic = Objects.requireNonNullElse(getIntent().getStringExtra("BY_PASS_LIC"), "N");
        // The wait view shown here is hidden on both outcomes: in SignedIn and in the error
        // handler.
        StatusView(true, "Please Wait..");
        // UserSignIn blocks, so it runs on an io thread; its status text reaches publishStatus on
        // that thread, and the answer or error comes back on the main thread.
        Observable.fromCallable(() -> GLOBAL_SESSION.connection.UserSignIn(GLOBAL_SESSION.CurrentProfile, userCode, password, byPassLic,
                        status -> publishStatus(status)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::SignedIn, e -> {
                    // Only exceptions thrown out of UserSignIn land here; an unreachable server
                    // comes back as an answer whose code is not "0", and SignedIn shows it.
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }

    void SignedIn(SparseArray<String> result) {
        StatusView(false, "");
        // Key 0 is the server's code and key 1 its message, as ServerConnection.result lays them
        // out.
        if (!Utils.Number_Map_String(result, 0).equals("0")) {
            ErrorDialog(Utils.Number_Map_String(result, 1));
            return;
        }
        GLOBAL_SESSION.SaveSignIn(this, result);
        GLOBAL_SESSION.UpdateSignTime();
        Out("0");
    }

    /**
     * The result code is RESULT_OK for both outcomes, so callers must read the Status extra to
     * tell a sign-in from a cancel.
     */
    void Out(String status) {
        setResult(RESULT_OK, new Intent().putExtra("Status", status));
        finish();
    }
}
