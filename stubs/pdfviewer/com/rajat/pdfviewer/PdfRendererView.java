/*
 * Stand-in for Pdf-Viewer's PdfRendererView: the app calls a newer API (a cache setting, two
 * render callbacks) than 2.1.1, the only version the registry serves. It shows each page of a PDF
 * file, Uri or URL as an image, drawn by Android's PdfRenderer; a URL or Uri is first copied to
 * the cache folder. Work starts after the caller's current step, so a listener set right after an
 * init call hears every stage.
 */
package com.rajat.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScope;

import com.rajat.pdfviewer.util.CacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PdfRendererView extends ScrollView {
    public interface StatusCallBack {
        void onPdfLoadStart();
        void onPdfLoadProgress(int progress, long downloadedBytes, Long totalBytes);
        void onPdfLoadSuccess(String absolutePath);
        void onError(Throwable error);
        void onPageChanged(int currentPage, int totalPage);
        void onPdfRenderStart();
        void onPdfRenderSuccess();
    }

    private final LinearLayout pages;
    private final Handler main = new Handler(Looper.getMainLooper());
    private StatusCallBack listener;

    public PdfRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public void setStatusListener(StatusCallBack listener) {
        this.listener = listener;
    }

    public void initWithFile(File file, CacheStrategy cache) {
        main.post(() -> {
            if (listener != null) listener.onPdfLoadStart();
            show(file);
        });
    }

    public void initWithUri(Uri uri) {
        main.post(() -> {
            if (listener != null) listener.onPdfLoadStart();
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                show(copy(in, -1));
            } catch (IOException | RuntimeException e) {
                if (listener != null) listener.onError(e);
            }
        });
    }

    /**
     * Unlike the library, whose view runs the download in the given coroutine scope, this stub
     * ignores the scope, lifecycle and cache arguments and downloads on a plain thread.
     */
    public void initWithUrl(String url, HeaderData headers, LifecycleCoroutineScope scope, Lifecycle lifecycle, CacheStrategy cache) {
        main.post(() -> {
            if (listener != null) listener.onPdfLoadStart();
            new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    for (Map.Entry<String, String> header : headers.headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    File file;
                    try (InputStream in = connection.getInputStream()) { file = copy(in, connection.getContentLengthLong()); }
                    main.post(() -> show(file));
                } catch (IOException | RuntimeException e) {
                    main.post(() -> { if (listener != null) listener.onError(e); });
                }
            }).start();
        });
    }

    /** Copies a PDF into the cache folder, reporting progress when the length is known. */
    private File copy(InputStream in, long total) throws IOException {
        File file = File.createTempFile("pdf", ".pdf", getContext().getCacheDir());
        byte[] buffer = new byte[8192];
        long done = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && listener != null) {
                    int percent = (int) (done * 100 / total);
                    long bytes = done;
                    main.post(() -> listener.onPdfLoadProgress(percent, bytes, total));
                }
            }
        }
        return file;
    }

    private void show(File file) {
        pages.removeAllViews();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            if (listener != null) {
                listener.onPdfLoadSuccess(file.getAbsolutePath());
                listener.onPdfRenderStart();
            }
            // Every page is drawn to a full-size bitmap up front in this stub; the library draws
            // pages on demand as they scroll into a RecyclerView.
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(page.getWidth(), 1), Math.max(page.getHeight(), 1), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
            }
            if (listener != null) {
                listener.onPdfRenderSuccess();
                // This stub reports the page only once, as page 1, after rendering; the library
                // calls onPageChanged again as the user scrolls.
                listener.onPageChanged(1, renderer.getPageCount());
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a host without Android's native PDF library (Robolectric) can't draw.
            if (listener != null) listener.onError(e);
        }
    }
}
