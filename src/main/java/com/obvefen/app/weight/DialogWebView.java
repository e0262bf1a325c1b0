package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvefen.app.R;

/**
 * A web page in a dialog (the fault-code lookup of the data screen). The address may be set
 * before show(); it is loaded when the dialog's view is created, or at once if it already is.
 * Links open inside the dialog; tapping outside or Back closes it.
 */
public class DialogWebView extends BaseDialog {
    private WebView webView;
    private String url;

    public DialogWebView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web_view);
        // Nine tenths of the screen each way, so the page is readable and the edge stays tappable.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        getWindow().setLayout(dm.widthPixels * 9 / 10, dm.heightPixels * 9 / 10);
        setCanceledOnTouchOutside(true);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) webView.loadUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
        if (webView != null) webView.loadUrl(url);
    }
}
