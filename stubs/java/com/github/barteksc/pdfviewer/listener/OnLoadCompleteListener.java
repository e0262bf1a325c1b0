package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for android-pdf-viewer's OnLoadCompleteListener: told once a document has been read,
 * with its number of pages.
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
