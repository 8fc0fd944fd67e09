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

public class TecRMVActivity extends CustomActivity implements View.OnClickListener {
	private TextView rmv;
	private EditText sacRate;
	private EditText tankVol;
	private EditText tankPsi;
	private Button calcBtn;
	private AdView adView = null;
	private float sac = 0;
	
	@Override
	public void onClick(View v) {
		int tPsi = 0;
		float tVol = 0;
		float sacRate = 0;
		
	    try {
	    	// get user input values
	    	if (this.getDistanceUnits().equals(IMPERIAL))
				tPsi = Integer.valueOf(tankPsi.getText().toString()).intValue();
	    	tVol = Float.valueOf(tankVol.getText().toString()).floatValue();
	    	// The local float sacRate shadows the EditText field of the same name, so the field
	    	// has to be reached as this.sacRate.
	    	sacRate = Float.valueOf(this.sacRate.getText().toString()).floatValue();
	    	rmv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

	    	// Have valid values in the fields or we have an error
	    	if ((getDistanceUnits().equals(IMPERIAL) && sacRate > 0 && tVol > 0 && tPsi > 0) ||
	    			(getDistanceUnits().equals(METRIC) && sacRate > 0 && tVol > 0)) {
		    		float resultRMV;
		    		
		    		// call method to perform the computation
		    		if (getDistanceUnits().equals(IMPERIAL)) {
		    			resultRMV = calculateRMVImperial(sacRate, tPsi, tVol);
		    			rmv.setText(String.valueOf(resultRMV) + " " + getResources().getString(R.string.txtCftPerMin)) ;
		    		}
		    		else {
		    			resultRMV = calculateRMVMetric(sacRate, tVol);
		    			rmv.setText(String.valueOf(resultRMV) + " " + getResources().getString(R.string.txtLitersPerMin)) ;
				    }
		    		
		    		// store RMV in the preferences
		    		SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putFloat(RMV_RATE, resultRMV);
				    editor.commit();
	    	} else {
	    		rmv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    			rmv.setText(getResources().getString(R.string.txtEnterAllVals));
	    	}
	    } catch (NumberFormatException nfe) {
	    	rmv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			rmv.setText(getResources().getString(R.string.txtEnterAllVals));
	    }  finally {
	        // hide soft keyboard and scroll down view
	        this.hideKeyboard(this);
	        ScrollView sView = (ScrollView) findViewById(R.id.scrollView);
	        sendScrollDown(sView);
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tec_rmv);
        // set the header text
        hdrMainTitle.setText(getResources().getString(R.string.titleTecRMV));
        // get tracker object and set the name of this activity
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("TecRMVActivity");

        // set up the calculate button
        calcBtn = (Button) findViewById(R.id.calcBtn);
        calcBtn.setOnClickListener(this);

		// set up the text fields
		rmv = (TextView) findViewById(R.id.rmv);
		
		tankVol = (EditText) findViewById(R.id.sacTankVol);
		// add text watchers to ensure that the result is cleared when the input changes
		tankVol.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                rmv.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		tankPsi = (EditText) findViewById(R.id.sacTankPsi);
		// add text watchers to ensure that the result is cleared when the input changes
		tankPsi.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                rmv.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		sacRate  = (EditText) findViewById(R.id.sac);
		// add text watchers to ensure that the result is cleared when the input changes
		sacRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                rmv.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		// set up the AdViews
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
	    // clear all fields
	    sacRate.setText("");
	    rmv.setText("");
	    tankVol.setText("");
	    tankPsi.setText("");
	    // get layout and set background
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.airRmvLayout);
	    if(this.getBackgroundImage().equals(BK_IMG_HIDE))
	    	layout.setBackgroundResource(R.drawable.background);
	    else
	    	layout.setBackgroundResource(R.drawable.dive_bg);
	    // set the hints for the edit field
	    if (this.getDistanceUnits().equals(METRIC)) {
			sacRate.setHint(R.string.hintBarPerMin);
			tankVol.setHint(R.string.hintLiters);
    		// The pressure field and its label are hidden in Metric because the Metric formula
    		// does not use pressure.
    		tankPsi.setVisibility(View.GONE);
    		TextView txt = (TextView) findViewById(R.id.lblSacTankPsi);
    		txt.setVisibility(View.GONE);
	    }
	    else {
			sacRate.setHint(R.string.hintPsiPerMinute);
			tankVol.setHint(R.string.hintCubicFeet);
    		tankPsi.setVisibility(View.VISIBLE);
    		TextView txt = (TextView) findViewById(R.id.lblSacTankPsi);
    		txt.setVisibility(View.VISIBLE);
	    }
	    
	    //get the last SAC rate calculations
	    SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		// The stored SAC_RATE is loaded into the input only when it is non-zero, so a value of 0
		// leaves the field empty for the user.
		sac = settings.getFloat(SAC_RATE, 0f);		
	    if (sac != 0)
	    	sacRate.setText(String.valueOf(sac));
	}
	
	private float calculateRMVImperial(float sacRate, int tPsi, float tVol) {
		// formula: RMV = (Tank Volume/Tank Pressure) * SAC Rate
		float convFactor = tVol / tPsi;
		float rmv = convFactor * sacRate;
		// Imperial RMV is tank volume per psi times the SAC, rounded to two decimals. An 80 cft
		// tank at 3000 psi with a SAC of 25 psi/min gives 0.026667 × 25 = 0.6667, shown as 0.67.
		float roundedRtn = Math.round(rmv * 100) / 100f;
		
		return roundedRtn;	
	}
	
	private float calculateRMVMetric(float sacRate, float tVol) {
		// formula: RMV = SAC Rate * Tank Volume
		float results = tVol * sacRate;
		// Metric RMV is the SAC in bar/min times the tank liters, rounded to one decimal: 11.1 ×
		// 1.7 = 18.87 gives 18.9.
		float roundedRMV = Math.round(results * 10) / 10f;
		return roundedRMV;
	}
}
