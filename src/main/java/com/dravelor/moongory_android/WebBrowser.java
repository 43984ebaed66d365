package com.dravelor.moongory_android;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of etURLValue (a QR code's video or link) in the browser layout's WebView.
 */
public class WebBrowser extends Activity {
	private double resolutionRatio = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		if (width >= 720 && width <= 800 && height == 1280) resolutionRatio = 1.5;
		else if (width == 800 && height == 1232) resolutionRatio = 1.5;
		else if (width >= 720 && width <= 800 && height > 1200) resolutionRatio = 1.5;

		if (resolutionRatio == 1.5) setContentView(R.layout.browser_720);
		else setContentView(R.layout.browser);

		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in another browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("etURLValue"));
	}
}
