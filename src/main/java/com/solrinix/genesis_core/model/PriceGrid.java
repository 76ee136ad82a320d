/*
 * Holds one price option with its validity window, quantity band, discounts, free-goods terms and
 * deal details; instances order themselves through compareTo.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** One price option of a stock item; the grid sorts by priority, then by the lower price. */
public class PriceGrid implements Serializable, Comparable<PriceGrid> {
    public String BranchPrice, Code, DealDate, DealTime, DealUser, DebDeal, Description, FreeDescr, FreeLCode, FreeStCode, FromTime, PriceCode, PromoCode, PromoNo, Prty, Scale_Contract, ToTime, ValidFrom, ValidTo;
    public float DiscP, DiscV, Effective_Price_Excl, FreePer, FreeQty, FromQty, MaxDiscP, MaxDiscV, Max_Cust, MinBuy, PriceExcl, PriceIncl, SaleQty, ToQty;

    public PriceGrid() {
        BranchPrice = Code = DealDate = DealTime = DealUser = DebDeal = Description = FreeDescr = FreeLCode = FreeStCode = FromTime = PriceCode = PromoCode = PromoNo = Prty = Scale_Contract = ToTime = ValidFrom = ValidTo = "";
        DiscP = DiscV = Effective_Price_Excl = FreePer = FreeQty = FromQty = MaxDiscP = MaxDiscV = Max_Cust = MinBuy = PriceExcl = PriceIncl = SaleQty = ToQty = 0;
    }

    @Override
    public int compareTo(PriceGrid other) {
        // Prty is text, so priorities compare character by character: "10" sorts before "9" and
        // "02" before "1".
        int byPriority = Prty.compareTo(other.Prty);
        // Ties go to the lower PriceIncl; Float.compare places NaN after every number.
        return byPriority != 0 ? byPriority : Float.compare(PriceIncl, other.PriceIncl);
    }
}
