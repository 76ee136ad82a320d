/* Lists the parameters GLOBAL_SESSION has loaded, by level, as id = value. */
package com.solrinix.genesis_core.view;

import android.util.SparseArray;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;

public class ParametersActivity extends InfoActivity {
    @Override
    protected String[] content() {
        StringBuilder sb = new StringBuilder();
        // The names and levels arrays are paired by index, so both must list the same five levels
        // in the same order.
        String[] names = {"System", "Company", "Branch", "Module", "User"};
        // SparseArray keeps its int keys sorted, so each level lists its ids in ascending order.
        SparseArray<?>[] levels = {GLOBAL_SESSION.SYS_Param, GLOBAL_SESSION.CO_Param, GLOBAL_SESSION.BR_Param, GLOBAL_SESSION.MOD_Param, GLOBAL_SESSION.USER_Param};
        for (int l = 0; l < levels.length; l++) {
            sb.append("<h4>").append(names[l]).append("</h4>");
            // A level with no entries still gets its heading, with nothing under it.
            for (int i = 0; i < levels[l].size(); i++)
                sb.append(levels[l].keyAt(i)).append(" = <b>").append(levels[l].valueAt(i)).append("</b><br/>");
        }
        return new String[]{"Parameters", sb.toString()};
    }
}
