/*
 * Holds one CPRNO detail: codes of the item and any free item, a quantity band with MAXQTY,
 * discount and price figures, and rule and VAT codes; text starts empty and numbers at 0.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class STKCprDet implements Serializable {
    public String CPRNO, CPRTYPE, FREEDESCRIPTION1, FREELINKCODE, FREESTOCKCODE, PRCODE, PriceRule, Scale, VATCode, STOCKCODE, LINKCODE;
    public float DISCOUNTPERC, FREEPER, FREEQTY, FROMQTY, MAXQTY, PRICEEXCL, PRICEINCL, PriceDiscount, TOQTY;
    public int RecID;

    public STKCprDet() {
        CPRNO = CPRTYPE = FREEDESCRIPTION1 = FREELINKCODE = FREESTOCKCODE = PRCODE = PriceRule = Scale = VATCode = STOCKCODE = LINKCODE = "";
        DISCOUNTPERC = FREEPER = FREEQTY = FROMQTY = MAXQTY = PRICEEXCL = PRICEINCL = PriceDiscount = TOQTY = 0;
        RecID = 0;
    }
}
