/*
 * Pairs a stock and link code with a maximum quantity and current prices, keeping the original
 * prices beside them.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class MaxCustGrid implements Serializable {
    public String LinkCode, StockCode;
    public float MaxQty, Original_PriceExcl, Original_PriceIncl, PriceExcl, PriceIncl;

    public MaxCustGrid() {
        LinkCode = StockCode = "";
        MaxQty = Original_PriceExcl = Original_PriceIncl = PriceExcl = PriceIncl = 0;
    }
}
