/*
 * Groups stateless static helpers used across screens: number parsing that falls back to zero
 * instead of throwing, strict date parsing that returns null, rounding and display formatting,
 * VAT-rate lookup, building a document line from a stock item, session and device checks, and
 * small UI, sharing and file actions. The only shared state is the three public date formats,
 * built with the default locale. Several helpers chain: String2Int falls back to String2Float,
 * String2Date(value) hands its pattern to the two-argument overload, and the File overloads of
 * ShareFile narrow to the Uri one.
 */
package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.solrinix.genesis_core.model.STKDocDetail;
import com.solrinix.genesis_core.model.StkMaster;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Static helpers shared by the screens: parsing, formatting, device facts and small UI actions. */
public final class Utils {
    /**
     * Year, month and day separated by slashes; String2Date(value) borrows only its pattern and
     * builds its own strict parser.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * The same date with 24-hour time to the second.
     */
    public static final SimpleDateFormat dateFullFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Year and month as six digits with no separator.
     */
    public static final SimpleDateFormat APFormat = new SimpleDateFormat("yyyyMM");

    /**
     * No instances: every member is static.
     */
    private Utils() {
    }

    /** The value under key, or "" when the map is null or has none. */
    public static String Number_Map_String(SparseArray<String> map, int key) {
        if (map == null) return "";
        String value = map.get(key);
        return value == null ? "" : value;
    }

