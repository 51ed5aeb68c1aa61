/*
 * Shows a fixed web page inside a WebView with JavaScript enabled and the default cache mode.
 */
package com.ixtera.controller.helpers;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.controller.R;

/**
 * Hosts the web-based AR build instructions.
 */
public class ARBuildActivity extends AppCompatActivity {

	WebView webView;
	String url = "https://xperie.nz/drone/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar_build_activity);

		webView = findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// With a WebViewClient set, links that are followed load inside this WebView instead of
		// being handed to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		webView.loadUrl(url);

	}
}
