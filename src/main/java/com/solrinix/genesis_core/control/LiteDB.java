/*
 * Builds the whole schema once, in onCreate, from the MODELS list by reflection. The same field
 * list (columns) drives what values writes and what read fills back, so a model's stored columns
 * follow its public plain fields. Generic helpers (query, first, save, upsert, delete and map)
 * carry the model-table accessors, which add only their filter columns, argument order and sort.
 * SETTINGS, SYS_PARAMETERS and SYS_ACCESS come back as id-to-value SparseArrays, and SYS_NUMBERS
 * keeps one running counter per module, type, company and branch.
 */
package com.solrinix.genesis_core.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.solrinix.genesis_core.model.AppProfile;
import com.solrinix.genesis_core.model.AppTrigger;
import com.solrinix.genesis_core.model.PROMO_CONTRACT_SUPPLIER;
import com.solrinix.genesis_core.model.STKCprDet;
import com.solrinix.genesis_core.model.STKDocDetail;
import com.solrinix.genesis_core.model.STKDocHead;
import com.solrinix.genesis_core.model.SYSBRSHARE;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysNumbers;
import com.solrinix.genesis_core.model.SysPrintTemplate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The local SQLite store. Each model class has a table of its own name whose columns are the
 * model's public String, int and float fields, with RecID as the row id; settings, parameters,
 * accesses and document numbers have small tables of their own.
 */