    /**
     * Whole number first; on any failure, including null (trim throws and is caught), it falls
     * back to String2Float and truncates toward zero. So "12.7" gives 12, "1,234" gives 1234 and
     * "abc" gives 0; a value past int range such as "3000000000" parses as a float, and the cast
     * pins it to Integer.MAX_VALUE.
     */
    public static int String2Int(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return (int) String2Float(value);
        }
    }

    /**
     * No float fallback and no comma stripping: "12.5", "1,234", null and blank all give 0.
     */
    public static long String2Long(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Commas are removed before parsing, so "1,234.50" gives 1234.5; null or unparsable text gives
     * 0.
     */
    public static float String2Float(String value) {
        try {
            return Float.parseFloat(value.trim().replace(",", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Parses a dateFormat date; null when it can't. */
    public static Date String2Date(String value) {
        return String2Date(dateFormat.toPattern(), value);
    }

    /**
     * A bad pattern (IllegalArgumentException) or a null value (NullPointerException) is caught as
     * a RuntimeException, so every failure comes back as null.
     */
    public static Date String2Date(String pattern, String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // With leniency off, a day 30 in month 02 is rejected instead of rolling into the next
            // month.
            format.setLenient(false);
            return format.parse(value.trim());
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    /** Rounds half up to the given number of decimals. */
    public static float sg_RoundTo(float value, int decimals) {
        // NaN and infinities give 0, since BigDecimal cannot be built from their text.
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0;
        // Going through Float.toString rounds the decimal the float prints as: 2.675f at 2
        // decimals gives 2.68, whereas the float's binary value lies just below 2.675 and would
        // give 2.67. Negative decimals count as 0, and HALF_UP rounds -2.5 to -3.
        return new BigDecimal(Float.toString(value)).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).floatValue();
    }

    public static String formatDecimal(float value) {
        // Two fixed decimals with grouping, using the default locale's symbols and DecimalFormat's
        // half-even rounding: 1234.5 gives "1,234.50" and 0 gives "0.00".
        return new DecimalFormat("#,##0.00").format(value);
    }

    /** Quantities and weights: up to three decimals, none when whole. */
    public static String formatWeight(float value) {
        // 2.5 gives "2.5", 3.0 gives "3" and 1.23456 gives "1.235"; no grouping separator is
        // added.
        return new DecimalFormat("0.###").format(value);
    }

    /** The code of a "CODE - Description" entry. */
    public static String StripCode(String entry) {
        if (entry == null) return "";
        // Only the first " - " splits, so "A1 - Red - Large" gives "A1"; an entry without one
        // comes back whole, trimmed.
        int dash = entry.indexOf(" - ");
        return (dash < 0 ? entry : entry.substring(0, dash)).trim();
    }

    public static Spanned fromHtml(String html) {
        // Null renders as empty text; this two-argument overload needs API 24 or later.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isJSONValid(String text) {
        try {
            // Only a JSON object passes: an array such as "[1]", null or malformed text gives
            // false.
            new JSONObject(text);
            return true;
        } catch (JSONException | RuntimeException e) {
            return false;
        }
    }

    public static String JSON_String(JSONObject json, String key) {
        // Absent keys and a null object give ""; non-string values come back as their text, so 5
        // gives "5".
        return json == null ? "" : json.optString(key, "");
    }

    /** VAT rate (percent) of a VAT code: a numeric code is its own rate; E(xempt), Z(ero) and N(one) are 0; any other is the standard 15. */
    public static float sld_GetVATRate(String vatCode) {
        // Null becomes empty, and the code is trimmed and upper-cased before matching, so " e "
        // counts as E.
        String code = vatCode == null ? "" : vatCode.trim().toUpperCase();
        // Plain non-negative decimals only: "12.5" gives 12.5, while "-5" or "1,5" fail the
        // pattern and fall through to 15.
        if (code.matches("[0-9]+(\\.[0-9]+)?")) return String2Float(code);
        if (code.equals("E") || code.equals("Z") || code.equals("N")) return 0;
        // Empty, null and every unlisted letter code land here, so "S" gives 15.
        return 15;
    }

    /** A new document line for a stock item at quantity 1 and the item's selling prices; EditItem offers that quantity. */
    public static STKDocDetail GetDocDetail(StkMaster stock) {
        // Only identity, description, units and the two unit prices are copied; DocNo, TranDate,
        // TxTp, AP and the Total fields keep their zero or empty defaults for the caller to set. A
        // null stock throws NullPointerException.
        STKDocDetail line = new STKDocDetail();
        line.Quantity = 1;
        line.CO = stock.CO;
        line.Branch = stock.Branch;
        line.StockCode = stock.StockCode;
        line.LinkCode = stock.LinkCode;
        line.Description1 = stock.Description1;
        line.Units = stock.Units;
        line.Excl = stock.Excl;
        line.Incl = stock.Incl;
        return line;
    }

    /** A profile is set up for this app. */
    public static boolean is_registerd(String appID) {
        // False without querying when no database is open; otherwise true when at least one
        // profile exists for appID.
        return GLOBAL_SESSION.myDB != null && !GLOBAL_SESSION.myDB.getAppProfiles(appID).isEmpty();
    }

    /** A user has signed in and not signed out. */
    public static boolean isSigned(LOCAL_SESSION session, String module) {
        // Signed in means the session exists and its USERCODE is not empty.
        return session != null && !session.USERCODE.isEmpty();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives a null NetworkInfo and so false; a network that is still
        // connecting also counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getMAC_Address(Context context) {
        // The value is Settings.Secure.ANDROID_ID, upper-cased, or "" when the platform returns
        // none.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id.toUpperCase();
    }

    public static String getDeviceName(Context context) {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getMyVersion(Context context) {
        try {
            // Version name of this app's own package; "" if the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Asks for all the permissions under request code 1, granted ones too: that answer is what lets the caller go on. */
    public static void workPermissions(Activity activity, String[] permissions) {
        // The answer arrives in the activity's onRequestPermissionsResult under request code 1.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    public static AlertDialog MessageDialog(Activity activity, String title, String message, int buttons) {
        // Built but not shown, so the caller must call show(); the message is rendered as HTML, so
        // its markup is interpreted and null shows empty.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(fromHtml(message))
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public static void DisplayImage(Activity activity, String url, ImageView view) {
        // Glide loads asynchronously and ties the request to the activity's lifecycle.
        Glide.with(activity).load(url).into(view);
    }

    public static void OpenAbout(Activity activity, String extra) {
        // The screen is named by text, so a rename still compiles but then fails at startActivity
        // with ActivityNotFoundException.
        Intent intent = new Intent().setClassName(activity, "com.solrinix.genesis_core.view.AboutActivity");
        intent.putExtra("EXTRA", extra);
        activity.startActivity(intent);
    }

    public static void showKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean ShareFile(Activity activity, File file) {
        String name = file.getName();
        // The extension is taken from the last dot, dot included: "report.pdf" gives ".pdf",
        // "a.tar.gz" gives ".gz", and a name with no dot gives "".
        return ShareFile(activity, name.contains(".") ? name.substring(name.lastIndexOf('.')) : "", file);
    }

    public static boolean ShareFile(Activity activity, String extension, File file) {
        return ShareFile(activity, extension, Uri.fromFile(file));
    }

    /** Offers the file to other apps; false when none takes it. */
    public static boolean ShareFile(Activity activity, String extension, Uri uri) {
        try {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.replace(".", ""));
            Intent send = new Intent(Intent.ACTION_SEND).setType(type == null ? "*/*" : type)
                    .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, "Share"));
            // True means the chooser was started, not that the user shared anything.
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static void OpenFolder(Activity activity, String folder, ActivityResultLauncher<Intent> launcher) {
        // The folder text is parsed as a URI and sent with the "resource/folder" type; the
        // launcher's callback receives the result.
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(folder), "resource/folder");
        try {
            launcher.launch(open);
        } catch (ActivityNotFoundException e) {
            // UserMessage.showError shows nothing when the activity is null or finishing.
            UserMessage.showError(activity, "No app can open the folder " + folder + ".");
        }
    }

    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        // try-with-resources closes the output even when a read or write throws; the input stream
        // stays open and belongs to the caller, and an existing file is overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            // Copies through an 8 KB buffer, writing only the n bytes each read filled, until read
            // reports no more.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    public static void deleteCache(Context context) {
        // Removes the app's cache directory itself along with everything in it; whether the delete
        // succeeded is not reported.
        deleteDir(context.getCacheDir());
    }

    private static boolean deleteDir(File dir) {
        // A plain file lists as null, which ends the recursion; children go first because
        // File.delete refuses a non-empty directory.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) for (File child : children) deleteDir(child);
        // True only when dir itself was deleted; a child that fails to delete leaves its parent
        // non-empty, so the parent's delete returns false.
        return dir != null && dir.delete();
    }
}
