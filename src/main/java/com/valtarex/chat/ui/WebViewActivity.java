package com.valtarex.chat.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtarex.chat.R;

/**
 * The web page screen. MainActivity starts it with the "URL" extra (String): ApplicationSetting.URL
 * plus the path of the page. Links open in the same view.
 */
public class WebViewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView w_web = (WebView) findViewById(R.id.webview_web);
        w_web.setWebViewClient(new WebViewClient());
        w_web.loadUrl(getIntent().getStringExtra("URL"));
    }
}
