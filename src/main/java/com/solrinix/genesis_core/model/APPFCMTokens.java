/*
 * Holds one device identifier, DEVICEID, empty until set.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class APPFCMTokens implements Serializable {
    public String DEVICEID;

    public APPFCMTokens() {
        DEVICEID = "";
    }
}
