/*
 * Shows a screen that lists app banners from a server and lets the user filter them by type and
 * search text, page through them, add a banner from a picked image, edit a banner's text and
 * dates, and delete one. onCreate finds and wires the controls in a fixed order, then SetupPage
 * starts the first load. Every load goes through RefreshMethod, which records last_page and calls
 * SearchRecords. Server calls run on an RxJava I/O thread and deliver to the main thread, where
 * the status bar is cleared and the reply is turned into dialogs, a new list adapter and pager
 * buttons. The fields query, last_page, session and dialogX are shared by all these paths, and a
 * successful save or delete reloads last_page so the list stays current.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SysAppBanner;
import com.solrinix.genesis_core.view.widget.RecyclerSysAppBannerAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class AppBannersActivity extends MyAppActivity
{
    void Out()
    {
        // Uses curActivity rather than this, so it depends on onCreate having assigned that field
        // first; both the header Back button and onBackPressed call it.
        curActivity.finish();
    }

    /**
     * Set to this in onCreate and then used as the context by the callbacks, dialogs and image
     * loaders; it stays null until onCreate runs.
     */
    private MyAppActivity curActivity = null;
    /**
     * Re-initialises the global session only when GLOBAL_SESSION reports that it needs a restart,
     * using the app id and user code from the local session, so it must run after session has been
     * created in onCreate.
     */
    void DB_INI()
    {
        if (GLOBAL_SESSION.NeedsRestart())
        {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }


    /**
     * SearchRecords writes either "page/total" in bold, when the server reports pages, or the
     * number of records returned, when it does not.
     */
    TextView txtFooter;
    void loadFooter_Controls()
    {
        txtFooter = findViewById(R.id.txtFooter);
    }


    /**
     * Sets the bold "Banners" title, hides the Done button, which this screen does not use, and
     * makes Back close the activity.
     */
    void loadHeader_Controls()
    {
        TextView txt = findViewById(R.id.txtHeader);
        txt.setText(Utils.fromHtml("<b>Banners</b>"));

        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setVisibility(View.GONE);

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }

    /**
     * Placeholder shown in place of listDoc when a load returns no rows; ShowRecords toggles the
     * two so that only one is visible at a time.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    void loadEmpty_Controls()
    {
        EmptyView =  this.findViewById(R.id.EmptyForm);
        MessageEmpty = this.findViewById(R.id.txtEmpty);
        ImageView imageView = this.findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity,GLOBAL_SESSION.Full_IMAGE_URL_360, imageView);
    }

    /**
     * Passing true shows the list and hides the placeholder, and false does the reverse; the empty
     * message text is reset on every call, whichever branch runs.
     */
    private void ShowRecords(boolean bSetting)
    {
        MessageEmpty.setText(Utils.fromHtml("No records were found."));

        if(bSetting)
        {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else
        {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Text field whose trimmed contents become query when the user presses Enter or Search.
     */
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Container for the page buttons; SearchRecords clears it and rebuilds it after every load.
     */
    private LinearLayout vwPager;
    private Spinner spType;
    /**
     * Looks up every control on the main layout, attaches the spinner, add, swipe-refresh and
     * search listeners, and ends with SetupPage, which starts the first load; listDoc, spType and
     * vwPager must be found before any load runs.
     */
    void loadMain_Controls()
    {
        //search
        edtWords = this.findViewById(R.id.edtWords);


        //list
        listDoc = findViewById(R.id.lstEvents);

        //
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        vwPager = findViewById(R.id.pagePager);

        //--
        spType = findViewById(R.id.spType);

        //add event
        FloatingActionButton btnAdd = findViewById(R.id.btnAdd);

        //
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        // The recycler has no adapter yet; SearchRecords sets a new one on every load.
        listDoc.setItemAnimator(new DefaultItemAnimator());

        //---------------------------------------------------------------

        //
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Any change of banner type reloads from page 1, because the previous page number
                // may not exist for the new type.
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }

        });

        //
        btnAdd.setOnClickListener(v -> {
            try
            {
                // the action is replaced, so this opens an image picker
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setAction(Intent.ACTION_GET_CONTENT);

                // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream,
                // which the URI branch in launchActivity relies on when it calls openInputStream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // The result comes back through launchActivity's callback, which decodes the image
                // and hands it to SaveBanner.
                launchActivity.launch(intent);

            } catch (Exception e) {
                // Any failure while building or launching the intent is reported in a dialog
                // without closing the screen.
                UserMessage.showError(curActivity, "close this screen", e);
            }
        });

        //default type
        spType.setSelection(0);

        //refresh layout
        swipeRefreshLayout.setOnRefreshListener(() ->
        {
            // The pull indicator is stopped at once because RefreshMethod shows its own progress
            // through StatusView. Reloading last_page keeps the user on the page they were
            // viewing.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        //
        edtWords.setOnKeyListener((v, keyCode, event) ->
        {
            // Only the key-down event of Enter, numpad Enter or Search starts a search, so the
            // matching key-up does not run a second load; a new query always starts at page 1.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH))
            {
                //
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();

                //
                RefreshMethod(1);
                // Returning true consumes the key, so Enter does not also reach the text field.
                return true;
            }
            // Every other key returns false and reaches the field as normal typing.
            return false;
        });

        //setup
        SetupPage();
    }

    /**
     * Recreated in onCreate, in onResume and after every activity result, so it reflects the
     * latest stored session values.
     */
    private LOCAL_SESSION session;
    /**
     * The last submitted search text. It is passed to every load and survives type and page
     * changes until the user submits a new one.
     */
    private String query = "";

    /**
     * Opens the shared dialog in "New Banner" mode with the bitmap as a preview. Its Save button
     * compresses the bitmap, gathers the spinner type, code, description and dates, and sends them
     * through saveAppBanner on an I/O thread. An image that is too large stops here before any
     * dialog is shown.
     */
    void SaveBanner(Bitmap bitmap)
    {
        //check photo size
        double mbSize = (bitmap.getByteCount() / (1024.0 * 1024.0));
        // getByteCount measures the decoded pixel buffer, not the file. A 1920x1080 ARGB_8888
        // bitmap is 1920*1080*4 = 8,294,400 bytes, about 7.9 MB, so it is rejected even when the
        // file on disk is far smaller.
        if ( mbSize > 5)
        {
            ErrorDialog("That image is too large. Please choose an image smaller than <strong>5.0 MB</strong>.");
            return;
        }

        //
        if (dialogX == null) {
            // dialogX is shared with the edit dialog in SearchRecords. It is created once, and
            // setContentView replaces its layout on each use, so the views and listeners from a
            // previous use are discarded.
            dialogX = new BoldDialog(curActivity,Gravity.CENTER);
        }
        dialogX.setContentView(R.layout.dialog_edit_app_banner);

        //load controls , header , details
        TextView txtTitle = dialogX.findViewById(R.id.title);
        ImageView imgBanner = dialogX.findViewById(R.id.imgBanner);
        //
        ImageButton btnClose = dialogX.findViewById(R.id.btnClose);
        //
        Button btnSave = dialogX.findViewById(R.id.button);

        //
        TextInputEditText edtDesc= dialogX.findViewById(R.id.edtDesc);
        TextInputEditText edtToDate= dialogX.findViewById(R.id.edtToDate);
        TextInputEditText edtFromDate= dialogX.findViewById(R.id.edtFromDate);
        TextInputEditText edtCode= dialogX.findViewById(R.id.edtCode);

        //-----------------------------------------------------------------

        //default date
        final Date objDate = new Date();
        // Both date fields start at today's date in Utils.dateFormat, so a form the user does not
        // touch sends equal from and to dates.
        edtFromDate.setText(Utils.dateFormat.format(objDate));
        edtToDate.setText(Utils.dateFormat.format(objDate));

        //
        btnClose.setOnClickListener(view -> dialogX.dismiss());

        // show the bitmap as a preview
        try
        {
            // A failed preview only records the stack trace; the dialog still opens and the bitmap
            // can still be saved.
            Glide.with(curActivity).load(bitmap).into(imgBanner);
        }catch (Exception e)
        {
            e.fillInStackTrace();
        }

        //
        btnSave.setOnClickListener(view ->
        {
            // The multimap carries the file parts for saveAppBanner, keyed by the stream and
            // valued by the part name. The new-banner path adds one "banner" entry, while the edit
            // path sends it empty.
            final ListMultimap<Object, String> params = ArrayListMultimap.create();

            //add image
            // Create an InputStream from the ByteArray
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The image is re-encoded as PNG when Save is clicked. PNG is lossless, so the quality
            // value 90 has no effect on the output, and the whole encoded file is held in memory
            // as byteArray before it is wrapped in a stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90 , stream);
            byte[] byteArray = stream.toByteArray();


            // Add InputStream to the params
            params.put(new ByteArrayInputStream(byteArray), "banner");

            //
            String tmpType =  Utils.StripCode(spType.getSelectedItem().toString());
            // Description and code are sent exactly as typed, with no trimming or empty check. The
            // type on the line above is read from the spinner when Save is pressed, not when the
            // dialog opened.
            String tmpDesc =  Objects.requireNonNull(edtDesc.getText()).toString();
            String tmpCode =  Objects.requireNonNull(edtCode.getText()).toString();

            //from date
            String tmpStartDate = "";
            // Each date is parsed and re-formatted through Utils.dateFormat. Text that String2Date
            // cannot parse (it returns null) is sent as an empty string instead of the typed text.
            Date fromDate = Utils.String2Date(Objects.requireNonNull(edtFromDate.getText()).toString());
            if (fromDate != null) {
                tmpStartDate = Utils.dateFormat.format(fromDate);
            }

            String tmpEndDate = "";
            Date toDate = Utils.String2Date(Objects.requireNonNull(edtToDate.getText()).toString());
            if (toDate != null) {
                tmpEndDate = Utils.dateFormat.format(toDate);
            }

            //
            StatusView(true, "Please wait...");

            //
            String finalTmpStartDate = tmpStartDate;
            // These are effectively final copies, which the lambda below requires because
            // tmpStartDate and tmpEndDate are reassigned above.
            String finalTmpEndDate = tmpEndDate;
            // saveAppBanner runs on the I/O scheduler and its SparseArray reply is handled on the
            // main thread, so the dialog and views are only touched there. A null return from the
            // callable arrives at onError, because RxJava 3 fromCallable does not emit null.
            Observable.fromCallable(() ->
                    GLOBAL_SESSION.connection.saveAppBanner(tmpType,tmpCode,tmpDesc
                            ,finalTmpStartDate,finalTmpEndDate,params)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>()
            {
                @Override
                public void onSubscribe(Disposable d){
                }

                @Override
                public void onNext(SparseArray<String> myResponse)
                {
                    //
                    StatusView(false, "");

                    //
                    try {
                        // Status is read from key 0 and the message from key 1. An empty status
                        // shows the message as an error, "0" in any case counts as success, and
                        // any other status also shows the message as an error.
                        String status = Utils.Number_Map_String(myResponse, 0);
                        String message = Utils.Number_Map_String(myResponse, 1);

                        if (status.isEmpty())
                        {
                            ErrorDialog(message);
                            return;
                        }

                        //
                        if (status.equalsIgnoreCase("0")) {
                            try {
                                // The dialog is closed only on success, so after a failure the
                                // user keeps the entered values and can retry.
                                dialogX.dismiss();

                                //
                                SuccessDialog("Banner Saved!");

                                //
                                RefreshMethod(last_page);
                            } catch (Exception e) {
                                ErrorDialog(UserMessage.friendly(e));
                            }
                        } else {
                            ErrorDialog(message);
                        }
                    } catch (Exception e) {
                        ErrorDialog(UserMessage.friendly(e));
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    ErrorDialog(UserMessage.friendly(e));
                }

                @Override
                public void onComplete() {
                }
            });
        });


        //
        txtTitle.setText(Utils.fromHtml("New Banner"));

        //
        if (!isFinishing()) {
            // The dialog is shown only while the activity is not finishing, so no window is opened
            // for an activity that is being closed.
            if (dialogX != null) {
                dialogX.show();
            }
        }
    }

    /**
     * Page of the most recent load. Save, delete, swipe refresh and activity results reload this
     * page instead of going back to page 1.
     */
    private int last_page = 1;
    /**
     * Single entry point for loading. It records the page first so later reloads can repeat it,
     * reads the current spinner type, shows the loading status and passes along the saved query.
     * StatusView is cleared when SearchRecords receives its reply.
     */
    void RefreshMethod(int pageNum)
    {
        last_page = pageNum;

        //type
        String tmpType =  Utils.StripCode(spType.getSelectedItem().toString());

        //
        StatusView(true, "Loading Records...");
        // query goes into SearchRecords' first parameter, which is named strStatus there.
        SearchRecords(query, tmpType, pageNum);
    }


    /**
     * Registered as a field initializer, which runs during construction, before the activity
     * starts, as the Activity Result API requires. The callback handles both the image picker
     * started from btnAdd and screens that return Status and Message extras. After every result,
     * including a cancelled one, it reloads last_page.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    //refresh the session
                    session = new LOCAL_SESSION(curActivity);
                    // Results other than RESULT_OK skip all handling and go straight to the reload
                    // at the end.
                    if (result.getResultCode() == Activity.RESULT_OK)
                    {
                        Intent data = result.getData();
                        if (data != null) {

                            //status message
                            String strStatus  = "";
                            String strMessage = "";

                            //retrieve data in the intent
                            Bundle b = data.getExtras();
                            // Missing extras leave status and message empty, which leads to the
                            // default case below.
                            if (b != null)
                            {
                                strStatus  = (b.containsKey("Status")) ? b.getString("Status") : "";
                                if (b.containsKey("Message")) {
                                    strMessage = b.getString("Message");
                                }
                                // When both keys are present, "MSG" wins because it is read last.
                                if (b.containsKey("MSG")) {
                                    strMessage = b.getString("MSG");
                                }
                            }

                            //
                            switch (Objects.requireNonNull(strStatus).toLowerCase()) {
                                // Status "0" means success; a success that comes with an empty
                                // message shows nothing.
                                case "0":
                                    if (!Objects.requireNonNull(strMessage).isEmpty())
                                    {
                                        //show success.
                                        SuccessDialog(strMessage);
                                    }
                                    break;
                                // Status "1" means failure; an error dialog appears only when a
                                // message came with it.
                                case "1":
                                    if (!Objects.requireNonNull(strMessage).isEmpty()) {
                                        //show error
                                        ErrorDialog(strMessage);
                                    }
                                    break;
                                // Status "x" finishes this activity as well.
                                case "x":
                                    //close
                                    curActivity.finish();
                                    break;
                                // Any other status, including the empty status of a picker result
                                // with no Status extra, is treated as a picked image.
                                default:
                                    //picked image
                                    try {
                                        // take the bitmap from the extras, or else decode it from the URI
                                        if (data.getExtras() != null) {

                                            //
                                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                                            // When extras exist, only the "data" bitmap is
                                            // checked. The URI branch below runs only when the
                                            // intent has no extras at all, and a null bitmap from
                                            // either source means SaveBanner is not called.
                                            if (bitmap != null) {
                                                SaveBanner(bitmap);
                                            }
                                        } else if (data.getData() != null) {
                                            //
                                            try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                                                // decodeStream returns null for data it cannot decode,
                                                // and SaveBanner is then skipped without any message.
                                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                                                //
                                                if (bitmap != null) {
                                                    SaveBanner(bitmap);
                                                }
                                            }
                                        }

                                    } catch (Exception ex) {
                                        // Failures to open or decode the image are shown; the
                                        // reload after the switch still runs.
                                        ErrorDialog(UserMessage.friendly(ex));
                                    }
                                    break;
                            }
                        }
                    }

                    //
                    RefreshMethod(last_page);
                }
            });

    //
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before the loaders below call findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_banners);

        // Any exception during setup shows its message in an error dialog, and both the close and
        // error callbacks of that dialog finish the screen.
        try
        {
            //binding
            Binding(null);

            //set for global use
            curActivity = this;
            // curActivity and session must be set before DB_INI, which reads session.APP_ID and
            // session.USERCODE, and before the loaders, which pass curActivity as their context.
            session = new LOCAL_SESSION(curActivity);

            //restart
            DB_INI();

            //header
            loadHeader_Controls();
            // loadMain_Controls runs last because it ends with SetupPage, whose load needs the
            // empty view and footer controls already found.
            loadEmpty_Controls();

            //footer
            loadFooter_Controls();

            //main
            loadMain_Controls();
        }catch (Exception e)
        {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage(),new DialogListenerCallback()
            {
                @Override
                public void onError(Throwable error) {
                    curActivity.finish();
                }

                @Override
                public void onClose() {
                    curActivity.finish();
                }
            });
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // The session is recreated on each resume so that stored changes are picked up. Global
            // settings are reloaded only when there is no current profile or when its primary
            // database name is null or empty.
            session = new LOCAL_SESSION(curActivity);
            if (
                    (GLOBAL_SESSION.CurrentProfile == null) ||
                            (GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null) ||
                            (GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty())
            )
            {
                GLOBAL_SESSION.ReloadSettings(curActivity, session);
            }
        } catch (Exception error)
        {
            error.fillInStackTrace();
            // The "[onResume()]" prefix marks this failure apart from the one in onCreate; closing
            // the dialog finishes the screen.
            ErrorDialog("[onResume()]" + error.getMessage(),new DialogListenerCallback()
            {
                @Override
                public void onError(Throwable error) {
                    curActivity.finish();
                }

                @Override
                public void onClose() {
                    curActivity.finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, Out also calls finish on curActivity.
        Out();
    }

    /**
     * Replaced on every load with a new adapter over that load's list.
     */
    private RecyclerSysAppBannerAdapter objAdapter;
    /**
     * Fetches page PageNumber of the banners by type and query text, with the query passed as
     * GetAppBanner's second argument, and builds the pager buttons around that page. On the reply
     * it fills the footer and pager, sets a new adapter with edit and delete handlers, switches
     * between the list and the empty view, and reports any error text left on the connection.
     */
    private void SearchRecords(String strStatus,String strType,int PageNumber)
    {
        //
        Observable.fromCallable(() -> GLOBAL_SESSION.connection.GetAppBanner(strType,strStatus,PageNumber)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<SysAppBanner>>()
        {
            @Override
            public void onSubscribe(Disposable d){
            }

            @Override
            public void onNext(List<SysAppBanner> result)
            {
                //
                StatusView(false, "");

                //
                try {
                    // TOTAL_PAGES and PAGE_NUM are read from the shared connection after
                    // GetAppBanner returns. Buttons are built only when there is more than one
                    // page and the requested page is within range. With 5 pages, page 1 gives "1 2
                    // >>", page 3 gives "<< 2 3 4 >>" and page 5 gives "<< 4 5". With exactly one
                    // page, the pager stays visible with no buttons.
                    if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0)
                    {
                        vwPager.setVisibility(View.VISIBLE);
                        txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                        vwPager.removeAllViews();
                        //
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Every page button is 200 px wide with small margins, and this single lp
                        // is shared by all of them. Below, nextPage = PageNumber + 2 is an
                        // exclusive bound, so at most one page after the current one gets a
                        // button.
                        lp.setMargins(10, 5, 10, 5);

                        //
                        if ((GLOBAL_SESSION.connection.TOTAL_PAGES > 0)
                                && (GLOBAL_SESSION.connection.TOTAL_PAGES != 1)
                                && (PageNumber <= GLOBAL_SESSION.connection.TOTAL_PAGES))
                        {
                            //page limit
                            int nextPage = (PageNumber + 2);

                            //
                            if (PageNumber > 1)
                            {
                                //
                                Button Btn = new Button(curActivity);
                                // The "<<" button stores page 1 in its tag. Every pager click
                                // handler reads the page back from the tag as an int, so each tag
                                // must be an Integer.
                                Btn.setLayoutParams(lp);

                                Btn.setBackground(getDrawable(R.drawable.button_white));
                                Btn.setTag(1);
                                Btn.setText("<<");

                                //
                                Btn.setHint("First Page");

                                //add event
                                Btn.setOnClickListener(v -> {
                                    //
                                    RefreshMethod((int) v.getTag());
                                });

                                //
                                vwPager.addView(Btn);

                                //prev
                                for (int i = (PageNumber - 1); i < PageNumber; i++)
                                {
                                    // The loop runs exactly once, for the page just before the
                                    // current one; since PageNumber is above 1 here, i is always
                                    // at least 1.
                                    if (i > 0)
                                    {
                                        //
                                        Button Btn1 = new Button(curActivity);
                                        Btn1.setLayoutParams(lp);

                                        Btn1.setBackground(getDrawable(R.drawable.button_white));
                                        Btn1.setTag(i);
                                        Btn1.setText(String.valueOf(i));
                                        Btn1.setHint("Page " + i);

                                        //add event
                                        Btn1.setOnClickListener(v -> {
                                            //
                                            RefreshMethod((int) v.getTag());
                                        });

                                        //
                                        vwPager.addView(Btn1);
                                    }
                                }

                                // Either way, the current page gets a button_normal button instead
                                // of button_white and has no click listener, so tapping it does
                                // nothing.
                                if (PageNumber == GLOBAL_SESSION.connection.TOTAL_PAGES)
                                {
                                    //
                                    Button btn2 = new Button(curActivity);
                                    btn2.setLayoutParams(lp);

                                    //
                                    btn2.setBackground(getDrawable(R.drawable.button_normal));
                                    btn2.setTag(PageNumber);
                                    btn2.setText(String.valueOf(PageNumber));
                                    btn2.setHint("Page " + PageNumber);

                                    //
                                    vwPager.addView(btn2);
                                } else
                                {
                                    //
                                    Button btn2 = new Button(curActivity);
                                    btn2.setLayoutParams(lp);

                                    btn2.setBackground(getDrawable(R.drawable.button_normal));
                                    btn2.setTag(PageNumber);
                                    btn2.setText(String.valueOf(PageNumber));
                                    btn2.setHint("Page " + PageNumber);

                                    //
                                    vwPager.addView(btn2);
                                }
                            } else
                            {
                                //
                                Button btn2 = new Button(curActivity);
                                // On page 1 there is no "<<" button and no previous-page button,
                                // only the highlighted current page.
                                btn2.setLayoutParams(lp);

                                //
                                btn2.setBackground(getDrawable(R.drawable.button_normal));
                                btn2.setTag(PageNumber);
                                btn2.setText(String.valueOf(PageNumber));
                                btn2.setHint("Page " + PageNumber);
                                //
                                vwPager.addView(btn2);
                            }

                            //next
                            for (int i = (PageNumber + 1); i < nextPage; i++) {
                                // Pages past TOTAL_PAGES are skipped, so the last page gets no
                                // next button.
                                if (i <= GLOBAL_SESSION.connection.TOTAL_PAGES)
                                {
                                    //
                                    Button Btn2 = new Button(curActivity);
                                    Btn2.setLayoutParams(lp);

                                    //
                                    Btn2.setBackground(getDrawable(R.drawable.button_white));
                                    Btn2.setTag(i);
                                    Btn2.setText(String.valueOf(i));
                                    Btn2.setHint("Page " + i);

                                    //add event
                                    Btn2.setOnClickListener(v -> {
                                        //
                                        RefreshMethod((int) v.getTag());
                                    });

                                    //
                                    vwPager.addView(Btn2);
                                }
                            }

                            //check
                            if (PageNumber < GLOBAL_SESSION.connection.TOTAL_PAGES)
                            {
                                //
                                Button BtnLast = new Button(curActivity);
                                BtnLast.setLayoutParams(lp);

                                BtnLast.setBackground(getDrawable(R.drawable.button_white));
                                // ">>" jumps straight to TOTAL_PAGES and is added only when the
                                // current page is before the last one.
                                BtnLast.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                BtnLast.setText(">>");

                                //
                                BtnLast.setHint("Last Page");

                                //add event
                                BtnLast.setOnClickListener(v -> {
                                    //
                                    RefreshMethod((int) v.getTag());
                                });

                                //add
                                vwPager.addView(BtnLast);
                            }
                        }
                    } else
                    {
                        // Without page information, the footer shows how many banners came back
                        // and the pager is hidden.
                        txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
                        vwPager.setVisibility(View.GONE);
                    }

                    //
                    objAdapter = new RecyclerSysAppBannerAdapter(result);
                    listDoc.setAdapter(objAdapter);
                    // The handlers capture this load's result list, so position indexes into the
                    // same list the adapter was built from.
                    objAdapter.setOnClickListner(new RecyclerSysAppBannerAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View view, int position)
                        {
                            SysAppBanner obj = result.get(position);
                            try
                            {
                                // A null item, or one with a RECID of 0 or below, is reported as
                                // invalid instead of opening the editor.
                                if ((obj != null) && (obj.RECID > 0))
                                {
                                    if (dialogX == null)
                                    {
                                        // Reuses the dialog shared with SaveBanner. Its content
                                        // view is replaced below, so no views or listeners from
                                        // the new-banner form remain.
                                        dialogX = new BoldDialog(curActivity, Gravity.CENTER);
                                    }

                                    //load the dialog.
                                    dialogX.setContentView(R.layout.dialog_edit_app_banner);

                                    //load controls , header , details
                                    TextView txtTitle = dialogX.findViewById(R.id.title);
                                    // This image view shows the stored banner, fetched from
                                    // ServerURL + "V1/LOCAL-IMAGE/<APP>/APPBANNER/<CODE>?h=200"
                                    // followed by client, co and branch parameters, with company
                                    // and branch upper-cased.
                                    ImageView dialog_icon = dialogX.findViewById(R.id.imgBanner);
                                    //
                                    ImageButton btnClose = dialogX.findViewById(R.id.btnClose);
                                    //
                                    Button btnSave = dialogX.findViewById(R.id.button);

                                    //
                                    TextInputEditText edtDesc= dialogX.findViewById(R.id.edtDesc);
                                    TextInputEditText edtToDate= dialogX.findViewById(R.id.edtToDate);
                                    TextInputEditText edtFromDate= dialogX.findViewById(R.id.edtFromDate);
                                    TextInputEditText edtCode= dialogX.findViewById(R.id.edtCode);

                                    //-----------------------------------------------------------------
                                    //
                                    btnClose.setOnClickListener(view2 -> dialogX.dismiss());

                                    //banner
                                    try
                                    {
                                        //download image
                                        String BannerURL = GLOBAL_SESSION.connection.ServerURL
                                                + "V1/LOCAL-IMAGE/" + obj.APP
                                                + "/APPBANNER/" + obj.CODE + "?h=200";

                                        //account details
                                        BannerURL = BannerURL + "&client=" + GLOBAL_SESSION.CurrentProfile.ServerCode
                                                + "&co=" + GLOBAL_SESSION.ACCOUNT_COMPANY.toUpperCase()
                                                + "&branch=" + GLOBAL_SESSION.ACCOUNT_BRANCH.toUpperCase();

                                        //display image
                                        Utils.DisplayImage(curActivity, BannerURL, dialog_icon);

                                    }catch (Exception e)
                                    {
                                        // A failure while building the URL or loading the image
                                        // only records the stack trace; the fields below are still
                                        // filled and the dialog still opens.
                                        e.fillInStackTrace();
                                    }

                                    //set details
                                    edtCode.setText(obj.CODE);
                                    // Fields are filled from the stored record, with the dates
                                    // entered as the strings the record holds.
                                    edtDesc.setText(obj.DESCRIPTION);
                                    edtFromDate.setText(obj.FROMDATE);
                                    edtToDate.setText(obj.TODATE);
                                    // The code cannot be edited, so Save always sends the record's
                                    // own code.
                                    edtCode.setEnabled(false);

                                    //
                                    btnSave.setOnClickListener(view1 ->
                                    {
                                        // No image part is added when editing, so only the text
                                        // fields and dates are sent, along with an empty params
                                        // multimap.
                                        final ListMultimap<Object, String> params = ArrayListMultimap.create();

                                        //
                                        String tmpType =  Utils.StripCode(spType.getSelectedItem().toString());
                                        String tmpDesc =  Objects.requireNonNull(edtDesc.getText()).toString();
                                        String tmpCode =  Objects.requireNonNull(edtCode.getText()).toString();
                                        // Unlike the new-banner path, the dates are sent exactly
                                        // as typed, without parsing through String2Date or
                                        // re-formatting.
                                        String tmpStartDate =  Objects.requireNonNull(edtFromDate.getText()).toString();
                                        String tmpEndDate =  Objects.requireNonNull(edtToDate.getText()).toString();

                                        //
                                        StatusView(true, "Please wait...");

                                        //
                                        Observable.fromCallable(() ->
                                                GLOBAL_SESSION.connection.saveAppBanner(tmpType,tmpCode,tmpDesc
                                                        ,tmpStartDate,tmpEndDate,params)).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>()
                                        {
                                            @Override
                                            public void onSubscribe(Disposable d){
                                            }

                                            @Override
                                            public void onNext(SparseArray<String> myResponse)
                                            {
                                                //
                                                StatusView(false, "");

                                                //
                                                try {
                                                    // Reply handling matches SaveBanner: an empty or
                                                    // non-"0" status shows the message, while "0" closes
                                                    // the dialog, confirms the save and reloads
                                                    // last_page.
                                                    String status = Utils.Number_Map_String(myResponse, 0);
                                                    String message = Utils.Number_Map_String(myResponse, 1);

                                                    if (status.isEmpty())
                                                    {
                                                        ErrorDialog(message);
                                                        return;
                                                    }

                                                    //
                                                    if (status.equalsIgnoreCase("0")) {
                                                        try {
                                                            dialogX.dismiss();

                                                            //
                                                            SuccessDialog("Banner Saved!");

                                                            //
                                                            RefreshMethod(last_page);
                                                        } catch (Exception e) {
                                                            ErrorDialog(UserMessage.friendly(e));
                                                        }
                                                    } else {
                                                        ErrorDialog(message);
                                                    }
                                                } catch (Exception e) {
                                                    ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e)
                                            {
                                                ErrorDialog(UserMessage.friendly(e));
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                                    });

                                    //
                                    txtTitle.setText(Utils.fromHtml("Edit Banner: #" + obj.CODE));

                                    //
                                    if (!isFinishing()) {
                                        if (dialogX != null) {
                                            dialogX.show();
                                        }
                                    }
                                } else
                                {
                                    //
                                    StatusView(false, "");

                                    //
                                    ErrorDialog("That record is not valid. Please refresh and try again.");
                                }
                            } catch (Exception error)
                            {
                                //
                                StatusView(false, "");

                                //
                                ErrorDialog(UserMessage.friendly(error));
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position)
                        {
                        }

                        @Override
                        public void onItemDeleteClick(View view, int position)
                        {
                            // Deletion starts as soon as the delete control is tapped; this
                            // handler has no confirmation step.
                            SysAppBanner obj = result.get(position);
                            try
                            {
                                // Only records with a positive RECID are sent to removeAppBanner,
                                // which identifies the banner by RECID alone.
                                if ((obj != null) && (obj.RECID > 0))
                                {
                                    //
                                    StatusView(true, "Please wait...");

                                    //
                                    Observable.fromCallable(() ->
                                            GLOBAL_SESSION.connection.removeAppBanner(obj.RECID)).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>()
                                    {
                                        @Override
                                        public void onSubscribe(Disposable d){
                                        }

                                        @Override
                                        public void onNext(SparseArray<String> myResponse)
                                        {
                                            //
                                            StatusView(false, "");

                                            //
                                            try {
                                                String status = Utils.Number_Map_String(myResponse, 0);
                                                String message = Utils.Number_Map_String(myResponse, 1);

                                                if (status.isEmpty())
                                                {
                                                    ErrorDialog(message);
                                                    return;
                                                }

                                                //
                                                if (status.equalsIgnoreCase("0")) {
                                                    // On success, the list is reloaded at last_page and
                                                    // focus returns to the search field.
                                                    try {

                                                        //
                                                        SuccessDialog("Banner Removed!");

                                                        //
                                                        RefreshMethod(last_page);

                                                        //
                                                        edtWords.requestFocus();
                                                    } catch (Exception e) {
                                                        ErrorDialog(UserMessage.friendly(e));
                                                    }
                                                } else {
                                                    ErrorDialog(message);
                                                }
                                            } catch (Exception e) {
                                                ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e)
                                        {
                                            ErrorDialog(UserMessage.friendly(e));
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                                } else
                                {
                                    //
                                    StatusView(false, "");

                                    //
                                    ErrorDialog("That record is not valid. Please refresh and try again.");
                                }
                            } catch (Exception error)
                            {
                                //
                                StatusView(false, "");

                                //
                                ErrorDialog(UserMessage.friendly(error));
                            }
                        }
                    });

                    //show records.
                    ShowRecords(!result.isEmpty());

                    //
                    if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty())
                    {
                        // The list has already been updated at this point, so rows that did load
                        // stay visible while any text left in the connection's ErrorMessage is
                        // reported.
                        ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                    }
                } catch (Exception e) {
                    // A failure while building the pager or adapter hides the list, shows the
                    // empty view and clears the status before reporting the error.
                    ShowRecords(Boolean.FALSE);

                    //
                    StatusView(false, "");

                    //
                    ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Runs the first load of the screen. The callable does no remote work and returns status "0"
     * with "Done". On the main thread this fills the search field with the current query, loads
     * page 1 and focuses the search field, and the reply is read with the same status and message
     * layout as the server replies.
     */
    private void SetupPage()
    {
        //
        StatusView(true, "Please wait...");

        //
        Observable.fromCallable(() -> {
            // Built on the I/O thread like the other calls, so the reply reaches the main thread
            // through the same observer pattern.
            SparseArray<String> sparseArray = new SparseArray<>();
            try
            {
                // Status goes at key 0 and the message at key 1, the layout that Number_Map_String
                // reads back in onNext.
                sparseArray.put(0, "0");
                sparseArray.put(1,"Done");
                return sparseArray;
            } catch (Exception e) {
                e.fillInStackTrace();
                sparseArray.put(0, "E-0006");
                sparseArray.put(1, e.getMessage());
                return sparseArray;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>()
                {
            @Override
            public void onSubscribe(Disposable d){
            }

            @Override
            public void onNext(SparseArray<String> response) {

                //
                StatusView(false, "");

                //
                try {
                    String status = Utils.Number_Map_String(response, 0);
                    String message = Utils.Number_Map_String(response, 1);

                    //
                    try
                    {
                        if (status.isEmpty())
                        {
                            ErrorDialog(message);
                            return;
                        }

                        //
                        if (status.equalsIgnoreCase("0")) {
                            // The field is set to query before loading, so the visible search text
                            // and the filter that RefreshMethod sends agree.
                            try {
                                //
                                edtWords.setText(query);

                                //
                                RefreshMethod(1);

                                //
                                edtWords.requestFocus();
                            } catch (Exception e) {
                                // Failures here are only recorded, and no dialog is shown.
                                e.fillInStackTrace();
                            }
                        }
                        else
                        {
                            ErrorDialog(message);
                        }
                    } catch (Exception e) {
                        ErrorDialog(UserMessage.friendly(e));
                    }

                } catch (Exception e) {
                    ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(Throwable e){
                ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
