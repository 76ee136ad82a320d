/*
 * Opens PDFViewerActivity once for each input extra (MANUAL, FILE and URL) and checks that the
 * share button is visible each time. storeProfile runs first so GLOBAL_SESSION, including
 * SYSTEM_DIR, is set up. In the URL case the PDF is downloaded from the ErpStandIn server.
 */
package com.solrinix.genesis_core.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.ErpStandIn;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** The PDF viewer takes a file, a URL or the bundled manual, names it in the header and offers it to share. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewerActivityTest {
    @Test
    public void fileAndManualAreOpened() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile()) {
            // The manual is read from assets relative to the working directory. The viewer is
            // expected to copy it byte for byte to TEMP_PDF.pdf in SYSTEM_DIR.
            byte[] manual = Files.readAllBytes(Path.of("assets/MANUAL.pdf"));
            PDFViewerActivity screen = open(new Intent().putExtra("MANUAL", "Y"));
            assertArrayEquals(manual, Files.readAllBytes(new File(GLOBAL_SESSION.SYSTEM_DIR, "TEMP_PDF.pdf").toPath()));

            File file = File.createTempFile("transfer", ".pdf");
            Files.write(file.toPath(), manual);
            screen = open(new Intent().putExtra("FILE", file));
            // A FILE extra shows the file's own name in the header.
            assertEquals(file.getName(), ((TextView) screen.findViewById(R.id.txtHeader)).getText().toString());
        }
    }

    @Test
    public void urlIsDownloadedToTheCache() throws Exception {
        try (ErpStandIn erp = new ErpStandIn().storeProfile()) {
            open(new Intent().putExtra("URL", "http://127.0.0.1:" + erp.port + "/V1/LOCAL-IMAGE/MANUAL"));
            File cache = RuntimeEnvironment.getApplication().getCacheDir();
            // The download runs in the background, so the cache directory is polled for any PDF.
            // waitFor gives up silently, which leaves the next assertion to fail.
            ScreenHelper.waitFor(() -> cache.list((dir, name) -> name.endsWith(".pdf")).length > 0);
            assertTrue(cache.listFiles((dir, name) -> name.endsWith(".pdf"))[0].length() > 0);
        }
    }

    private static PDFViewerActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewerActivity.class).putExtras(extras);
        PDFViewerActivity screen = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        // Idling lets posted UI work finish before the share button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnShare).getVisibility());
        return screen;
    }
}
