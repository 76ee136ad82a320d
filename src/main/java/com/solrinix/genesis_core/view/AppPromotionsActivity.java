/* Lists the supplier promotion contracts that LiteDB holds. */
package com.solrinix.genesis_core.view;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.PROMO_CONTRACT_SUPPLIER;

public class AppPromotionsActivity extends InfoActivity {
    @Override
    protected String[] content() {
        StringBuilder sb = new StringBuilder();
        for (PROMO_CONTRACT_SUPPLIER p : GLOBAL_SESSION.myDB.getPROMO_CONTRACT_SUPPLIERS(""))
            sb.append("Supplier <b>").append(p.SUPPLIER).append("</b> Price code <b>").append(p.PRICECODE)
              .append("</b> Discount <b>").append(p.DISCOUNT).append("</b><br/>");
        // If the query returns no rows, the builder stays empty and the body shows the fallback
        // sentence instead.
        return new String[]{"Promotions", sb.length() == 0 ? "No promotion contracts are held." : sb.toString()};
    }
}
