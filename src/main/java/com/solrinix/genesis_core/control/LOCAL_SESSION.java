package com.solrinix.genesis_core.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrinix.genesis_core.R;

/**
 * The signed-in session as sign-in and the screens store it in the preferences named by
 * R.string.app_name. Each instance is a snapshot taken when it is built.
 */
public class LOCAL_SESSION {
    public String APP_ID, USERCODE, USERID, USERNAME, SIGN_TIME, CO, BRANCH, ACCOUNT_NO;
    public String CURRENT_DOCNO, CURRENT_TXTP, LOCAL_DOCNO, LOCAL_TXTP, CURRENT_CROSSORDER;

    public LOCAL_SESSION(Context context) {
        SharedPreferences p = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        APP_ID = p.getString("APP_ID", "");
        USERCODE = p.getString("USERCODE", "");
        USERID = p.getString("USERID", "");
        USERNAME = p.getString("USERNAME", "");
        SIGN_TIME = p.getString("SIGN_TIME", "");
        CO = p.getString("CO", "");
        BRANCH = p.getString("BRANCH", "");
        ACCOUNT_NO = p.getString("ACCOUNT_NO", "");
        CURRENT_DOCNO = p.getString("CURRENT_DOCNO", "");
        CURRENT_TXTP = p.getString("CURRENT_TXTP", "");
        LOCAL_DOCNO = p.getString("LOCAL_DOCNO", "");
        LOCAL_TXTP = p.getString("LOCAL_TXTP", "");
        CURRENT_CROSSORDER = p.getString("CURRENT_CROSSORDER", "");
    }
}
