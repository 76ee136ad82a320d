/*
 * Stand-in for Pdf-Viewer's cache setting (the registry serves only Pdf-Viewer 2.1.1, which lacks
 * it). The app passes only a null CacheStrategy, so it has no values and the stand-in keeps no
 * page cache.
 */
package com.rajat.pdfviewer.util;

public enum CacheStrategy { }
