/*
 * Holds a till number as text and a cash-up number starting at 0.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class POSTillMaster implements Serializable {
    public int CASHUPNO;
    public String TILLNO;

    public POSTillMaster() {
        CASHUPNO = 0;
        TILLNO = "";
    }
}
