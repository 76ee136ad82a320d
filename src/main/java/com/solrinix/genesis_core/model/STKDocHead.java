/*
 * Header of a stock document: number, period and date, source and target branch and warehouse each
 * with a description, base-document links, reference, notes, status and a DetailLines count; text
 * starts empty.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class STKDocHead implements Serializable {
    public int AP, DetailLines, DocNo, RecID;
    public String AdjReason, BaseDoc, BaseRef, BaseTxTp, Branch, CO, Details, FromBranch, FromBranch_Desc, FromWH, FromWH_Desc, Notes, PriceCat, PrintPrice, Reference, SapDocNo, Status, StockTake, ToBranch, ToBranch_Desc, ToWH, ToWH_Desc, TranDate, TxTp;

    public STKDocHead() {
        AP = DetailLines = DocNo = RecID = 0;
        AdjReason = BaseDoc = BaseRef = BaseTxTp = Branch = CO = Details = FromBranch = FromBranch_Desc = FromWH = FromWH_Desc = Notes = PriceCat = PrintPrice = Reference = SapDocNo = Status = StockTake = ToBranch = ToBranch_Desc = ToWH = ToWH_Desc = TranDate = TxTp = "";
    }
}
