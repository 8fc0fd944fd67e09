package com.tordalin.scubabuddy.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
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

/**
 * Calculator for how long the gas supply lasts at a planned depth. The SAC field is prefilled from
 * the rate saved by TecSACActivity.
 */
public class TecTimeActivity extends CustomActivity implements View.OnClickListener {
	private Button calcBtn;
	private TextView time;
	private EditText sacRate;
	private EditText tankVol;
	private EditText tankPsi;
	private EditText plannedDepth;
	private EditText startingPsi;
	private EditText reservePsi;
	private AdView adView = null;
	/**
	 * Last rate read from "SAC_RATE"; 0 means none has been saved.
	 */
	private float sac = 0;
	
	/**
	 * Sets the click listener for the calculate button
	 */
	@Override
	public void onClick(View v) {
		// Stays 0 in Metric mode, where the tank pressure field is hidden and calculateTimeMetric
		// ignores it.
		float tPsi = 0;
		
		try {
			if (getDistanceUnits().equals(IMPERIAL)) {
				tPsi = Float.valueOf(tankPsi.getText().toString());
			}
			
			float volume = Float.valueOf(tankVol.getText().toString());
			float sacR = Float.valueOf(sacRate.getText().toString());
			float depth = Float.valueOf(plannedDepth.getText().toString());
			// Pressures are parsed as integers, so a decimal entry such as 200.5 throws
			// NumberFormatException and shows the enter-all-values message.
			int startPsi = Integer.valueOf(startingPsi.getText().toString());
			int resPsi = Integer.valueOf(reservePsi.getText().toString());
	
			// Reset to full size on each click, since the message branches shrink it to 18.
			time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

			// && binds tighter than ||, so each units mode is one complete group of checks. A
			// reserve of 0 is allowed. Positive sacR, volume and tPsi keep the divisors non-zero.
			if (getDistanceUnits().equals(IMPERIAL) && sacR > 0 && volume > 0 && tPsi > 0 && depth > 0 && startPsi > 0 && resPsi > -1 
					|| getDistanceUnits().equals(METRIC) && sacR > 0 && volume > 0 && depth > 0 && startPsi > 0 && resPsi > -1) {
				
				int results;
				if (getDistanceUnits().equals(IMPERIAL)) {
					results = calculateTimeImperial(sacR, volume, tPsi, depth, startPsi, resPsi);
				} else {
					// tPsi is passed only so both versions share one signature.
					results = calculateTimeMetric(sacR, volume, tPsi, depth, startPsi, resPsi);
				}
				time.setText(String.valueOf(results) + " " + getResources().getString(R.string.txtMinutes));
			} else {
		        time.setTextSize(18);
				time.setText(getResources().getString(R.string.txtEnterAllVals));
			}
		} catch (NumberFormatException e) {
			time.setTextSize(18);
			time.setText(getResources().getString(R.string.txtEnterAllVals));
		} finally {
			// Runs whether or not parsing succeeded, so the keyboard is always dismissed and the
			// result scrolled into view.
			this.hideKeyboard(this);
			ScrollView sView = (ScrollView) findViewById (R.id.scrollView);
			sendScrollDown(sView);
		}
	}
	
	/**
     * Performs all initialization functions when the activity is started
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tec_time);
		
		this.hdrMainTitle.setText(getResources().getString(R.string.titleTecTime));

        // Get the google analytics tracker
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("TecTimeActivity");
		
		// Initialize visual components
		calcBtn = (Button) findViewById(R.id.calcBtn);
		calcBtn.setOnClickListener(this);
		time = (TextView) findViewById(R.id.time);
		tankVol = (EditText) findViewById(R.id.tankVol);
		// Any input change blanks the result, so it never describes stale inputs.
		tankVol.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	time.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		tankPsi = (EditText) findViewById(R.id.tankPsi);
		tankPsi.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	time.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		sacRate = (EditText) findViewById(R.id.rmv);
		sacRate.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	time.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		plannedDepth = (EditText) findViewById(R.id.depth);
		plannedDepth.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	time.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		startingPsi = (EditText) findViewById(R.id.start);
		startingPsi.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	time.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		reservePsi = (EditText) findViewById(R.id.reserve);
		reservePsi.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	time.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		
        // Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .build();
        adView.loadAd(adRequest);
	}
	
	/**
	 * Destroys the VIEW of this activity when it is about to exit
	 */
	@Override
	public void onDestroy() {
		// The ad view is released before the superclass tears the activity down.
		adView.destroy();
	    super.onDestroy();
	}
	
