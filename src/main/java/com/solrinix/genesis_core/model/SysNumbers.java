/*
 * Serializable holder for one int Number, which starts at zero.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class SysNumbers implements Serializable {
    public int Number;

    public SysNumbers() {
        Number = 0;
    }
}
