/*
 * Computes the best nitrox blend for a chosen oxygen partial pressure and maximum depth. The
 * spinner callback stores the pressure in ppo. onClick parses the depth and divides the pressure
 * by the absolute pressure at that depth, in feet or metres according to the distance-unit
 * setting. It prints the oxygen percentage and adds a warning when the blend falls outside 21 to
 * 40 percent. Editing the depth, changing the selection or resuming the screen clears the shown
 * result.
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

public class NitroxBestBlendActivity extends CustomActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	
	private AdView    adView      = null;
	
	private Spinner   ppos;
	private Button    calcBtn;
	private EditText  maxDepth;
	private TextView  fo2;
	private TextView  warning;
	
	/**
	 * Both start at 0, and onClick treats any non-positive value as missing input. So ppo must
	 * come from a spinner selection before a result can appear.
	 */
	private float     depth       = 0;
	private float     ppo         = 0;

	/**
	 * An empty or non-numeric depth makes Float.valueOf throw NumberFormatException, and the catch
	 * shows the enter-all-values prompt at 18 sp. The finally block hides the keyboard and scrolls
	 * down on every path.
	 */
	@Override
	public void onClick(View v) {
		
		try {
			warning.setText("");
			// Restores the 30 sp result size, because the prompt paths shrink it to 18.
			fo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			
			depth = Float.valueOf(maxDepth.getText().toString());
			
			StringBuilder str = new StringBuilder();
			if (ppo > 0 && depth > 0) {
				float result = 0;
				if (getDistanceUnits().equals(IMPERIAL)) {
					result = calculateBestBlendImperial(ppo, depth);
				}
				else {
					result = calculateBestBlendMetric(ppo, depth);					
				}
				// Below 1 the leading "0." of the two-decimal result is dropped: 0.32 prints as
				// "32 %", and 0.3 prints as "3", which is padded below to "30 %". From 1 up the
				// whole percent is printed: 1.22 prints as "122 %".
				str.append(result < 1 ? String.valueOf(result).substring(2) : String.valueOf(Math.round(result * 100)));
				if (str.length() == 1) {
					str.append("0");
				}
				str.append(" %");
				fo2.setText(str.toString());
				
				// An out-of-range blend is still printed; only the warning line is added.
				if (result < .21f || result > .40f) {
					warning.setText(getResources().getString(R.string.txtErrorOutOfRange));
				}
			}
			else {
				fo2.setTextSize(18);
				fo2.setText(getResources().getString(R.string.txtEnterAllVals));
			}			
		} 
		catch (NumberFormatException nfe) {
			fo2.setTextSize(18);
			fo2.setText(getResources().getString(R.string.txtEnterAllVals));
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
        setContentView(R.layout.activity_nitrox_blend);
        hdrMainTitle.setText(getResources().getString(R.string.titleNitroxBestBlend));
        
        // Google Analytics
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) this.getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);        
		tracker.setScreenName("NitroxBestBlendActivity");
		
       	fo2 = (TextView) findViewById(R.id.fo2);
        // Labels come from the utils helper. onItemSelected turns the chosen label back into a
        // number with getPpoPercentage.
        String[] items = getUtils().getFormattedPPOs();
        ppos           = (Spinner) findViewById(R.id.ppos);
        ppos.setOnItemSelectedListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ppos.setAdapter(adapter);
        ppos.setSelection(4);
        
        calcBtn = (Button) findViewById(R.id.calcBtn);
        calcBtn.setOnClickListener(this);
       	
       	warning = (TextView) findViewById(R.id.warning);
       	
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
				// Clears the result on every depth edit, so a shown blend always matches the text
				// in the field.
				fo2.setText("");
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
		fo2.setText("");
		String ppoOption = (String) parent.getItemAtPosition(pos);
		ppo = getUtils().getPpoPercentage(ppoOption);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		ppo = 0;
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
    	
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.nitroxBlendLayout);	
		// Clearing both fields on resume means a depth typed under one unit is not reused after
		// the unit setting changes. The hint then names the current unit.
		fo2.setText("");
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
	 * Divides the pressure by the absolute pressure, depth/33 + 1, and rounds to two decimals. For
	 * example, 1.4 at 99 ft gives 1.4 / 4 = 0.35.
	 */
	private float calculateBestBlendImperial(float ppO2, float depth) {
		float fo2 = ppO2 / (depth/33 + 1);
		float bestBlend = Math.round(fo2 * 100) / 100f;
		return bestBlend;
	}
	
	/**
	 * Uses depth/10 + 1 instead. For example, 1.4 at 30 m gives 1.4 / 4 = 0.35, which onClick
	 * shows as "35 %".
	 */
	private float calculateBestBlendMetric(float ppO2, float depth) {
		double fo2 = ppO2 / (depth/10 + 1);
		float bestBlend = Math.round(fo2 * 100) / 100f;
		return bestBlend;
	}
	
}
