/*
 * Works out the midpoint depth between a bottom depth and a decompression stop depth, and the time
 * to ascend between them at a rate picked from a spinner. onItemSelected parses the leading number
 * of the chosen spinner entry into the ascent field, which is the only place ascent is set.
 * onClick combines ascent with the two typed depths. applyPreferences runs on each resume, clears
 * the inputs and rebuilds the spinner list for the current units. Results show in whole feet or in
 * meters to one decimal, and any depth edit or new rate choice clears them.
 */
package com.tordalin.scubabuddy.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Locale;

public class TecMidpointActivity extends CustomActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener  {
	private TextView midpoint;
	private TextView ascentTime;
	private EditText bottomDepth;
	private EditText decoDepth;
	private Button calcBtn;
	private Spinner ascentRate;
	/**
	 * Stays 0 until onItemSelected parses a rate, and in that state onClick shows the prompt
	 * instead of results.
	 */
	private int ascent;
	private AdView adView = null;

	@Override
	public void onClick(View v) {
		float btmDepth = 0;
		float decDepth = 0;
		float resultMid = 0;
		int resultAT = 0;
		
	    try {
	    	// get user input values
	    	btmDepth = Float.valueOf(bottomDepth.getText().toString()).floatValue();
	    	decDepth = Float.valueOf(decoDepth.getText().toString()).floatValue();
	    	// Both views get the large size here, but the error paths below shrink and rewrite
	    	// midpoint only.
	    	midpoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
	    	ascentTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
	    	
	    	// The bottom must be strictly deeper than the stop, so equal depths or a shallower
	    	// bottom fall to the prompt, as does any value of zero or less.
	    	if ((btmDepth > 0) && (decDepth > 0) && (ascent > 0) && (btmDepth > decDepth)) {
	    		resultMid = calculateMidpoint(btmDepth, decDepth);
	    		resultAT = calculateAscentTime(btmDepth, decDepth, ascent);
	    		
	    		if (getDistanceUnits().equals(IMPERIAL)) {
	    			// Imperial rounds half up to whole feet, so 97.5 becomes 98.
	    			int midPtFormatted = Math.round(resultMid);
	    			midpoint.setText(midPtFormatted + " " + getResources().getString(R.string.txtFeet));
	    		} else {
	    			// Locale.US keeps a dot as the decimal separator whatever the device locale
	    			// is.
	    			midpoint.setText(String.format(Locale.US, "%.1f", resultMid) + " " + getResources().getString(R.string.txtMeters));
	    		}
	    		// This needs no unit branch because the time is always whole minutes.
	    		ascentTime.setText(resultAT + " " + getResources().getString(R.string.txtMinutes));
	    	} else {
	    		midpoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    		midpoint.setText(getResources().getString(R.string.txtEnterAllVals));
	    	}
	    } catch (NumberFormatException nfe) {
	    	// Thrown by Float.valueOf when either depth field is empty or not numeric.
	    	midpoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    	midpoint.setText(getResources().getString(R.string.txtEnterAllVals));
	    	
	    } finally {
	        // hide soft keyboard and scroll down the view
	        this.hideKeyboard(this);
	        // Because this runs in finally, the keyboard is hidden and the view is scrolled on
	        // both the result and the error paths.
	        ScrollView sView = (ScrollView) findViewById(R.id.scrollView);
	        sendScrollDown(sView);        
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tec_midpoint);
		// set the header text
        hdrMainTitle.setText(getResources().getString(R.string.titleTecMidpoint));
        // get tracker object and set the name of this activity
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("TecMidpointActivity");

		// set up calculate button
		calcBtn = (Button) findViewById(R.id.calcBtn);
		calcBtn.setOnClickListener(this);
		
		// text views for results
		midpoint = (TextView) findViewById(R.id.midpoint);
		ascentTime = (TextView) findViewById(R.id.ascentTime);
		
		// text box for bottom depth
		bottomDepth = (EditText) findViewById(R.id.bottomDepth);
		// add text watchers to ensure that the results are cleared when the input changes
		bottomDepth.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Both results are cleared, because each one depends on both depths.
                midpoint.setText("");
                ascentTime.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
		
		// field for deco stop depth
		decoDepth = (EditText) findViewById(R.id.decoStopDepth);
		// add text watchers to ensure that the results are cleared when the input changes
		decoDepth.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                midpoint.setText("");
                ascentTime.setText("");
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		// set up ascent rate spinner list
		ascentRate = (Spinner) findViewById(R.id.ascentRate);
		// Spinner changes reach onItemSelected, which updates ascent and clears the results.
		ascentRate.setOnItemSelectedListener(this);
		
		// set up the ad views
		adView = (AdView) this.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder()
        							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        							.build();
        adView.loadAd(adRequest);
	}
	
	@Override
	public void onDestroy() {
	    adView.destroy();
	    super.onDestroy();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// clear results
		midpoint.setText("");
		ascentTime.setText("");
		// get the ascent rate from the spinner
		String rateOption = (String)parent.getItemAtPosition(pos);
		// Takes the text before the first space as the rate, so an entry beginning "18 " yields
		// 18. An entry with no space, or one whose prefix is not an integer, throws.
		String rate = rateOption.substring(0, rateOption.indexOf(' '));
		
		// convert string to int
		ascent = Integer.parseInt(rate);
	}
	
	/**
	 * Leaves ascent at its last parsed value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onPause() {
	    adView.pause();
	    super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    applyPreferences();
	    adView.resume();
	    // submit metrics
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void applyPreferences() {
	    // clear fields
	    bottomDepth.setText("");
	    decoDepth.setText("");
	    midpoint.setText("");
	    ascentTime.setText("");
	    // get layout and set background
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.tecMidpointLayout);
	    if(this.getBackgroundImage().equals(BK_IMG_HIDE))
	    	layout.setBackgroundResource(R.drawable.background);
	    else
	    	layout.setBackgroundResource(R.drawable.dive_bg);
	    // set the hints for the edit fields
	    if (this.getDistanceUnits().equals(METRIC)) {
			bottomDepth.setHint(R.string.hintMeters);
			decoDepth.setHint(R.string.hintMeters);
	    }
	    else {
			bottomDepth.setHint(R.string.hintFeet);
			decoDepth.setHint(R.string.hintFeet);
	    }
	    // update the ascent rate array
	    String[] aRate = getUtils().getAscentRates(getDistanceUnits());
	    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aRate);
	    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    ascentRate.setAdapter(arrayAdapter);
	    // Preselecting index 1 requires the list to hold at least two entries.
	    ascentRate.setSelection(1);
	}	
	
	/**
	 * Returns the point halfway between the two depths: bottom 40 and stop 21 give 19/2 + 21 =
	 * 30.5.
	 */
	private float calculateMidpoint(float depth, float decoDepth) {
		float results = ((depth-decoDepth)/2) + decoDepth;
	
		return results;
	}
	
	/**
	 * Divides the depth difference by the rate and rounds half up to minutes: 40 to 21 at 9 gives
	 * 19/9 ≈ 2.11, so 2. onClick guarantees rate > 0 before calling this.
	 */
	private int calculateAscentTime(float depth, float decoDepth, float rate) {
		float results = ((depth - decoDepth) / rate);
		int roundedResults = Math.round (results);
		
		return roundedResults;
	}
	
}
