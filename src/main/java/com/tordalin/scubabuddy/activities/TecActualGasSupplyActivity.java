/*
 * Computes how much gas a cylinder holds right now from its pressure and size, giving cubic feet
 * in imperial mode and liters in metric mode. onCreate wires the inputs, the result view and the
 * banner ad. Each onResume then runs applyPreferences, which clears every field, picks the
 * background, and switches the hints and the visibility of the rated-pressure row to the current
 * unit setting. onClick parses the inputs, picks the formula for the active unit, and shows either
 * a rounded volume or a prompt to fill in all values. Editing any input blanks the result, so an
 * old answer is not left beside changed numbers.
 */
package com.tordalin.scubabuddy.activities;

import android.graphics.Typeface;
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

public class TecActualGasSupplyActivity extends CustomActivity implements View.OnClickListener{
	
	/**
	 * ratedPressure is read only in imperial mode; in metric mode it is hidden and ignored.
	 */
	private EditText actualPressure, ratedPressure, capacity;
	private TextView availableVol, lblCapacity, lblRatedPressure;
	private Button calcBtn;
	private AdView adView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_tec_actual_gas_supply);
	    
	    // hdrMainTitle is not declared here, so it comes from CustomActivity and must exist once
	    // setContentView has run.
	    hdrMainTitle.setText(getResources().getString(R.string.titleTecActualGasSupply));
	    
	    //Google Analytics
		tracker = ((GoogleAnalyticsApp)getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Only the screen name is set here; the screen-view hit itself is sent on every onResume.
		tracker.setScreenName("TecActualGasSupplyActivity");
		
	    calcBtn  = (Button)findViewById(R.id.calcBtn);
	    calcBtn.setOnClickListener(this);
		
	    lblCapacity = (TextView)findViewById(R.id.lblCapacity);
	    lblRatedPressure = (TextView)findViewById(R.id.lblRatedPressure);
	    
	    capacity = (EditText)findViewById(R.id.capacity);
	    ratedPressure = (EditText)findViewById(R.id.ratedPressure);
	    availableVol = (TextView)findViewById(R.id.availableVol);
	    
		actualPressure = (EditText)findViewById(R.id.actualPressure);
		actualPressure.addTextChangedListener( new TextWatcher() {
			// The same clearing watcher sits on all three inputs, so the result always stays blank
			// until the button is pressed again.
			@Override public void afterTextChanged(Editable entereddata) { availableVol.setText("");}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}		
		});
		
		ratedPressure.addTextChangedListener( new TextWatcher() {
			@Override public void afterTextChanged(Editable entereddata) { availableVol.setText("");}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}		
		});
		
		capacity.addTextChangedListener( new TextWatcher() {
			@Override public void afterTextChanged(Editable entereddata) { availableVol.setText("");}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}		
		});
		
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
		// applyPreferences runs on every resume, so values typed before leaving the screen are
		// wiped, and a unit change made elsewhere takes effect on return.
		applyPreferences();	
		adView.resume();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Method to apply the preferences to the UI layout views
	 */
	private void applyPreferences(){
		// Clearing the inputs also fires their watchers, which blank availableVol as well.
		actualPressure.setText("");
		availableVol.setText("");
		capacity.setText("");
		ratedPressure.setText("");
		
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.tecAvailableVolLayout);
	    if(getBackgroundImage().equals(BK_IMG_HIDE)){layout.setBackgroundResource(R.drawable.background);} 
	    else {layout.setBackgroundResource(R.drawable.dive_bg);}
	    
		// Metric mode hides the rated-pressure row because the metric formula needs only volume
		// and pressure; the capacity label switches to total volume.
		if (getDistanceUnits().equals(METRIC)) {
			actualPressure.setHint(R.string.hintBar);
			capacity.setHint(R.string.hintLiters);
			lblCapacity.setText(getResources().getString(R.string.lblTotalVolume));
			lblCapacity.setTypeface(Typeface.DEFAULT_BOLD);
			lblRatedPressure.setVisibility(View.GONE);
			ratedPressure.setVisibility(View.GONE);
		} else {
			actualPressure.setHint(R.string.hintPsi);
			ratedPressure.setHint(R.string.hintPsi);
			capacity.setHint(R.string.hintCubicFeet);
			lblCapacity.setText(getResources().getString(R.string.lblCapacity));
			lblCapacity.setTypeface(Typeface.DEFAULT_BOLD);
			lblRatedPressure.setVisibility(View.VISIBLE);
			ratedPressure.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Read inputs from the UI and store as floats
			float cap = Float.valueOf(capacity.getText().toString());
			// Float.valueOf throws NumberFormatException on empty or non-numeric text, which the
			// catch below turns into the fill-in prompt.
			float actual = Float.valueOf(actualPressure.getText().toString());
			// Stays 0 in metric mode; the metric branch below does not test it.
			float rated = 0;
			if (getDistanceUnits().equals(IMPERIAL)) {
				rated = Float.valueOf(ratedPressure.getText().toString());
			}

			// Calculate gas remaining
			availableVol.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			// Requiring rated > 0 also keeps calculateVolImperial from dividing by zero; any zero
			// or negative input falls through to the prompt.
			if (getDistanceUnits().equals(IMPERIAL) && actual > 0 && cap > 0 && rated > 0) {
				int results = calculateVolImperial(actual, rated, cap);	
				availableVol.setText(results + " " + getResources().getString(R.string.txtCFT));
			} else if (getDistanceUnits().equals(METRIC) && actual > 0 && cap > 0) {
				int results = calculateVolMetric(actual, cap);
				availableVol.setText(results + " " + getResources().getString(R.string.txtLiters));
			} else {
				// The one-argument setTextSize uses sp, so the prompt is 18 sp against 30 sp for a
				// result.
				availableVol.setTextSize(18);
				availableVol.setText(getResources().getString(R.string.txtEnterAllVals));
			}
		} catch (NumberFormatException e) {
			availableVol.setTextSize(18);
			availableVol.setText(getResources().getString(R.string.txtEnterAllVals));
		} finally {
			// Runs after both a result and a parse failure, so the keyboard always closes and the
			// view scrolls.
			hideKeyboard(this);			
			//Scroll down so that the Actual Pressure doesn't cover the results
			ScrollView sView = (ScrollView)findViewById(R.id.scrollView);
			sendScrollDown(sView);
		}
	}
	
	//Private Imperial Formula: Actual Vol = (Capacity/Rated Pressure) * Actual Pressure
	private int calculateVolImperial(float actualPressure, float ratedPressure, float capacity){	
		//Calc Step 1 - Cylinder Ratio = Capacity / Rated Pressure
		float baseline = capacity / ratedPressure;
		//Calc Step 2 - Actual Volume = Cylinder Ratio * Actual Pressure
		float vol = baseline * actualPressure;		
		// Example: 80 cft rated at 3000 psi and read at 1500 psi gives 80 / 3000 ≈ 0.0267 cft per
		// psi, times 1500 = 40, shown as 40.
		return Math.round(vol);		
	}
	
	//Formula: Actual Vol = (Total Volume * Actual Pressure)
	private int calculateVolMetric(float actualPressure, float capacity) {
		// The product is rounded as in the Imperial formula, so 12.2 and 200.5 give 2446.1, shown
		// as 2446.
		int avail = Math.round(capacity * actualPressure);
		return avail;
	}	
}
