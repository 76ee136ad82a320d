/*
 * Holds six SH-prefixed text settings for one CO and BRANCH pair, all empty at start.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class SYSBRSHARE implements Serializable {
    public String BRANCH, CO, SHCRD, SHDEB, SHGLG, SHPUR, SHSTK, SHVIP;
    public int RecID;

    public SYSBRSHARE() {
        BRANCH = CO = SHCRD = SHDEB = SHGLG = SHPUR = SHSTK = SHVIP = "";
        RecID = 0;
    }
}
