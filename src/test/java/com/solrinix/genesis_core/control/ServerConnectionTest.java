/*
 * Exercises ServerConnection over HTTP against the ErpServer process that ErpStandIn starts once
 * for the class and stops after it. Before each test, storeProfile rebinds
 * GLOBAL_SESSION.CurrentProfile to that server's port. Most answers are SparseArrays whose slot 0
 * holds a code ("0" on success, an "E-" code on refusal) and slot 1 a message. List calls return
 * model objects and leave paging state in TOTAL_PAGES and PAGE_NUM. The last test points ServerURL
 * at an address it expects to refuse connections, to check the unreachable-server error.
 */
package com.solrinix.genesis_core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.solrinix.genesis_core.model.STKDocDetail;
import com.solrinix.genesis_core.model.STKDocHead;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysAppBanner;
import com.solrinix.genesis_core.model.SysAppImage;
import com.solrinix.genesis_core.model.SysBranch;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

/** Every ServerConnection call over real HTTP to the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
    /**
     * One server process serves every test in the class, so data a test adds stays until that test
     * removes it.
     */
    private static ErpStandIn erp;

    @BeforeClass
    public static void start() throws Exception { erp = new ErpStandIn(); }

    @AfterClass
    public static void stop() throws Exception { erp.close(); }

    @Before
    public void profile() { erp.storeProfile(); }

    /**
     * Each test gets a new ServerConnection, so paging fields left by one test do not carry into
     * the next.
     */
    private static ServerConnection server() { return new ServerConnection(); }

    @Test
    public void signInChecksThePasswordThenRefusesTheLicence() {
        ServerConnection c = server();
        // The correct password passes the password check but still gets licence refusal E-0102,
        // which is why ErpStandIn.signIn stores a sign-in answer directly.
        SparseArray<String> wrong = c.UserSignIn(GLOBAL_SESSION.CurrentProfile, "ADMIN", "nope", "N", s -> { });
        assertEquals("E-0101", wrong.get(0));
        assertTrue(wrong.get(1).contains("Invalid user"));
        SparseArray<String> right = c.UserSignIn(GLOBAL_SESSION.CurrentProfile, "ADMIN", "admin123", "N", s -> { });
        assertEquals("E-0102", right.get(0));
        assertTrue(right.get(1).contains("Licence refused"));
        assertEquals("0", c.ReleaseLicense(GLOBAL_SESSION.CurrentProfile).get(0));
        // CheckVersion carries the server version "1.0" in slot 2, the value
        // SupervisorAndUpdateTest compares the app version with.
        assertEquals("1.0", c.CheckVersion().get(2));
    }

    @Test
    public void branchesPageAndSearchAndWarehousesFollowTheBranch() {
        ServerConnection c = server();
        // With page size 2 the server reports 3 pages, and page 3 holds one branch, so there are
        // five branches. Page 4 is past the end and comes back empty without an error.
        List<SysBranch> first = c.GetBranches("", 1, 2, true);
        assertEquals("001", first.get(0).Branch);
        assertEquals(3, c.TOTAL_PAGES);
        List<SysBranch> second = c.GetBranches("", 2, 2, true);
        assertEquals("003", second.get(0).Branch);
        assertEquals(2, c.PAGE_NUM);
        assertEquals(1, c.GetBranches("", 3, 2, true).size());
        assertTrue(c.GetBranches("", 4, 2, true).isEmpty());
        // The lower-case search "north" is expected to find "North Store".
        assertEquals("North Store", c.GetBranches("north", 1, 10, true).get(0).BRName);
        List<SYSWH> whs = c.GetWHes("001", "", 1, 10, true);
        assertEquals(2, whs.size());
        assertEquals("Main Warehouse", whs.get(0).WHNAME);
    }

    @Test
    public void stockIsFoundPricedAndATransferGetsTheNextNumber() {
        ServerConnection c = server();
        // The lower-case search text "bolt" finds BOLT10. Its on-hand quantity of 120 matches what
        // GetStockLives reports for the same stock code.
        List<StkMaster> found = c.SearchStockCRD("", "01", "01", "bolt", true, true, true, true, false, true, "", 1, 10, true);
        assertEquals("BOLT10", found.get(0).StockCode);
        assertEquals(120f, found.get(0).OnHand, 0);
        assertEquals(2.5f, c.GetStockPrices("BOLT10", "EA", "01", 1, 10, true).get(0).Excl, 0);
        assertEquals(120f, c.GetStockLives("BOLT10", "EA", "01", "01", 1, 10, true).get(0).ONHAND, 0);
        STKDocHead head = new STKDocHead();
        head.FromBranch = "001";
        head.ToBranch = "002";
        STKDocDetail line = new STKDocDetail();
        // Slot 2 of a save answer holds the new document number. Two saves differ by one because
        // the server's counter lasts as long as its process.
        String first = c.SaveSTKDocHeader(head, List.of(line)).get(2);
        String next = c.SaveSTKDocHeader(head, List.of(line)).get(2);
        assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(next));
        // A header saved with no lines is refused with E-0201.
        assertEquals("E-0201", c.SaveSTKDocHeader(head, List.of()).get(0));
    }

    @Test
    public void bannersAndImagesAreAddedAndRemoved() {
        ServerConnection c = server();
        ListMultimap<Object, String> banner = ArrayListMultimap.create();
        // Each multimap entry pairs a stream with its file name. saveAppBanner takes Object keys
        // and saveAppImage takes InputStream keys.
        banner.put(new ByteArrayInputStream(new byte[]{1, 2}), "b.png");
        assertEquals("0", c.saveAppBanner("STT", "XMAS", "Christmas", "2026/12/01", "2026/12/31", banner).get(0));
        List<SysAppBanner> banners = c.GetAppBanner("STT", "", 1);
        assertEquals("Christmas", banners.get(0).DESCRIPTION);
        // The banner is removed by the RECID read back from the list.
        assertEquals("0", c.removeAppBanner(banners.get(0).RECID).get(0));
        assertTrue(c.GetAppBanner("STT", "", 1).isEmpty());

        ListMultimap<InputStream, String> image = ArrayListMultimap.create();
        image.put(new ByteArrayInputStream(new byte[]{3}), "i.png");
        assertEquals("0", c.saveAppImage("STOCK", "BOLT10", "1", "Bolt", image).get(0));
        List<SysAppImage> images = c.GetAppImages("STOCK", "", "", "");
        assertEquals("BOLT10", images.get(0).CODE);
        assertEquals("0", c.removeAppImage("BOLT10", "1", "STOCK").get(0));
        assertTrue(c.GetAppImages("STOCK", "", "", "").isEmpty());
        assertEquals(2, c.GetAppFCMTokens("", "", "", "", 1, 10, true).size());
    }

    @Test
    public void adminCallsAndAStoppedServerAnswerAsTheScreensRead() throws Exception {
        ServerConnection c = server();
        assertEquals("0", c.Admin_DB_SETUP(GLOBAL_SESSION.CurrentProfile).get(0));
        assertEquals("0", c.Admin_DATA_SETUP(GLOBAL_SESSION.CurrentProfile).get(0));
        assertEquals("0", c.Admin_DATA_FLUSH(GLOBAL_SESSION.CurrentProfile).get(0));
        assertEquals("Y", c.GetSYSBRSHARE().SHSTK);
        // LoadParameters also writes the parameters into the local database, where
        // getSysParameters reads "ZAR" from slot 1 for the session's company and branch.
        assertEquals("1.0", c.LoadParameters("genStockTransfer", s -> { }).get(2));
        assertEquals("ZAR", GLOBAL_SESSION.myDB.getSysParameters("SYS", GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH).get(1));
        c.ServerURL = "http://127.0.0.1:1/";
        // A failed connection comes out as an IllegalStateException with this message, not as an
        // empty answer.
        assertTrue(assertThrows(IllegalStateException.class, c::CheckVersion).getMessage().startsWith("The server could not be reached"));
    }
}
