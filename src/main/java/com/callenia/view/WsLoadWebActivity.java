/*
 * Shows one web page under a title: a boolean extra picks the title and a string extra gives the
 * URL to load, both under keys defined by UserNoticeDialog.
 */
package com.callenia.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows the privacy policy (WEB_TYPE true) or the terms of service page given by WEB_HTML.
 */
public class WsLoadWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The intent must carry extras; a missing WEB_TYPE reads as false, which gives the terms
        // of service title.
        Bundle extras = getIntent().getExtras();
        boolean privacy = extras.getBoolean(UserNoticeDialog.WEB_TYPE);
        ((TextView) findViewById(R.id.title)).setText(privacy ? R.string.privacy_policy : R.string.terms_of_service);
        ((WebView) findViewById(R.id.webview)).loadUrl(extras.getString(UserNoticeDialog.WEB_HTML));
    }
}
