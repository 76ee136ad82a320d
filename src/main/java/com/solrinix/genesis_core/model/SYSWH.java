/*
 * Holds a WH code with its WHNAME, address line, telephone and Branch, all empty at start.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class SYSWH implements Serializable {
    public String ADDRESS1, Branch, TELEPHONE, WH, WHNAME;

    public SYSWH() {
        ADDRESS1 = Branch = TELEPHONE = WH = WHNAME = "";
    }
}
