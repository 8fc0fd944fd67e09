/*
 * Computes the equivalent air depth for a chosen nitrox blend and an entered depth. The spinner
 * offers only blends of at least 21 percent and stores the chosen fraction in blend. onClick
 * parses the depth and applies the feet or metres formula according to the distance-unit setting,
 * showing a whole number with its unit. Depth edits, new selections and each resume clear the
 * shown result, and the banner ad follows the activity's pause, resume and destroy.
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

import java.util.ArrayList;

public class NitroxEADActivity extends CustomActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	
	private AdView adView = null;
	
	private Spinner percentage;
	private Button  calcBtn;
	private EditText maxDepth;
	private TextView ead;
	
	/**
	 * Stays 0 until a selection arrives, and onClick refuses to compute while either value is not
	 * positive.
	 */
	private float blend = 0;
	private float depth = 0;	

	@Override
	public void onClick(View v) {
		
		try {
			
			// Parsed before the text size is reset, so an unparsable depth goes straight to the
			// catch and the 18 sp prompt. The finally block hides the keyboard and scrolls down on
			// every path.
			depth = Float.valueOf(maxDepth.getText().toString());
			ead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			
			if (blend > 0 && depth > 0) {
				if (getDistanceUnits().equals(IMPERIAL)) {
					long result = calculateEADImperial(blend, depth);
					ead.setText(String.valueOf(result) + " " + getResources().getString(R.string.txtFt));
				}
				else {
					long result = calculateEADMetric(blend, depth);
					ead.setText(String.valueOf(result) + " " + getResources().getString(R.string.txtMtrs));					
				}
			}
			else {
				ead.setTextSize(18);
				ead.setText(getResources().getString(R.string.txtEnterAllVals));
			}
		}
		catch (NumberFormatException nfe) {
			ead.setTextSize(18);
			ead.setText(getResources().getString(R.string.txtEnterAllVals));						
		}
		finally {
			hideKeyboard(this);			
			ScrollView sView = (ScrollView) findViewById(R.id.scrollView);
			sendScrollDown(sView);
		}		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nitrox_ead);			
		hdrMainTitle.setText(getResources().getString(R.string.titleNitroxEAD));
		
        // Google Analytics
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) this.getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);        
		tracker.setScreenName("NitroxEADActivity");
		
       	ead = (TextView) findViewById(R.id.ead);
        ArrayList<String> percList = new ArrayList<String>();
        float[] nitroxBlends       = getUtils().getBlends();
        // Blends below .21 are left out, so spinner positions no longer match indices in
        // getBlends(). That is why onItemSelected converts the label text rather than the
        // position.
        for (int x = 0; x < nitroxBlends.length; x++) {
        	if (nitroxBlends[x] >= .21f) {
        		percList.add(getUtils().formatBlend(nitroxBlends[x]));	
        	}
        }
        String[] items     = percList.toArray(new String[percList.size()]);
			
        percentage = (Spinner) findViewById(R.id.percent);
        percentage.setOnItemSelectedListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        percentage.setAdapter(adapter);
        // Preselects the twelfth entry of the filtered list.
        percentage.setSelection(11);
       
        calcBtn = (Button) findViewById(R.id.calcBtn);
        calcBtn.setOnClickListener(this);
       	
     	maxDepth = (EditText) findViewById(R.id.maxDepth);
     	maxDepth.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps a shown depth from outliving the input it was computed from.
				ead.setText("");
			}
		});
     			
     	adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
		ead.setText("");
		
		String blendOption = (String) parent.getItemAtPosition(pos);
		blend = getUtils().getPercentage(blendOption);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		blend = 0;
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
		
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void applyPreferences() {
    	
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.nitroxEadLayout);	
		// Clearing both fields on resume means a depth typed under one unit is not reused after
		// the unit setting changes. The hint then names the current unit.
		ead.setText("");
		maxDepth.setText("");
		
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		}
		else {
			layout.setBackgroundResource(R.drawable.dive_bg);			
		}
		
		if (getDistanceUnits().equals(METRIC)) {
			maxDepth.setHint(R.string.hintMeters);
		}
		else {
			maxDepth.setHint(R.string.hintFeet);			
		}
		
    }

	
	/**
	 * Scales the absolute depth by the mix's nitrogen fraction over 0.79, then converts back to a
	 * depth. For example, 32 % at 100 ft gives 0.68 × 133 / 0.79 − 33 ≈ 81.48, rounded to 81 ft.
	 */
	private long calculateEADImperial(float blend, float depth) {
		double ead = ((1.0f - blend) * (depth + 33.0f) / .79f) - 33.0f;
		return Math.round(ead);
	}
	
	/**
	 * Uses 10 in place of 33. For example, 32 % at 30 m gives 0.68 × 40 / 0.79 − 10 ≈ 24.43,
	 * rounded to 24 m.
	 */
	private long calculateEADMetric(float blend, float depth) {
		double ead = ((1.0f - blend) * (depth + 10.0f) / .79f) - 10.0f;
		return Math.round(ead);
	}
	
}
