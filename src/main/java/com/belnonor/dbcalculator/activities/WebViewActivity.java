package com.belnonor.dbcalculator.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the asset page named by the "filename" extra, with Up in the action bar.
 */
public class WebViewActivity extends BaseActivityConfigured
{

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView webView = new WebView(this);
		setContentView(webView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("filename"));
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
