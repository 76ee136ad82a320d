package com.solrinix.genesis_core.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrinix.genesis_core.control.Utils;

/**
 * Base of every screen: the busy/status line, the message dialogs and barcode input.
 */
public class MyAppActivity extends AppCompatActivity {

    public interface DialogListenerCallback {
        void onClose();

        void onError(Throwable error);
    }

    public interface ScanListener {
        void onScan(String code, String type);
    }

    public AlertDialog msgDialog;
    public Dialog dialogX;
    protected Class<?> restartClass;
    private ScanListener scanListener;
    private LinearLayout statusBar;
    private TextView statusText;

    /** Records the screen a fatal error returns to (null: the screen just closes). */
    public void Binding(Class<?> restartClass) {
        this.restartClass = restartClass;
    }

    /** Adds the status line (progress and text) over the screen's content, hidden. */
    public void loadStatus_Controls() {
        if (statusBar != null) return;
        statusBar = new LinearLayout(this);
        statusBar.setGravity(Gravity.CENTER_VERTICAL);
        statusBar.setBackgroundColor(0xEE263238);
        statusBar.setPadding(24, 16, 24, 16);
        statusBar.addView(new ProgressBar(this), new LinearLayout.LayoutParams(64, 64));
        statusText = new TextView(this);
        statusText.setTextColor(0xFFFFFFFF);
        statusText.setPadding(24, 0, 0, 0);
        statusBar.addView(statusText);
        statusBar.setVisibility(View.GONE);
        addContentView(statusBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Runs on the UI thread, since callers also report progress from their worker threads. */
    public void StatusView(boolean show, String message) {
        runOnUiThread(() -> {
            loadStatus_Controls();
            statusText.setText(message);
            statusBar.setVisibility(show ? View.VISIBLE : View.GONE);
        });
    }

    /** StatusView(true, message), for worker threads. */
    public void publishStatus(String message) {
        StatusView(true, message);
    }

    private void showMessage(String title, String message, boolean cancelable, Runnable onOk) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(Utils.fromHtml(message))
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (onOk != null) onOk.run();
                }).create();
        if (!isFinishing()) dialog.show();
        msgDialog = dialog;
    }

    public void ErrorDialog(String message) {
        showMessage("Error", message, true, null);
    }

    public void ErrorDialog(String message, DialogListenerCallback callback) {
        showMessage("Error", message, false, callback::onClose);
    }

    public void SuccessDialog(String message) {
        showMessage("Success", message, true, null);
    }

    public void SuccessDialog(String message, DialogListenerCallback callback) {
        showMessage("Success", message, false, callback::onClose);
    }

    /** A dialog that can't be cancelled; OK closes the screen when finish is true. */
    public void BlockDialog(String message, boolean finish) {
        showMessage("Blocked", message, false, () -> {
            if (finish) finish();
        });
    }

    public void FatalError(String message) {
        FatalError("", message, true);
    }

    public void FatalError(String message, boolean finish) {
        FatalError("", message, finish);
    }

    /** Shows the error; OK goes back to the bound screen, or closes this one, when finish is true. */
    public void FatalError(String code, String message, boolean finish) {
        showMessage(code.isEmpty() ? "Error" : "Error " + code, message, false, () -> {
            if (!finish) return;
            if (restartClass != null && restartClass != getClass()) {
                startActivity(new Intent(this, restartClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            finish();
        });
    }

    /** Offers this package's store page or the update URL; Close reports onClose. */
    public void NewVersionDialog(String message, String updateUrl, String appID, DialogListenerCallback callback) {
        msgDialog = new AlertDialog.Builder(this).setTitle("New Version").setMessage(Utils.fromHtml(message))
                .setPositiveButton("Google", (d, w) -> openUpdate("market://details?id=" + getPackageName(), callback))
                .setNeutralButton("Download", (d, w) -> openUpdate(updateUrl, callback))
                .setNegativeButton("Close", (d, w) -> callback.onClose()).create();
        msgDialog.show();
    }

    private void openUpdate(String url, DialogListenerCallback callback) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            callback.onClose();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    public void setOnScanListner(ScanListener listener) {
        scanListener = listener;
    }

    /** Barcode input: the code is typed, or entered by a keyboard-wedge scanner, and handed to the listener. */
    public void ScanBarcode() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        msgDialog = new AlertDialog.Builder(this).setTitle("Scan a Barcode/QRCode").setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (scanListener != null) scanListener.onScan(input.getText().toString(), "TEXT");
                })
                .setNegativeButton(android.R.string.cancel, null).create();
        msgDialog.show();
    }

    /**
     * Stand-in: Google Play's in-app update service is not available here; updates are found by
     * GLOBAL_SESSION.CheckUpdate.
     */
    public void RunInApp_Update() {
    }
}
