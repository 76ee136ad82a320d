/*
 * Stand-in for Pdf-Viewer's request headers (see PdfRendererView): sent with a PDF downloaded by
 * initWithUrl.
 */
package com.rajat.pdfviewer;

import java.util.HashMap;
import java.util.Map;

public class HeaderData {
    public final Map<String, String> headers = new HashMap<>();
}
