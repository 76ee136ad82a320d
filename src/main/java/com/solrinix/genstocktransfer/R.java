package com.solrinix.genstocktransfer;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230991;
        public static int ic_launcher_foreground = 2131230992;
        public static int icon = 2131231004;
        public static int icons8_arrow_96px = 2131231005;
        public static int icons8_chevron_right_32px = 2131231008;
        public static int icons8_plus_50px = 2131231022;
        public static int icons8_scan_stock_48px = 2131231026;
        public static int icons8_search_more_30px = 2131231027;
        public static int icons8_search_more_48px = 2131231028;
        public static int icons8_transaction_list_48px = 2131231029;

        private drawable() {
        }
    }

    public static final class id {
        public static int EmptyForm = 2131296260;
        public static int StatusForm = 2131296269;
        public static int StatusMessage = 2131296270;
        public static int btnClose = 2131296374;
        public static int btnDB = 2131296375;
        public static int btnLastDocs = 2131296381;
        public static int btnRTransfer = 2131296398;
        public static int btnSettings = 2131296404;
        public static int button = 2131296408;
        public static int conNotes = 2131296436;
        public static int conRef = 2131296437;
        public static int conSupplier = 2131296438;
        public static int dback = 2131296457;
        public static int defaultsPanel = 2131296462;
        public static int defaultsWH = 2131296463;
        public static int delete = 2131296464;
        public static int editPanel = 2131296497;
        public static int edtNotes = 2131296514;
        public static int edtRef = 2131296526;
        public static int edtWords = 2131296530;
        public static int imageView2 = 2131296594;
        public static int imageViewWH = 2131296595;
        public static int imgEmpty = 2131296596;
        public static int imgLogo = 2131296599;
        public static int lstEvents = 2131296631;
        public static int message = 2131296661;
        public static int pageBottom = 2131296735;
        public static int pageMain = 2131296736;
        public static int pagePager = 2131296737;
        public static int pageSearch = 2131296738;
        public static int pageTop = 2131296739;
        public static int picMain = 2131296752;
        public static int pro = 2131296758;
        public static int progressBar = 2131296759;
        public static int remove = 2131296765;
        public static int save = 2131296775;
        public static int swiperefresh = 2131296848;
        public static int title = 2131296887;
        public static int txtEmpty = 2131296927;
        public static int txtFooter = 2131296928;
        public static int txtFromBr = 2131296929;
        public static int txtFromWH = 2131296930;
        public static int txtQty = 2131296937;
        public static int txtSupplier = 2131296939;
        public static int txtTitle = 2131296940;
        public static int txtTitleDefaults = 2131296941;
        public static int txtTitleWH = 2131296942;
        public static int txtToBr = 2131296943;
        public static int txtToWH = 2131296944;
        public static int visualBranch = 2131296961;
        public static int visualWH = 2131296962;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_detail_transfer = 2131492897;
        public static int activity_last_documents = 2131492899;
        public static int activity_main = 2131492901;
        public static int activity_new_transfer = 2131492905;
        public static int activity_select_branch = 2131492910;
        public static int activity_select_whactivity = 2131492911;
        public static int activity_splash = 2131492914;
        public static int dialog_qty = 2131492951;

        private layout() {
        }
    }

    public static final class menu {
        public static int context_menu_subs = 2131623936;
        public static int page_menu = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int AppTheme_AppBarOverlay = 2131951628;
        public static int AppTheme_NoActionBar = 2131951629;
        public static int CustomMenuItem = 2131951909;
        public static int MyActionBarLogo = 2131951930;
        public static int MyDialogTheme = 2131951931;
        public static int MyDrawerArrowToggle = 2131951932;
        public static int PrimaryAccent = 2131951947;
        public static int TextLabel = 2131952147;
        public static int TextLabelAccent = 2131952148;
        public static int TitleColor = 2131952369;
        public static int buttonStyle = 2131952754;

        private style() {
        }
    }
}
