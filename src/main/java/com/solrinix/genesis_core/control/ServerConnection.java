/*
 * Every public call goes through post, which stamps the body with the session's client, app,
 * company, branch, user and device from GLOBAL_SESSION. Post turns any failure into an answer
 * instead of throwing, so callers test key 0 rather than catch. Profile calls (sign-in, licence
 * release, administration) reach the profile's own server through profilePost; the rest use
 * ServerURL, set from GLOBAL_SESSION.CurrentProfile when the connection is built. Calls block
 * until the server answers. ErrorMessage, PAGE_NUM and TOTAL_PAGES hold only the latest call's
 * outcome, so read them straight after the call that set them.
 */
package com.solrinix.genesis_core.control;

import android.util.SparseArray;

import com.google.common.collect.ListMultimap;
import com.solrinix.genesis_core.model.APPFCMTokens;
import com.solrinix.genesis_core.model.AppProfile;
import com.solrinix.genesis_core.model.STKDocDetail;
import com.solrinix.genesis_core.model.STKDocHead;
import com.solrinix.genesis_core.model.STKLIVE;
import com.solrinix.genesis_core.model.STKPrice;
import com.solrinix.genesis_core.model.SYSBRSHARE;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysAppBanner;
import com.solrinix.genesis_core.model.SysAppImage;
import com.solrinix.genesis_core.model.SysBranch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's HTTP client to its ERP API: each call posts a JSON body to
 * ServerURL + API_VERSION + "/" + PATH and reads a JSON answer whose "code" ("0" = ok) and
 * "message" become keys 0 and 1 of the SparseArray results; lists come as "rows" with "page" and
 * "pages", kept in PAGE_NUM and TOTAL_PAGES.
 */
public class ServerConnection {
    /**
     * UserSignIn and LoadParameters call it once, on the caller's thread, before sending.
     */
    public interface StatusListener {
        void onStatus(String status);
    }

    public String ServerURL = "", ServerHost = "";
    /**
     * Rewritten by every list answer, and 0 when the answer lacks page or pages.
     */
    public int PAGE_NUM = 0, TOTAL_PAGES = 0;
    /**
     * Cleared at the start of each post and then filled with the message of any answer whose code
     * is not "0".
     */
    public final StringBuilder ErrorMessage = new StringBuilder();

    public ServerConnection() {
        // Without a current profile ServerURL stays empty; profile calls still reach a server
        // because they build their own URL.
        if (GLOBAL_SESSION.CurrentProfile != null) useProfile(GLOBAL_SESSION.CurrentProfile);
    }

    private void useProfile(AppProfile profile) {
        ServerURL = serverURL(profile);
        ServerHost = profile.ServerHost;
    }

    private static String serverURL(AppProfile profile) {
        // The URL always ends in "/", which post follows with API_VERSION, "/" and the path.
        return profile.ServerProtocol + profile.ServerHost + "/";
    }

    // ---------------------------------------------------------------- transport

    /** A JSON object from name, value pairs. */
    static JSONObject body(Object... pairs) {
        return put(new JSONObject(), pairs);
    }

