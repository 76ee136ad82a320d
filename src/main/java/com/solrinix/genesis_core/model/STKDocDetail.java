/*
 * One stock document line; Utils.GetDocDetail fills its identity and prices from a stock item at
 * Quantity 1, leaving DocNo, dates and totals to the caller.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class STKDocDetail implements Serializable {
    public int AP, DocNo, RecID;
    public String Branch, CO, Description1, LinkCode, StockCode, TranDate, TxTp;
    public float CaptureQty, Excl, Incl, LinkQty, Quantity, TotalExcl, TotalIncl, TotalVAT, Units;

    public STKDocDetail() {
        AP = DocNo = RecID = 0;
        Branch = CO = Description1 = LinkCode = StockCode = TranDate = TxTp = "";
        CaptureQty = Excl = Incl = LinkQty = Quantity = TotalExcl = TotalIncl = TotalVAT = Units = 0;
    }
}
