/*
 * Holds a supplier's price code, FORCEPRICE text and four float adjustments; every number starts
 * at 0.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class PROMO_CONTRACT_SUPPLIER implements Serializable {
    public float COSTPLUS, DISCOUNT, SELLMINUS, SELLPLUS;
    public String FORCEPRICE, PRICECODE, SUPPLIER;
    public int RecID;

    public PROMO_CONTRACT_SUPPLIER() {
        COSTPLUS = DISCOUNT = SELLMINUS = SELLPLUS = 0;
        FORCEPRICE = PRICECODE = SUPPLIER = "";
        RecID = 0;
    }
}
