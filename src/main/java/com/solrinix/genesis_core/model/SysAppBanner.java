/*
 * Holds an APP banner's code, description and FROMDATE to TODATE range as text.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class SysAppBanner implements Serializable {
    public String APP, CODE, DESCRIPTION, FROMDATE, TODATE;
    public int RECID;

    public SysAppBanner() {
        APP = CODE = DESCRIPTION = FROMDATE = TODATE = "";
        RECID = 0;
    }
}
