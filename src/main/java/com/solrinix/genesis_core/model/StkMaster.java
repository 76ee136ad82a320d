/*
 * A serializable record for one stock item, with a public field for each attribute and no
 * accessors. The constructor sets every String to "" and every number to 0, so no field starts out
 * null. Identity comes from the company, branch, stock type, stock code and link code: equals and
 * hashCode both use only those, so two records with different prices or balances still count as
 * the same item in sets and map keys.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

public class StkMaster implements Serializable {
    /**
     * CO, Branch, StockType and StockCode form the identity key that equals and hashCode use,
     * together with LinkCode. equals calls methods on the first four directly, so they must stay
     * non-null after construction.
     */
    public String CO, Branch, StockType, StockCode, LinkCode, Description1, Description2,VatCode;
    public String Barcode, AltBarcode, DeptCode, SubDept, Supplier, SupplierName, SupplierCode, Status, PackSize;
    public float AvgCostExcl, AvgCostIncl, LastRebateExcl, AvgRebateExcl, CostExcl, CostIncl, SqmBox, Weight;
    public int Units, Singles, PackCase;
    public float INVOICE_PRICE,OnHand, OnDispatch, OnLaybye, ItemHeight, ItemLength, ItemBreadth, BinlocMax, BinlocRate, CustomVATRate;
    public String ReturnLine,WH, TaxIndicator, Category00, Category1, Category2, Category3, Category4;
    public int SplitCode;
    public String Variant,Binlocation, SerialTrack, LinkedSerial,KitFunction,NegativeQty,PurchaseItem,SaleItem,SizeItem,InventoryItem,PrintLabel,TileSize,TileGrade;
    public String SCTemplate,KVI,DivertCode,ScaleType,PromPerm,CustomsGroup,ForeignCCY,Manufacturer,DCItem,TDSS,SeasonCode,ChangeSelling;
    public String PurCardRule,KitPrint,Frequency,StockTakeDate, Express,IgnorePallet,ExclGRVDisc,ExpressItem,ScaleItem,AllowReturns,VirtualCard,ReportingItem,SaleGroup,ScalePrice,OnlineRange;
    public String FabricItem,TileItem,WeightedItem,BestBeforeCode,PalletItem,SplitCodeItem,SellBelowCost;
    public String GLPostGroup,LastInvoiceNo,LastCountedDate,GLExpenseAcc,Descriptions,GLSalesAcc,Description3,KitCostDesc1,KitCostDesc2,KitCostDesc3,UNIPin;
    public String DispatchItem,DispatchWH,DefaultWH,ReOrderType,CostCode,PriceCode,ONLINEURL,PriceRule,Rounding;
    public int CostDecimal,QtyDecimal,SellDecimal,KitBuildPer,SellByDays,RecID;
    public float DefaultGP,KitCost1,KitCost2,KitCost3,KitWastePerc,KitWeightTol,AvgSalesQty,KitCostFactor,CustomsRate;
    public float ForeignBuyCost,BuyCostExcl,BuyCostIncl,LISTCOSTINCL,LISTCOSTEXCL,Incl,Excl,MiscGP,TaxRate,TareWeight;


    /**
     * Starts as an empty map, so callers can read or put entries without a null check.
     */
    public HashMap<String, Float> SalesStats;
    /**
     * Starts as a zero-length array, not null, so a loop over it runs zero times on a new record.
     */
    public STKBalance[] Balances;

    /**
     * Chained assignment gives each listed field the same starting value. Any field added later
     * must also be set here, or a String field stays null and can break code that expects "".
     */
    public StkMaster() {
        CO = Branch = StockType = StockCode= LinkCode = Description1 = Description2 = Barcode = AltBarcode = DeptCode = Status = PackSize =Descriptions= "";
        DeptCode = SubDept = Supplier = SupplierName = SupplierCode=VatCode = "";
        AvgCostExcl = AvgCostIncl = LastRebateExcl = AvgRebateExcl = CostExcl = CostIncl = SqmBox =INVOICE_PRICE = Weight = 0;
        Units = Singles = PackCase = 0;
        OnHand = OnDispatch = OnLaybye = ItemHeight = ItemLength = ItemBreadth = BinlocMax = BinlocRate = CustomVATRate = 0;
        WH = TaxIndicator = Category00 = Category1 = Category2 = Category3 = Category4 = ReturnLine="";
        SplitCode = 0;
        Variant= Binlocation= SerialTrack = LinkedSerial =KitFunction =NegativeQty =PurchaseItem =SaleItem =SizeItem=InventoryItem=
                PrintLabel =TileSize =TileGrade = "";
        SCTemplate =KVI =DivertCode =ScaleType =PromPerm =CustomsGroup =ForeignCCY =Manufacturer =DCItem=TDSS = SeasonCode =
                ChangeSelling = "";
        PurCardRule =KitPrint =Frequency =StockTakeDate =Express =IgnorePallet =ExclGRVDisc =ExpressItem =ScaleItem =
                AllowReturns =VirtualCard =ReportingItem =SaleGroup =ScalePrice =OnlineRange = "";
        FabricItem =TileItem =WeightedItem =BestBeforeCode =PalletItem =SplitCodeItem =SellBelowCost = "";
        GLPostGroup =LastInvoiceNo =LastCountedDate =GLExpenseAcc =Descriptions =GLSalesAcc =Description3 =KitCostDesc1 =KitCostDesc2 =
                KitCostDesc3 = "";
        UNIPin = "";
        DispatchItem =DispatchWH =DefaultWH =ReOrderType =CostCode =PriceCode =ONLINEURL = "";
        PriceRule =Rounding = "";
        KitBuildPer = SellByDays = RecID =0;
        DefaultGP =KitCost1 =KitCost2 =KitCost3 =KitWastePerc =KitWeightTol =AvgSalesQty =KitCostFactor =CustomsRate = 0;
        ForeignBuyCost =BuyCostExcl =BuyCostIncl =LISTCOSTINCL =LISTCOSTEXCL =Incl =Excl =MiscGP =TaxRate =TareWeight = 0;
        CostDecimal = QtyDecimal = SellDecimal = 0;

        //add new maps here
        SalesStats = new HashMap<>();

        //add new arrays here
        Balances = new STKBalance[0];

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        StkMaster other = (StkMaster) obj;
        // LinkCode is the only key field compared with Objects.equals, so a null LinkCode equals
        // another null LinkCode. The other four fields must be non-null or this throws.
        return CO.equals(other.CO) && Branch.equals(other.Branch) && StockType.equals(other.StockType) && StockCode.equals(other.StockCode) && Objects.equals(LinkCode, other.LinkCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal records always get equal
        // hashes; a null LinkCode adds 0.
        int result = CO.hashCode();
        result = 31 * result + Branch.hashCode();
        result = 31 * result + StockType.hashCode();
        result = 31 * result + StockCode.hashCode();
        result = 31 * result + (LinkCode != null ? LinkCode.hashCode() : 0);
        result = 31 * result;
        return result;
    }

    @Override
    public String toString() {
        // Any string conversion of the record, such as one done by a list display, shows only
        // Description1.
        return Description1;
    }
}
