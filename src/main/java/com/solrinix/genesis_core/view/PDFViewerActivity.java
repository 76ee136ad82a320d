/*
 * Shows a PDF in a PdfRendererView and offers a share button. The PDF comes from one of the
 * launching intent's extras: URI, URL, FILE, STREAM or MANUAL. onCreate sets curActivity, then
 * looks up the header controls, and then loadMain_Controls reads the extras in DB_INI and passes
 * the chosen source to LoadPDF. LoadPDF needs pdfView, txtHeader and btnShare to be looked up
 * already. Stream sources are copied to a file under GLOBAL_SESSION.SYSTEM_DIR before they are
 * rendered. While the screen is resumed, "network_status" broadcasts switch the header logo
 * between cloud icons, and NetworkCheckService runs between onResume and onPause.
 */
package com.solrinix.genesis_core.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.rajat.pdfviewer.HeaderData;
import com.rajat.pdfviewer.PdfRendererView;
import com.rajat.pdfviewer.util.CacheStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class PDFViewerActivity extends MyAppActivity
{
    private PdfRendererView pdfView;
    private File pdfFILE;
    private String pdfURL;
    private Uri pdfURI;
    private InputStream pdfSTREAM;
    private CacheStrategy pdfCache;
    private TextView txtHeader;
    private ImageView imgLogo;
    private FloatingActionButton btnShare;
    /**
     * Set to this in onCreate before any load method runs; every helper below uses it as its
     * Context, so those helpers must not be called before that assignment.
     */
    private MyAppActivity curActivity;
    /**
     * Registered in onResume and unregistered in onPause, so it only updates the logo while the
     * screen is in front.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // This repeats the filter's action check, ignoring case, before any extras are
                // read.
                if (intent != null && intent.getAction() != null &&
                        intent.getAction().equalsIgnoreCase("network_status"))
                {
                    // A broadcast without the "server_reachable" extra counts as unreachable and
                    // shows the crossed-cloud icon.
                    boolean serverReachable = intent.getBooleanExtra("server_reachable", false);
                    Drawable logoIconOFF = ContextCompat.getDrawable(context, R.drawable.cloud_cross);
                    Drawable logoIcon = serverReachable ? ContextCompat.getDrawable(context, R.drawable.cloud) : logoIconOFF;
                    imgLogo.setImageDrawable(logoIcon);
                }
            }
            catch (Exception ex)
            {
                // Failures are swallowed, so the logo keeps whatever icon it had before.
                ex.fillInStackTrace();
            }
        }
    };
    /**
     * Registered as a field initialiser so it exists before the activity starts; its result
     * callback does nothing. It is only handed to Utils.OpenFolder when sharing a file fails.
     */
    final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult
            (
                    new ActivityResultContracts.StartActivityForResult(), result ->
                    {
                    }
            );


    /**
     * Only the first key found wins, checked in the order URI, URL, FILE, STREAM, MANUAL; an
     * intent carrying both URL and FILE therefore loads the URL and leaves pdfFILE null.
     */
    void DB_INI()
    {
        Bundle bundle = getIntent().getExtras();
        //get intent extras if they exist
        if (bundle != null){
            if (bundle.containsKey("URI"))
            { //load pdf from URI
                this.pdfURI = (Uri) bundle.get("URI");
            }
            else if (bundle.containsKey("URL"))
            { //load pdf from url
                this.pdfURL = bundle.getString("URL");
            }
            else if (bundle.containsKey("FILE"))
            { //load pdf from local file
                this.pdfFILE = (File) bundle.get("FILE");
            }
            else if (bundle.containsKey("STREAM"))
            { //load pdf from stream
                this.pdfSTREAM = (InputStream) bundle.get("STREAM");
            }
            else if (bundle.containsKey("MANUAL"))
            { //load bundled manual from assets
                try {
                    // Opens the MANUAL.pdf asset as a stream, so LoadPDF treats it like a STREAM
                    // extra and copies it to a temporary file.
                    this.pdfSTREAM = curActivity.getAssets().open("MANUAL.pdf");
                } catch (IOException e)
                {
                    // finish() only schedules the close; control returns here, and LoadPDF still
                    // runs with no source, showing the no-document message.
                    curActivity.finish();
                }
            }
        }
        // Session settings are loaded on demand with CURRENT_APPID when they are empty, so the
        // viewer works even when opened before the session is set up.
        if (GLOBAL_SESSION.SETTINGS.size() == 0)
        {
            GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
        }
    }
    /**
     * Hands the caller RESULT_OK with Status "9", then closes; both the power button and back
     * navigation end here.
     */
    void Out()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Status", "9");
        setResult(RESULT_OK, returnIntent);
        curActivity.finish();
    }
    /**
     * Checks the sources in the same order as DB_INI, sets the header text for that source and
     * shows the share button only when a source exists. The status listener is attached after the
     * init call for every source.
     */
    void LoadPDF()
    {
        if (pdfView != null)
        {
            if (pdfURI != null)
            { //load pdf from URI
                txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
                pdfView.initWithUri(pdfURI);
                btnShare.setVisibility(View.VISIBLE);
            }
            else if (pdfURL != null)
            { //load pdf from URL
                // URL sources show the raw URL as the header, while other sources show the app
                // name or the file name.
                txtHeader.setText(pdfURL);
                HeaderData mHeaderData = new HeaderData();
                pdfView.initWithUrl
                (
                        pdfURL,
                        mHeaderData,
                        LifecycleOwnerKt.getLifecycleScope(this),
                        getLifecycle(),
                        pdfCache
                );
                btnShare.setVisibility(View.VISIBLE);
            }
            else if (pdfFILE != null)
            { //load pdf from local file
                txtHeader.setText(pdfFILE.getName());
                pdfView.initWithFile(pdfFILE, pdfCache);
                btnShare.setVisibility(View.VISIBLE);
            }
            else if (pdfSTREAM != null)
            { //load pdf from stream
                txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
                // The fixed name TEMP_PDF.pdf is overwritten on every stream load. pdfFILE then
                // points at it, so the share button shares this copy through its file branch and
                // never reaches its stream branch.
                pdfFILE = new File(GLOBAL_SESSION.SYSTEM_DIR, "TEMP_PDF.pdf");
                writeStreamToFile(pdfSTREAM, pdfFILE);
                pdfView.initWithFile(pdfFILE, pdfCache);
                btnShare.setVisibility(View.VISIBLE);
            }
            else
            { //no valid data supplied
                txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
                UserMessage.showError(curActivity, "No document was supplied to open. Please go back and select a document.");
                btnShare.setVisibility(View.GONE);
            }
            // Each loading stage is only logged under "PDF Status"; onError is the only callback
            // that reaches the user, through ErrorDialog with UserMessage.friendly text.
            pdfView.setStatusListener(new PdfRendererView.StatusCallBack()
            {
                @Override
                public void onPdfLoadStart() {
                    android.util.Log.i("PDF Status", "Loading started");
                }

                @Override
                public void onPdfLoadProgress(int progress, long downloadedBytes, @Nullable Long totalBytes) {
                    android.util.Log.i("PDF Status", "Download progress: " + progress + "%");
                }

                @Override
                public void onPdfLoadSuccess(@NonNull String absolutePath)
                {
                    android.util.Log.i("PDF Status", "Load successful: " + absolutePath);
                }

                @Override
                public void onError(@NonNull Throwable error)
                {
                    android.util.Log.e("PDF Status", "Error loading PDF: " + error.getMessage());
                    ErrorDialog(UserMessage.friendly(error));
                }

                @Override
                public void onPageChanged(int currentPage, int totalPage)
                {
                    android.util.Log.i("PDF Status", "Page changed: " + currentPage + " / " + totalPage);
                }

                @Override
                public void onPdfRenderStart()
                {
                    android.util.Log.i("PDF Status", "Render started");
                }

                @Override
                public void onPdfRenderSuccess()
                {
                    android.util.Log.i("PDF Status", "Render successful");
                }
            });

            try
            {
                // setFocusedByDefault exists only from API 26 (O), so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    pdfView.setFocusedByDefault(true);
                }
                // Lets the framework save and restore this view's state across configuration
                // changes.
                pdfView.setSaveEnabled(true);
            }
            catch (Exception ex) { ex.fillInStackTrace(); }
        }
        else
        {
            // Reached when the layout has no pdfView, so nothing can be rendered and sharing is
            // hidden.
            txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
            UserMessage.showError(curActivity, "This document could not be opened. Please go back and try again.");
            btnShare.setVisibility(View.GONE);
        }
    }
    /**
     * Copies the stream in 4096-byte chunks until read returns -1; a 10000-byte stream is written
     * as 4096, 4096 and then 1808 bytes. Errors are shown to the user rather than thrown, so
     * LoadPDF goes on to render whatever was written.
     */
    void writeStreamToFile
    (
        InputStream inputStream,
        File file
    )
    { // Try-with-resources:
        try (OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        }
        catch (FileNotFoundException fex)
        { //file not found
            // This catch must stay before the IOException catch because FileNotFoundException is a
            // subclass; it fires when FileOutputStream cannot create the target file.
            UserMessage.showError(this,"open the document", fex);
        }
        catch (IOException ex)
        { //failed to read file
            UserMessage.showError(this,"read the document", ex);
        }
        finally
        {
            // The input stream is closed here whether the copy succeeded or not, so the caller's
            // stream is closed after this call.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException ex)
            { //failed to read file
                UserMessage.showError(this,"read the document", ex);
            }
        }
    }
    /**
     * The logo's first icon comes from Utils.isNetworkConnected; later broadcasts from
     * NetworkCheckService replace it.
     */
    void loadHeader_Controls()
    {
        ImageButton btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);

        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));

        btnPower.setOnClickListener(view -> { Out(); });

        imgLogo = findViewById(R.id.imgLogo);
        Drawable logoIconOFF = ContextCompat.getDrawable(curActivity, R.drawable.cloud_cross);
        Drawable logoIcon = Utils.isNetworkConnected(curActivity) ? ContextCompat.getDrawable(curActivity, R.drawable.cloud) : logoIconOFF;
        imgLogo.setImageDrawable(logoIcon);
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }
    /**
     * The share button and pdfView are looked up before DB_INI and LoadPDF because LoadPDF reads
     * both. The share handler follows the same precedence as loading: URI first, then file (which
     * includes stream copies), then stream.
     */
    void loadMain_Controls()
    {
        btnShare = findViewById(R.id.btnShare);
        pdfView = findViewById(R.id.pdfView);
        DB_INI();
        LoadPDF();
        btnShare.setOnClickListener(view ->
        {
            try
            {
                if (pdfURI != null)
                {
                    if (!Utils.ShareFile(curActivity, ".pdf", pdfURI))
                    {
                        ErrorDialog("Failed To Share File, No Activity/App Found Supporting Sharing Of Files");
                    }
                }
                else if (pdfFILE != null)
                {
                    if (!Utils.ShareFile(curActivity, pdfFILE))
                    {
                        // When no app accepts the file, the folder that holds it is opened
                        // instead. A file with no parent makes requireNonNull throw, and the outer
                        // catch reports that throw.
                        Utils.OpenFolder(curActivity, Objects.requireNonNull(pdfFILE.getParentFile()).getAbsolutePath(), launchActivity);
                    }
                }
                else if (pdfSTREAM != null)
                {
                    File f = new File("temp.pdf");
                    Utils.copyInputStreamToFile(pdfSTREAM, f);
                    if (!Utils.ShareFile(curActivity, ".pdf", f))
                    {
                        ErrorDialog("Failed To Share File, No Activity/App Found Supporting Sharing Of Files");
                    }
                    try
                    {
                        // The temporary copy is deleted as soon as ShareFile returns.
                        if (f.exists()) f.delete();
                    }
                    catch (Exception ex) { ex.fillInStackTrace(); }
                }
            }
            catch (Exception ex)
            {
                UserMessage.showError(curActivity,"load this document", ex);
            }
        });
    }
    /**
     * The header controls are set up before the main controls because LoadPDF writes txtHeader.
     * Any exception during setup is shown as an error instead of closing the app.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        try
        {
            Binding(null);
            curActivity = this;
            loadStatus_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        }
        catch (Exception ex)
        {
            UserMessage.showError(this,"load this screen", ex);
        }
    }
    /**
     * Back navigation also goes through Out, so the caller gets the same result as from the power
     * button.
     */
    @Override
    public void onBackPressed() {
        Out();
        super.onBackPressed();
    }
    /**
     * From API 33 (TIRAMISU) a receiver for non-system broadcasts must declare its export flag;
     * older versions use the two-argument overload. The network check service is started again on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            IntentFilter filter = new IntentFilter("network_status");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
            }
            else
            {
                registerReceiver(networkStatusReceiver, filter);
            }
            // Start the background network check service
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            startService(serviceIntent);
        } catch (Exception ex)
        {
            ex.fillInStackTrace();
            UserMessage.logInternal("onResume", ex);
        }
    }
    /**
     * Mirrors onResume. If registration had failed, unregisterReceiver throws; that is caught and
     * logged, so onPause still completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try
        {
            unregisterReceiver(networkStatusReceiver);
            // Stop the background network check service
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            stopService(serviceIntent);
        } catch (Exception ex)
        {
            ex.fillInStackTrace();
            UserMessage.logInternal("onPause", ex);
        }
    }
}
