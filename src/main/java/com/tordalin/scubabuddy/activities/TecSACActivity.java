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
 * Calculator for surface air consumption. Each time values parse cleanly, the result is also
 * stored under the "SAC_RATE" preference for the other TEC screens.
 */
public class TecSACActivity extends CustomActivity implements View.OnClickListener {
	private Button calcBtn;
	private TextView sac;
	private EditText startPsi;
	private EditText endPsi;
	private EditText avgDepth;
	private EditText diveTime;
	private EditText wrkingPressure;
	private EditText capacity;
	private TextView lblWrkingPressure;
	private AdView adView = null;
	
	/**
	 * Sets the click listener for the calculate button
	 */
	@Override
	public void onClick(View v) {
		// results stays 0 unless a calculation runs, and that 0 is what gets saved when the values
		// are rejected.
		float results = 0;
		float wrkingPsi = 0;
		
		try {			
			// Float.valueOf throws NumberFormatException on an empty or non-numeric field. That
			// jumps to the catch, so no preference is saved.
			float start = Float.valueOf(startPsi.getText().toString());
			float end = Float.valueOf(endPsi.getText().toString());
			float avgD = Float.valueOf(avgDepth.getText().toString());
			float time = Float.valueOf(diveTime.getText().toString());
			float cap = Float.valueOf(capacity.getText().toString());
	
			// The working pressure field is hidden in Metric mode, so it is parsed only for
			// Imperial/US and stays 0 otherwise.
			if (getDistanceUnits().equals(IMPERIAL)) {
				wrkingPsi = Float.valueOf(wrkingPressure.getText().toString());
			}
			
			// Reset to the large result size on every click, since the message branches shrink it
			// to 18.
			sac.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			
			// Every value must be positive, which also keeps wrkingPsi and time from being zero
			// divisors. A units setting other than these two strings falls through to the message.
			if (getDistanceUnits().equals(IMPERIAL) && start > 0 && end > 0 && avgD > 0 && time > 0 && wrkingPsi > 0 && cap > 0) {
				results = calculateSACImperial(start, end, avgD, time, wrkingPsi, cap);
				sac.setText(String.valueOf(results) 
						+ " " + getResources().getString(R.string.txtCftPerMin));
			} else if (getDistanceUnits().equals(METRIC) && start > 0 && end > 0 && avgD > 0 && time > 0 && cap > 0) {
				results = calculateSACMetric(start, end, avgD, time, cap);
				sac.setText(String.valueOf(results) 
						+ " " + getResources().getString(R.string.txtLitersPerMin));
			} else {
		        sac.setTextSize(18);
				sac.setText(getResources().getString(R.string.txtEnterAllVals));
			}
			
			// Save the most recently calculated SAC rate for use in other TEC activities
			SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
			// This runs after any branch once parsing succeeded, so rejected values store 0, which
			// TecTimeActivity treats as no saved rate. PREF_FILE and SAC_RATE must match
			// the reader there.
			SharedPreferences.Editor editor = settings.edit();
			editor.putFloat(SAC_RATE, results);
			editor.commit();
			
		} catch (NumberFormatException e) {
			sac.setTextSize(18);
			sac.setText(getResources().getString(R.string.txtEnterAllVals));
		} finally {
			// Runs on success and failure alike, so the keyboard is always dismissed and the
			// result area scrolled into view.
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
		setContentView(R.layout.activity_tec_sac);
		
		this.hdrMainTitle.setText(getResources().getString(R.string.titleTecSAC));
        
        // Get the google analytics tracker
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("TecSACActivity");
		
		// Initialize visual components
		calcBtn = (Button) findViewById(R.id.calcBtn);
		calcBtn.setOnClickListener(this);
		sac = (TextView) findViewById(R.id.sac);
		startPsi = (EditText) findViewById(R.id.start);
		// Each input watcher blanks the result as soon as its field changes, so a shown result
		// always matches the current inputs.
		startPsi.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	sac.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		endPsi = (EditText) findViewById(R.id.end);
		endPsi.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	sac.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		avgDepth = (EditText) findViewById(R.id.avgDepth);
		avgDepth.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	sac.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		diveTime = (EditText) findViewById(R.id.diveTime);
		diveTime.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	sac.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		wrkingPressure = (EditText) findViewById(R.id.workingPressure);
		wrkingPressure.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	sac.setText("");
		    }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
		    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
		});
		lblWrkingPressure = (TextView) findViewById(R.id.lblWorkingPressure);
		capacity = (EditText) findViewById(R.id.capacity);
		capacity.addTextChangedListener(new TextWatcher() {
		    public void  afterTextChanged (Editable s) {
		    	sac.setText("");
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
		// Preferences are applied on every resume, so unit or background changes made on another
		// screen show up when returning here.
		applyPreferences();
		adView.resume();
		// Send a screenview to the Google Analytics service
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Applies the application preferences to the visual components of this activity
	 */
	private void applyPreferences() {
		// Clear out fields in case they were modified by the user before exiting
		startPsi.setText("");
		endPsi.setText("");
		avgDepth.setText("");
		// diveTime, wrkingPressure and capacity are not cleared, so they keep their values across
		// a resume.
		sac.setText("");
		
		// Set the background of this activity to the desired image (based on user preferences)
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.airSacLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
		
		// Set the hint text based on user preferences
		if (getDistanceUnits().equals(METRIC)) {
			startPsi.setHint(R.string.hintBar);
			endPsi.setHint(R.string.hintBar);
			avgDepth.setHint(R.string.hintMeters);
			capacity.setHint(R.string.hintLiters);
			// Metric mode works directly from bar, so the working pressure field and its label are
			// removed from the layout.
			wrkingPressure.setVisibility(View.GONE);
			lblWrkingPressure.setVisibility(View.GONE);
		} else {
			startPsi.setHint(R.string.hintPsi);
			endPsi.setHint(R.string.hintPsi);
			avgDepth.setHint(R.string.hintFeet);
			capacity.setHint(R.string.hintCubicFeet);
			wrkingPressure.setVisibility(View.VISIBLE);
			lblWrkingPressure.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Calculates the SAC rate given several dive parameters based on IMPERIAL units
	 * @param start			The starting tank pressure (in PSI)
	 * @param end			The ending tank pressure (in PSI)
	 * @param avgDepth		The average dive depth (in feet)
	 * @param time			The time from start of decent to start of ascent (in minutes)
	 * @param wrkingPressure	The working pressure of the tank (in PSI)
	 * @param capacity		The volume of the tank (in cubic feet)
	 * @return				The calculated SAC rate in cubic feet per minute
	 */
	private float calculateSACImperial(float start, float end, float avgDepth, 
			float time, float wrkingPressure, float capacity) {
		// Example: 3000 to 500 psi on an 80 cu ft, 3000 psi tank for 40 min at 66 ft. 2500/3000*80
		// = 66.67 cu ft used; divided by (66+33)/33 = 3 ata gives 22.22; over 40 min that is
		// 0.5556, returned as 0.56.
		float psiUsed = (start - end);
		float nom = (psiUsed / wrkingPressure) * capacity;
		// Every 33 ft of seawater adds one atmosphere, so this is the absolute pressure in
		// atmospheres.
		float den = ((avgDepth + 33) / 33);
		float results = (nom / den) / time;
		// Rounds to two decimal places; the float divisor keeps this from being integer division.
		return Math.round(results * 100) / 100f;
	}
	
	/**
	 * Calculates the SAC rate given several dive parameters based on METRIC units
	 * @param start			The starting tank pressure (in BAR)
	 * @param end			The ending tank pressure (in BAR)
	 * @param avgDepth		The average dive depth (in meters)
	 * @param time			The time from start of decent to start of ascent (in minutes)
	 * @param capacity		The volume of the tank (in liters)
	 * @return				The calculated SAC rate in liters per minute
	 */
	private float calculateSACMetric(float start, float end, float avgDepth, 
			float time, float capacity) {
		// Bar used times tank liters is the surface volume of gas breathed. Example: 200 to 50 bar
		// on a 12 L tank for 30 min at 20 m. 150*12 = 1800 L; divided by (20+10)/10 = 3 gives 600;
		// over 30 min that is 20.0 L/min.
		float psiUsed = (start - end);
		float nom = psiUsed * capacity;
		// Every 10 m of water adds about one bar, giving absolute pressure in bar.
		float den = ((avgDepth + 10) / 10);
		float results = (nom / den) / time;
		return Math.round(results * 100) / 100f;
	}
}
