/*
 * Works out the back-gas pressure at which to turn a dive: the pressure that the planned bottom
 * gas takes up is subtracted from the starting pressure. In imperial mode the tank's capacity
 * divided by its rated pressure gives cubic feet per psi, and the bottom volume is converted with
 * it. In metric mode, liters of bottom gas divided by liters of tank volume give bar directly.
 * onCreate wires the four inputs, the result and the ad. Each onResume clears the inputs and sets
 * the hints and the visibility of the rating row for the current unit. onClick validates the
 * inputs and shows the turn pressure or a prompt.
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

public class TecBackGasTurnPressureActivity extends CustomActivity implements View.OnClickListener {

	/**
	 * tankPressureRating is read only in imperial mode; in metric mode it is hidden.
	 */
	private EditText startPressure, bottomVolume, tankCapacity, tankPressureRating;
	private Button calcBtn;
	private TextView turnPressure, lblTankPressureRating;
	private AdView adView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_tec_back_gas_turn_pressure);
	    
	    hdrMainTitle.setText(getResources().getString(R.string.titleTecBackGasTurnPressure));
	    
	    //Google Analytics
		tracker = ((GoogleAnalyticsApp)getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("TecBackGasTurnPressureActivity");
		
		startPressure = (EditText)findViewById(R.id.startPressure);
		startPressure.addTextChangedListener(new TextWatcher() {
			// turnPressure is assigned further down in onCreate, but this watcher only runs when
			// the text changes, and that first happens in applyPreferences during onResume, after
			// onCreate has finished.
			@Override public void afterTextChanged(Editable s) {turnPressure.setText("");}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		bottomVolume = (EditText)findViewById(R.id.bottomVolume);
		bottomVolume.addTextChangedListener( new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {turnPressure.setText("");}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
		
		tankCapacity = (EditText)findViewById(R.id.tankCapacity);
		tankCapacity.addTextChangedListener( new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {turnPressure.setText("");}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}		
		});
		
		tankPressureRating = (EditText)findViewById(R.id.tankPressureRating);
		tankPressureRating.addTextChangedListener( new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {turnPressure.setText("");}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}	
		});
		
		// Only the label is kept as a field, so the rating row can be hidden together with its
		// input.
		lblTankPressureRating = (TextView)findViewById(R.id.lblTankPressureRating);
		
		calcBtn  = (Button)findViewById(R.id.calcBtn);
	    calcBtn.setOnClickListener(this);
		turnPressure = (TextView)findViewById(R.id.turnPressure);
		
		adView = (AdView)this.findViewById(R.id.adView);		    
	    AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .build();
	    // The emulator is registered as a test device, so ads requested there are test ads.
	    adView.loadAd(adRequest);
	}
	
	@Override
	public void onDestroy(){
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, so the inputs are wiped and unit-dependent hints are refreshed
		// each time the screen comes back.
		applyPreferences();
		adView.resume();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void applyPreferences(){
		startPressure.setText("");
		bottomVolume.setText("");
		tankCapacity.setText("");
		// Clearing fires every watcher, so the old turn pressure is blanked too.
		tankPressureRating.setText("");
        
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.tecBackGasTurnPressureLayout);
        if(getBackgroundImage().equals(BK_IMG_HIDE)){layout.setBackgroundResource(R.drawable.background);} 
        else {layout.setBackgroundResource(R.drawable.dive_bg);}
        
        // The rating hint is set even in metric mode, where the field is hidden, so its hint
        // already matches if the row is shown again.
        if (getDistanceUnits().equals(METRIC)) {
            startPressure.setHint(R.string.hintBar);
            bottomVolume.setHint(R.string.hintLiters);
            tankCapacity.setHint(R.string.hintLiters);
            tankPressureRating.setHint(R.string.hintBar);
            tankPressureRating.setVisibility(View.GONE);
            lblTankPressureRating.setVisibility(View.GONE);
            
        } else {
            startPressure.setHint(R.string.hintPsi);
            bottomVolume.setHint(R.string.hintCubicFeet);
            tankCapacity.setHint(R.string.hintCubicFeet);
            tankPressureRating.setHint(R.string.hintPsi);
            tankPressureRating.setVisibility(View.VISIBLE);
            lblTankPressureRating.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onClick(View v) {
		// Declared outside the try and left at 0 in metric mode, where the rating field is not
		// read.
		float wrkingPsi = 0f;
		
		try{
			// In metric mode this holds bar, not psi, matching the bar hint set in
			// applyPreferences.
			float startPsi = Float.valueOf(startPressure.getText().toString());
			float btmVol = Float.valueOf(bottomVolume.getText().toString());
			float capacity = Float.valueOf(tankCapacity.getText().toString());
			
			if (getDistanceUnits().equals(IMPERIAL)) {
				wrkingPsi = Float.valueOf(tankPressureRating.getText().toString());
			}
            
			turnPressure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			// The positive checks keep both formulas from dividing by zero (the working pressure
			// in imperial, the capacity in metric); anything else shows the prompt.
			if (getDistanceUnits().equals(IMPERIAL) && startPsi > 0 && btmVol > 0 && capacity > 0 && wrkingPsi > 0) {
				// The cast to int drops any fraction, so imperial results are whole psi.
				int results = (int)calculateTurnImperial(startPsi,btmVol,capacity,wrkingPsi);
				turnPressure.setText(results + " " + getResources().getString(R.string.txtPsi));
			} else if (getDistanceUnits().equals(METRIC) && startPsi > 0 && btmVol > 0 && capacity > 0) {
				float val = calculateTurnMetric(startPsi,btmVol,capacity);
				// Concatenating a float always prints a decimal part, so a metric answer reads
				// like "100.0".
				turnPressure.setText(val + " " + getResources().getString(R.string.txtBar));
			} else {
				turnPressure.setTextSize(18);
				turnPressure.setText(getResources().getString(R.string.txtEnterAllVals));
			}
		} catch (NumberFormatException e) {
			// An empty or non-numeric field lands here and shows the same 18 sp prompt as failed
			// validation.
			turnPressure.setTextSize(18);
			turnPressure.setText(getResources().getString(R.string.txtEnterAllVals));
		} finally {
			hideKeyboard(this);
			//Scroll down so that the Turn Pressure doesn't cover the results
			ScrollView sView = (ScrollView)findViewById(R.id.scrollView);
			// Runs after both outcomes, so the keyboard always closes and the result scrolls into
			// view.
			sendScrollDown(sView);
		}
	}
	
	//Private Imperial Formula: Turn Pressure = Start Pressure - (Bottom Volume (ft3) / (Tank Capacity (ft3) / Working Pres (Psi)))
	private float calculateTurnImperial(float startPressure, float bottomVol, float capacity, float workingPressure){
		//Calc Step 1 - Cylinder Ratio = Capacity / Rated Pressure
		float baseline = capacity/workingPressure;
		//Calc Step 2 - Turn Pressure = (Start Pressure - Bottom Volume / Cylinder Ratio)
		float results = startPressure - (bottomVol / baseline);		
		// Example: start 3000 psi, 40 cft of bottom gas, an 80 cft tank rated 3000 psi; the ratio
		// is 80 / 3000 ≈ 0.0267 cft per psi, 40 / 0.0267 = 1500 psi, so the turn pressure is 1500.
		return Math.round(results * 10) / 10;		
	}
	
	//Private Metric Formula: Turn Pressure = Start Pressure - (Bottom Volume (Liters)/Tank Capacity (Liters)
	private float calculateTurnMetric(float startPressure, float bottomVol, float capacity){
		// Example: 200 bar start, 1200 L of bottom gas in a 12 L tank gives 1200 / 12 = 100 bar
		// used, so turn at 100.
		float results = startPressure - (bottomVol/capacity);		
		// Casting to float before dividing by 10 keeps one decimal place: 99.96 becomes
		// round(999.6) = 1000, then 100.0.
		results = (float)Math.round(results * 10)/10;
		return results;		
	}	
}
