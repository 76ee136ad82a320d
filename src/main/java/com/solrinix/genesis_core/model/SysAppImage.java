/*
 * Serializable app image record whose four text fields all start as empty strings.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class SysAppImage implements Serializable {
    public String CODE, DESCRIPTION, FOLDER, SUBCODE;

    public SysAppImage() {
        CODE = DESCRIPTION = FOLDER = SUBCODE = "";
    }
}
