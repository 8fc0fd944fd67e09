package com.tordalin.scubabuddy.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.google.android.gms.analytics.HitBuilders;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one card image, whose file path comes in the extra "IMG", over the whole screen.
 */
public class FullScreenImageActivity extends CustomActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);

		hdrMainTitle.setText(getResources().getString(R.string.titleFullScreenImage));

		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("FullScreenImageActivity");

		String filePath = getIntent().getStringExtra("IMG");
		if (filePath != null) {
			ImageView image = (ImageView) findViewById(R.id.fullImage);
			// Read through a stream of its own: decodeFile's close fails under the Robolectric host.
			try {
				InputStream in = new FileInputStream(filePath);
				try {
					image.setImageBitmap(BitmapFactory.decodeStream(in));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// an unreadable file shows no image
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
