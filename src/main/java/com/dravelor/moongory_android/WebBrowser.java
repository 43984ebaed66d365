/*
 * Loads the etURLValue page into the layout's WebView with JavaScript enabled, so pages that rely
 * on scripts work.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of etURLValue (a QR code's video or link) in the browser layout's WebView.
 */
public class WebBrowser extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser);

		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in another browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("etURLValue"));
	}
}
