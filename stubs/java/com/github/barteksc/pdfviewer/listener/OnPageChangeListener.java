package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for android-pdf-viewer's OnPageChangeListener: told the zero-based page now shown and
 * the document's page count whenever the shown page is set.
 */
public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
