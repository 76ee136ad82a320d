/*
 * Shows a searchable, paged list of app images kept by GLOBAL_SESSION.connection, and lets the
 * user replace or remove each one. onCreate binds the header, the empty view, the footer and the
 * list controls, then SetupPage resets the search box and the spinner. Every reload goes through
 * RefreshMethod, which records the page and calls SearchRecords; that method fetches on an io
 * thread and rebuilds the footer, the pager buttons and the adapter on the main thread. Tapping an
 * item stores it in CURRENT_IMAGE and opens a content picker through launchActivity, whose result
 * handler decodes the returned bitmap so SaveBanner can upload it as a PNG for that record. query
 * and last_page are shared by every path, so swipe, save, delete and result refreshes repeat the
 * last committed search on the last requested page.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SysAppImage;
import com.solrinix.genesis_core.view.widget.RecyclerSysAppImageAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

/**
 * Screen state lives in instance fields that Rx observers and click listeners read later on the
 * main thread, so the controls must be bound in onCreate before any load starts.
 */
public class SystemAppImagesActivity extends MyAppActivity {

    /*----------------------------------------------------------------------------------------------
                                                declaration
    ----------------------------------------------------------------------------------------------*/
    private MyAppActivity curActivity = null;
    /**
     * A new LOCAL_SESSION is built in onCreate, on each resume and for each activity result, and
     * DB_INI reads APP_ID and USERCODE from it.
     */
    private LOCAL_SESSION session;
    /**
     * Committed search text, "" at start; it changes only when Enter, numpad Enter or Search is
     * pressed in edtWords, so text that is typed but not committed is ignored by swipe and result
     * refreshes.
     */
    private String query = "";
    /**
     * Page most recently requested, starting at 1; RefreshMethod stores it so that swipe refresh,
     * saves, deletes and picker results reload the same page.
     */
    private int last_page = 1;
    private TextInputEditText edtWords;
    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtFooter;
    private LinearLayout vwPager;
    private Spinner spType;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerSysAppImageAdapter objAdapter;
    /**
     * Record chosen for replacement: set on item tap and cleared when the upload replies or fails.
     * SaveBanner does nothing while it is null, so a bitmap that arrives without a prior tap is
     * dropped.
     */
    private SysAppImage CURRENT_IMAGE;
    /*----------------------------------------------------------------------------------------------
                                                    load
    ----------------------------------------------------------------------------------------------*/
    void Out(){
        // Used by the Back button and by the back key.
        curActivity.finish();
    }
    void DB_INI() {
        // Reinitializes the global session only when it reports that a restart is needed, first
        // with this app's APP_ID and then with the user's local parameters; session must already
        // exist, as onCreate ensures just before the call.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }
    void loadFooter_Controls(){
        // txtFooter later shows either "page/total" or a record count, set by SearchRecords.
        txtFooter = findViewById(R.id.txtFooter);
    }
    void loadHeader_Controls() {

        TextView txtHeader = findViewById(R.id.txtHeader);
        // The title is HTML, so Utils.fromHtml renders the <b> tags as bold text.
        String TITLE = "<b>Images</b>";
        txtHeader.setText(Utils.fromHtml(TITLE));

        Button btnDone = findViewById(R.id.btnDone);
        // This screen hides the Done button; only Back is active in the header.
        btnDone.setVisibility(View.GONE);

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }
    void loadEmpty_Controls(){
        EmptyView           = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView objImg = findViewById(R.id.imgEmpty);
        // The empty-state image is loaded from the global 360 image URL each time the screen is
        // created.
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360,     objImg);
    }
    private void ShowRecords(boolean onOff) {
        // The empty message is reset on every call, whichever view ends up visible; exactly one of
        // the list and the empty view is shown.
        MessageEmpty.setText(Utils.fromHtml("No records were found."));
        if (onOff) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Binds the search, list, pager and spinner controls and attaches the three reload triggers,
     * then calls SetupPage last so that the listeners exist before the fields are reset.
     */
    void loadMain_Controls() {
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        vwPager = findViewById(R.id.pagePager);
        spType = findViewById(R.id.spType);

        // The list needs a layout manager before SearchRecords sets its adapter; otherwise
        // RecyclerView lays out no items.
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any type choice reloads from page 1 with the committed query; RefreshMethod
                // reads the new selection from the spinner itself.
                RefreshMethod(1);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once; StatusView shows progress instead while the
            // last page reloads with the same query.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        edtWords.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter, numpad Enter or Search commits a search; returning true
            // consumes that event, and every other key falls through with false.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                // The text is trimmed, so leading and trailing spaces never reach the server.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                // A new search always starts again from page 1.
                RefreshMethod(1);
                return true;
            }
            return false;
        });
        SetupPage();
    }
    /*----------------------------------------------------------------------------------------------
                                                    public
    ----------------------------------------------------------------------------------------------*/
    void SaveBanner(Bitmap b){
        // Uploads bitmap b as the new image for CURRENT_IMAGE; if no record is selected the call
        // is ignored.
        if(CURRENT_IMAGE != null){
            // getByteCount is the size of the decoded pixels, not of the file, and 1.048576e6 is
            // 1024 × 1024; for example, a 1200 × 1100 ARGB_8888 bitmap is 5,280,000 bytes, about
            // 5.04 MB, so it is rejected.
            if (b.getByteCount() / 1.048576e+6 > 5.00) {
                ErrorDialog("That image is too large. Please choose an image smaller than <strong>5.0 MB</strong>.");
                return;
            }
            // The save call takes a multimap from stream to field name; here it holds exactly one
            // PNG stream under the name LOGO.
            final ListMultimap<InputStream, String> Files = ArrayListMultimap.create();
            ByteArrayOutputStream baos  = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 has no effect, and the uploaded bytes are
            // the compressed PNG, not the pixel count checked above.
            b.compress(Bitmap.CompressFormat.PNG, 90, baos);
            byte[] imageBytes = baos.toByteArray();
            InputStream stream = new ByteArrayInputStream(imageBytes);
            Files.put(stream,"LOGO");
            // Progress shows before the io-thread call and is hidden in onNext.
            StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                        //saves the folder code, ID, subcode and description with the image
                        return GLOBAL_SESSION.connection.saveAppImage(CURRENT_IMAGE.FOLDER, CURRENT_IMAGE.CODE, CURRENT_IMAGE.SUBCODE, CURRENT_IMAGE.DESCRIPTION, Files);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onNext(@NonNull SparseArray<String> myResponse) {
                            StatusView(false, "");
                            try {
                                // The selection is cleared on every reply, success or not, so
                                // another upload needs another item tap.
                                CURRENT_IMAGE = null;
                                // Index 0 of the reply holds the status code and index 1 the
                                // message; an empty status is treated as an error, "0" as success,
                                // and anything else as a failure whose message is shown.
                                String Status = Utils.Number_Map_String(myResponse,0);
                                String Message = Utils.Number_Map_String(myResponse,1);
                                if(Status.isEmpty()){
                                    ErrorDialog(Message);
                                } else {
                                    if (Status.equalsIgnoreCase("0")) {
                                        SuccessDialog("Image Saved!");
                                        // Reloads the page the user was on so that the new image
                                        // appears.
                                        RefreshMethod(last_page);
                                    } else {
                                        ErrorDialog(Message);
                                    }
                                }
                            } catch (Exception ex) {
                                ErrorDialog(UserMessage.friendly(ex));
                            }
                        }
                        @Override
                        public void onError(@NonNull Throwable error) {
                            // A failed call also clears the selection before the error is shown.
                            CURRENT_IMAGE = null;
                            ErrorDialog(UserMessage.friendly(error));
                        }
                        @Override
                        public void onComplete() {

                        }
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }
                    });
        }
    }
    /**
     * Single entry point for reloads: it stores pageNumber in last_page before the async fetch, so
     * later refreshes reuse it even when this fetch fails.
     */
    void RefreshMethod(int pageNumber) {
        last_page = pageNumber;
        // The type code is taken from the spinner's current item after Utils.StripCode.
        String Type = Utils.StripCode(spType.getSelectedItem().toString());
        // The status view stays up until SearchRecords' observer hides it in onNext or onError.
        StatusView(true, "Loading Records...");
        SearchRecords(query, Type, last_page);
    }
    /*----------------------------------------------------------------------------------------------
                                                    events
    ----------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app_images);
        try {
            Binding(null);

            // curActivity and session must be set before DB_INI and the load methods, which read
            // them.
            curActivity    = this;
            session        = new LOCAL_SESSION(curActivity);

            DB_INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadFooter_Controls();
            // Runs after the empty and footer views are bound, because the reloads it can trigger
            // write to MessageEmpty and txtFooter.
            loadMain_Controls();

        } catch (Exception ex) {
            ex.fillInStackTrace();
            // Any setup failure shows its message, and the screen finishes when the dialog closes
            // or fails.
            ErrorDialog(ex.getMessage(), new MyAppActivity.DialogListenerCallback() {
                @Override
                public void onClose() {
                    curActivity.finish();
                }
                @Override
                public void onError(Throwable t) {
                    curActivity.finish();
                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            session = new    LOCAL_SESSION(curActivity);
            // Settings are reloaded only when there is no current profile or its primary database
            // name is null or empty; otherwise resume does nothing more.
            if((GLOBAL_SESSION.CurrentProfile != null) && (GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME != null) && (!GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty())){

            } else {
                GLOBAL_SESSION.ReloadSettings(curActivity, session);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            // The "[onResume()]" prefix tells this failure apart from one raised in onCreate.
            ErrorDialog("[onResume()]" + ex.getMessage(), new MyAppActivity.DialogListenerCallback() {
                @Override
                public void onClose() {
                    curActivity.finish();
                }
                @Override
                public void onError(Throwable t) {
                    curActivity.finish();
                }
            });
        }
    }

    /*----------------------------------------------------------------------------------------------
                                                  override methods
    ----------------------------------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Out finishes the activity after the default back handling.
        Out();
    }
    /*----------------------------------------------------------------------------------------------
                                            launch activity results
    ----------------------------------------------------------------------------------------------*/
    protected ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                // Registered as a field initializer so that it exists before the activity starts,
                // as registerForActivityResult requires. Replies from screens that send Status
                // with Message or MSG extras are handled by code; replies without a Status extra
                // fall to the default branch and are treated as an image pick.
                @Override
                public void onActivityResult(ActivityResult result) {
                    String Status = "", MSG = "";
                    // A new session is built first, since the launched screen may have changed
                    // stored values.
                    session = new LOCAL_SESSION(curActivity);
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                if (extras.containsKey("Status")) {
                                    Status = extras.getString("Status");
                                }
                                if (extras.containsKey("Message")) {
                                    MSG = extras.getString("Message");
                                }
                                // When both keys are present, MSG wins because it is read last.
                                if (extras.containsKey("MSG")) {
                                    MSG = extras.getString("MSG");
                                }
                            }
                            // Status stays "" when the extra is absent, so such a result lands in
                            // default.
                            switch (Objects.requireNonNull(Status).toLowerCase()) {
                                case "1":    //error
                                    // An error or success code with an empty message shows no
                                    // dialog.
                                    if (!Objects.requireNonNull(MSG).isEmpty()) {
                                        ErrorDialog(MSG);
                                    }
                                    break;
                                case "0":    //success
                                    if (!Objects.requireNonNull(MSG).isEmpty()) {
                                        SuccessDialog(MSG);
                                    }
                                    break;
                                // "x" asks this screen to close.
                                case "x":
                                    curActivity.finish();
                                    break;
                                default :
                                    try {
                                        // A reply with extras is read for a bitmap under the
                                        // "data" key; only a reply with no extras at all has its
                                        // content Uri opened and decoded, so extras without a
                                        // bitmap save nothing.
                                        if (data.getExtras() != null) {
                                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                                            if (bitmap != null) {
                                                SaveBanner(bitmap);
                                            }
                                        } else if (data.getData() != null) {
                                            try (InputStream imageStream = getContentResolver().openInputStream(data.getData())) {
                                                // decodeStream returns null for data it cannot decode,
                                                // and SaveBanner is then skipped.
                                                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                                                if (bitmap != null) {
                                                    SaveBanner(bitmap);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Open or decode failures are shown in a dialog, and the
                                        // refresh below still runs.
                                        ErrorDialog(UserMessage.friendly(e));
                                    }
                                    break;
                            }
                        }
                    }
                    // Runs for every result, including cancels and non-OK codes, so the list
                    // reloads on the last page whenever any launched screen returns.
                    RefreshMethod(last_page);
                }
            });
    /*----------------------------------------------------------------------------------------------
                                                private
    ----------------------------------------------------------------------------------------------*/
    private void SearchRecords(String query, String Type, int page) {
        // Splits Type into a folder and a subcode, fetches matching images on an io thread, and on
        // the main thread rebuilds the footer, the pager buttons and the adapter.
        String Folder = Type;
        String SubCode = "";
        //splits the type code where letters and digits meet
        String[] segments = Type.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        // Example: "IMG20" splits to ["IMG", "20"], giving folder IMG and subcode 20; a code with
        // no boundary, such as "IMG", stays whole with an empty subcode, and when there are more
        // than two pieces only the first two are used.
        if(segments.length > 1){
            Folder = segments[0];
            SubCode = segments[1];
        }
        // Copies into effectively final locals, because the lambda below cannot capture the
        // reassigned Folder and SubCode.
        String finalCode = Folder;
        String finalSubCode = SubCode;
        // The call passes the folder, the subcode, an empty string and the query; page is used
        // below to build the pager, and PAGE_NUM and TOTAL_PAGES are read from the connection
        // after the call.
        Observable.fromCallable(() -> GLOBAL_SESSION.connection.GetAppImages(finalCode, finalSubCode, "", query))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Observer<List<SysAppImage>>() {
                      @Override
                      public void onNext(@NonNull List<SysAppImage> result) {
                          StatusView(false, "");
                          try {
                              // A TOTAL_PAGES of 0 or less marks an unpaged result, handled in the
                              // else branch.
                              if(GLOBAL_SESSION.connection.TOTAL_PAGES > 0) {
                                  vwPager.setVisibility(View.VISIBLE);

                                  txtFooter.setText(Utils.fromHtml("<b>"+GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));

                                  // Old buttons are removed so that repeated loads don't stack
                                  // pagers.
                                  vwPager.removeAllViews();

                                  // Every pager button shares these params: 200 px wide, with 10
                                  // px side margins and 5 px top and bottom margins.
                                  LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                                  lParam.setMargins(10, 5, 10, 5);

                                  // Buttons are built only when there is more than one page and
                                  // page is within range; with a single page the pager stays
                                  // visible but empty.
                                  if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0 && GLOBAL_SESSION.connection.TOTAL_PAGES != 1 && page <= GLOBAL_SESSION.connection.TOTAL_PAGES) {


                                      // pageCount becomes page + 2 and is the exclusive end of the
                                      // forward loop, so at most one next-page number is shown.
                                      int pageCount = 2;
                                      int PrevPage = 0;
                                      pageCount = page + pageCount;

                                      // The layout is: << and the previous page when page > 1, the
                                      // current page, the next page if it exists, and >> when page
                                      // < TOTAL_PAGES. For page 3 of 5 that gives << 2 3 4 >>;
                                      // page 1 of 5 gives 1 2 >>; page 5 of 5 gives << 4 5.
                                      if (page > 1) {
                                          Button btnFirst = new Button(curActivity);
                                          btnFirst.setLayoutParams(lParam);
                                          btnFirst.setBackground(getDrawable(R.drawable.button_white));
                                          // Each button stores its target page in its tag, and its
                                          // listener reads the tag back to call RefreshMethod.
                                          btnFirst.setTag(1);
                                          btnFirst.setText("<<");
                                          btnFirst.setHint("First Page");
                                          btnFirst.setOnClickListener(v -> {
                                              int tagNum = (int) v.getTag();
                                              RefreshMethod(tagNum);
                                          });

                                          vwPager.addView(btnFirst);

                                          PrevPage = page - 1;
                                          // The loop runs once, for page - 1, which is at least 1
                                          // inside this branch.
                                          for (int i = PrevPage; i < page; i++) {
                                              if (i > 0) {
                                                  Button btnPrev = new Button(curActivity);
                                                  btnPrev.setLayoutParams(lParam);
                                                  btnPrev.setBackground(getDrawable(R.drawable.button_white));
                                                  btnPrev.setTag(i);
                                                  btnPrev.setText(String.valueOf(i));
                                                  btnPrev.setHint("Page " + i);
                                                  btnPrev.setOnClickListener(v -> {
                                                      int tagNum = (int) v.getTag();
                                                      RefreshMethod(tagNum);
                                                  });
                                                  vwPager.addView(btnPrev);
                                              }
                                          }
                                          // The current page uses the button_normal background and
                                          // gets no click listener; both branches build the same
                                          // button.
                                          if (page == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                              Button btnCurrent = new Button(curActivity);
                                              btnCurrent.setLayoutParams(lParam);
                                              btnCurrent.setBackground(getDrawable(R.drawable.button_normal));
                                              btnCurrent.setTag(page);
                                              btnCurrent.setText(String.valueOf(page));
                                              btnCurrent.setHint("Page " + page);

                                              vwPager.addView(btnCurrent);
                                          } else {
                                              Button btnCurrent = new Button(curActivity);
                                              btnCurrent.setLayoutParams(lParam);
                                              btnCurrent.setBackground(getDrawable(R.drawable.button_normal));
                                              btnCurrent.setTag(page);
                                              btnCurrent.setText(String.valueOf(page));
                                              btnCurrent.setHint("Page " + page);
                                              vwPager.addView(btnCurrent);
                                          }

                                      } else {
                                          Button btnCurrent = new Button(curActivity);
                                          btnCurrent.setLayoutParams(lParam);
                                          btnCurrent.setBackground(getDrawable(R.drawable.button_normal));
                                          btnCurrent.setTag(page);
                                          btnCurrent.setText(String.valueOf(page));
                                          btnCurrent.setHint("Page " + page);
                                          vwPager.addView(btnCurrent);
                                      }
                                      // Page numbers beyond TOTAL_PAGES are skipped, so on the
                                      // last page no number follows the current one.
                                      for (int i = page + 1; i < pageCount; i++) {
                                          if (i <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                              Button btnNext = new Button(curActivity);
                                              btnNext.setLayoutParams(lParam);
                                              btnNext.setBackground(getDrawable(R.drawable.button_white));
                                              btnNext.setTag(i);
                                              btnNext.setText(String.valueOf(i));
                                              btnNext.setHint("Page " + i);
                                              btnNext.setOnClickListener(v -> {
                                                  int tagNum = (int) v.getTag();
                                                  RefreshMethod(tagNum);
                                              });
                                              vwPager.addView(btnNext);
                                          }
                                      }
                                      if (page < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                          Button btnLast = new Button(curActivity);
                                          btnLast.setLayoutParams(lParam);
                                          btnLast.setBackground(getDrawable(R.drawable.button_white));
                                          // >> jumps straight to TOTAL_PAGES.
                                          btnLast.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                          btnLast.setText(">>");
                                          btnLast.setHint("Last Page");
                                          btnLast.setOnClickListener(v -> {
                                              int tagNum = (int) v.getTag();
                                              RefreshMethod(tagNum);
                                          });
                                          vwPager.addView(btnLast);
                                      }
                                  }
                              } else {
                                  // Unpaged results show the number of returned records and hide
                                  // the pager.
                                  txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));
                                  vwPager.setVisibility(View.GONE);
                              }
                              // A new adapter is built for each load over the returned list, and
                              // the click handlers below index that same list by adapter position.
                              objAdapter = new RecyclerSysAppImageAdapter(result);
                              listDoc.setAdapter(objAdapter);
                              objAdapter.setOnClickListner(new RecyclerSysAppImageAdapter.ClickListener() {
                                  @Override
                                  public void onItemClick(View v, int position) {
                                      // A tap selects the record for replacement and opens the
                                      // picker; the result comes back through launchActivity,
                                      // which calls SaveBanner.
                                      SysAppImage appImage = result.get(position);
                                      try {
                                          if(appImage != null){
                                              CURRENT_IMAGE = appImage;
                                              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                              // setAction replaces the ACTION_IMAGE_CAPTURE given
                                              // to the constructor, so the launched intent is
                                              // ACTION_GET_CONTENT for any openable image type.
                                              intent.setAction(Intent.ACTION_GET_CONTENT);
                                              intent.addCategory(Intent.CATEGORY_OPENABLE);
                                              intent.setType("image/*");
                                              launchActivity.launch(intent);
                                          } else {
                                              StatusView(false, "");
                                              ErrorDialog("That record is not valid. Please refresh and try again.");
                                          }
                                      } catch (Exception ex) {
                                          StatusView(false, "");
                                          ErrorDialog(UserMessage.friendly(ex));
                                      }
                                  }
                                  @Override
                                  public void onItemDeleteClick(View v, int position) {
                                      final SysAppImage appImage = result.get(position);
                                      try {
                                          if(appImage != null){
                                              StatusView(true, "Please wait...");
                                              // removeAppImage takes code, subcode and folder in
                                              // that order, while saveAppImage takes the folder
                                              // first.
                                              Observable.fromCallable(() -> GLOBAL_SESSION.connection.removeAppImage(appImage.CODE, appImage.SUBCODE, appImage.FOLDER))
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Observer<SparseArray<String>>() {
                                                            @Override
                                                            public void onNext(@NonNull SparseArray<String> myResponse) {
                                                                StatusView(false, "");
                                                                try {
                                                                    String Status = Utils.Number_Map_String(myResponse,0);
                                                                    String Message = Utils.Number_Map_String(myResponse,1);
                                                                    if(Status.isEmpty()){
                                                                        ErrorDialog(Message);
                                                                    } else {
                                                                        if (Status.equalsIgnoreCase("0")) {
                                                                            try {
                                                                                // This screen never opens dialogX, so it is closed only
                                                                                // when set; the success message, the reload and
                                                                                // refocusing the search share one try.
                                                                                if (dialogX != null) dialogX.dismiss();
                                                                                SuccessDialog("Image Removed!");
                                                                                RefreshMethod(last_page);
                                                                                edtWords.requestFocus();
                                                                            } catch (Exception ex) {
                                                                                ErrorDialog(UserMessage.friendly(ex));
                                                                            }
                                                                        } else {
                                                                            ErrorDialog(Message);
                                                                        }
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ErrorDialog(UserMessage.friendly(ex));
                                                                }
                                                            }
                                                            @Override
                                                            public void onError(@NonNull Throwable error) {
                                                                ErrorDialog(UserMessage.friendly(error));
                                                            }
                                                            @Override
                                                            public void onComplete() {
                                                            }
                                                            @Override
                                                            public void onSubscribe(@NonNull Disposable d) {
                                                            }
                                                        });
                                          } else {
                                              StatusView(false, "");
                                              ErrorDialog("That record is not valid. Please refresh and try again.");
                                          }
                                      } catch (Exception ex) {
                                          StatusView(false, "");
                                          ErrorDialog(UserMessage.friendly(ex));
                                      }
                                  }
                                  @Override
                                  public void onItemLongClick(View v, int position) {

                                  }
                              });
                              // Chooses the list or the empty view from whether the returned list
                              // has items.
                              ShowRecords(!result.isEmpty());
                              // A non-empty ErrorMessage on the connection is shown even when
                              // records came back, after the list has been displayed.
                              if(!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()){
                                  ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                              }
                          } catch (Exception ex) {
                              // Any failure while rebuilding shows the empty view and clears the
                              // progress before the error is reported.
                              ShowRecords(false);
                              StatusView(false, "");
                              ErrorDialog(UserMessage.friendly(ex));
                          }
                      }
                      @Override
                      public void onError(@NonNull Throwable error) {
                          StatusView(false, "");
                          ErrorDialog(UserMessage.friendly(error));
                      }
                      @Override
                      public void onComplete() {
                      }
                      @Override
                      public void onSubscribe(@NonNull Disposable d) {
                      }
                  });
    }
    /**
     * Sends a fixed reply of status "0" and message "Done" through the same io-to-main Rx path as
     * the network calls; onNext then applies the initial field values.
     */
    private void SetupPage() {
        StatusView(true, "Please wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> sArray = new SparseArray<>();
            try {
                sArray.put(0, "0");
                sArray.put(1, "Done");
            } catch (Exception e) {
                e.fillInStackTrace();
                sArray.put(0, "E-0006");
                sArray.put(1, e.getMessage());
            }
            return sArray;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onNext(@NonNull SparseArray<String> myResponse) {
                        StatusView(false, "");
                        try {
                            String Status = Utils.Number_Map_String(myResponse, 0);
                            String Message = Utils.Number_Map_String(myResponse,1);
                            if (Status.isEmpty()) {
                                ErrorDialog(Message);
                            } else {
                                if (Status.equalsIgnoreCase("0")) {
                                    try {
                                        // query is "" on first start, so the search field starts
                                        // empty.
                                        edtWords.setText(query);
                                        // Resets the spinner to its first type entry.
                                        spType.setSelection(0);
                                        edtWords.requestFocus();
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }
                                } else {
                                    ErrorDialog(Message);
                                }
                            }
                        } catch (Exception ex) {
                            ErrorDialog(UserMessage.friendly(ex));
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable error) {
                        ErrorDialog(UserMessage.friendly(error));
                    }
                    @Override
                    public void onComplete() {
                    }
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                });
    }

}
