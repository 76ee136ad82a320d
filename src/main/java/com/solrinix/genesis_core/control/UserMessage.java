package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * The core's user messages. Turning a throwable into safe text is the app's
 * com.solrinix.genstocktransfer.control.UserMessage.friendly; this class shows and logs around it.
 */
public final class UserMessage {
    private static final String TAG = "genesisCore";

    private UserMessage() {
    }

    public static String friendly(Throwable t, String defaultMessage) {
        return com.solrinix.genstocktransfer.control.UserMessage.friendly(t, defaultMessage);
    }

    public static String friendly(Throwable t) {
        return friendly(t, "Something went wrong. Please try again.");
    }

    public static void logInternal(String where, Throwable t) {
        Log.w(TAG, where, t);
    }

    public static void showError(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle("Error").setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** action completes "Unable to ..." when the throwable carries no user-meaningful text. */
    public static void showError(Activity activity, String action, Throwable t) {
        showError(activity, friendly(t, "Unable to " + action + ". Please try again."));
    }
}
