/*
 * BaseAty's onCreate runs initialized, which configures the WebView, and then requestData, which
 * loads the url. Only after that does this onCreate set the title "详情", which a non-empty page
 * title reported later replaces.
 */
package com.milatec.drink5.consumer.ui.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.BaseAty;

import org.xutils.view.annotation.ViewInject;

/**
 * Shows the page of the "url" extra (an advert's link); links open inside, the page title
 * becomes the screen title, back goes back in the page history first.
 */
public class WebViewAty extends BaseAty {
    @ViewInject(R.id.webview_web)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("详情");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_webview;
    }

    @Override
    protected void initialized() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    mActionBar.setTitle(title);
                }
            }
        });
    }

    @Override
    protected void requestData() {
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            showToast("链接地址为空");
            // A missing or empty url ends the screen at once; this happens inside BaseAty's
            // onCreate, before the title line here runs.
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before BaseAty's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