public class LiteDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "genesis.db";
    private static final int DB_VERSION = 1;
    /**
     * Only these classes get a table; query, save or delete on any other class names a table that
     * onCreate never made, and SQLite rejects it.
     */
    private static final Class<?>[] MODELS = {AppProfile.class, AppTrigger.class, STKDocHead.class,
            STKDocDetail.class, SYSBRSHARE.class, SysPrintTemplate.class, StkMaster.class,
            STKCprDet.class, PROMO_CONTRACT_SUPPLIER.class};

    public LiteDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> model : MODELS) {
            // RecID is declared here by hand, which is why columns() leaves out any field of that
            // name.
            StringBuilder sql = new StringBuilder("CREATE TABLE " + model.getSimpleName() + " (RecID INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(model)) {
                // String maps to TEXT, float to REAL, and the rest that columns() lets through
                // (int and boolean) to INTEGER; a public float Qty, say, becomes "Qty REAL".
                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : f.getType() == float.class ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        // SETTINGS is keyed by ID so that updateSetting can replace a value in place; the
        // parameter and access tables have no key and are rewritten group by group in
        // updateSysValues.
        db.execSQL("CREATE TABLE SETTINGS (ID INTEGER PRIMARY KEY, VALUE TEXT)");
        db.execSQL("CREATE TABLE SYS_PARAMETERS (TYPE TEXT, CO TEXT, BRANCH TEXT, ID INTEGER, VALUE TEXT)");
        db.execSQL("CREATE TABLE SYS_ACCESS (TYPE TEXT, CO TEXT, BRANCH TEXT, ID INTEGER, VALUE TEXT)");
        // GenerateLocalDocNo keeps one row per module, type, company and branch here by updating
        // before it inserts.
        db.execSQL("CREATE TABLE SYS_NUMBERS (MODULE TEXT, TXTP TEXT, CO TEXT, BRANCH TEXT, NUMBER INTEGER)");
    }

    /**
     * Raising DB_VERSION calls this empty body, so tables made by an earlier onCreate stay as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- model rows by reflection

    private static List<Field> columns(Class<?> model) {
        List<Field> list = new ArrayList<>();
        for (Field f : model.getFields()) {
            Class<?> t = f.getType();
            // Fields of other types, such as double, long or objects, are neither stored nor given
            // a column.
            boolean plain = t == String.class || t == int.class || t == float.class || t == boolean.class;
            // RecID is left to SQLite and to save, and is never written as an ordinary value.
            if (plain && !Modifier.isStatic(f.getModifiers()) && !f.getName().equals("RecID")) list.add(f);
        }
        return list;
    }

    /**
     * Every value goes in as a string or null; the INTEGER and REAL columns' affinity turns
     * numeric text back into numbers, so 2.5f is stored as the real 2.5.
     */
    private static ContentValues values(Object row) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns(row.getClass())) {
                Object v = f.get(row);
                // Booleans become 1 or 0 so that read's getInt(i) != 0 can restore them.
                if (v instanceof Boolean) v = (Boolean) v ? 1 : 0;
                cv.put(f.getName(), v == null ? null : v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    /**
     * Needs a public no-argument constructor; unlike columns() it walks every public field, RecID
     * included, so the row id comes back into the object.
     */
    private static <T> T read(Cursor c, Class<T> model) {
        try {
            T row = model.getConstructor().newInstance();
            for (Field f : model.getFields()) {
                int i = c.getColumnIndex(f.getName());
                // Columns the table lacks, static fields and NULL values leave the field at its
                // constructor default.
                if (i < 0 || Modifier.isStatic(f.getModifiers()) || c.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(row, c.getString(i));
                else if (t == int.class) f.setInt(row, c.getInt(i));
                else if (t == float.class) f.setFloat(row, c.getFloat(i));
                else if (t == boolean.class) f.setBoolean(row, c.getInt(i) != 0);
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null column list reads every column and a null where reads every row; the try block closes
     * the cursor even when read throws. None of args may be null, because Android refuses to bind
     * a null string.
     */
    private <T> List<T> query(Class<T> model, String where, String[] args, String order) {
        List<T> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(model.getSimpleName(), null, where, args, null, null, order)) {
            while (c.moveToNext()) list.add(read(c, model));
        }
        return list;
    }

    private <T> T first(Class<T> model, String where, String... args) {
        List<T> list = query(model, where, args, "RecID");
        // Ordered by RecID, so the earliest-stored match is returned when several rows fit; null
        // when none does.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Inserts the row when recID is 0, else updates that row; the new row id, or -1. */
    private long save(Object row, int recID) {
        String table = row.getClass().getSimpleName();
        SQLiteDatabase db = getWritableDatabase();
        // An update that matches no row, say one deleted meanwhile, gives -1 and does not insert
        // it anew.
        if (recID > 0) {
            return db.update(table, values(row), "RecID=?", new String[]{String.valueOf(recID)}) > 0 ? recID : -1;
        }
        // Any recID of 0 or below inserts; insert itself answers -1 when it fails.
        return db.insert(table, null, values(row));
    }

    /** save() by the row's own RecID, which a new row then takes. */
    private boolean upsert(Object row) {
        // The model must have a public int RecID; after an insert the new id is written back, so a
        // row at RecID 0 inserted as id 7 becomes RecID 7 and the next upsert updates row 7.
        try {
            Field recID = row.getClass().getField("RecID");
            long id = save(row, recID.getInt(row));
            if (id > 0) recID.setInt(row, (int) id);
            return id > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean delete(Class<?> model, int recID) {
        return getWritableDatabase().delete(model.getSimpleName(), "RecID=?", new String[]{String.valueOf(recID)}) > 0;
    }

    /**
     * Reads ID and VALUE pairs into a SparseArray; when two rows share an ID, the one read last
     * replaces the other.
     */
    private SparseArray<String> map(String table, String where, String... args) {
        SparseArray<String> map = new SparseArray<>();
        try (Cursor c = getReadableDatabase().query(table, new String[]{"ID", "VALUE"}, where, args, null, null, null)) {
            while (c.moveToNext()) map.put(c.getInt(0), c.getString(1));
        }
        return map;
    }

    // ---------------------------------------------------------------- settings

    public SparseArray<String> getSettings() {
        return map("SETTINGS", null);
    }

    public boolean updateSetting(int id, String value) {
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("VALUE", value);
        // CONFLICT_REPLACE on the ID primary key turns a second write of the same id into a
        // replacement; false only when the write fails.
        return getWritableDatabase().insertWithOnConflict("SETTINGS", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public SparseArray<String> getSysParameters(String type, String co, String branch) {
        // All three keys must match exactly; unlike the trigger query, an empty value does not
        // mean all.
        return map("SYS_PARAMETERS", "TYPE=? AND CO=? AND BRANCH=?", type, co, branch);
    }

    public SparseArray<String> getSysAccesses(String type, String co, String branch) {
        return map("SYS_ACCESS", "TYPE=? AND CO=? AND BRANCH=?", type, co, branch);
    }

    /** Replaces the values of one type, company and branch in SYS_PARAMETERS or SYS_ACCESS. */
    public void updateSysValues(String table, String type, String co, String branch, SparseArray<String> values) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting the group first drops any id absent from values; an empty values clears the
        // group.
        db.delete(table, "TYPE=? AND CO=? AND BRANCH=?", new String[]{type, co, branch});
        for (int i = 0; i < values.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("TYPE", type);
            cv.put("CO", co);
            cv.put("BRANCH", branch);
            cv.put("ID", values.keyAt(i));
            cv.put("VALUE", values.valueAt(i));
            db.insert(table, null, cv);
        }
    }

    // ---------------------------------------------------------------- profiles

    public List<AppProfile> getAppProfiles(String appID) {
        return query(AppProfile.class, "AppID=?", new String[]{appID}, "RecID");
    }

    public AppProfile getAppProfile(String appID, String serverCode, String account) {
        // AppID must match exactly, while server code and account match whatever their case, so
        // "abc" finds "ABC".
        return first(AppProfile.class, "AppID=? AND UPPER(ServerCode)=UPPER(?) AND UPPER(Account)=UPPER(?)", appID, serverCode, account);
    }

    public boolean updateAppProfile(AppProfile profile) {
        return upsert(profile);
    }

    public boolean deleteAppProfile(int recID) {
        return delete(AppProfile.class, recID);
    }

    // ---------------------------------------------------------------- triggers

    /** The company's and branch's triggers; an empty task or status matches all. */
    public List<AppTrigger> getAppTriggers(String co, String branch, String task, String status) {
        // Each optional filter binds its value twice, once for the empty test and once for the
        // match, so the array must follow the placeholders: co, branch, task, task, status,
        // status.
        return query(AppTrigger.class, "CO=? AND BRANCH=? AND (?='' OR TASK=?) AND (?='' OR STATUS=?)",
                new String[]{co, branch, task, task, status, status}, "RecID");
    }

    public boolean updateAppTrigger(AppTrigger trigger) {
        return upsert(trigger);
    }

    public boolean deleteAppTrigger(int recID) {
        return delete(AppTrigger.class, recID);
    }

    // ---------------------------------------------------------------- stock documents

    public STKDocHead getStkDocHdr(String co, String branch, String txtp, int docNo) {
        return first(STKDocHead.class, "CO=? AND Branch=? AND TxTp=? AND DocNo=?", co, branch, txtp, String.valueOf(docNo));
    }

    /** Headers of the given types whose number, reference or notes hold key; newest first. */
    public List<STKDocHead> getStkDocHdr(String co, String branch, String[] types, String key) {
        // One placeholder per type, so two types give "?,?"; with no types the list is empty and
        // SQLite matches no row.
        String in = String.join(",", Collections.nCopies(types.length, "?"));
        List<String> args = new ArrayList<>(Arrays.asList(co, branch));
        args.addAll(Arrays.asList(types));
        // A null key becomes "%%", which every non-null value matches; SQLite's LIKE ignores ASCII
        // case, and any % or _ in key acts as a wildcard.
        String like = "%" + (key == null ? "" : key) + "%";
        // Three copies, one per LIKE; for types {"A","B"} the arguments run co, branch, A, B, then
        // the pattern three times.
        args.addAll(Arrays.asList(like, like, like));
        // AUTOINCREMENT gives later rows higher ids, which is what makes RecID DESC newest first.
        return query(STKDocHead.class, "CO=? AND Branch=? AND TxTp IN (" + in + ") AND (CAST(DocNo AS TEXT) LIKE ? OR Reference LIKE ? OR Notes LIKE ?)",
                args.toArray(new String[0]), "RecID DESC");
    }

    public boolean updateStkDocHdr(STKDocHead head) {
        return upsert(head);
    }

    /** Rewrites the stored row of this header (its RecID), even when its number has changed. */
    public boolean updateStkDocHdr_ID(STKDocHead head) {
        // A header with no RecID answers false without touching the table; this path never
        // inserts.
        return head.RecID > 0 && save(head, head.RecID) > 0;
    }

    public List<STKDocDetail> getStkDocDet(String co, String branch, String txtp, int docNo) {
        return query(STKDocDetail.class, "CO=? AND Branch=? AND TxTp=? AND DocNo=?", new String[]{co, branch, txtp, String.valueOf(docNo)}, "RecID");
    }

    public STKDocDetail getStkDocDet(String co, String branch, String txtp, int docNo, String stockCode, String linkCode) {
        return first(STKDocDetail.class, "CO=? AND Branch=? AND TxTp=? AND DocNo=? AND StockCode=? AND LinkCode=?",
                co, branch, txtp, String.valueOf(docNo), stockCode, linkCode);
    }

    public boolean updateStkDocDet(STKDocDetail line) {
        return upsert(line);
    }

    public boolean updateStkDocDet_ID(STKDocDetail line) {
        // As with headers, only an existing row is rewritten, and a RecID of 0 gives false.
        return line.RecID > 0 && save(line, line.RecID) > 0;
    }

    public boolean deleteStkDocDet(int recID) {
        return delete(STKDocDetail.class, recID);
    }

    // ---------------------------------------------------------------- numbering

    /** The next number of this module and type for the company and branch, starting at 1. */
    public SysNumbers GenerateLocalDocNo(String module, String txtp, String co, String branch) {
        SQLiteDatabase db = getWritableDatabase();
        String[] key = {module, txtp, co, branch};
        SysNumbers num = new SysNumbers();
        // beginTransaction takes an exclusive lock, so the read below and the write after it
        // cannot interleave with another numbering call.
        db.beginTransaction();
        try {
            try (Cursor c = db.rawQuery("SELECT NUMBER FROM SYS_NUMBERS WHERE MODULE=? AND TXTP=? AND CO=? AND BRANCH=?", key)) {
                // A stored 41 gives 42; no row yet gives 1.
                num.Number = c.moveToFirst() ? c.getInt(0) + 1 : 1;
            }
            ContentValues cv = new ContentValues();
            cv.put("NUMBER", num.Number);
            // An update touching no row means this key has never been numbered, so its row is
            // created with the number just chosen.
            if (db.update("SYS_NUMBERS", cv, "MODULE=? AND TXTP=? AND CO=? AND BRANCH=?", key) == 0) {
                cv.put("MODULE", module);
                cv.put("TXTP", txtp);
                cv.put("CO", co);
                cv.put("BRANCH", branch);
                db.insert("SYS_NUMBERS", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, as when an exception is thrown, ending rolls the
            // counter back and the exception still propagates.
            db.endTransaction();
        }
        return num;
    }

    /**
     * Takes its arguments in a different order from GenerateLocalDocNo (co, branch, txtp, module)
     * and uses up a number on every call.
     */
    public String GenerateDocNo(String co, String branch, String txtp, String module) {
        return String.valueOf(GenerateLocalDocNo(module, txtp, co, branch).Number);
    }

    // ---------------------------------------------------------------- stock, promotions, printing

    public SYSBRSHARE getSYSBRSHARE(String co, String branch) {
        return first(SYSBRSHARE.class, "CO=? AND BRANCH=?", co, branch);
    }

    /** Stores the share record of its company and branch, replacing one stored before. */
    public boolean updateSYSBRSHARE(SYSBRSHARE share) {
        // Found by company and branch, so the incoming object's own RecID plays no part and is not
        // updated.
        SYSBRSHARE old = getSYSBRSHARE(share.CO, share.BRANCH);
        return save(share, old == null ? 0 : old.RecID) > 0;
    }

    public StkMaster getSTKMaster(String stockCode, String linkCode, String co, String branch) {
        return first(StkMaster.class, "StockCode=? AND LinkCode=? AND CO=? AND Branch=?", stockCode, linkCode, co, branch);
    }

    public List<STKCprDet> getPROMO_CONTRACT_PRICE(String stockCode, String linkCode) {
        return query(STKCprDet.class, "STOCKCODE=? AND LINKCODE=?", new String[]{stockCode, linkCode}, "RecID");
    }

    /** An empty supplier gives the contracts of every supplier. */
    public List<PROMO_CONTRACT_SUPPLIER> getPROMO_CONTRACT_SUPPLIERS(String supplier) {
        // Supplier is bound twice, once for the empty test and once for the match.
        return query(PROMO_CONTRACT_SUPPLIER.class, "(?='' OR SUPPLIER=?)", new String[]{supplier, supplier}, "RecID");
    }

    /** Stores the template under its code, replacing one stored before. */
    public boolean updateSysPrintTemplate(SysPrintTemplate template) {
        // Matched by CODE alone; the template's own RecID is ignored and stays as it was.
        SysPrintTemplate old = first(SysPrintTemplate.class, "CODE=?", template.CODE);
        return save(template, old == null ? 0 : old.RecID) > 0;
    }
}
