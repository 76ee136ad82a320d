/*
 * Checks that LiteDB keeps profiles, settings, triggers, stock documents and number sequences in
 * its store and not only in the object that wrote them. Most checks write through one LiteDB and
 * read back through a new LiteDB built on the same Robolectric application context. Records
 * written here are found again by their RecID, which the tests expect the update calls to set on
 * the object passed in.
 */
package com.solrinix.genesis_core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrinix.genesis_core.model.AppProfile;
import com.solrinix.genesis_core.model.AppTrigger;
import com.solrinix.genesis_core.model.STKDocDetail;
import com.solrinix.genesis_core.model.STKDocHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local store keeps what the screens write, as a new LiteDB on the same context reads it. */
@RunWith(RobolectricTestRunner.class)
public class LiteDBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void profilesAndSettingsSurviveANewLiteDB() {
        LiteDB db = new LiteDB(context);
        AppProfile profile = new AppProfile();
        profile.AppID = "STK";
        profile.ServerCode = "ERP1";
        profile.Account = "ACC";
        profile.ServerHost = "127.0.0.1:8089";
        // The second save of the same profile object must update its row and not add one, since
        // only one "STK" profile is expected afterwards.
        assertTrue(db.updateAppProfile(profile));
        profile.Name = "Head office";
        assertTrue(db.updateAppProfile(profile));
        db.updateSetting(1, "ERP1");
        db.updateSetting(1, "ERP2");

        LiteDB again = new LiteDB(context);
        assertEquals(1, again.getAppProfiles("STK").size());
        // The lookup uses lower-case "erp1" and "acc" against stored "ERP1" and "ACC", so server
        // code and account are expected to match regardless of case.
        assertEquals("Head office", again.getAppProfile("STK", "erp1", "acc").Name);
        assertNull(again.getAppProfile("STK", "ERP9", "ACC"));
        // Writing setting 1 twice keeps only the last value.
        assertEquals("ERP2", again.getSettings().get(1));
        assertTrue(again.deleteAppProfile(profile.RecID));
        assertTrue(again.getAppProfiles("STK").isEmpty());
    }

    @Test
    public void triggersAreListedByStatus() {
        LiteDB db = new LiteDB(context);
        // Two triggers for the same company and branch, one with status "1" and one with status
        // "0".
        for (String status : new String[]{"1", "0"}) {
            AppTrigger t = new AppTrigger();
            t.CO = "01";
            t.BRANCH = "001";
            t.STATUS = status;
            db.updateAppTrigger(t);
        }
        // An empty status filter returns both triggers, while "1" narrows the list to one.
        assertEquals(2, new LiteDB(context).getAppTriggers("01", "001", "", "").size());
        List<AppTrigger> active = new LiteDB(context).getAppTriggers("01", "001", "", "1");
        assertEquals(1, active.size());
        assertTrue(db.deleteAppTrigger(active.get(0).RecID));
        assertTrue(db.getAppTriggers("01", "001", "", "1").isEmpty());
    }

    @Test
    public void documentKeepsItsRowAndLinesWhenRenumbered() {
        LiteDB db = new LiteDB(context);
        STKDocHead head = new STKDocHead();
        head.CO = "01";
        head.Branch = "001";
        head.TxTp = "STKIBO";
        head.DocNo = 5;
        head.Reference = "REF-A";
        assertTrue(db.updateStkDocHdr(head));
        STKDocDetail line = new STKDocDetail();
        line.CO = "01";
        line.Branch = "001";
        line.TxTp = "STKIBO";
        line.DocNo = 5;
        line.StockCode = "ST1";
        line.LinkCode = "L1";
        line.Quantity = 2.5f;
        assertTrue(db.updateStkDocDet(line));

        // The _ID variants renumber the stored header and line from 5 to 9001, so number 5 no
        // longer finds a header.
        head.DocNo = 9001;
        assertTrue(db.updateStkDocHdr_ID(head));
        line.DocNo = 9001;
        assertTrue(db.updateStkDocDet_ID(line));

        LiteDB again = new LiteDB(context);
        assertNull(again.getStkDocHdr("01", "001", "STKIBO", 5));
        assertEquals("REF-A", again.getStkDocHdr("01", "001", "STKIBO", 9001).Reference);
        // The type-array lookup matches any listed type and filters on reference text, with "REF"
        // matching "REF-A".
        assertEquals(1, again.getStkDocHdr("01", "001", new String[]{"STKWHT", "STKIBO"}, "REF").size());
        assertTrue(again.getStkDocHdr("01", "001", new String[]{"STKWHT"}, "").isEmpty());
        assertEquals(2.5f, again.getStkDocDet("01", "001", "STKIBO", 9001, "ST1", "L1").Quantity, 0);
        assertTrue(again.deleteStkDocDet(line.RecID));
        assertTrue(again.getStkDocDet("01", "001", "STKIBO", 9001).isEmpty());
        // A new header that was never stored has no row to renumber, so the update returns false.
        assertFalse(again.updateStkDocHdr_ID(new STKDocHead()));
    }

    @Test
    public void numbersFollowOnPerTypeAndBranch() {
        LiteDB db = new LiteDB(context);
        // GenerateDocNo counts per company, branch and type, giving "1" then "2".
        // GenerateLocalDocNo starts at 1 for another type or branch, and for DOCHDR on branch 001
        // continues at 3, so both methods share one sequence.
        assertEquals("1", db.GenerateDocNo("01", "001", "DOCHDR", "STK"));
        assertEquals("2", db.GenerateDocNo("01", "001", "DOCHDR", "STK"));
        assertEquals(1, db.GenerateLocalDocNo("STK", "STKIBO", "01", "001").Number);
        assertEquals(1, db.GenerateLocalDocNo("STK", "DOCHDR", "01", "002").Number);
        assertEquals(3, new LiteDB(context).GenerateLocalDocNo("STK", "DOCHDR", "01", "001").Number);
    }
}
