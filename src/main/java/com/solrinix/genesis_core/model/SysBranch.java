/*
 * Serializable branch record with code, name, email and phone, all starting as empty strings.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class SysBranch implements Serializable {
    public String BREmail, BRName, BRTel, Branch;

    public SysBranch() {
        BREmail = BRName = BRTel = Branch = "";
    }
}
