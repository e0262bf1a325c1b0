package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for android-pdf-viewer's OnErrorListener: told why a document could not be loaded
 * (unreadable file, not a PDF, no pages found).
 */
public interface OnErrorListener {

    void onError(Throwable t);
}