    static JSONObject put(JSONObject json, Object... pairs) {
        try {
            // Pairs alternate name and value, and the names must be Strings; a later pair replaces
            // an earlier one of the same name, and a null value leaves the name out. The method
            // changes and returns the same object, so chained calls build one body.
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject post(String path, JSONObject body) {
        return post(ServerURL, path, body);
    }

    /** The answer of the server at serverURL; a failed call answers code "E-0001" with its reason, also kept in ErrorMessage. */
    private JSONObject post(String serverURL, String path, JSONObject body) {
        ErrorMessage.setLength(0);
        JSONObject answer;
        try {
            // Put after the caller's pairs, so these session values replace any caller pair of the
            // same name.
            put(body, "client", GLOBAL_SESSION.SERVER_CODE, "app", GLOBAL_SESSION.CURRENT_APPID, "co", GLOBAL_SESSION.ACCOUNT_COMPANY,
                    "branch", GLOBAL_SESSION.ACCOUNT_BRANCH, "user", GLOBAL_SESSION.CURRENT_USERCODE, "device", GLOBAL_SESSION.DEVICEID);
            HttpURLConnection http = (HttpURLConnection) new URL(serverURL + GLOBAL_SESSION.API_VERSION + "/" + path).openConnection();
            try {
                // 10 s to connect and 30 s to read; running out of either throws and ends in the
                // E-0001 answer below.
                http.setConnectTimeout(10000);
                http.setReadTimeout(30000);
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = http.getResponseCode();
                // For HTTP 400 and above the body is on the error stream, which may be null and
                // then reads as empty text.
                InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
                String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
                // An empty body becomes {}; a body that is not JSON throws and becomes the E-0001
                // answer.
                answer = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                // The server's own code wins; otherwise the HTTP status decides, so a 200 without
                // a code gives "0" and a 404 gives "E-404".
                if (!answer.has("code")) answer.put("code", status < 400 ? "0" : "E-" + status);
            } finally {
                http.disconnect();
            }
        } catch (Exception e) {
            // Catches everything from a bad URL to a timeout or parse error, so post itself does
            // not throw.
            answer = body("code", "E-0001", "message", "The server could not be reached: " + e.getMessage());
        }
        // "Server error" is used for a failed answer that carries no message.
        if (!"0".equals(answer.optString("code"))) ErrorMessage.append(answer.optString("message", "Server error"));
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // Reads until the stream ends and then closes it, so a stream passed in cannot be read
        // again.
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        in.close();
        return buffer.toByteArray();
    }

    private static Iterable<String> keys(JSONObject json) {
        // A null object gives no keys; the method reference makes each for-loop take a fresh
        // iterator.
        return json == null ? Collections.emptyList() : json::keys;
    }

    /** Key 0 code, 1 message, then the named answer fields from key 2 on. */
    private SparseArray<String> result(JSONObject answer, String... fields) {
        SparseArray<String> result = new SparseArray<>();
        result.put(0, answer.optString("code"));
        result.put(1, answer.optString("message"));
        // Fields keep their order from key 2 on, and an absent field reads as ""; fields "VERSION"
        // and "URL" land at keys 2 and 3.
        for (int i = 0; i < fields.length; i++) result.put(i + 2, answer.optString(fields[i]));
        return result;
    }

    private <T> ArrayList<T> rows(JSONObject answer, Class<T> model) {
        PAGE_NUM = answer.optInt("page");
        TOTAL_PAGES = answer.optInt("pages");
        ArrayList<T> list = new ArrayList<>();
        JSONArray rows = answer.optJSONArray("rows");
        // Page counts are taken even from a failed answer, where they read 0 and the list is
        // empty.
        for (int i = 0; rows != null && i < rows.length(); i++) list.add(toModel(rows.optJSONObject(i), model));
        return list;
    }

    private <T> ArrayList<T> list(String path, Class<T> model, JSONObject query, int page, int pageMax) {
        // page and pagemax are added to the caller's query object itself.
        return rows(post(path, put(query, "page", page, "pagemax", pageMax)), model);
    }

    static <T> T toModel(JSONObject json, Class<T> model) {
        try {
            T row = model.getConstructor().newInstance();
            for (Field f : model.getFields()) {
                // Fields match JSON names exactly, case included, and absent names leave the
                // constructor default; a public no-argument constructor is required.
                if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(row, json.optString(f.getName()));
                else if (t == int.class) f.setInt(row, json.optInt(f.getName()));
                else if (t == float.class) f.setFloat(row, (float) json.optDouble(f.getName()));
                else if (t == boolean.class) f.setBoolean(row, json.optBoolean(f.getName()));
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject toJSON(Object row) {
        try {
            JSONObject json = new JSONObject();
            for (Field f : row.getClass().getFields()) {
                // Unlike LiteDB, every primitive type goes out, long and double included, and
                // RecID too; a null String field is left out of the object.
                if (!Modifier.isStatic(f.getModifiers()) && (f.getType().isPrimitive() || f.getType() == String.class)) {
                    json.put(f.getName(), f.get(row));
                }
            }
            return json;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each stream read and sent in Base64 under its name. */
    private static JSONArray files(ListMultimap<?, String> files) {
        JSONArray list = new JSONArray();
        // Keys must be InputStreams; each is read whole into memory and closed.
        for (Map.Entry<?, String> e : files.entries()) {
            try {
                byte[] data = readAll((InputStream) e.getKey());
                list.put(body("name", e.getValue(), "data", Base64.getEncoder().encodeToString(data)));
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return list;
    }

    /** Posts to the profile's server, naming its server code and account, and leaves this connection's ServerURL as it is. */
    private JSONObject profilePost(String path, AppProfile profile, Object... pairs) {
        // server and account go in after the caller's pairs, and post then adds the session
        // fields.
        return post(serverURL(profile), path, put(body(pairs), "server", profile.ServerCode, "account", profile.Account));
    }

    // ---------------------------------------------------------------- sign-in, licence, version, parameters

    /** Keys 2-16 and 101: the user's code, name, group, supervisor, till, ..., session, id, app. */
    public SparseArray<String> UserSignIn(AppProfile profile, String userCode, String password, String byPassLicence, StatusListener listener) {
        listener.onStatus("Signing In...");
        // The password goes in the body as typed.
        JSONObject answer = profilePost("AUTH/SIGNIN", profile, "usercode", userCode, "password", password, "by_pass_lic", byPassLicence);
        SparseArray<String> result = result(answer, "USERCODE", "NAME", "USERGROUP", "SUPERVISOR", "TILLNO", "TILLMAC",
                "TILLPORTNO", "TILLATTACHSCALE", "DEFACCOUNT", "PRICECODE", "CO", "BRANCH", "SALESREP", "SESSION", "USERID");
        result.put(101, answer.optString("APPID"));
        return result;
    }

    public SparseArray<String> ReleaseLicense(AppProfile profile) {
        // Only code and message come back, at keys 0 and 1.
        return result(profilePost("AUTH/RELEASE", profile));
    }

    /** Key 2 the latest version, 3 its download URL; an answer other than "0" throws with its reason. */
    public SparseArray<String> CheckVersion() {
        SparseArray<String> result = result(post("APP/VERSION", body()), "VERSION", "URL");
        // Any code but "0", a transport failure included, throws with ErrorMessage, which post
        // filled from the answer's message.
        if (!"0".equals(result.get(0))) throw new IllegalStateException(ErrorMessage.toString());
        return result;
    }

    /** Stores the server's settings, parameters, accesses and branch share for the signed-in company and branch. */
    public SparseArray<String> LoadParameters(String appID, StatusListener listener) {
        listener.onStatus("Loading Parameters...");
        // Sections are stored whatever the code; a transport failure's answer has none of them, so
        // then nothing changes.
        JSONObject answer = post("PARAMETERS", body("app", appID));
        LiteDB db = GLOBAL_SESSION.myDB;
        JSONObject settings = answer.optJSONObject("settings");
        // Settings keys are ids as text; a key that is not a number throws NumberFormatException
        // out of this method.
        for (String key : keys(settings)) db.updateSetting(Integer.parseInt(key), settings.optString(key));
        String[][] tables = {{"parameters", "SYS_PARAMETERS"}, {"access", "SYS_ACCESS"}};
        for (String[] table : tables) {
            JSONObject types = answer.optJSONObject(table[0]);
            // Each type present replaces its stored group for the signed-in company and branch;
            // types absent from the answer keep their stored values.
            for (String type : keys(types)) {
                JSONObject values = types.optJSONObject(type);
                SparseArray<String> map = new SparseArray<>();
                for (String id : keys(values)) map.put(Integer.parseInt(id), values.optString(id));
                db.updateSysValues(table[1], type, GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, map);
            }
        }
        // The share section is optional; without it the stored share stays.
        if (answer.optJSONObject("share") != null) db.updateSYSBRSHARE(toModel(answer.optJSONObject("share"), SYSBRSHARE.class));
        // Key 2 carries the answer's VERSION.
        return result(answer, "VERSION");
    }

    public SYSBRSHARE GetSYSBRSHARE() {
        // null when the answer has no share, a failed call included.
        JSONObject share = post("BRANCH-SHARE", body()).optJSONObject("share");
        return share == null ? null : toModel(share, SYSBRSHARE.class);
    }

    // ---------------------------------------------------------------- branches, warehouses, stock

    public List<SysBranch> GetBranches(String query, int page, int pageMax, boolean active) {
        return list("BRANCHES", SysBranch.class, body("query", query, "active", active), page, pageMax);
    }

    public ArrayList<SYSWH> GetWHes(String branch, String query, int page, int pageMax, boolean active) {
        return list("WAREHOUSES", SYSWH.class, body("wh_branch", branch, "query", query, "active", active), page, pageMax);
    }

    public List<StkMaster> SearchStockCRD(String account, String priceCode, String wh, String word, boolean byCode, boolean byBarcode,
                                          boolean byDescription, boolean byLink, boolean onHandOnly, boolean active, String crossOrder,
                                          int page, int pageMax, boolean paged) {
        return list("STOCK/SEARCH", StkMaster.class, body("account", account, "pricecode", priceCode, "wh", wh, "query", word, "crossorder", crossOrder), page, pageMax);
    }

    public List<STKLIVE> GetStockLives(String stockCode, String linkCode, String priceCode, String wh, int page, int pageMax, boolean paged) {
        return list("STOCK/LIVES", STKLIVE.class, body("stockcode", stockCode, "linkcode", linkCode, "pricecode", priceCode, "wh", wh), page, pageMax);
    }

    public List<STKPrice> GetStockPrices(String stockCode, String linkCode, String priceCode, int page, int pageMax, boolean paged) {
        return list("STOCK/PRICES", STKPrice.class, body("stockcode", stockCode, "linkcode", linkCode, "pricecode", priceCode), page, pageMax);
    }

    /** Sends a transfer with its lines; key 2 is the server's document number. */
    public SparseArray<String> SaveSTKDocHeader(STKDocHead head, List<STKDocDetail> lines) {
        JSONArray rows = new JSONArray();
        // Lines go out in list order, each with all of its public primitive and String fields.
        for (STKDocDetail line : lines) rows.put(toJSON(line));
        // The server's DOCNO lands at key 2; the local header object is left as it was.
        return result(post("STOCK/TRANSFER", body("header", toJSON(head), "lines", rows)), "DOCNO");
    }

    // ---------------------------------------------------------------- banners, images, tokens

    public List<SysAppBanner> GetAppBanner(String type, String query, int page) {
        return list("APP/BANNERS", SysAppBanner.class, body("type", type, "query", query), page, 0);
    }

    public SparseArray<String> saveAppBanner(String type, String code, String description, String fromDate, String toDate, ListMultimap<Object, String> files) {
        // Attached files travel Base64-encoded inside the JSON body, each read whole into memory
        // first.
        return result(post("APP/BANNERS/SAVE", body("type", type, "code", code, "description", description, "fromdate", fromDate, "todate", toDate, "files", files(files))));
    }

    public SparseArray<String> removeAppBanner(int recID) {
        return result(post("APP/BANNERS/REMOVE", body("recid", recID)));
    }

    public List<SysAppImage> GetAppImages(String folder, String subCode, String code, String query) {
        return list("APP/IMAGES", SysAppImage.class, body("code", code, "subcode", subCode, "folder", folder, "query", query), 0, 0);
    }

    public SparseArray<String> saveAppImage(String folder, String code, String subCode, String description, ListMultimap<InputStream, String> files) {
        return result(post("APP/IMAGES/SAVE", body("folder", folder, "code", code, "subcode", subCode, "description", description, "files", files(files))));
    }

    public SparseArray<String> removeAppImage(String code, String subCode, String folder) {
        return result(post("APP/IMAGES/REMOVE", body("code", code, "subcode", subCode, "folder", folder)));
    }

    public List<APPFCMTokens> GetAppFCMTokens(String co, String projectID, String userCode, String query, int page, int pageMax, boolean paged) {
        return list("APP/FCM-TOKENS", APPFCMTokens.class, body("project", projectID, "usercode", userCode, "query", query), page, pageMax);
    }

    // ---------------------------------------------------------------- administration

    public SparseArray<String> Admin_DB_SETUP(AppProfile profile) {
        // Administration calls go to the profile's server and return only code and message.
        return result(profilePost("ADMIN/DB-SETUP", profile));
    }

    public SparseArray<String> Admin_DATA_SETUP(AppProfile profile) {
        return result(profilePost("ADMIN/DATA-SETUP", profile));
    }

    public SparseArray<String> Admin_DATA_FLUSH(AppProfile profile) {
        return result(profilePost("ADMIN/DATA-FLUSH", profile));
    }
}
