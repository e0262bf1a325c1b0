/*
 * Shows a PDF whose file path comes in the "name" extra, using the barteksc PDFView. initData
 * loads the file only when it exists and is a regular file, with swiping and double tap turned
 * off, and a load error shows a toast. onPageChanged keeps the current page in pageNumber, and
 * loadComplete jumps to that page once the document has loaded.
 */
package com.obvefen.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.briravo.utils.ToastUtil;
import com.shockwave.pdfium.PdfDocument;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;

import java.io.File;
import java.util.List;

public class PdfShowActivity extends BaseActivity  implements  OnPageChangeListener, OnLoadCompleteListener {
    private static final String TAG = "PdfShowActivity";

    @BindView(R.id.pdfView)
    PDFView pdfView;
    private String name;
    /**
     * Page to open, then the last page reported by onPageChanged, counted from 0 as PDFView
     * reports it.
     */
    private Integer pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_info) ;
        ButterKnife.bind(this) ;
        initView() ;
    }

    @Override
    public void initView() {
        name = getIntent().getExtras().getString("name");

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, so the base layout's prev and next buttons stay off while a
        // document is shown.
        hidePrevNextBt();
    }
    @Override
    public void initData() {
        File file = new File(name );

        Uri.fromFile(file);
        Log.v(TAG, "initData "+file.canRead());
        // A missing path or a directory loads nothing and shows no message.
        if (file.exists() && file.isFile()) {
            pdfView.fromFile(file)
                    .defaultPage(pageNumber)
                    .onPageChange(this)
                    .enableDoubletap(false)
                    .enableSwipe(false)
                    .enableAnnotationRendering(true)
                    .enableAntialiasing(true)
                    .onLoad(this)
                    .swipeHorizontal(false)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {

                            ToastUtil.show(getString(R.string.act_pdf_open_document_faild));
                        }
                    })
                    .load();
        }

    }

    @Override
    public void loadComplete(int nbPages) {
        Log.v(TAG, "loadComplete "+nbPages+" "+pageNumber);
        pdfView.getPageAtPositionOffset(0);

        // Returns to the page last stored in pageNumber once the page count is known.
        pdfView.jumpTo(pageNumber) ;

        pdfView.loadPages();

    }

    /**
     * Logs each bookmark with its title and page index and recurses into its children with one
     * more dash in the prefix, e.g. a child of an entry logged with "-" gets "--".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {


        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        Log.v(TAG, "onPageChanged "+page+" "+pageCount);
        pageNumber = page ;
    }
}
