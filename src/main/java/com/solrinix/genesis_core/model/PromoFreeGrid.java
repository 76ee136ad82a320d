/*
 * Describes free goods for one stock item: the free item's codes, buy and free quantities, the
 * quantity band, and original prices beside current ones.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class PromoFreeGrid implements Serializable {
    public String FreeLinkCode, FreeStockCode, LinkCode, StockCode;
    public float FreePer, FreeQty, FromQty, MinBuy, Original_PriceExcl, Original_PriceIncl, PriceExcl, PriceIncl, ToQty;

    public PromoFreeGrid() {
        FreeLinkCode = FreeStockCode = LinkCode = StockCode = "";
        FreePer = FreeQty = FromQty = MinBuy = Original_PriceExcl = Original_PriceIncl = PriceExcl = PriceIncl = ToQty = 0;
    }
}
