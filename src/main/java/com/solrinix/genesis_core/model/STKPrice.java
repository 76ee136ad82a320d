/*
 * Holds an Excl and an Incl price, both 0 until set.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class STKPrice implements Serializable {
    public float Excl, Incl;

    public STKPrice() {
        Excl = Incl = 0;
    }
}
