/*
 * Holds the whole session of the app in static fields that every screen shares: device data, the
 * numbered local settings, printer and scanner options, the signed-in user and company, the
 * parameter and access tables, and the price rows built for one item. ini must run first, because
 * it builds the LiteDB store, reads the settings into the typed fields and creates the
 * ServerConnection that most later calls use. SetAuth then records app, company, branch and user
 * and builds the image URLs. LoadLocalParameters fills the parameter and access arrays, and
 * CheckTillSecurity, CheckUserAccess and LoadStockPrice read those arrays afterwards. SaveSignIn
 * and SignOut keep the app preferences in step with these fields, and the sign-in, sign-out and
 * update checks do their server calls on the RxJava io scheduler and handle the answers on the
 * main thread.
 */
package com.solrinix.genesis_core.control;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.model.AppProfile;
import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.MaxCustGrid;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.POSTillMaster;
import com.solrinix.genesis_core.model.PROMO_CONTRACT_SUPPLIER;
import com.solrinix.genesis_core.model.PriceGrid;
import com.solrinix.genesis_core.model.PromoFreeGrid;
import com.solrinix.genesis_core.model.STKCprDet;
import com.solrinix.genesis_core.model.STKLIVE;
import com.solrinix.genesis_core.model.STKPrice;
import com.solrinix.genesis_core.model.SYSBRSHARE;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysPrintTemplate;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.view.BoldDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Every member is static, so all activities in the process read and write one copy of each value,
 * and a restarted process starts again from the defaults below until ini runs.
 */
public class GLOBAL_SESSION {
    /**
     * Both stay 0 until GetLocation runs with location permission granted and the tracker reports
     * that it can get a location.
     */
    public static double LONGITUDE = 0, LATITUDE = 0;
    /**
     * Set by ini. SignOut uses it to open the preferences, IniVoice uses it to create the speech
     * engine, and NeedsRestart treats null as a lost session.
     */
    public static Context CurrentContext;
    public static final String API_VERSION = "V1";
    public static final String IMAGE_CODE = "IMAGESMALL";
    /**
     * Keyed by setting number. ini reads slots 1 to 90 from it, and ChangeDBSettings and
     * LoadLocalParameters replace the whole array with a new read from LiteDB.
     */
    public static SparseArray<String> SETTINGS = new SparseArray<>();
    /**
     * Both stay empty until SetAuth runs with a connection present. PopUpLogin shows the 360
     * variant as its header image.
     */
    public static String Full_IMAGE_URL = "", Full_IMAGE_URL_360 = "";
    public static String DEVICEID = "", CLOUDHOST = "api.cloud-host.example";
    public static String DEVICENAME = "";
    /**
     * Replaced by a new LiteDB on every ini. It is null only before the first ini, which
     * NeedsRestart checks.
     */
    public static LiteDB myDB = null;
    public static ServerConnection connection;
    /**
     * ACCOUNT_COMPANY and ACCOUNT_BRANCH change only through SetAuth with a non-empty company.
     * They are the keys for every parameter, share and stock lookup below.
     */
    public static String ACCOUNT_COMPANY = "", ACCOUNT_BRANCH = "", SYSTEM_DIR = "", DEBTOR_ACCOUNT = "", APP_VERSION = "";
    /**
     * SIGNIN_TIME holds text in the DTO pattern, written by UpdateSignTime or read from slot 2 by
     * ini, and getSignInDuration parses it back. CURRENT_MODULE changes only when SetAuth gets a
     * non-empty app ID.
     */
    public static String SERVER_CODE = "", SIGNIN_TIME = "", CURRENT_USERCODE = "", CURRENT_USERID = "", CURRENT_APPID = "", CURRENT_MODULE = "";
    public static GPSTracker gpsTracker;
    /**
     * These are defaults for a store without settings. When settings exist, ini sets
     * SCANNER_FLASH, SCANNER_SoundEffect and SCANNER_OrientationLocked true only for a "Y" in
     * slots 51 to 53, so an empty slot turns them off.
     */
    public static boolean COMPRESS_IMAGE = true, SCANNER_OrientationLocked = true, SCANNER_SoundEffect = true, SCANNER_FLASH = false;
    /**
     * When settings exist, ini copies slot 80 into LABEL_PRICE_TEMPLATE as it stands. It falls
     * back to "MLKIT" and to the prompt text only for SCANNER_TYPE and SCANNER_PROMPT.
     */
    public static String LABEL_PRICE_TEMPLATE = "LBL_001", SCANNER_TYPE = "", SCANNER_PROMPT = "Scan a Barcode/QRCode";
    /**
     * In milliseconds. ini puts this 2000 back whenever slot 55 gives zero or less.
     */
    public static long SCANNER_AUTOFOCUSDELAY = 2000L;
    /**
     * ini falls back to "NET" only for PRINTER_DEVICE. It copies slots 40 to 42 into language,
     * method and orientation with no fallback, so an empty slot leaves those fields empty.
     */
    public static String PRINTER_DEVICE = "NET", PRINTER_LANGUAGE = "zpl", PRINTER_METHOD = "DT", PRINTER_ORIENTATION = "N";
    public static String PRINTER_IP = "", PRINTER_PORT = "", PRINTER_MACID = "", PRINTER_PRODUCTID = "", PRINTER_VENDORID = "";
    /**
     * ini sets ASK_TO_CUT_SLIP and ALLOW_PAGINATION from slots 28 and 29 with a case-sensitive
     * compare, so a lower-case "y" counts as no.
     */
    public static boolean WIZZIT_ACTIVE = false,ASK_TO_CUT_SLIP=false, ALLOW_PAGINATION=true;
    public static String PRINTER_CPCL_USB_PRODUCTID = "", PRINTER_CPCL_USB_VENDORID = "", PRINTER_CPCL_WIFI_ADDRESS = "", PRINTER_CPCL_BT_ADDRESS = "", PRINTER_CPCL_PAPER_TYPE = "", PRINTER_CPCL_PAPER_SIZE = "";
    public static String SLIP_LINE_CHAR = "-";
    /**
     * This starting value holds only until ini runs with settings. After that, a zero or missing
     * slot 27 gives 42.
     */
    public static int SLIP_LINE_CHAR_TOTALS = 41;
    public static final boolean SPEECH = false;
    public static TextToSpeech myVoice;
    /**
     * getSignInDuration parses SIGNIN_TIME with DTO's own pattern, so text written by
     * UpdateSignTime reads back to the same second.
     */
    public static final SimpleDateFormat DTO = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat APFormat = new SimpleDateFormat("yyyyMM");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * A height of 0 is allowed on its own. ini puts the width back to 1080 only when slots 15 and
     * 16 both give 0.
     */
    public static int PHOTO_WIDTH = 1080, PHOTO_HEIGHT = 0;
    /**
     * When LoadLocalParameters returns normally this is non-null. If neither LiteDB nor the server
     * has a row, it is built from the current company and branch.
     */
    public static SYSBRSHARE SHARE_BRANCH;
    public static String ADDRESS1_LABEL = "", ADDRESS2_LABEL = "", ADDRESS3_LABEL = "", ADDRESS4_LABEL = "", CARD_TERMINAL_ID = "";
    /**
     * Slot 60 turns this off only when it holds something other than "Y". An empty slot keeps it
     * true.
     */
    public static boolean CARD_TERMINAL_LIVE = true;
    public static AppProfile CurrentProfile;
    public static MzansiUtility mzansi;
    /**
     * LoadStockPrice clears and refills PRICEGRID and sorts it on every call. In this class
     * MAXCUSTGRID and PROMOFREEGRID are only appended to, never cleared.
     */
    public static final List<PriceGrid> PRICEGRID = new ArrayList<>();
    public static final List<MaxCustGrid> MAXCUSTGRID = new ArrayList<>(); // max cust
    public static final List<PromoFreeGrid> PROMOFREEGRID = new ArrayList<>();
    public static String HTTP_PROTOCOL = "https://"; //default

