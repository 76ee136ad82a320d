/*
 * The plain screen behind the settings cards and About's live chat: a header with the app name and
 * the screen's title, a power button that closes it, and an HTML text body.
 */
package com.solrinix.genesis_core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

public abstract class InfoActivity extends MyAppActivity {
    /** The screen's title and its body text (HTML). */
    protected abstract String[] content();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        String[] content = content();
        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml(getString(R.string.app_name) + "/" + content[0]));
        ((TextView) findViewById(R.id.txtBody)).setText(Utils.fromHtml(content[1]));
        findViewById(R.id.btnPower).setOnClickListener(v -> finish());
    }

    /** The text of a service that this build can't reach. */
    static String[] unavailable(String title) {
        return new String[]{title, title + " is not available here."};
    }
}
