/*
 * Estimates the gas needed for a dive from a surface consumption rate, the dive time and the
 * planned depth, scaling consumption by the ambient pressure at depth. onCreate wires the three
 * inputs, the result and the ad. Each onResume clears the inputs, sets unit-specific hints, and
 * then refills the consumption rate from a value saved in SharedPreferences, if one exists.
 * onClick parses the inputs and, when all are positive, shows the imperial total to one decimal in
 * cubic feet or the metric total as whole liters.
 */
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

public class TecGasRequiredActivity extends CustomActivity implements View.OnClickListener {

	private EditText sacRate, diveTime, plannedDepth;
	private Button calcBtn;
	private TextView totalGas;
	/**
	 * Holds the rate last read from preferences; it is refreshed on every resume and used only to
	 * prefill sacRate.
	 */
	private float sac = 0;
	private AdView adView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_tec_gas_required);
	    
	    hdrMainTitle.setText(getResources().getString(R.string.titleTecGasRequired));
	    
	    //Google Analytics
		tracker = ((GoogleAnalyticsApp)getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("TecGasRequiredActivity");
		
	    sacRate = (EditText)findViewById(R.id.sacRate);
		sacRate.addTextChangedListener(new TextWatcher() {
			// Any edit to an input blanks the total, so a stale answer is not shown beside changed
			// numbers.
			@Override public void afterTextChanged(Editable gasInput) {totalGas.setText("");}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		diveTime = (EditText)findViewById(R.id.diveTime);
		diveTime.addTextChangedListener( new TextWatcher() {
		    	@Override public void afterTextChanged(Editable dInput) {totalGas.setText("");}
		    	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    	@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}		
		});

		plannedDepth = (EditText)findViewById(R.id.depth);
		plannedDepth.addTextChangedListener( new TextWatcher() {
		    	@Override public void afterTextChanged(Editable entereddata) {totalGas.setText("");}
		    	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    	@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}		
		});

		calcBtn  = (Button)findViewById(R.id.calcBtn);
	    calcBtn.setOnClickListener(this);
		
		totalGas = (TextView)findViewById(R.id.totalGas);
		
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
		// Must run on every resume so a rate saved on another screen is picked up when the user
		// returns.
		applyPreferences();
		adView.resume();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void applyPreferences(){
		
		// Clearing happens before the preference read below, so a saved rate survives while the
		// other two fields start empty.
		sacRate.setText("");
		diveTime.setText("");
		plannedDepth.setText("");
        
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.tecGasRequiredLayout);
		if(getBackgroundImage().equals(BK_IMG_HIDE)){layout.setBackgroundResource(R.drawable.background);} 
		else {layout.setBackgroundResource(R.drawable.dive_bg);}
		
		if(getDistanceUnits().equals(METRIC)){	
			sacRate.setHint(R.string.hintLitersPerMinute);
			plannedDepth.setHint(R.string.hintMeters);
		} else { 
			sacRate.setHint(R.string.hintCubicFeetPerMinute);
			plannedDepth.setHint(R.string.hintFeet);
		}

		// PREF_FILE and SAC_RATE are not declared here and come from CustomActivity.
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		sac = prefs.getFloat(SAC_RATE, 0);		
		// getFloat returns the default 0 when nothing is saved, so 0 means "no saved rate" and
		// leaves the field empty.
		if (sac != 0){
			// This setText also fires the sacRate watcher, which blanks totalGas.
			sacRate.setText(String.valueOf(sac));
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			//Read inputs from the UI and store as floats
            float rmv = Float.valueOf(this.sacRate.getText().toString());
            float mins = Float.valueOf(this.diveTime.getText().toString());
            float depth = Float.valueOf(this.plannedDepth.getText().toString());
            
            totalGas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            
            // Unit choice is tested only after validation, so both units share one set of
            // positivity checks.
            if (rmv > 0 && mins > 0 && depth > 0) {
	            //Calculate Gas Required
            	if(getDistanceUnits().equals(IMPERIAL)){
	            	float results = calculateGasRequiredImperial(rmv, mins, depth);
	    			totalGas.setText(results + " " + getResources().getString(R.string.txtCFT));
            	} else {
					// The int cast truncates: 2400.9 liters would show as 2400.
					int results = (int) calculateGasRequiredMetric(rmv, mins, depth);
					totalGas.setText(results + " " + getResources().getString(R.string.txtLiters));
            	}
            } else {
        		totalGas.setTextSize(18);
    			// Also reached when any input is zero or negative, not only when parsing fails.
    			totalGas.setText(this.getResources().getString(R.string.txtEnterAllVals));
            }
		} catch (NumberFormatException e) {
			totalGas.setTextSize(18);
			totalGas.setText(this.getResources().getString(R.string.txtEnterAllVals));
		} finally {
			hideKeyboard(this);
			//Scroll down so that the TotalGas doesn't cover the results
			ScrollView sView = (ScrollView)findViewById(R.id.scrollView);
			// In finally, so it runs whether a total or the prompt was shown.
			sendScrollDown(sView);
		}

	}

    //Private Imperial Formula: Gas Required = [SAC * Time * ((Planned Depth+33) / 33.0)]
    private float calculateGasRequiredImperial(float rmv, float mins, float depth){
    		// Example: 0.75 cfm for 30 minutes at 66 ft gives 30 × 0.75 × (99 / 33) = 22.5 × 3 =
    		// 67.5 cft.
    		float results = mins * rmv * ((depth+33)/33f);
    		// The float cast before dividing by 10 keeps one decimal place: round(675.0) = 675,
    		// and 675 / 10 = 67.5.
    		results = (float)Math.round(results * 10)/10;
			return results;
    }
    //Private Metric Formula: Gas Required = [SAC * Time * ((Planned Depth+10) / 10.0)]
    private float calculateGasRequiredMetric(float rmv, float mins, float depth) {
   		// Example: 20 L/min for 30 minutes at 30 m gives 30 × 20 × (40 / 10) = 2400 liters; no
   		// rounding is done here.
   		float results = mins * rmv * ((depth+10)/10f);
   		return results;
    }
}
