/*
 * Holds one trolley line: the identifying strings, stock quantities and prices of a stock item.
 * From outside, only OnHand, Excl, Incl and Price can be set; every other field keeps the value it
 * starts with.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** One stock line in the trolley, as GLOBAL_SESSION.LoadStockPrice prices it. */
public class TrolleyItem implements Serializable {
    /**
     * All text fields start as empty strings, and no shown code assigns them again, so their
     * getters return "" rather than null.
     */
    private String StockCode = "", LinkCode = "", Branch = "", WH = "", PriceCode = "", Supplier = "";
    private float OnHand, Excl, Incl, Price, AvgCostExcl, AvgCostIncl;
    /**
     * Units starts at 0, as do all the floats above; SellDecimal starts at 2.
     */
    private int Units, SellDecimal = 2;

    public String getStockCode() { return StockCode; }

    public String getLinkCode() { return LinkCode; }

    public String getBranch() { return Branch; }

    public String getWH() { return WH; }

    public String getPriceCode() { return PriceCode; }

    public String getSupplier() { return Supplier; }

    public float getOnHand() { return OnHand; }

    public void setOnHand(float onHand) { OnHand = onHand; }

    public void setExcl(float excl) { Excl = excl; }

    public void setIncl(float incl) { Incl = incl; }

    public void setPrice(float price) { Price = price; }

    public float getAvgCostExcl() { return AvgCostExcl; }

    public float getAvgCostIncl() { return AvgCostIncl; }

    public int getUnits() { return Units; }

    public int getSellDecimal() { return SellDecimal; }
}
