/*
 * Works out a gas reserve from one amount of gas that the user types in. When the calculate button
 * is pressed, the amount is multiplied by 1.5, rounded to a whole number and shown with a
 * cubic-feet or liters label according to the distance-units setting. onCreate wires the button,
 * the input watcher and the ad view once. onResume calls applyPreferences on every return to the
 * screen, which resets the fields, background and hint. Input that is not numeric or not positive
 * shows a prompt in a smaller font instead of a result.
 */
package com.tordalin.scubabuddy.activities;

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

public class TecGasReserveActivity extends CustomActivity implements View.OnClickListener {
	private TextView totalGas;
	private EditText requiredGas;
	private Button calcBtn;
	private AdView adView = null;
	
	@Override
	public void onClick(View v) {
		float rtGas = 0;
		int resultRTG = 0;
		
	    try {
	    	// get user input values
	    	rtGas = Float.valueOf(requiredGas.getText().toString()).floatValue();
	    	// The large result size is set before validation, because an earlier error may have
	    	// left the view at the smaller 18sp prompt size.
	    	totalGas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
	    	
	    	// Zero and negative amounts fall to the prompt branch, just as unparseable text does.
	    	if (rtGas > 0) {
	    		resultRTG = calculateTotalRequired(rtGas);
	    		// Only the label follows the units setting; the number is not converted, so an
	    		// input of 80 shows as 120 in either unit.
	    		if (getDistanceUnits().equals(IMPERIAL))
	    			totalGas.setText(resultRTG+ " " + getResources().getString(R.string.txtCFT));
	    		else
	    			totalGas.setText(resultRTG + " " + getResources().getString(R.string.txtLiters));
	    	} else {
	    		totalGas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    		totalGas.setText(getResources().getString(R.string.txtEnterAllVals));
	    	}
	    } catch (NumberFormatException nfe) {
	    	// Float.valueOf throws for empty or non-numeric text, and that case gets the same
	    	// prompt as a non-positive value.
	    	totalGas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    	totalGas.setText(getResources().getString(R.string.txtEnterAllVals));
	    	
	    } finally {
	        // hide soft keyboard and scroll down view
	        this.hideKeyboard(this);
	        // Being in finally, the keyboard is hidden and the scroll view is handed to
	        // sendScrollDown on the result path and the error path alike.
	        ScrollView sView = (ScrollView) findViewById(R.id.scrollView);
	        sendScrollDown(sView);
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tec_gas_reserve);
		// set the header text
        hdrMainTitle.setText(getResources().getString(R.string.titleTecGasReserve));
        // get tracker object and set the name of this activity
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("TecGasReserveActivity");
		
		// set up the calculate button
		calcBtn = (Button) findViewById(R.id.calcBtn);
		calcBtn.setOnClickListener(this);
		
		// set up the text boxes for input
		totalGas = (TextView) findViewById(R.id.totalGas);
		requiredGas = (EditText) findViewById(R.id.gasRequired);
		
		// add text watchers to ensure that the result is cleared when the input changes
		requiredGas.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the result on each edit keeps an old figure from standing beside
                // changed input.
                totalGas.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		// set up the ad views
		adView = (AdView) this.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder()
        							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        							.build();
        adView.loadAd(adRequest);
	}
	
	@Override
	public void onDestroy() {
	    // The ad view is destroyed before the activity itself, matching the pause and resume
	    // forwarding below.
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
	    // Runs on every resume, so a units or background change made elsewhere takes effect on
	    // return, but any typed amount is also wiped.
	    applyPreferences();
	    adView.resume();
	    // submit metrics
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void applyPreferences() {
	    // clear fields
	    requiredGas.setText("");
	    totalGas.setText("");
		// get layout and set background
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.tecGasReserveLayout);
	    if(this.getBackgroundImage().equals(BK_IMG_HIDE))
	    	layout.setBackgroundResource(R.drawable.background);
	    else
	    	layout.setBackgroundResource(R.drawable.dive_bg);
	    // set the hint for the edit field
	    if (this.getDistanceUnits().equals(METRIC))
			requiredGas.setHint(R.string.hintLiters);
		else
			requiredGas.setHint(R.string.hintCubicFeet);
	}
	
	/**
	 * Adds a 50% reserve and rounds half up: 70 gives 105, and 33 gives 49.5, which rounds to 50.
	 */
	private int calculateTotalRequired(float reqGas) {
		float results = reqGas * 1.5f;
		int roundedResults = Math.round(results);
		
		return roundedResults;
	}
	
}
