/*
 * Loads the address from the webURL extra into a JavaScript-enabled WebView and copies each
 * finished page's title into the header. The header back button and the system back key both go
 * through onBackPressed, so they behave alike.
 */
package com.cyvidor.cjreader.ui.web;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;

/**
 * A web page (extra webURL), such as a banner's event page; links open in the same view, and back
 * steps through its history.
 */
public class WebActivity extends BaseImmersionActivity {
    private WebView mWebView;

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.web_wv);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps clicked links inside this WebView instead of handing them to
        // another app, and its onPageFinished refreshes the title for each page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ((TextView) findViewById(R.id.web_title_tv)).setText(view.getTitle());
            }
        });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.web_back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(getIntent().getStringExtra("webURL"));
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first; the screen closes only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
