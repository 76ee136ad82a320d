package com.solrinix.genstocktransfer.control;

import android.util.Log;

/**
 * Central helper that converts raw/system exceptions and technical messages
 * into safe, user-friendly text shown in the UI, while throwables are logged
 * (Log.e) with full detail for developers. A throwable's message is only shown
 * if it does not look technical (e.g. contains "Exception", "java.",
 * "android.", a stack-trace fragment) and is not too long.
 */
public final class UserMessage {

    private UserMessage() {
    }

    private static final String TAG = "genStockTransfer";

    /** Max length allowed for a friendly message we accept as-is. */
    private static final int MAX_LEN = 120;

    /**
     * Resolve a safe UI message.
     * - If {@code t} is non-null it is logged (Log.e with stack) for developers.
     * - The throwable's message is used ONLY after sanitization; if it looks
     *   technical or unsafe, {@code defaultMessage} is returned instead.
     * - {@code t} may be null for pure-string cases.
     *
     * @param t               the caught throwable (or null)
     * @param defaultMessage  fallback user message
     */
    public static String friendly(Throwable t, String defaultMessage) {
        if (t != null) {
            // Developer-friendly detail: full class + message + stack via android.util.Log.
            Log.e(TAG, defaultMessage, t);
        }
        // A null throwable returns the default without logging.
        String raw = (t != null) ? t.getMessage() : null;
        if (raw == null) {
            return defaultMessage;
        }
        // Trimmed before the length test, so surrounding spaces don't count; 121 characters left
        // after trimming falls back to the default.
        String cleaned = raw.trim();
        if (cleaned.isEmpty()) {
            return defaultMessage;
        }
        if (cleaned.length() > MAX_LEN) {
            return defaultMessage;
        }
        if (looksTechnical(cleaned)) {
            return defaultMessage;
        }
        return cleaned;
    }

    /**
     * Heuristic: does this message look like an exception / system identifier
     * rather than a substantive user-meaningful message?
     */
    private static boolean looksTechnical(String s) {
        // Matching is case-sensitive, so "exception" passes; " at " also rejects plain sentences
        // such as "Server at capacity".
        return s.contains("Exception")
                || s.contains("java.")
                || s.contains("android.")
                || s.contains("com.solrinix.")
                || s.contains(" at ")
                || s.startsWith("null");
    }
}
