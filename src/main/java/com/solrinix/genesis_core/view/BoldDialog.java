/*
 * Builds a title-less dialog with a transparent window, placed by the gravity the caller passes
 * and stretched to the full screen width.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * A title-less dialog for the screens' own layouts: full width, placed by the given gravity.
 */
public class BoldDialog extends Dialog {

    public BoldDialog(Activity activity, int gravity) {
        super(activity);
        // Android requires window features to be requested before any content is added, so this
        // call comes before the caller's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
