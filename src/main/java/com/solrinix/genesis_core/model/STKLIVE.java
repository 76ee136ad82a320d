/*
 * Holds one live price record of a stock item, with its DTO date, time, user and MacID fields,
 * margin figures and ONHAND; text starts empty and numbers at 0.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class STKLIVE implements Serializable {
    /**
     * Many fields repeat PriceGrid's under other names: EffectivePrice for Effective_Price_Excl,
     * MaxCust for Max_Cust, MinimumBuy for MinBuy, ScaleContract for Scale_Contract and
     * FreeDescription for FreeDescr, so any copy between the two must map these pairs by hand.
     */
    public String Branch, BranchPrice, CO, DTODate, DTOMacID, DTOTime, DTOUser, DealDate, DealTime, DealUser, DebDeal, Description, FreeDescription, FreeLinkCode, FreeStockCode, FromDate, FromTime, LinkCode, PriceCode, PriceRule, PromoCode, PromoNo, PromoType, Rounding, ScaleContract, StockCode, ToDate, ToTime, Version;
    public float DefaultGP, DefaultMUP, DiscP, DiscV, EffectivePrice, Excl, FreePer, FreeQty, FromQty, GP, Incl, MUP, MaxCust, MaxDiscP, MaxDiscV, MinGP, MinimumBuy, ONHAND, SaleQty, ToQty;
    public int LINE, RecID;

    public STKLIVE() {
        Branch = BranchPrice = CO = DTODate = DTOMacID = DTOTime = DTOUser = DealDate = DealTime = DealUser = DebDeal = Description = FreeDescription = FreeLinkCode = FreeStockCode = FromDate = FromTime = LinkCode = PriceCode = PriceRule = PromoCode = PromoNo = PromoType = Rounding = ScaleContract = StockCode = ToDate = ToTime = Version = "";
        DefaultGP = DefaultMUP = DiscP = DiscV = EffectivePrice = Excl = FreePer = FreeQty = FromQty = GP = Incl = MUP = MaxCust = MaxDiscP = MaxDiscV = MinGP = MinimumBuy = ONHAND = SaleQty = ToQty = 0;
        LINE = RecID = 0;
    }
}