    /**
     * Builds the session from the device and the stored settings. It opens a new LiteDB, loads
     * SETTINGS, reads device ID, name and app version, and when any settings exist it picks the
     * app profile and copies the numbered slots into typed fields, filling in defaults for empty
     * ones. Then it creates a new ServerConnection. Both try blocks swallow failures:
     * fillInStackTrace only records the stack inside the exception and nothing is reported, so a
     * failed step shows up only as fields left at their earlier values.
     */
    public static void ini(Context context, String appID) {
        try {
            CurrentContext = context;
            myDB = new LiteDB(context);
            SETTINGS = myDB.getSettings();
            // DEVICEID and DEVICENAME are read again on every ini, so they follow the device and
            // not the stored settings.
            DEVICEID = Utils.getMAC_Address(context);
            DEVICENAME = Utils.getDeviceName(context);
            APP_VERSION = Utils.getMyVersion(CurrentContext);
            mzansi = new MzansiUtility();
            try {
                // An empty settings store skips every slot below. Fields keep their declared
                // defaults, or whatever an earlier ini set, and only the connection is rebuilt.
                if (SETTINGS.size() > 0) {
                    // Slots 1, 2 and 4 are upper-cased before use. Slot 1 and slot 4 together with
                    // the app ID select the profile, and SaveSignIn writes slots 1 and 4 so the
                    // next ini finds the same profile.
                    SERVER_CODE = Utils.Number_Map_String(SETTINGS, 1).toUpperCase();
                    SIGNIN_TIME = Utils.Number_Map_String(SETTINGS, 2).toUpperCase();
                    DEBTOR_ACCOUNT = Utils.Number_Map_String(SETTINGS, 4).toUpperCase();
                    CurrentProfile = myDB.getAppProfile(appID, SERVER_CODE, DEBTOR_ACCOUNT);
                    // When no profile matches that server code and account, the first stored
                    // profile of the app is used. With no profiles at all, CurrentProfile stays
                    // null, and later calls that read it then fail.
                    if (CurrentProfile == null) {
                        //fall back to the first profile of this app
                        if (!myDB.getAppProfiles(appID).isEmpty()) {
                            CurrentProfile = myDB.getAppProfiles(appID).get(0);
                        }
                    }

                    HTTP_PROTOCOL = Utils.Number_Map_String(SETTINGS, 5);
                    if (HTTP_PROTOCOL.isEmpty()) {
                        HTTP_PROTOCOL = "https://";
                    }
                    ADDRESS1_LABEL = Utils.Number_Map_String(SETTINGS, 11);
                    ADDRESS2_LABEL = Utils.Number_Map_String(SETTINGS, 12);
                    ADDRESS3_LABEL = Utils.Number_Map_String(SETTINGS, 13);
                    ADDRESS4_LABEL = Utils.Number_Map_String(SETTINGS, 14);
                    // The photo size comes from slots 15 and 16 read as integers. Width 0 with
                    // height 480 stays as read, while both at 0 becomes 1080 by 0.
                    PHOTO_WIDTH = Utils.String2Int(Utils.Number_Map_String(SETTINGS, 15));
                    PHOTO_HEIGHT = Utils.String2Int(Utils.Number_Map_String(SETTINGS, 16));
                    // An empty slot 19 leaves COMPRESS_IMAGE as it was. Any non-empty value other
                    // than "Y" in any case turns compression off.
                    if (!Utils.Number_Map_String(SETTINGS, 19).isEmpty()) {
                        COMPRESS_IMAGE = Utils.Number_Map_String(SETTINGS, 19).equalsIgnoreCase("Y");
                    }
                    if (PHOTO_HEIGHT == 0 && PHOTO_WIDTH == 0) {
                        PHOTO_WIDTH = 1080;
                    }
                    PRINTER_DEVICE = Utils.Number_Map_String(SETTINGS, 20);
                    if (PRINTER_DEVICE.isEmpty()) {
                        PRINTER_DEVICE = "NET";
                    }
                    PRINTER_IP = Utils.Number_Map_String(SETTINGS, 21);
                    PRINTER_PORT = Utils.Number_Map_String(SETTINGS, 22);
                    PRINTER_MACID = Utils.Number_Map_String(SETTINGS, 23);
                    PRINTER_PRODUCTID = Utils.Number_Map_String(SETTINGS, 24);
                    PRINTER_VENDORID = Utils.Number_Map_String(SETTINGS, 25);
                    SLIP_LINE_CHAR = Utils.Number_Map_String(SETTINGS, 26);
                    if (SLIP_LINE_CHAR.isEmpty()) {
                        SLIP_LINE_CHAR = "-";
                    }

                    // The slip line length falls back to 42 when slot 27 gives 0, for example when
                    // the slot is empty or is not a number that String2Int can read.
                    SLIP_LINE_CHAR_TOTALS = Utils.String2Int(Utils.Number_Map_String(SETTINGS, 27));
                    if (SLIP_LINE_CHAR_TOTALS == 0) {
                        SLIP_LINE_CHAR_TOTALS = 42;
                    }


                    // equals, not equalsIgnoreCase, so only an upper-case "Y" turns either option
                    // on.
                    ASK_TO_CUT_SLIP=Utils.Number_Map_String(SETTINGS,28).equals("Y");
                    ALLOW_PAGINATION=Utils.Number_Map_String(SETTINGS,29).equals("Y");

                    PRINTER_CPCL_USB_PRODUCTID = Utils.Number_Map_String(SETTINGS, 30);
                    PRINTER_CPCL_USB_VENDORID = Utils.Number_Map_String(SETTINGS, 31);
                    PRINTER_CPCL_WIFI_ADDRESS = Utils.Number_Map_String(SETTINGS, 32);
                    PRINTER_CPCL_BT_ADDRESS = Utils.Number_Map_String(SETTINGS, 33);


                    PRINTER_CPCL_PAPER_SIZE = Utils.Number_Map_String(SETTINGS, 34);
                    PRINTER_CPCL_PAPER_TYPE = Utils.Number_Map_String(SETTINGS, 35);
                    PRINTER_LANGUAGE = Utils.Number_Map_String(SETTINGS, 40);
                    PRINTER_METHOD = Utils.Number_Map_String(SETTINGS, 41);
                    PRINTER_ORIENTATION = Utils.Number_Map_String(SETTINGS, 42);
                    SCANNER_TYPE = Utils.Number_Map_String(SETTINGS, 50);
                    if (SCANNER_TYPE.isEmpty()) {
                        SCANNER_TYPE = "MLKIT";
                    }

                    // Unlike the slots above, these three have no fallback. Any value other than
                    // "Y", including an empty slot, gives false, which replaces the true defaults
                    // of the last two.
                    SCANNER_FLASH = Utils.Number_Map_String(SETTINGS, 51).equalsIgnoreCase("Y");
                    SCANNER_SoundEffect = Utils.Number_Map_String(SETTINGS, 52).equalsIgnoreCase("Y");
                    SCANNER_OrientationLocked = Utils.Number_Map_String(SETTINGS, 53).equalsIgnoreCase("Y");
                    SCANNER_PROMPT = Utils.Number_Map_String(SETTINGS, 54);
                    if (SCANNER_PROMPT.isEmpty()) {
                        SCANNER_PROMPT = "Scan a Barcode/QRCode";
                    }
                    // A delay of 0 or less is replaced by 2000 ms. A stored "500" stays 500.
                    SCANNER_AUTOFOCUSDELAY = Utils.String2Long(Utils.Number_Map_String(SETTINGS, 55));
                    if (SCANNER_AUTOFOCUSDELAY <= 0) {
                        SCANNER_AUTOFOCUSDELAY = 2000;//2s
                    }



                    // The empty check comes after the compare because the compare gives false for
                    // an empty slot. The second test puts the default true back.
                    CARD_TERMINAL_LIVE = Utils.Number_Map_String(SETTINGS, 60).equalsIgnoreCase("Y");
                    if (Utils.Number_Map_String(SETTINGS, 60).isEmpty()) {
                        CARD_TERMINAL_LIVE = true;
                    }
                    CARD_TERMINAL_ID = Utils.Number_Map_String(SETTINGS, 61);
                    LABEL_PRICE_TEMPLATE = Utils.Number_Map_String(SETTINGS, 80);
                    // When slot 90 is empty, the system folder is GENESIS inside the public
                    // Downloads folder.
                    SYSTEM_DIR = Utils.Number_Map_String(SETTINGS, 90);
                    if (SYSTEM_DIR.isEmpty()) {
                        SYSTEM_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "GENESIS";
                    }
                    // mkdirs runs on every ini with settings, and its result is not checked. A
                    // folder that cannot be created shows up only when something writes to
                    // SYSTEM_DIR.
                    new java.io.File(SYSTEM_DIR).mkdirs();
                }
                // This runs even when no settings are stored. It sits inside the inner try,
                // though, so an exception while reading the slots skips it and leaves the previous
                // connection in place, or null on a first start.
                connection = new ServerConnection();
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }


    /** True when the process lost the state that ini builds (the store, the connection). */
    public static boolean NeedsRestart() {
        // ini sets all three, CurrentContext first and connection last, so true also covers an ini
        // that failed partway before it built the connection.
        return myDB == null || connection == null || CurrentContext == null;
    }

    /** Rebuilds the session of a restarted process from the stored settings and the signed-in user. */
    public static void ReloadSettings(MyAppActivity myAppActivity, LOCAL_SESSION session) {
        // ini runs first so that SetAuth finds the new connection and can build the image URLs.
        ini(myAppActivity, session.APP_ID);
        // CURRENT_MODULE is passed back as it stands, since the session object carries no module.
        // In a freshly started process it is the empty default.
        SetAuth(session.APP_ID, CURRENT_MODULE, session.USERCODE, session.USERID, session.CO, session.BRANCH);
    }

    /**
     * Writes CurrentProfile back to LiteDB and re-reads SETTINGS. Only the raw array is refreshed:
     * typed fields such as the printer and scanner options keep their values until ini runs again.
     * A null CurrentProfile or myDB ends in the catch without any change.
     */
    public static void ChangeDBSettings() {
        try {
            String currentServerHOST = CurrentProfile.Primary_DB_HOST;
            String currentServerPORT = CurrentProfile.Primary_DB_PORT;
            String currentServerNAME = CurrentProfile.Primary_DB_NAME;
            String currentServerUSER = CurrentProfile.Primary_DB_USER;
            String currentServerPWD = CurrentProfile.Primary_DB_PWD;
            myDB.updateAppProfile(CurrentProfile);
            //reload
            SETTINGS = myDB.getSettings();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }


    /**
     * Signs the user out in two stages: it clears the stored user and document state in the
     * preferences at once, then releases the licence on an io thread. On both success and failure
     * it clears the user in the session and hides the status view before calling back, so callBack
     * must not be null.
     */
    public static void SignOut(MyAppActivity myAppActivity, String appID, ActionListenerCallback callBack) {
        try {
            if (myAppActivity != null) {
                myAppActivity.StatusView(true, "Signing Out...");
            }
            // The preferences file is named after the app_name string. SaveSignIn writes the same
            // file, and these keys mirror the ones it stores, so a later start reads an empty
            // user.
            SharedPreferences mPrefs = CurrentContext.getSharedPreferences(CurrentContext.getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putString("SIGN_TIME", "");
            mEditor.putString("ACCOUNT", "");
            mEditor.putString("USERCODE", "");
            mEditor.putString("USERID", "");
            mEditor.putString("USERNAME", "");
            mEditor.putString("USERGROUP", "");
            mEditor.putString("USERSUPER", "");
            mEditor.putString("TILLNO", "");
            mEditor.putString("TILLMAC", "");
            mEditor.putString("TILLPORTNO", "");
            mEditor.putString("TILLATTACHSCALE", "");
            mEditor.putString("DEFACCOUNT", "");
            mEditor.putString("SALESREP", "");
            mEditor.putString("ACCOUNT_PRICECODE", "");
            mEditor.putString("PRICECODE", "");
            mEditor.putString("CO", "");
            mEditor.putString("BRANCH", "");
            mEditor.putString("DEFSALESREP", "");
            mEditor.putString("DEFWH", "");
            mEditor.putString("CURRENT_COUNTERNAME", "");
            mEditor.putString("CURRENT_BATCHNO", "");
            mEditor.putString("CURRENT_LOCALNO", "");
            mEditor.putString("CURRENT_PICKER", "");
            mEditor.putString("CURRENT_TXTP", "");
            mEditor.putString("CURRENT_DOCNO", "");
            // This key is reset to "A", not to empty, and the counter ID and document totals go
            // back to 0.
            mEditor.putString("CURRENT_EXTRACT_SELECTION", "A");
            mEditor.putInt("CURRENT_COUNTER_ID", 0);
            mEditor.putString("ORDER_NO", "");
            mEditor.putString("ACCOUNT_NO", "");
            mEditor.putString("GRV_NO", "");
            mEditor.putString("DOC_NO", "");
            mEditor.putString("DOC_REF", "");
            mEditor.putString("DOC_FREE", "");
            mEditor.putString("DOC_TYPE", "");
            mEditor.putString("DOC_WH", "");
            mEditor.putFloat("DOC_TOTAL_EXCL", 0);
            mEditor.putFloat("DOC_TOTAL_INCL", 0);
            mEditor.putFloat("DOC_TAX", 0);
            mEditor.putString("DOC_DATE", "");
            mEditor.putString("DRIVER", "");
            mEditor.putString("TRUCK", "");
            mEditor.putString("PROCESS_TYPE", "");
            // apply writes in the background, so the cleared values are in memory at once even
            // before the licence call starts.
            mEditor.apply();
            //remove License
            Observable.fromCallable(() -> connection.ReleaseLicense(CurrentProfile)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull SparseArray<String> result) {
                    // Because the app ID and company are empty, SetAuth keeps CURRENT_APPID,
                    // CURRENT_MODULE, company and branch. Only the user code and ID become empty,
                    // and the image URLs are rebuilt with the kept values.
                    GLOBAL_SESSION.SetAuth("", "", "","", "", "");
                    if (myAppActivity != null) {
                        myAppActivity.StatusView(false, "");
                    }
                    callBack.onActionComplete(result);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    GLOBAL_SESSION.SetAuth("", "", "","", "", "");
                    if (myAppActivity != null) {
                        myAppActivity.StatusView(false, "");
                    }
                    callBack.onActionError(e);
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            if (myAppActivity != null) {
                myAppActivity.StatusView(false, "");
            }
            callBack.onActionError(e);
        }

    }

    /**
     * Records who is signed in and where. The app and module change only together with a non-empty
     * app ID, and the company and branch only together with a non-empty company, so passing empty
     * strings keeps the earlier values. User code and ID are always overwritten, even with empty
     * text.
     */
    public static void SetAuth(String appID, String module, String userCode,String userid, String co, String branch) {
        try {
            if (!appID.isEmpty()) {
                CURRENT_MODULE = module;
                CURRENT_APPID = appID;
            }
            if (!co.isEmpty()) {
                ACCOUNT_COMPANY = co;
                // The branch is taken as given with the company. A non-empty company with an empty
                // branch clears ACCOUNT_BRANCH.
                ACCOUNT_BRANCH = branch;

            }
            // Without a connection, that is before ini, the image URLs keep their previous text.
            if (connection != null) {
                Full_IMAGE_URL = connection.ServerURL + GLOBAL_SESSION.API_VERSION + "/" + "LOCAL-IMAGE" + "/" + GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + "/" + GLOBAL_SESSION.IMAGE_CODE + "?";
                Full_IMAGE_URL += "client="+GLOBAL_SESSION.SERVER_CODE+"&co=" + GLOBAL_SESSION.ACCOUNT_COMPANY.toUpperCase() + "&branch=" + GLOBAL_SESSION.ACCOUNT_BRANCH.toUpperCase();
                // The 360 variant puts h=300 first in the query, so its client parameter starts
                // with "&" and not "?".
                Full_IMAGE_URL_360 = connection.ServerURL + GLOBAL_SESSION.API_VERSION + "/" + "LOCAL-IMAGE" + "/" + GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + "/" + GLOBAL_SESSION.IMAGE_CODE + "?h=300";
                Full_IMAGE_URL_360 += "&client="+GLOBAL_SESSION.SERVER_CODE+"&co=" + GLOBAL_SESSION.ACCOUNT_COMPANY.toUpperCase() + "&branch=" + GLOBAL_SESSION.ACCOUNT_BRANCH.toUpperCase();
            }
            CURRENT_USERCODE=userCode;
            CURRENT_USERID=userid;
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Writes the current time in the DTO pattern to slot 2, the slot that ini reads back as
     * SIGNIN_TIME. ini upper-cases it, which leaves the digits and separators of this pattern
     * unchanged.
     */
    public static void UpdateSignTime() {
        try {
            SIGNIN_TIME = DTO.format(new Date());
            myDB.updateSetting(2, SIGNIN_TIME);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Returns the time since SIGNIN_TIME, with key 0 in seconds, key 1 in whole minutes and key 2
     * in whole hours. Each is truncated from the total seconds: 3725 seconds gives 3725, 62 and 1.
     * An unparsable sign-in time or any exception returns an empty array, so callers must check
     * for missing keys.
     */
    public static SparseArray<Long> getSignInDuration() {
        SparseArray<Long> signInDuration = new SparseArray<>();
        try {
            Date now = new Date();
            Date d1 = Utils.String2Date(GLOBAL_SESSION.DTO.toPattern(), SIGNIN_TIME);
            if (d1 != null) {
                long seconds = (now.getTime() - d1.getTime()) / 1000;
                signInDuration.put(0, seconds);
                signInDuration.put(1, seconds / 60);
                signInDuration.put(2, seconds / 3600);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return signInDuration;
    }

    /**
     * Stores a successful sign-in answer (key 0 = "0"): the profile's settings, the session
     * re-initialised, and the user in the preferences that LOCAL_SESSION reads. Other answers change nothing.
     */
    public static void SaveSignIn(MyAppActivity myAppActivity, SparseArray<String> result) {
        // Keys 2 to 16 of the answer hold the user, till and company fields, key 0 the status and
        // key 1 the message. Key 101 is read into appID here.
        String accCode = Utils.Number_Map_String(result, 2);
        String name = Utils.Number_Map_String(result, 3);
        String type = Utils.Number_Map_String(result, 4);
        String supervisor = Utils.Number_Map_String(result, 5);
        String tillno = Utils.Number_Map_String(result, 6);
        String tillmac = Utils.Number_Map_String(result, 7);
        String attachments = Utils.Number_Map_String(result, 8);
        String tillAttachScale = Utils.Number_Map_String(result, 9);
        String del = Utils.Number_Map_String(result, 10);
        String priceCode = Utils.Number_Map_String(result, 11);
        String co = Utils.Number_Map_String(result, 12);
        String branch = Utils.Number_Map_String(result, 13);
        String salesRep = Utils.Number_Map_String(result, 14);
        String session = Utils.Number_Map_String(result, 15);
        String userid = Utils.Number_Map_String(result, 16);
        String appID = Utils.Number_Map_String(result, 101);
        String errCode = Utils.Number_Map_String(result, 0);
        String errMsg = Utils.Number_Map_String(result, 1);
        // Only status "0" counts as success. A failed answer such as E-0006 from PopUpLogin leaves
        // settings, session and preferences untouched.
        if (!errCode.isEmpty() && errCode.equalsIgnoreCase("0")) {
            //update settings
            GLOBAL_SESSION.myDB.updateSetting(1, GLOBAL_SESSION.CurrentProfile.ServerCode);
            GLOBAL_SESSION.myDB.updateSetting(4, GLOBAL_SESSION.CurrentProfile.Account);
            // ini rebuilds SETTINGS, the typed fields and a new connection before the user is
            // stored. It does not touch CURRENT_APPID, company or user, so those survive into the
            // SetAuth below.
            GLOBAL_SESSION.ini(myAppActivity, CURRENT_APPID);
            // The user is stored only when code, name and group are all non-empty. Otherwise the
            // settings are updated but the preferences and the session user are not.
            if (!Objects.requireNonNull(accCode).isEmpty() && !Objects.requireNonNull(name).isEmpty() && !Objects.requireNonNull(type).isEmpty()) {
                SharedPreferences mPrefs = myAppActivity.getSharedPreferences(myAppActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mPrefs.edit();
                mEditor.putString("USERCODE", accCode);
                mEditor.putString("USERID", userid);
                // SIGN_TIME in the preferences uses Utils.dateFullFormat, a separate value from
                // the DTO text that UpdateSignTime writes to slot 2.
                mEditor.putString("SIGN_TIME", Utils.dateFullFormat.format(new Date()));
                mEditor.putString("USERNAME", name);
                mEditor.putString("USERGROUP", type);
                mEditor.putString("USERSUPER", supervisor);
                mEditor.putString("TILLNO", tillno);
                mEditor.putString("TILLMAC", tillmac);
                // Key 8 of the answer is stored under TILLPORTNO.
                mEditor.putString("TILLPORTNO", attachments);
                mEditor.putString("TILLATTACHSCALE", tillAttachScale);//Y,N
                mEditor.putString("DEFACCOUNT", del);
                //pricecodes
                mEditor.putString("PRICECODE", priceCode);
                mEditor.putString("CO", co);
                mEditor.putString("BRANCH", branch);

                mEditor.putString("DEFSALESREP", salesRep);
                mEditor.apply();
                // When the answer has an empty company, SetAuth keeps the previous company and
                // branch and still stores the new user code and ID.
                GLOBAL_SESSION.SetAuth(GLOBAL_SESSION.CURRENT_APPID, GLOBAL_SESSION.CURRENT_MODULE, accCode,userid, co, branch);
            }
        }
    }

    @UiThread
    public static void PopUpLogin(MyAppActivity myAppActivity, String msg, ActionListenerCallback callBack) {
        try {
            BoldDialog dialog_user = new BoldDialog(myAppActivity, Gravity.CENTER);
            dialog_user.setContentView(R.layout.dialog_super_login);
            TextView title = dialog_user.findViewById(R.id.title);
            TextView lblMsg = dialog_user.findViewById(R.id.message);
            ImageView imgMain = dialog_user.findViewById(R.id.imgMain);
            ImageButton btnClose = dialog_user.findViewById(R.id.btnClose);
            Button btnCancel = dialog_user.findViewById(R.id.btnCancel);
            Button btnOk = dialog_user.findViewById(R.id.btnOk);
            TextInputEditText edtUser = dialog_user.findViewById(R.id.edtUser);
            TextInputEditText edtPassword = dialog_user.findViewById(R.id.edtPassword);
            // The error goes out before dismiss, so the callback runs while the dialog is still
            // showing.
            btnClose.setOnClickListener(v -> {
                callBack.onActionError(new Exception());
                dialog_user.dismiss();
            });
            // This URL exists only after SetAuth has run with a connection. Before that the image
            // call gets an empty string.
            Utils.DisplayImage(myAppActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, imgMain);
            // Only a key-down Enter starts the sign-in. Returning true consumes it so the field
            // adds no new line, and Back returns false so the dialog still handles Back itself.
            edtPassword.setOnKeyListener((view, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // Posting to the main looper reads the fields and starts the call
                            // after the key event has finished.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                String userCode = (Objects.requireNonNull(edtUser.getText()).toString());
                                String password = (Objects.requireNonNull(edtPassword.getText()).toString());
                                try {
                                    myAppActivity.StatusView(true, "Please Wait..");
                                    Observable.fromCallable(() -> {
                                        SparseArray<String> result = new SparseArray<>();
                                        try {
                                            result = connection.UserSignIn(CurrentProfile, userCode, password, "N", status -> {
                                                myAppActivity.StatusView(true, status);
                                            });
                                        } catch (Exception e) {
                                            e.fillInStackTrace();
                                            result.put(0, "E-0006");
                                            result.put(1, e.getMessage());
                                        }
                                        return result;
                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {

                                        }

                                        @Override
                                        public void onNext(@NonNull SparseArray<String> result) {
                                            myAppActivity.StatusView(false, "");
                                            // SaveSignIn runs before the callback, so the callback
                                            // already sees the new session. The dialog closes on
                                            // any answer that reaches onNext, even a failed one,
                                            // while onError leaves it open so the user can try
                                            // again.
                                            SaveSignIn(myAppActivity, result);
                                            callBack.onActionComplete(result);
                                            dialog_user.dismiss();
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            myAppActivity.StatusView(false, "");
                                            callBack.onActionError(e);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } catch (Exception e) {
                                    callBack.onActionError(e);
                                }
                            });
                            return true;
                        case KeyEvent.KEYCODE_BACK:
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            });
            btnCancel.setOnClickListener(v -> {
                callBack.onActionError(new Exception());
                dialog_user.dismiss();
            });
            // OK repeats the Enter path step for step, so a change to sign-in handling has to be
            // made in both places.
            btnOk.setOnClickListener(v -> {
                new Handler(Looper.getMainLooper()).post(() -> {
                    String userCode = (Objects.requireNonNull(edtUser.getText()).toString());
                    String password = (Objects.requireNonNull(edtPassword.getText()).toString());
                    //do Action
                    try {
                        myAppActivity.StatusView(true, "Please Wait..");
                        Observable.fromCallable(() -> {
                            SparseArray<String> result = new SparseArray<>();
                            try {
                                result = connection.UserSignIn(CurrentProfile, userCode, password, "N", status -> {
                                    myAppActivity.StatusView(true, status);
                                });
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                result.put(0, "E-0006");
                                result.put(1, e.getMessage());
                            }
                            return result;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                myAppActivity.StatusView(false, "");
                                SaveSignIn(myAppActivity, result);
                                callBack.onActionComplete(result);
                                dialog_user.dismiss();

                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                myAppActivity.StatusView(false, "");
                                callBack.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } catch (Exception e) {
                        callBack.onActionError(e);
                    }
                });
            });
            // Both texts go through fromHtml, so msg may carry HTML tags such as line breaks.
            lblMsg.setText(Utils.fromHtml("Login:<br/>" + msg));
            title.setText(Utils.fromHtml(myAppActivity.getResources().getString(R.string.app_name)));
            dialog_user.show();
        } catch (Throwable e) {
            callBack.onActionError(e);
        }
    }

    /**
     * Asks the server for the latest version and compares it with APP_VERSION as integers after
     * removing the dots. For example, "2.3.1" becomes 231 and "2.2.9" becomes 229, so the
     * new-version dialog opens. Equal or lower numbers show the up-to-date message instead. Every
     * failure, including a null connection, ends in ErrorDialog.
     */
    public static void CheckUpdate(MyAppActivity myAppActivity) {
        try {
            myAppActivity.StatusView(true, "Checking For Update");
            Observable.fromCallable(() -> connection.CheckVersion()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull SparseArray<String> result) {
                    myAppActivity.StatusView(false, "");
                    try {
                        String version = Utils.Number_Map_String(result, 2);
                        String updateUrl = Utils.Number_Map_String(result, 3);
                        // Key 2 of the answer holds the version text and key 3 the update URL that
                        // is passed to NewVersionDialog.
                        int latestVersion = Utils.String2Int(version.replaceAll("\\.", ""));
                        int currentVersion = Utils.String2Int(GLOBAL_SESSION.APP_VERSION.replaceAll("\\.", ""));
                        if (latestVersion > currentVersion) {
                            //new version
                            String msg = "New Version Is Available <b>" + version + "</b>." +
                                    "<br/>Please Choose Update Method." +
                                    "<br/><br/><b>NOTE: Google Is Recommended!</b>";
                            myAppActivity.NewVersionDialog(msg, updateUrl, CURRENT_APPID, new MyAppActivity.DialogListenerCallback() {
                                @Override
                                public void onError(Throwable error) {
                                    myAppActivity.ErrorDialog(error.getMessage());
                                }

                                @Override
                                public void onClose() {
                                }
                            });
                        } else {
                            //up to date
                            myAppActivity.SuccessDialog("You Are Up To Date!<br/><h3>" + version + "</h3>");
                        }

                    } catch (Exception e) {
                        myAppActivity.ErrorDialog(e.getMessage());
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    myAppActivity.ErrorDialog(e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
            myAppActivity.ErrorDialog(e.getMessage());
        }


    }

    /**
     * Without fine location permission, this only sends the request with request code 101 and
     * returns, so the caller must call again once permission is granted. After that it creates one
     * GPSTracker and reuses it, and it copies coordinates only when the tracker says it can get a
     * location.
     */
    public static void GetLocation(Activity activity) {
        try {
            // check permission
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                if (gpsTracker == null) {
                    gpsTracker = new GPSTracker(activity);
                }
                if (gpsTracker.canGetLocation()) {
                    LATITUDE = gpsTracker.getLatitude();
                    LONGITUDE = gpsTracker.getLongitude();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /** Reads the parameter levels and accesses that LiteDB holds for the signed-in company and branch. */
    private static void ReadLocalParameters() {
        // Every level is read with the same company and branch, and each array is replaced with
        // what LiteDB returns, so SetAuth must have set the company first.
        SYS_Param = myDB.getSysParameters("SYS", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        CO_Param = myDB.getSysParameters("CO", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        BR_Param = myDB.getSysParameters("BR", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        MOD_Param = myDB.getSysParameters("MOD", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        USER_Param = myDB.getSysParameters("USER", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        USER_TIL_Param = myDB.getSysParameters("USER_TIL", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        MOD_Access = myDB.getSysAccesses("MOD", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        TIL_Access = myDB.getSysAccesses("TIL", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        DEB_Param = myDB.getSysParameters("DEB", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        VIP_Param = myDB.getSysParameters("VIP", ACCOUNT_COMPANY, ACCOUNT_BRANCH);
    }

    /**
     * Loads the share-branch row and the parameter and access arrays from LiteDB, then checks
     * whether the store looks complete. If company or branch parameters are empty, address label 1
     * is empty or no share row exists, it calls connection.LoadParameters, waits for its answer
     * and reads everything again. The answer is returned, or status "0" with "Done" when nothing
     * had to be loaded.
     */
    public static SparseArray<String> LoadLocalParameters(MyAppActivity myAppActivity, String appID) {
        SparseArray<String> result = new SparseArray<>();
        SHARE_BRANCH = myDB.getSYSBRSHARE(ACCOUNT_COMPANY, ACCOUNT_BRANCH);
        ReadLocalParameters();
        ADDRESS1_LABEL = Utils.Number_Map_String(SETTINGS, 11);
        ADDRESS2_LABEL = Utils.Number_Map_String(SETTINGS, 12);
        ADDRESS3_LABEL = Utils.Number_Map_String(SETTINGS, 13);
        ADDRESS4_LABEL = Utils.Number_Map_String(SETTINGS, 14);
        if (CO_Param.size() == 0 || BR_Param.size() == 0 || ADDRESS1_LABEL.isEmpty() || SHARE_BRANCH == null) {
            //load parameters from the server when needed
            connection.ServerURL = CurrentProfile.ServerProtocol + CurrentProfile.ServerHost + "/";
            connection.ServerHost = CurrentProfile.ServerHost;
            result = connection.LoadParameters(appID, status -> {
                if (myAppActivity != null) {
                    myAppActivity.publishStatus(status);
                }
            });
            //reload
            ReadLocalParameters();
            SETTINGS = myDB.getSettings();
            ADDRESS1_LABEL = Utils.Number_Map_String(SETTINGS, 11);
            ADDRESS2_LABEL = Utils.Number_Map_String(SETTINGS, 12);
            ADDRESS3_LABEL = Utils.Number_Map_String(SETTINGS, 13);
            ADDRESS4_LABEL = Utils.Number_Map_String(SETTINGS, 14);
        } else {
            result.put(0, "0");
            result.put(1, "Done");
            result.put(2, "");
        }
        // The share row falls back in three steps: LiteDB again after the load, then the server,
        // then a row built in memory.
        if (SHARE_BRANCH == null) {
            //SHARE LATEST
            SHARE_BRANCH = myDB.getSYSBRSHARE(ACCOUNT_COMPANY, ACCOUNT_BRANCH);
            if (SHARE_BRANCH == null) {
                try {
                    SHARE_BRANCH = GLOBAL_SESSION.connection.GetSYSBRSHARE();
                    if (SHARE_BRANCH == null) {
                        //EMERGENCY
                        SHARE_BRANCH = new SYSBRSHARE();
                        SHARE_BRANCH.CO = ACCOUNT_COMPANY;
                        SHARE_BRANCH.BRANCH = ACCOUNT_BRANCH;
                        SHARE_BRANCH.SHSTK = ACCOUNT_BRANCH;
                        SHARE_BRANCH.SHCRD = ACCOUNT_BRANCH;
                        SHARE_BRANCH.SHDEB = ACCOUNT_BRANCH;
                        SHARE_BRANCH.SHGLG = ACCOUNT_BRANCH;
                        SHARE_BRANCH.SHPUR = ACCOUNT_BRANCH;
                        SHARE_BRANCH.SHVIP = ACCOUNT_BRANCH;
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    //EMERGENCY
                    SHARE_BRANCH = new SYSBRSHARE();
                    SHARE_BRANCH.CO = ACCOUNT_COMPANY;
                    SHARE_BRANCH.BRANCH = ACCOUNT_BRANCH;
                    SHARE_BRANCH.SHSTK = ACCOUNT_BRANCH;
                    SHARE_BRANCH.SHCRD = ACCOUNT_BRANCH;
                    SHARE_BRANCH.SHDEB = ACCOUNT_BRANCH;
                    SHARE_BRANCH.SHGLG = ACCOUNT_BRANCH;
                    SHARE_BRANCH.SHPUR = ACCOUNT_BRANCH;
                    SHARE_BRANCH.SHVIP = ACCOUNT_BRANCH;
                }
            }
        }

        return result;
    }

    public static void LoadStockPrice(Context CurrentContext, TrolleyItem trolleyItem, DEBMaster deb) {
        PRICEGRID.clear();
        List<STKLIVE> lives = new ArrayList<>();
        STKLIVE selected_Debtor_LIVE = null;
        STKLIVE selected_LIVE = null;
        StkMaster stkMaster = GLOBAL_SESSION.myDB.getSTKMaster(trolleyItem.getStockCode(), trolleyItem.getLinkCode(), GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH);
        // Online and offline are decided once here. The contract and supplier steps below check
        // the network again for each price lookup.
        boolean isOnline = Utils.isNetworkConnected(CurrentContext);
        if (isOnline) {
            lives = GLOBAL_SESSION.connection.GetStockLives(trolleyItem.getStockCode(), trolleyItem.getLinkCode(), trolleyItem.getPriceCode(), trolleyItem.getWH(), 0, 0, false);
        } else {
            // load locally
            if (stkMaster != null) {
                //create dummy
                selected_LIVE = new STKLIVE();
                selected_LIVE.RecID = 0;
                selected_LIVE.LINE = 1;
                selected_LIVE.ONHAND = trolleyItem.getOnHand();
                selected_LIVE.CO = GLOBAL_SESSION.ACCOUNT_COMPANY;
                selected_LIVE.Branch = trolleyItem.getBranch();
                selected_LIVE.StockCode = trolleyItem.getStockCode();
                selected_LIVE.LinkCode = trolleyItem.getLinkCode();
                selected_LIVE.PriceCode = trolleyItem.getPriceCode();
                selected_LIVE.Description = "Local Price";
                selected_LIVE.FromDate = "";
                selected_LIVE.ToDate = "";
                selected_LIVE.Excl = stkMaster.Excl;
                selected_LIVE.Incl = stkMaster.Incl;
                selected_LIVE.MUP = 0;
                selected_LIVE.GP = 0;
                selected_LIVE.DiscP = 0;
                selected_LIVE.DiscV = 0;
                selected_LIVE.MaxDiscP = 0;
                selected_LIVE.MaxDiscV = 0;
                selected_LIVE.MinGP = 0;
                selected_LIVE.PriceRule = stkMaster.PriceRule;
                selected_LIVE.Rounding = stkMaster.Rounding;
                selected_LIVE.DefaultMUP = 0;
                selected_LIVE.DefaultGP = 0;
                selected_LIVE.DTODate = "";
                selected_LIVE.DTOTime = "";
                selected_LIVE.DTOUser = "";
                selected_LIVE.DTOMacID = "";
                selected_LIVE.Version = "";
                selected_LIVE.FromQty = 1;
                selected_LIVE.ToQty = 999999;
                selected_LIVE.SaleQty = 999999;
                selected_LIVE.MaxCust = 999999;
                selected_LIVE.MinimumBuy = 0;
                selected_LIVE.ScaleContract = "N";
                selected_LIVE.FromTime = "";
                selected_LIVE.ToTime = "";
                selected_LIVE.PromoNo = "";
                selected_LIVE.PromoCode = "";
                selected_LIVE.PromoType = "";
                selected_LIVE.DebDeal = "";
                selected_LIVE.BranchPrice = "";
                selected_LIVE.EffectivePrice = selected_LIVE.Excl;
                selected_LIVE.FreeStockCode = "";
                selected_LIVE.FreeLinkCode = "";
                selected_LIVE.FreeDescription = "";
                selected_LIVE.FreeQty = 0;
                selected_LIVE.FreePer = 0;
                selected_LIVE.DealDate = "";
                selected_LIVE.DealTime = "";
                selected_LIVE.DealUser = "";
            }
        }

        //process
        trolleyItem.setOnHand(0);
        trolleyItem.setExcl(0);
        trolleyItem.setIncl(0);
        trolleyItem.setPrice(0);
        //DEFAULT SELLING PRICE
        float minimumIncl = 1000000000000f;
        for (STKLIVE live : lives) {
            switch (live.LINE) {
                case 0:
                    if (trolleyItem.getUnits() != 0) {
                        // On-hand is converted to item units and rounded to 5 places: ONHAND 24
                        // with 6 units gives 4. Zero units skip the division and leave on-hand at
                        // 0.
                        trolleyItem.setOnHand(Utils.sg_RoundTo(live.ONHAND / trolleyItem.getUnits(), 5));
                    }
                    break;
                case 1:
                    if (minimumIncl >= live.Incl) {
                        minimumIncl = live.Incl;
                        selected_LIVE = live;
                    }

                    break;
                case 2:
                    selected_Debtor_LIVE = live;
                    break;
                default:
                    break;
            }
        }
        if (selected_LIVE != null) {
            PriceGrid grid = new PriceGrid();
            grid.Prty = "9";
            grid.Description = selected_LIVE.Description;
            grid.PriceExcl = selected_LIVE.Excl;
            grid.PriceIncl = selected_LIVE.Incl;
            grid.FromQty = 0.01f;
            grid.ToQty = 999999f;
            grid.MinBuy = 1;
            grid.DebDeal = "N";
            grid.PromoCode = "";
            grid.PriceCode = trolleyItem.getPriceCode();
            grid.ValidFrom = selected_LIVE.FromDate;
            grid.ValidTo = selected_LIVE.ToDate;
            grid.DiscP = selected_LIVE.DiscP; // AVG DISCOUNT
            grid.DiscV = selected_LIVE.DiscV;// AVG DISCOUNT VALUE
            grid.MaxDiscP = selected_LIVE.MaxDiscP;
            grid.MaxDiscV = selected_LIVE.MaxDiscV;
            grid.FreeStCode = "";
            grid.FreeLCode = "";
            grid.FreeDescr = "";
            grid.FreeQty = 0;
            grid.FreePer = 0;
            grid.PromoNo = "";
            grid.BranchPrice = "";
            grid.Max_Cust = 0;
            grid.SaleQty = 0;
            grid.FromTime = "";
            grid.ToTime = "";
            grid.Code = "DEFLT";
            grid.DealDate = "";
            grid.DealTime = "";
            grid.DealUser = "";
            grid.Effective_Price_Excl = selected_LIVE.Excl;
            grid.Scale_Contract = "N";
            PRICEGRID.add(grid);
        }
        if (selected_Debtor_LIVE != null) {
            PriceGrid grid = new PriceGrid();
            // CO_Param slot 67 set to "Y" gives the debtor deal priority "0" instead of "1".
            if (Utils.Number_Map_String(CO_Param, 67).equalsIgnoreCase("Y")) {
                //priority
                grid.Prty = "0";
            } else {
                //normal
                grid.Prty = "1";
            }
            grid.Description = "Debtors Deal";
            grid.PriceExcl = selected_Debtor_LIVE.Excl;
            grid.PriceIncl = selected_Debtor_LIVE.Incl;
            grid.FromQty = 0.01f;
            grid.ToQty = 999999f;
            grid.MinBuy = 1;
            grid.DebDeal = "Y";
            grid.PromoCode = "";
            grid.PriceCode = "";
            grid.ValidFrom = selected_Debtor_LIVE.FromDate;
            grid.ValidTo = selected_Debtor_LIVE.ToDate;
            grid.DiscP = 0; // AVG DISCOUNT
            grid.DiscV = 0;// AVG DISCOUNT VALUE
            grid.MaxDiscP = 0;
            grid.MaxDiscV = 0;
            grid.FreeStCode = "";
            grid.FreeLCode = "";
            grid.FreeDescr = "";
            grid.FreeQty = 0;
            grid.FreePer = 0;
            grid.PromoNo = selected_Debtor_LIVE.PromoNo;
            grid.BranchPrice = "";
            grid.Max_Cust = 0;
            grid.SaleQty = 0;
            grid.FromTime = "";
            grid.ToTime = "";
            grid.Code = "DDEAL";
            grid.DealDate = selected_Debtor_LIVE.DealDate;
            grid.DealTime = selected_Debtor_LIVE.DealTime;
            grid.DealUser = selected_Debtor_LIVE.DealUser;
            grid.Effective_Price_Excl = selected_Debtor_LIVE.Excl;
            grid.Scale_Contract = "N";
            PRICEGRID.add(grid);
        }
        // Contract and supplier promotions apply only when the debtor's AllowPromo is "Y" in any
        // case. Otherwise PRICEGRID keeps just the default and debtor rows.
        if (deb.AllowPromo.equalsIgnoreCase("Y")) {
            for (STKCprDet contract : GLOBAL_SESSION.myDB.getPROMO_CONTRACT_PRICE(trolleyItem.getStockCode(), trolleyItem.getLinkCode())) {
                //CONTRACT TYPE
                if (contract.PriceRule.equalsIgnoreCase("D")) {
                    float priceDiscount = contract.PriceDiscount;
                    float fromQty = contract.FROMQTY;
                    float toQty = contract.TOQTY;
                    String promoNo = contract.CPRNO;
                    break;
                } else {
                    float priceExcl = contract.PRICEEXCL;
                    float priceIncl = contract.PRICEINCL;
                    float vatRate = Utils.sld_GetVATRate(contract.VATCode);
                    float dPerc = contract.DISCOUNTPERC;
                    // A contract without an incl price takes prices from the server for its own
                    // price code, and if the excl price is still 0, from the branch base price
                    // code in BR_Param slot 6. This happens only online and when the contract has
                    // a price code.
                    if (priceIncl == 0 && !contract.PriceRule.equalsIgnoreCase("D") && !contract.PRCODE.isEmpty() && Utils.isNetworkConnected(CurrentContext)) {
                        List<STKPrice> prices = GLOBAL_SESSION.connection.GetStockPrices(trolleyItem.getStockCode(), trolleyItem.getLinkCode(), contract.PRCODE, 0, 0, false);
                        if (!prices.isEmpty()) {
                            priceExcl = prices.get(0).Excl;
                            priceIncl = prices.get(0).Incl;
                        }
                        if (priceExcl == 0) {
                            //get base price
                            prices = GLOBAL_SESSION.connection.GetStockPrices(trolleyItem.getStockCode(), trolleyItem.getLinkCode(), Utils.Number_Map_String(BR_Param, 6), 0, 0, false);
                            if (!prices.isEmpty()) {
                                priceExcl = prices.get(0).Excl;
                                priceIncl = prices.get(0).Incl;
                            }
                        }
                    }
                    //effective price after the contract discount
                    float freeEffectiveExcl;
                    // The discount is rounded to the item's sell decimals and then subtracted from
                    // the excl price: 100 excl with 10 % at 2 decimals gives 100 - 10.00 = 90.00.
                    if (dPerc != 0) {
                        freeEffectiveExcl = priceExcl - Utils.sg_RoundTo(dPerc / 100 * priceExcl, trolleyItem.getSellDecimal());
                        Utils.sg_RoundTo(freeEffectiveExcl * 1.0f + vatRate / 100, trolleyItem.getSellDecimal());
                    } else {
                        freeEffectiveExcl = priceExcl;
                    }

                    // When a free item is attached and online, the effective price becomes the
                    // free item's price under the contract's price code. A negative price there is
                    // replaced by priceExcl - 1, so 50 with -1 gives 49.
                    if (!contract.FREESTOCKCODE.isEmpty() && !contract.PRCODE.isEmpty() && Utils.isNetworkConnected(CurrentContext)) {//check online
                        List<STKPrice> prices = GLOBAL_SESSION.connection.GetStockPrices(contract.FREESTOCKCODE, contract.FREELINKCODE, contract.PRCODE, 0, 0, false);
                        if (!prices.isEmpty()) {
                            freeEffectiveExcl = prices.get(0).Excl;
                            if (freeEffectiveExcl < 0) {
                                freeEffectiveExcl = priceExcl - 1;
                            }
                        }
                    }
                    //ADD PRICE
                    String code = "CONTR";
                    // Contract types "V" and "W" mark their rows "CONTV". All other types mark
                    // them "CONTR".
                    if (contract.CPRTYPE.equalsIgnoreCase("V") || contract.CPRTYPE.equalsIgnoreCase("W")) {
                        code = "CONTV";
                    }
                    PriceGrid grid = new PriceGrid();
                    grid.Prty = "2";
                    grid.Description = "Contract Promotion";
                    // The contract row always has priority "2", is valid from the contract's
                    // quantity range, and takes the same start quantity as its minimum buy.
                    grid.PriceExcl = Utils.sg_RoundTo(priceExcl, trolleyItem.getSellDecimal());
                    grid.PriceIncl = Utils.sg_RoundTo(priceIncl, trolleyItem.getSellDecimal());
                    grid.FromQty = contract.FROMQTY;
                    grid.ToQty = contract.TOQTY;
                    grid.MinBuy = contract.FROMQTY;
                    grid.DebDeal = "N";
                    grid.PromoCode = "Contr";
                    grid.PriceCode = "";
                    grid.ValidFrom = "";
                    grid.ValidTo = "";
                    grid.DiscP = dPerc; // AVG DISCOUNT
                    grid.DiscV = 0;// AVG DISCOUNT VALUE
                    grid.MaxDiscP = 0;
                    grid.MaxDiscV = 0;
                    grid.FreeStCode = contract.FREESTOCKCODE; //free stock Code
                    grid.FreeLCode = contract.FREELINKCODE;
                    grid.FreeDescr = contract.FREEDESCRIPTION1; //free description 1
                    grid.FreeQty = contract.FREEQTY;
                    grid.FreePer = contract.FREEPER;
                    grid.PromoNo = contract.CPRNO; //Promo no
                    grid.BranchPrice = "";
                    grid.Max_Cust = contract.MAXQTY;
                    grid.SaleQty = 0;
                    grid.FromTime = "";
                    grid.ToTime = "";
                    grid.Code = code;
                    grid.DealDate = "";
                    grid.DealTime = "";
                    grid.DealUser = "";
                    grid.Effective_Price_Excl = Utils.sg_RoundTo(freeEffectiveExcl, trolleyItem.getSellDecimal());
                    grid.Scale_Contract = contract.Scale;
                    //add to grid
                    PRICEGRID.add(grid);
                    // A quantity cap adds a MaxCustGrid entry with the contract's unrounded
                    // prices. The original prices are filled only when a default line was found,
                    // and otherwise keep whatever a new MaxCustGrid holds.
                    if (contract.MAXQTY > 0) {
                        //ADD
                        MaxCustGrid maxCustGrid = new MaxCustGrid();
                        maxCustGrid.StockCode = trolleyItem.getStockCode();
                        maxCustGrid.LinkCode = trolleyItem.getLinkCode();
                        maxCustGrid.MaxQty = contract.MAXQTY;
                        maxCustGrid.PriceExcl = contract.PRICEEXCL;
                        maxCustGrid.PriceIncl = contract.PRICEINCL;
                        if (selected_LIVE != null) {
                            maxCustGrid.Original_PriceExcl = selected_LIVE.Excl;
                            maxCustGrid.Original_PriceIncl = selected_LIVE.Incl;
                        }
                        MAXCUSTGRID.add(maxCustGrid);
                    }
                    // Each contract with a free item also adds a PromoFreeGrid entry. Both its
                    // promo and original prices are the contract prices.
                    if (!contract.FREESTOCKCODE.isEmpty()) {
                        //add free items
                        PromoFreeGrid promoFreeGrid = new PromoFreeGrid();
                        promoFreeGrid.StockCode = trolleyItem.getStockCode();
                        promoFreeGrid.LinkCode = trolleyItem.getLinkCode();
                        promoFreeGrid.FromQty = contract.FROMQTY;
                        promoFreeGrid.ToQty = contract.TOQTY;
                        promoFreeGrid.MinBuy = contract.FROMQTY;
                        promoFreeGrid.PriceExcl = contract.PRICEEXCL;
                        promoFreeGrid.PriceIncl = contract.PRICEINCL;
                        promoFreeGrid.Original_PriceExcl = contract.PRICEEXCL;
                        promoFreeGrid.Original_PriceIncl = contract.PRICEINCL;
                        promoFreeGrid.FreeStockCode = contract.FREESTOCKCODE;
                        promoFreeGrid.FreeLinkCode = contract.FREELINKCODE;
                        promoFreeGrid.FreeQty = contract.FREEQTY;
                        promoFreeGrid.FreePer = contract.FREEPER;
                        PROMOFREEGRID.add(promoFreeGrid);
                    }
                }
            }
            // Supplier promotions are read from LiteDB by the item's supplier whether the device
            // is online or not.
            List<PROMO_CONTRACT_SUPPLIER> promo_supplier_prices = GLOBAL_SESSION.myDB.getPROMO_CONTRACT_SUPPLIERS(trolleyItem.getSupplier());
            if (!promo_supplier_prices.isEmpty()) {
                for (PROMO_CONTRACT_SUPPLIER contract : promo_supplier_prices) {
                    boolean isForce = contract.FORCEPRICE.equalsIgnoreCase("Y");
                    String prty = "3";
                    // FORCEPRICE "Y" lifts these rows from priority "3" to "0".
                    if (isForce) {
                        prty = "0";
                    }
                    // Every supplier-promotion row is computed from the item's average cost, excl
                    // and incl separately, each rounded to the sell decimals.
                    float selling = trolleyItem.getAvgCostExcl();
                    float selling_Incl = trolleyItem.getAvgCostIncl();
                    float sellingPrice = 0f;
                    float sellingPrice_Incl = 0f;
                    if (Utils.isNetworkConnected(CurrentContext)) {
                        //by Price Code
                        List<STKPrice> prices = new ArrayList<>();
                        if (contract.PRICECODE.isEmpty()) {
                            prices = GLOBAL_SESSION.connection.GetStockPrices(trolleyItem.getStockCode(), trolleyItem.getLinkCode(), Utils.Number_Map_String(BR_Param, 6), 0, 0, false);
                        } else {
                            prices = GLOBAL_SESSION.connection.GetStockPrices(trolleyItem.getStockCode(), trolleyItem.getLinkCode(), contract.PRICECODE, 0, 0, false);
                        }
                        if (!prices.isEmpty()) {
                            sellingPrice = prices.get(0).Excl;
                            sellingPrice_Incl = prices.get(0).Incl;
                        }
                    }
                    //ADD
                    String priceDescription = "";
                    String code = "";
                    // Each of the four percentages above zero adds its own row, so one contract
                    // can add up to four rows. With a cost of 80 and cost-plus 25 % at 2 decimals,
                    // the row price is 80 + 20.00 = 100.00.
                    if (contract.COSTPLUS > 0) {
                        priceDescription = "Suppl.Promo.Cost Plus: " + contract.COSTPLUS + " %";
                        code = "CONSC";
                        float discVPrice = selling + (Utils.sg_RoundTo((contract.COSTPLUS / 100) * selling, trolleyItem.getSellDecimal()));
                        float discVPrice_Incl = selling_Incl + (Utils.sg_RoundTo((contract.COSTPLUS / 100) * selling_Incl, trolleyItem.getSellDecimal()));
                        AddPriceGrid(priceDescription, prty, code, discVPrice, discVPrice_Incl);
                    }
                    // Sell-minus and discount subtract from the same cost: 80 with 10 % gives 80 -
                    // 8.00 = 72.00.
                    if (contract.SELLMINUS > 0) {
                        priceDescription = "Suppl.Promo.Sell.Minus: " + contract.SELLMINUS + " %";
                        code = "CONSM";
                        float discVPrice = selling - (Utils.sg_RoundTo((contract.SELLMINUS / 100) * selling, trolleyItem.getSellDecimal()));
                        float discVPrice_Incl = selling_Incl - (Utils.sg_RoundTo((contract.SELLMINUS / 100) * selling_Incl, trolleyItem.getSellDecimal()));
                        AddPriceGrid(priceDescription, prty, code, discVPrice, discVPrice_Incl);
                    }
                    if (contract.SELLPLUS > 0) {
                        priceDescription = "Suppl.Promo.Sell.Plus: " + contract.SELLPLUS + " %";
                        code = "CONSP";
                        float discVPrice = selling + (Utils.sg_RoundTo((contract.SELLPLUS / 100) * selling, trolleyItem.getSellDecimal()));
                        float discVPrice_Incl = selling_Incl + (Utils.sg_RoundTo((contract.SELLPLUS / 100) * selling_Incl, trolleyItem.getSellDecimal()));
                        AddPriceGrid(priceDescription, prty, code, discVPrice, discVPrice_Incl);
                    }
                    if (contract.DISCOUNT > 0) {
                        priceDescription = "Suppl.Promo.Discount: " + contract.DISCOUNT + " %";
                        code = "CONSD";
                        float discVPrice = selling - (Utils.sg_RoundTo((contract.DISCOUNT / 100) * selling, trolleyItem.getSellDecimal()));
                        float discVPrice_Incl = selling_Incl - (Utils.sg_RoundTo((contract.DISCOUNT / 100) * selling_Incl, trolleyItem.getSellDecimal()));
                        AddPriceGrid(priceDescription, prty, code, discVPrice, discVPrice_Incl);
                    }
                }
            }
        }
        //sort array
        Collections.sort(PRICEGRID);
    }


    /**
     * Appends one row valid for 0.01 to 999999 units with a minimum buy of 1, no discounts and no
     * free item, and with an effective excl price equal to the excl price. It does not sort, so a
     * row added outside LoadStockPrice does not take its priority position until PRICEGRID is
     * sorted again.
     */
    public static void AddPriceGrid(String description, String prty, String code, float price_Excl, float price_Incl) {
        PriceGrid grid = new PriceGrid();
        grid.Prty = prty;
        grid.Description = description;
        grid.PriceExcl = price_Excl;
        grid.PriceIncl = price_Incl;
        grid.FromQty = 0.01f;
        grid.ToQty = 999999f;
        grid.MinBuy = 1;
        grid.DebDeal = "N";
        grid.PromoCode = "";
        grid.PriceCode = "";
        grid.ValidFrom = "";
        grid.ValidTo = "";
        grid.DiscP = 0; // AVG DISCOUNT
        grid.DiscV = 0;// AVG DISCOUNT VALUE
        grid.MaxDiscP = 0;
        grid.MaxDiscV = 0;
        grid.FreeStCode = "";
        grid.FreeLCode = "";
        grid.FreeDescr = "";
        grid.FreeQty = 0;
        grid.FreePer = 0;
        grid.PromoNo = "";
        grid.BranchPrice = "";
        grid.Max_Cust = 0;
        grid.SaleQty = 0;
        grid.FromTime = "";
        grid.ToTime = "";
        grid.Code = code;
        grid.DealDate = "";
        grid.DealTime = "";
        grid.DealUser = "";
        grid.Effective_Price_Excl = price_Excl;
        grid.Scale_Contract = "N";
        PRICEGRID.add(grid);
    }


    /**
     * Till checks apply only when till access is "Y". CO_Param slot 7 sets it and a non-empty
     * USER_Param slot 7 overrides it: company "Y" with an empty user slot gives "Y", company "Y"
     * with user "N" gives "N". When checks apply, the device needs a till record with a till
     * number and a cash-up number above 0. The answer is status "0" or "E-0004" in key 0 and the
     * message in key 1.
     */
    public static SparseArray<String> CheckTillSecurity(String CO, POSTillMaster tillMaster) {
        SparseArray<String> result = new SparseArray<>();
        String hasTillAccess = "N";
        if (!Utils.Number_Map_String(CO_Param, 7).isEmpty()) {
            hasTillAccess = Utils.Number_Map_String(CO_Param, 7);
        }
        if (!Utils.Number_Map_String(USER_Param, 7).isEmpty()) {
            hasTillAccess = Utils.Number_Map_String(USER_Param, 7);
        }
        if (hasTillAccess.equalsIgnoreCase("Y")) {
            if (tillMaster == null || tillMaster.TILLNO == null || tillMaster.TILLNO.isEmpty()) {
                result.put(0, "E-0004");
                result.put(1, "This Device Is NOT Registered As A TILL.");
            } else {
                //check cashup number
                if (tillMaster.CASHUPNO <= 0) {
                    result.put(0, "E-0004");
                    result.put(1, "NO Cashup Number Generated for This TILL");
                } else {
                    result.put(0, "0");
                    result.put(1, "Valid");
                }
            }
        } else {
            result.put(0, "0");
            result.put(1, "Valid");
        }
        return result;
    }

    /**
     * Looks up the MOD_Access code for access_no. "S" gives status "S", "D" gives "D", "Y" gives
     * "0", and anything else, including a missing entry, gives "1". Key 1 always ends up holding
     * the HTML summary built here. For "S", the shorter text written first is replaced by that
     * summary at the end.
     */
    public static SparseArray<String> CheckUserAccess(int access_no) {
        SparseArray<String> result = new SparseArray<>();
        result.put(0, "1"); // default no
        StringBuilder msg = new StringBuilder();
        msg.append("Access Type: <b>Group/User</b><br>");
        msg.append("Access No: <b>").append(access_no).append("</b><br>");
        String access_code = Utils.Number_Map_String(MOD_Access, access_no);
        msg.append("CODE: <b>").append(access_code).append("</b><br>");
        if (access_code.equalsIgnoreCase("S")) {
            result.put(0, "S"); // need super
            result.put(1, "*Needs Supervisor*");
            msg.append("MESSAGE: <b>").append("*Needs Supervisor*").append("</b><br>");
        } else if (access_code.equalsIgnoreCase("D")) {
            result.put(0, "D"); // need 2 super
            msg.append("MESSAGE: <b>").append("*Needs Double Supervisor*").append("</b><br>");
        } else if (access_code.equalsIgnoreCase("Y")) {
            result.put(0, "0"); // allowed
            msg.append("MESSAGE: <b>").append("*ALLOWED*").append("</b><br>");
        } else {
            result.put(0, "1");// not allowed
            msg.append("MESSAGE: <b>").append("*NOT ALLOWED*").append("</b><br>");
        }
        result.put(1, msg.toString());
        return result;
    }


    /**
     * Type "TIL" reads TIL_Access. Any other type, null included, reads MOD_Access. The status
     * codes are the same as in the overload with only an access number.
     */
    public static SparseArray<String> CheckUserAccess(String type, int access_no) {
        SparseArray<String> result = new SparseArray<>();
        result.put(0, "1"); // default no
        StringBuilder msg = new StringBuilder();
        msg.append("Access Type: <b>Group/User</b><br>");
        msg.append("Access No: <b>").append(access_no).append("</b><br>");
        String access_code = "";
        if ("TIL".equals(type)) {
            access_code = Utils.Number_Map_String(TIL_Access, access_no);
        } else {
            access_code = Utils.Number_Map_String(MOD_Access, access_no);
        }
        msg.append("CODE: <b>").append(access_code).append("</b><br>");
        if (access_code.equalsIgnoreCase("S")) {
            result.put(0, "S"); // need super
            result.put(1, "*Needs Supervisor*");
            msg.append("MESSAGE: <b>").append("*Needs Supervisor*").append("</b><br>");
        } else if (access_code.equalsIgnoreCase("D")) {
            result.put(0, "D"); // need 2 super
            msg.append("MESSAGE: <b>").append("*Needs Double Supervisor*").append("</b><br>");
        } else if (access_code.equalsIgnoreCase("Y")) {
            result.put(0, "0"); // allowed
            msg.append("MESSAGE: <b>").append("*ALLOWED*").append("</b><br>");
        } else {
            result.put(0, "1");// not allowed
            msg.append("MESSAGE: <b>").append("*NOT ALLOWED*").append("</b><br>");
        }
        result.put(1, msg.toString());
        return result;
    }


    /**
     * Reads MOD_Access_Super with the same status codes as CheckUserAccess. The _Super arrays are
     * final, so they can only be filled in place, and nothing in this class adds entries to them.
     */
    public static SparseArray<String> CheckUserAccess_Super(int access_no) {
        SparseArray<String> result = new SparseArray<>();
        result.put(0, "1"); // default no
        StringBuilder msg = new StringBuilder();
        msg.append("Access Type: <b>Group/User</b><br>");
        msg.append("Access No: <b>").append(access_no).append("</b><br>");
        String access_code = Utils.Number_Map_String(MOD_Access_Super, access_no);
        msg.append("CODE: <b>").append(access_code).append("</b><br>");
        if (access_code.equalsIgnoreCase("S")) {
            result.put(0, "S"); // need super
            result.put(1, "*Needs Supervisor*");
            msg.append("MESSAGE: <b>").append("*Needs Supervisor*").append("</b><br>");
        } else if (access_code.equalsIgnoreCase("D")) {
            result.put(0, "D"); // need 2 super
            msg.append("MESSAGE: <b>").append("*Needs Double Supervisor*").append("</b><br>");
        } else if (access_code.equalsIgnoreCase("Y")) {
            result.put(0, "0"); // allowed
            msg.append("MESSAGE: <b>").append("*ALLOWED*").append("</b><br>");
        } else {
            result.put(0, "1");// not allowed
            msg.append("MESSAGE: <b>").append("*NOT ALLOWED*").append("</b><br>");
        }
        result.put(1, msg.toString());
        return result;
    }


    /**
     * Type "TIL" reads TIL_Access_Super, and every other type reads MOD_Access_Super. An entry
     * missing from either array resolves to status "1".
     */
    public static SparseArray<String> CheckUserAccess_Super(String type, int access_no) {
        SparseArray<String> result = new SparseArray<>();
        result.put(0, "1"); // default no
        StringBuilder msg = new StringBuilder();
        msg.append("Access Type: <b>Group/User</b><br>");
        msg.append("Access No: <b>").append(access_no).append("</b><br>");
        String access_code = "";
        if ("TIL".equals(type)) {
            access_code = Utils.Number_Map_String(TIL_Access_Super, access_no);
        } else {
            access_code = Utils.Number_Map_String(MOD_Access_Super, access_no);
        }
        msg.append("CODE: <b>").append(access_code).append("</b><br>");
        if (access_code.equalsIgnoreCase("S")) {
            result.put(0, "S"); // need super
            result.put(1, "*Needs Supervisor*");
            msg.append("MESSAGE: <b>").append("*Needs Supervisor*").append("</b><br>");
        } else if (access_code.equalsIgnoreCase("D")) {
            result.put(0, "D"); // need 2 super
            msg.append("MESSAGE: <b>").append("*Needs Double Supervisor*").append("</b><br>");
        } else if (access_code.equalsIgnoreCase("Y")) {
            result.put(0, "0"); // allowed
            msg.append("MESSAGE: <b>").append("*ALLOWED*").append("</b><br>");
        } else {
            result.put(0, "1");// not allowed
            msg.append("MESSAGE: <b>").append("*NOT ALLOWED*").append("</b><br>");
        }
        result.put(1, msg.toString());
        return result;
    }

    /**
     * The level arrays below are keyed by parameter number and replaced wholesale by
     * ReadLocalParameters. The code here reads CO_Param slots 7 and 67, USER_Param slot 7 and
     * BR_Param slot 6.
     */
    public static SparseArray<String> SYS_Param = new SparseArray<>();
    public static SparseArray<String> CO_Param = new SparseArray<>();
    public static SparseArray<String> BR_Param = new SparseArray<>();
    public static SparseArray<String> MOD_Param = new SparseArray<>();
    public static SparseArray<String> USER_Param = new SparseArray<>();
    public static SparseArray<String> VIP_Param = new SparseArray<>();
    public static SparseArray<String> USER_TIL_Param = new SparseArray<>();
    public static SparseArray<String> MOD_Access = new SparseArray<>();
    public static SparseArray<String> TIL_Access = new SparseArray<>();
    public static SparseArray<String> DEB_Param = new SparseArray<>();

    //super user vars
    public static final SparseArray<String> CO_Param_Super = new SparseArray<>();
    public static final SparseArray<String> BR_Param_Super = new SparseArray<>();
    public static final SparseArray<String> MOD_Param_Super = new SparseArray<>();
    public static final SparseArray<String> USER_Param_Super = new SparseArray<>();
    public static final SparseArray<String> VIP_Param_Super = new SparseArray<>();
    public static final SparseArray<String> USER_TIL_Param_Super = new SparseArray<>();
    public static final SparseArray<String> MOD_Access_Super = new SparseArray<>();
    public static final SparseArray<String> TIL_Access_Super = new SparseArray<>();
    public static final SparseArray<String> DEB_Param_Super = new SparseArray<>();

    /**
     * Writes six built-in label templates to LiteDB, each marked as a system template, with its
     * code, density, size in centimetres and printer body. LBL_001 is the code that
     * LABEL_PRICE_TEMPLATE defaults to. An exception on one template skips all the templates after
     * it.
     */
    public static void Setup_Default() {
        //create label templates
        try {
            SysPrintTemplate template = new SysPrintTemplate();
            template.CODE = "LBL_001";
            template.TYPE = "LABEL";
            template.DENSITY = "8DPMM";
            template.CM_X = 7.5f;
            template.CM_Y = 2.5f;
            template.IsSystem = true;
            template.DESCRIPTION = "Price Label(203 dpi) 2CM LEFT";
            // The body carries the placeholders @TITLE, @SELLINGPRICE and @CODE, which are
            // replaced by the item's text before printing. The four unrotated templates use @CODE
            // for the barcode.
            template.BODY = "^XA\n~TA000\n~JSN\n^LT0\n^MNW\n^MTD\n^PON\n^PMN\n^LH0,0\n^JMA\n^PR9,9\n~SD15\n^JUS\n^LRN\n^CI27\n^PA0,1,1,0\n^XZ\n^XA\n^MMT\n^PW607\n^LL200\n^LS0\n^FPH,1^FT160,31^A0N,17,18^FH\\^CI28^FD@TITLE^FS^CI27\n^FT160,95^A0N,37,38^FH\\^CI28^FD@SELLINGPRICE^FS^CI27\n^BY2,3,28^FT160,156^BCN,,Y,N\n^FH\\^FD>:@CODE^FS\n^PQ1,0,1,Y\n^XZ\n";
            myDB.updateSysPrintTemplate(template);
            //----------------------------------------------------------------------------------------
            template = new SysPrintTemplate();
            template.CODE = "LBL_002";
            template.TYPE = "LABEL";
            template.DENSITY = "8DPMM";
            template.CM_X = 7.5f;
            template.CM_Y = 2.5f;
            template.IsSystem = true;
            template.DESCRIPTION = "Price Label(203 dpi)";
            template.BODY = "^XA\n~TA000\n~JSN\n^LT0\n^MNW\n^MTD\n^PON\n^PMN\n^LH0,0\n^JMA\n^PR9,9\n~SD15\n^JUS\n^LRN\n^CI27\n^PA0,1,1,0\n^XZ\n^XA\n^MMT\n^PW607\n^LL200\n^LS0\n^FPH,1^FT11,37^A0N,17,18^FH\\^CI28^FD@TITLE^FS^CI27\n^FT11,97^A0N,37,38^FH\\^CI28^FD@SELLINGPRICE^FS^CI27\n^BY2,3,28^FT11,160^BCN,,Y,N\n^FH\\^FD>:@CODE^FS\n^PQ1,0,1,Y\n^XZ\n";
            myDB.updateSysPrintTemplate(template);
            //----------------------------------------------------------------------------------------
            template = new SysPrintTemplate();
            template.CODE = "LBL_003";
            template.TYPE = "LABEL";
            template.DENSITY = "12DPMM";
            template.CM_X = 7.5f;
            template.CM_Y = 2.5f;
            template.IsSystem = true;
            template.DESCRIPTION = "Price Label(300 dpi) 2CM LEFT";
            template.BODY = "^XA\n~TA000\n~JSN\n^LT0\n^MNW\n^MTD\n^PON\n^PMN\n^LH0,0\n^JMA\n^PR6,6\n~SD15\n^JUS\n^LRN\n^CI27\n^PA0,1,1,0\n^XZ\n^XA\n^MMT\n^PW898\n^LL295\n^LS0\n^FPH,2^FT236,45^A0N,25,25^FH\\^CI28^FD@TITLE^FS^CI27\n^FT236,140^A0N,54,56^FH\\^CI28^FD@SELLINGPRICE^FS^CI27\n^BY3,3,42^FT236,231^BCN,,Y,N\n^FH\\^FD>:@CODE^FS\n^PQ1,0,1,Y\n^XZ\n";
            myDB.updateSysPrintTemplate(template);
            //----------------------------------------------------------------------------------------
            template = new SysPrintTemplate();
            template.CODE = "LBL_004";
            template.TYPE = "LABEL";
            template.DENSITY = "12DPMM";
            template.CM_X = 7.5f;
            template.CM_Y = 2.5f;
            template.IsSystem = true;
            template.DESCRIPTION = "Price Label(300 dpi)";
            template.BODY = "^XA\n~TA000\n~JSN\n^LT0\n^MNW\n^MTD\n^PON\n^PMN\n^LH0,0\n^JMA\n^PR6,6\n~SD15\n^JUS\n^LRN\n^CI27\n^PA0,1,1,0\n^XZ\n^XA\n^MMT\n^PW898\n^LL295\n^LS0\n^FPH,2^FT16,55^A0N,25,25^FH\\^CI28^FD@TITLE^FS^CI27\n^FT16,143^A0N,54,56^FH\\^CI28^FD@SELLINGPRICE^FS^CI27\n^BY3,3,42^FT16,237^BCN,,Y,N\n^FH\\^FD>:@CODE^FS\n^PQ1,0,1,Y\n^XZ\n";
            myDB.updateSysPrintTemplate(template);
            //----------------------------------------------------------------------------------------

            template = new SysPrintTemplate();
            template.CODE = "LBL_101";
            template.TYPE = "LABEL";
            template.DENSITY = "8DPMM";
            // The rotated templates swap CM_X and CM_Y to 2.5 by 7.5, and they use @BARCODE rather
            // than @CODE for the barcode field.
            template.CM_X = 2.5f;
            template.CM_Y = 7.5f;
            template.IsSystem = true;
            template.DESCRIPTION = "Price Label(203 dpi) (90 deg)";
            template.BODY = "^XA\n" +
                    "~TA000\n" +
                    "~JSN\n" +
                    "^LT0\n" +
                    "^MNW\n" +
                    "^MTD\n" +
                    "^PON\n" +
                    "^PMN\n" +
                    "^LH0,0\n" +
                    "^JMA\n" +
                    "^PR9,9\n" +
                    "~SD15\n" +
                    "^JUS\n" +
                    "^LRN\n" +
                    "^CI27\n" +
                    "^PA0,1,1,0\n" +
                    "^XZ\n" +
                    "^XA\n" +
                    "^MMT\n" +
                    "^PW200\n" +
                    "^LL607\n" +
                    "^LS0\n" +
                    "^FPH,1^FT173,16^A0R,20,20^FH\\^CI28^FD@TITLE^FS^CI27\n" +
                    "^FT99,16^A0R,39,38^FH\\^CI28^FD@SELLINGPRICE^FS^CI27\n" +
                    "^BY2,3,40^FT27,16^BCR,,Y,N\n" +
                    "^FH\\^FD>:@BARCODE^FS\n" +
                    "^PQ1,0,1,Y\n" +
                    "^XZ";
            myDB.updateSysPrintTemplate(template);
            //----------------------------------------------------------------------------------------
            template = new SysPrintTemplate();
            template.CODE = "LBL_102";
            template.TYPE = "LABEL";
            template.DENSITY = "8DPMM";
            template.CM_X = 2.5f;
            template.CM_Y = 7.5f;
            template.IsSystem = true;
            template.DESCRIPTION = "Price Label(203 dpi) (270 deg)";
            template.BODY = "^XA\n" +
                    "~TA000\n" +
                    "~JSN\n" +
                    "^LT0\n" +
                    "^MNW\n" +
                    "^MTD\n" +
                    "^PON\n" +
                    "^PMN\n" +
                    "^LH0,0\n" +
                    "^JMA\n" +
                    "^PR9,9\n" +
                    "~SD15\n" +
                    "^JUS\n" +
                    "^LRN\n" +
                    "^CI27\n" +
                    "^PA0,1,1,0\n" +
                    "^XZ\n" +
                    "^XA\n" +
                    "^MMT\n" +
                    "^PW200\n" +
                    "^LL607\n" +
                    "^LS0\n" +
                    "^FPH,1^FT33,591^A0B,20,20^FH\\^CI28^FD@TITLE^FS^CI27\n" +
                    "^FT102,594^A0B,39,38^FH\\^CI28^FD@SELLINGPRICE^FS^CI27\n" +
                    "^BY2,3,40^FT169,590^BCB,,Y,N\n" +
                    "^FH\\^FD>:@BARCODE^FS\n" +
                    "^PQ1,0,1,Y\n" +
                    "^XZ";
            myDB.updateSysPrintTemplate(template);

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Creates the speech engine from CurrentContext, so ini must have run first. The UK language
     * is set only when initialisation does not report ERROR, and a failure while creating the
     * engine is swallowed.
     */
    private static void IniVoice(){
        try {
            myVoice = new TextToSpeech(CurrentContext, status -> {
                if (status != TextToSpeech.ERROR) {
                    myVoice.setLanguage(Locale.UK);
                }
            });
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }
    public static void StartSpeak(String s){
        myVoice = null;
    }
}
