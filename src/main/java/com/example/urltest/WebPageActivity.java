package com.example.urltest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the static WebUrl once in onCreate; the button finishes this activity and returns to the
 * one below.
 */
public class WebPageActivity extends Activity {
	// set by MainActivity.openUrl before it starts this page
	public static String WebUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);

		WebView webView = findViewById(R.id.word_web_view);
		// keep the page's own links in this view
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(WebUrl);

		findViewById(R.id.button_web).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}
}
