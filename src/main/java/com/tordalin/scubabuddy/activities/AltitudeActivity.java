/*
 * Altitude-diving calculator: the user enters an altitude and a maximum depth and presses the
 * button. onClick then turns the altitude into a surface air pressure and derives a theoretical
 * depth and a safety stop depth from it, in imperial or metric units as getDistanceUnits() says.
 * Editing either field clears all results through the TextWatchers. Each resume resets both
 * inputs, the background and the hints via applyPreferences. The ad view is paused, resumed and
 * destroyed in step with the activity lifecycle.
 */
package com.tordalin.scubabuddy.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

public class AltitudeActivity extends CustomActivity implements View.OnClickListener {
	private AdView adView = null;

	private Button calcBtn;
	private EditText altitude;
	private EditText maxDepth;

	private TextView surfaceAirPressure;
	private TextView theoreticalDepth;
	private TextView safetyStopDepth15;
	private TextView error;

	/**
	 * Hold the last parsed inputs and are only read inside onClick.
	 */
	private float alt = 0;
	private float depth = 0;

	@Override
	public void onClick(View v) {
		// Float.valueOf throws NumberFormatException on empty or non-numeric text. That lands in
		// the catch and shows the same prompt as a negative value.
		try {
			alt = Float.valueOf(altitude.getText().toString());
			depth = Float.valueOf(maxDepth.getText().toString());

			// Negative inputs are rejected while zero is accepted. An altitude of 0 gives a
			// surface pressure of exactly 1.0.
			if (!(alt >= 0 && depth >= 0)) {
				error.setText(this.getResources().getString(R.string.txtEnterAllVals));
			} else {
				// Any unit setting other than IMPERIAL takes the metric branch below.
				if (this.getDistanceUnits().equals(IMPERIAL)) {
					// surface air pressure
					float new_sap_im = calculateSAPImperial(alt);
					// theoretical depth
					int new_tod_im = calculateTODImperial(new_sap_im, depth);
					// safety stop 15
					int new_ss_im = calculateSS15Imperial(new_sap_im);

					surfaceAirPressure.setText(new_sap_im + " atm");
					theoreticalDepth.setText(new_tod_im + " fsw");
					safetyStopDepth15.setText(new_ss_im + " ffw");
				} else {
					// surface air pressure
					float new_sap_me = calculateSAPMetric(alt);
					// theoretical depth
					int new_tod_me = calculateTODMetric(new_sap_me, depth);
					// safety stop 15
					float new_ss_me = calculateSS15Metric(new_sap_me);

					surfaceAirPressure.setText(new_sap_me + " atm");
					theoreticalDepth.setText(new_tod_me + " msw");
					safetyStopDepth15.setText(new_ss_me + " mfw");
				}
			}
		} catch (NumberFormatException nfe) {
			error.setText(this.getResources().getString(R.string.txtEnterAllVals));
		} finally {
			// Hide the keyboard
			hideKeyboard(this);

			ScrollView sView = (ScrollView) findViewById(R.id.scrollView);
			sendScrollDown(sView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_altitude);

		hdrMainTitle.setText(getResources().getString(R.string.titleAltitude));

		// Obtain the shared Tracker instance.
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("AltitudeActivity");

		altitude = (EditText) findViewById(R.id.altitude);
		// Wiping every result on any edit keeps the shown figures from disagreeing with the
		// current inputs.
		altitude.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				surfaceAirPressure.setText("");
				theoreticalDepth.setText("");
				safetyStopDepth15.setText("");
				error.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing
			}
		});

		maxDepth = (EditText) findViewById(R.id.maxDepth);
		maxDepth.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				surfaceAirPressure.setText("");
				theoreticalDepth.setText("");
				safetyStopDepth15.setText("");
				error.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing
			}
		});

		calcBtn = (Button) findViewById(R.id.calcBtn);
		calcBtn.setOnClickListener(this);

		surfaceAirPressure = (TextView) findViewById(R.id.surfaceAirPressure);
		theoreticalDepth = (TextView) findViewById(R.id.tod);
		safetyStopDepth15 = (TextView) findViewById(R.id.safetyStopDepth15);
		error = (TextView) findViewById(R.id.error);

		// Ads stuff
		adView = (AdView) findViewById(R.id.adView);
		// The emulator is registered as a test device, so ads requested there are test ads.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.altitude, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// The ad view is destroyed before the activity's own teardown.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so unit and background settings changed elsewhere take effect on
		// return. Its setText("") calls also fire the TextWatchers, which clears old results.
		applyPreferences();

		adView.resume();

		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.altitudeLayout);

		// reset the fields
		altitude.setText("");
		maxDepth.setText("");

		if (this.getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}

		if (this.getDistanceUnits().equals(METRIC)) {
			altitude.setHint(R.string.hintMeters);
			maxDepth.setHint(R.string.hintMeters);
		} else {
			altitude.setHint(R.string.hintFeet);
			maxDepth.setHint(R.string.hintFeet);
		}
	}

	/**
	 * Computes (1 - 0.0000068756·alt)^5.255876 as exp(5.255876·ln(...)). It then keeps four
	 * decimals by scaling by 10000, rounding and dividing back, so alt 0 yields 1.0.
	 */
	private float calculateSAPImperial(float alt) {
		double results = Math.exp(5.255876 * Math.log(1.0 - 0.0000068756 * alt));
		return Math.round(results * 10000.0) / 10000f;
	}

	/**
	 * Same shape as the imperial version with a different altitude factor. For example, alt 1000
	 * gives 1 - 0.0225577 = 0.9774423, and raising that to 5.255876 gives about 0.886993, which
	 * rounds to 0.887.
	 */
	private float calculateSAPMetric(float alt) {
		double results = Math.exp(5.255876 * Math.log(1.0 - 0.0000225577 * alt));
		return Math.round(results * 10000.0) / 10000f;
	}

	/**
	 * Returns 15·sap·1.027 rounded to a whole number; sap 1.0 gives 15.405, which becomes 15.
	 */
	private int calculateSS15Imperial(float sap) {
		double results = 15 * sap * 1.027;
		return (int) Math.round(results);
	}

	/**
	 * Multiplying by 10 before rounding and then dividing by 10f keeps one decimal. With sap
	 * 0.887: 5·0.887·1.027 = 4.5547, times 10 is 45.547, which rounds to 46 and gives 4.6.
	 */
	private float calculateSS15Metric(float sap) {
		double results = (5.0f * sap * 1.027) * 10;
		return Math.round(results) / 10f;
	}

	/**
	 * Divides depth by sap and then by 1.027, rounding to whole units. With depth 18 and sap
	 * 0.887: 20.293 / 1.027 = 19.76, which rounds to 20.
	 */
	private int calculateTODImperial(float sap, float depth) {
		double results = (depth / sap) / 1.027;
		return (int) Math.round(results);
	}

	/**
	 * Identical arithmetic to the imperial version; only the units of the inputs differ.
	 */
	private int calculateTODMetric(float sap, float depth) {
		double results = (depth / sap) / 1.027;
		return (int) Math.round(results);
	}
}