	/**
	 * Pauses the VIEW of this activity when it goes into the background
	 */
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}
	
	/**
	 * Resumes the VIEW of this activity when it comes into the foreground
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume, so unit and background changes made elsewhere take effect when
		// returning.
		applyPreferences();
		adView.resume();
		// Send a screenview to the Google Analytics service
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Applies the application preferences to the visual components of this activity
	 */
	private void applyPreferences() {
		// Clear out all fields in case they were modified by the user before exiting
		sacRate.setText("");
		tankVol.setText("");
		tankPsi.setText("");
		plannedDepth.setText("");
		startingPsi.setText("");
		reservePsi.setText("");
		time.setText("");
		
		// Set the background of this activity to the desired image (based on user preferences)
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.airTimeLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
		
		// Set the hint text based on user preferences
		if (getDistanceUnits().equals(METRIC)) {
			tankVol.setHint(R.string.hintLiters);
			plannedDepth.setHint(R.string.hintMeters);
			startingPsi.setHint(R.string.hintBar);
			reservePsi.setHint(R.string.hintBar);
			sacRate.setHint(R.string.hintLitersPerMinute);
			// Metric needs no working pressure, so the field and its label are removed from the
			// layout.
			tankPsi.setVisibility(View.GONE);
			((TextView) findViewById(R.id.lblTankPsi)).setVisibility(View.GONE);
		} else {
			tankVol.setHint(R.string.hintCubicFeet);
			sacRate.setHint(R.string.hintCubicFeetPerMinute);
			plannedDepth.setHint(R.string.hintFeet);
			startingPsi.setHint(R.string.hintPsi);
			reservePsi.setHint(R.string.hintPsi);
			tankPsi.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.lblTankPsi)).setVisibility(View.VISIBLE);
		}
		
		// Grab the most recently calculated SAC rate (from another TEC activity) if it exists
		SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		// Must come after the fields are cleared above, or the prefilled rate would be wiped. The
		// file and key must match the writer in TecSACActivity.
		sac = settings.getFloat(SAC_RATE, 0);
		if (sac != 0) {
			// A stored 0 leaves the field empty rather than showing "0.0". Setting the text also
			// fires the field's watcher, which blanks time again.
			sacRate.setText(String.valueOf(sac));
		}
	}
	
	/**
	 * Calculates the amount of bottom time someone can expect to spend at a certain depth while diving given 
	 * several dive parameters assuming IMPERIAL units for tank pressure, volume, and depth measurements
	 * @param sac				The desired breathing rate in cubic feet per minute (measured at the surface)
	 * @param tankVolume			The volume of the tank in cubic feet
	 * @param tankWorkingPressure	The working pressure of the tank in PSI
	 * @param depth				The desired depth at which to spend the most time (feet)
	 * @param startingPressure		The pressure at which to "start" (ie: subtract out any surface pressure in order to use an accurate reserve psi)
	 * @param reservePressure		The pressure reserved and NOT to be used (in PSI)
	 * @return					The amount of time this configuration would allow at the specified depth (in minutes)
	 */
	private int calculateTimeImperial(float sac, float tankVolume, float tankWorkingPressure, float depth, int startingPressure, int reservePressure) {
		// Example: 80 cu ft / 3000 psi = 0.02667 cu ft per psi, so 0.5 cfm is 18.75 psi/min at the
		// surface. At 66 ft, 66/33 + 1 = 3 ata gives 56.25 psi/min, and (3000 - 500) / 56.25 =
		// 44.44, returned as 44.
		float cuFtPerPsi = (tankVolume / tankWorkingPressure);
		float breathRate = sac / cuFtPerPsi; 
		float atmPressure = ((depth / 33) + 1); 
		float presureBase = breathRate * atmPressure; 
		float startPressure = startingPressure - reservePressure; 
		float results = startPressure / presureBase; 
		// Math.round yields an int, so dividing by 10 is integer division. The value is rounded to
		// tenths, then truncated to whole minutes: 45.94 gives 459 then 45, and 45.96 gives 460
		// then 46.
		return (Math.round(results * 10) / 10);
	}
	
	/**
	 * Calculates the amount of bottom time someone can expect to spend at a certain depth while diving given 
	 * several dive parameters assuming METRIC units for tank pressure, volume, and depth measurements
	 * @param sac				The desired breathing rate in liters per minute (measured at the surface)
	 * @param tankVolume			The volume of the tank in liters
	 * @param tankWorkingPressure	The working pressure of the tank - *NOT NEEDED FOR METRIC*
	 * @param depth				The desired depth at which to spend the most time (meters)
	 * @param startingPressure		The pressure at which to "start" (ie: subtract out any surface pressure in order to use an accurate reserve pressure)
	 * @param reservePressure		The pressure reserved and NOT to be used (in BAR)
	 * @return					The amount of time this configuration would allow at the specified depth (in minutes)
	 */
	private int calculateTimeMetric(float sac, float tankVolume, float tankWorkingPressure, float depth, int startingPressure, int reservePressure) {
		// This is bar per minute at the surface. Example: 20 L/min on a 12 L tank is 1.667
		// bar/min. At 20 m, 20/10 + 1 = 3 bar makes 5 bar/min, and (200 - 50) / 5 = 30 minutes.
		float cuFtPerPsi = sac / tankVolume;
		float atmPressure = ((depth / 10) + 1);
		float presureBase = cuFtPerPsi * atmPressure; 
		float startPressure = startingPressure - reservePressure; 
		float results = startPressure / presureBase; 
		return (Math.round(results * 10) / 10);
	}
}
