/*
 * Holds a single AllowPromo setting as text, empty until set.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class DEBMaster implements Serializable {
    public String AllowPromo;

    public DEBMaster() {
        AllowPromo = "";
    }
}
