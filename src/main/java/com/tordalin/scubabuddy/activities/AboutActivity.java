/*
 * Screen that shows a bundled HTML page from the app's assets in a WebView under the About title.
 * It reports a screen view to the shared app tracker each time it comes to the foreground.
 */
package com.tordalin.scubabuddy.activities;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.google.android.gms.analytics.HitBuilders;

public class AboutActivity extends CustomActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		// Obtain the shared Tracker instance.
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// The name is set here, before onResume sends its hit, so every screen-view hit carries
		// it.
		tracker.setScreenName("AboutActivity");

		hdrMainTitle.setText(getResources().getString(R.string.titleAbout));

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/about.html");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
