/*
 * Receives the outcome of a background action: its SparseArray result, or the Throwable that ended
 * it.
 */
package com.solrinix.genesis_core.control;

import android.util.SparseArray;

public interface ActionListenerCallback {
    void onActionComplete(SparseArray<String> result);

    void onActionError(Throwable e);
}
