/*
 * Pins down the Utils rules for parsing and formatting, the LOCAL_SESSION fields read from shared
 * preferences, and GLOBAL_SESSION.CheckTillSecurity. Every test except the till test uses only
 * local state. The till test swaps the static CO_Param and USER_Param maps and puts them back in a
 * finally block.
 */
package com.solrinix.genesis_core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.model.POSTillMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsing, formatting and sign-in rules the screens rest on, and the session sign-in stores. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void numbersParseAndRound() {
        // String2Int trims spaces and drops the fraction, so " 12 " gives 12 and "3.7" gives 3.
        // Text that does not parse gives 0 instead of throwing.
        assertEquals(12, Utils.String2Int(" 12 "));
        assertEquals(3, Utils.String2Int("3.7"));
        assertEquals(0, Utils.String2Int("abc"));
        // String2Float accepts thousands separators, null gives 0, and String2Long gives 0 for an
        // empty string.
        assertEquals(1234.5f, Utils.String2Float("1,234.5"), 0);
        assertEquals(0, Utils.String2Float(null), 0);
        assertEquals(0, Utils.String2Long(""));
        // 2.345 rounded to two places is expected to give 2.35.
        assertEquals(2.35f, Utils.sg_RoundTo(2.345f, 2), 0);
        assertEquals("1,234.50", Utils.formatDecimal(1234.5f));
        // formatWeight drops trailing zeros (2 gives "2") yet keeps three decimals (2.125), while
        // formatDecimal always shows two decimals with grouping.
        assertEquals("2", Utils.formatWeight(2f));
        assertEquals("2.125", Utils.formatWeight(2.125f));
    }

    @Test
    public void datesParseStrictly() {
        assertEquals("2026/12/24", Utils.dateFormat.format(Utils.String2Date("2026/12/24")));
        // Month 13 and day 40 give null instead of rolling over into a later date, so parsing is
        // strict.
        assertNull(Utils.String2Date("2026/13/40"));
        assertNull(Utils.String2Date("yesterday"));
        // APFormat gives the year followed by a two-digit month, which String2Int reads as a
        // six-digit number.
        assertEquals(202612, Utils.String2Int(Utils.APFormat.format(Utils.String2Date("2026/12/01"))));
    }

    @Test
    public void codesMapsAndJson() {
        // StripCode keeps the text before " - " and returns input without that separator
        // unchanged.
        assertEquals("HOME", Utils.StripCode("HOME - Home screen"));
        assertEquals("X", Utils.StripCode("X"));
        SparseArray<String> map = new SparseArray<>();
        map.put(6, "P1");
        assertEquals("P1", Utils.Number_Map_String(map, 6));
        // A missing key or a null map gives an empty string, never null.
        assertEquals("", Utils.Number_Map_String(map, 7));
        assertEquals("", Utils.Number_Map_String(null, 6));
        assertTrue(Utils.isJSONValid("{\"SERVER_CODE\":\"A\"}"));
        assertFalse(Utils.isJSONValid("not json"));
        // VAT code "E" gives a rate of 0 and "S" gives 15.
        assertEquals(0, Utils.sld_GetVATRate("E"), 0);
        assertEquals(15, Utils.sld_GetVATRate("S"), 0);
    }

    @Test
    public void sessionReadsWhatSignInStores() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(Utils.isSigned(new LOCAL_SESSION(context), "STK"));
        // The keys go into the preferences file named by app_name, which LOCAL_SESSION reads.
        // commit writes them before the next line builds a session.
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit()
                .putString("USERCODE", "JD").putString("USERNAME", "Jane").putString("CO", "01")
                .putString("BRANCH", "001").putString("LOCAL_DOCNO", "4").commit();
        LOCAL_SESSION session = new LOCAL_SESSION(context);
        assertEquals("Jane", session.USERNAME);
        assertEquals("001", session.BRANCH);
        assertEquals("4", session.LOCAL_DOCNO);
        assertTrue(Utils.isSigned(session, "STK"));
    }

    @Test
    public void tillSecurityPassesARegisteredTillWithACashup() {
        // Keeps the current statics so the finally block can restore them for other tests.
        SparseArray<String> co = GLOBAL_SESSION.CO_Param, user = GLOBAL_SESSION.USER_Param;
        try {
            GLOBAL_SESSION.CO_Param = new SparseArray<>();
            GLOBAL_SESSION.USER_Param = new SparseArray<>();
            GLOBAL_SESSION.CO_Param.put(7, "Y");
            POSTillMaster till = new POSTillMaster();
            till.TILLNO = "T01";
            // A till with TILLNO but no CASHUPNO gets the no-cashup message. Adding CASHUPNO 3
            // gives code "0", and a till without TILLNO is reported as not registered.
            assertEquals("NO Cashup Number Generated for This TILL", GLOBAL_SESSION.CheckTillSecurity("01", till).get(1));
            till.CASHUPNO = 3;
            assertEquals("0", GLOBAL_SESSION.CheckTillSecurity("01", till).get(0));
            assertEquals("This Device Is NOT Registered As A TILL.", GLOBAL_SESSION.CheckTillSecurity("01", new POSTillMaster()).get(1));
        } finally {
            GLOBAL_SESSION.CO_Param = co;
            GLOBAL_SESSION.USER_Param = user;
        }
    }
}
