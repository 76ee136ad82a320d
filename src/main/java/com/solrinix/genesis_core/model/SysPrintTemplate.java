/*
 * Serializable print template record: its text fields start empty, and the CM_X/CM_Y sizes, the
 * IsSystem flag and RecID start at zero or false.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class SysPrintTemplate implements Serializable {
    public String BODY, CODE, DENSITY, DESCRIPTION, TYPE;
    public float CM_X, CM_Y;
    public boolean IsSystem;
    public int RecID;

    public SysPrintTemplate() {
        BODY = CODE = DENSITY = DESCRIPTION = TYPE = "";
        CM_X = CM_Y = 0;
        IsSystem = false;
        RecID = 0;
    }
}
