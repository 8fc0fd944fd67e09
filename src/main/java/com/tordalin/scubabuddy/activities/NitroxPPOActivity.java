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

/**
 * Screen that computes PPO from the blend chosen in the spinner and a typed depth. The units
 * setting picks the metric or imperial formula.
 */
public class NitroxPPOActivity extends CustomActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private AdView adView = null;
	private Spinner percentage;
	private Button calcBtn;
	private TextView ppo;
	private EditText maxDepth;
	private float blend = 0;
	private float depth = 0;

    /*
     * onClick()
     *
     * This method will check user input and, if valid, will call the matching
     * calculatePpo method to determine the partial pressure of oxygen (PPO). If the user
     * input is not valid the calculation will be skipped and the user will be notified
     * of the error.
     */
	public void onClick(View v){
		try{
			// Float.valueOf throws NumberFormatException on empty or non-numeric text. That lands
			// in the catch below, which shows the same prompt as a zero value.
			depth = Float.valueOf(maxDepth.getText().toString());
			// The error paths shrink the text to 18sp, so the result size is restored on every
			// attempt.
			this.ppo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			
	 		// blend stays 0 until onItemSelected runs, and onNothingSelected resets it. A zero or
	 		// negative depth also gets the prompt instead of a result.
	 		if ( blend > 0 && depth > 0){
	 			
	 			float results;	 			
				// Only the exact string "Imperial/US" selects feet; any other units value uses the
				// metric formula.
				if ( getDistanceUnits().equals(IMPERIAL)) {
					results = calculatePpoImperial(blend, depth);	
				}else{
					results = calculatePpoMetric(blend, depth);
				}
				// Locale.US keeps '.' as the decimal separator whatever the device locale. For
				// example, 128f is shown as "128.00%".
				String formatedResults = String.format(Locale.US, "%.2f", results);
				ppo.setText(formatedResults + "%");
	 			
	 		}else{
				this.ppo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				this.ppo.setText(getResources().getString(R.string.txtEnterAllVals));
	 		}
		}catch ( NumberFormatException nfe){
			this.ppo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			this.ppo.setText(getResources().getString(R.string.txtEnterAllVals));
		}finally{
			// Runs on both the success and error paths, so the keyboard is always hidden and the
			// result area scrolled into view.
			hideKeyboard(this);
			ScrollView sView = (ScrollView) findViewById(R.id.scrollView);
			sendScrollDown(sView);
		}
	 			
	}

    /*
     * onCreate()
     *
     * Required initialization inherent to Android development.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nitrox_ppo);
		hdrMainTitle.setText(getResources().getString(R.string.titleNitroxPPO));
		
		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
	    tracker.setScreenName("NitroxPPOActivity"); 	    
		
		this.ppo = (TextView) findViewById(R.id.ppo);
		String[] items = getUtils().getFormattedBlends();

		this.percentage = ((Spinner) findViewById(R.id.percentage));
	    this.percentage.setOnItemSelectedListener(this);

        ArrayAdapter<String> ranks = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        ranks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        percentage.setAdapter(ranks);
	    // Requires getFormattedBlends() to return at least 12 entries. The listener is already
	    // attached, so this selection sets blend through onItemSelected.
	    percentage.setSelection(11);
	    
	    this.calcBtn = (Button) findViewById(R.id.calcBtn);
	    this.calcBtn.setOnClickListener(this);
		
		this.maxDepth = (EditText) findViewById(R.id.maxDepth);
		// Any edit to the depth blanks the old result, so a result never sits beside a depth it
		// wasn't computed from.
		this.maxDepth.addTextChangedListener(new TextWatcher() {
			   public void afterTextChanged(Editable s) {
					ppo.setText("");
			   }
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			   public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		// Look up the AdView as a resource and load it
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().addTestDevice( AdRequest.DEVICE_ID_EMULATOR ).build();
		// Start loading the ad in the background
		adView.loadAd(request);		
		
	}
	
	@Override
	public void onDestroy() {
		adView.destroy();		
		super.onDestroy();
	}	

    /*
     * onItemSelected()
     *
     * This method is used to get a value to the blend property of this class.
     */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// A new blend makes the shown result stale.
		this.ppo.setText("");
		String item = (String) parent.getItemAtPosition(pos);
		this.blend = getUtils().getPercentage(item);
	}

    /*
     * onNothingSelected()
     *
     * Set the blend property to 0.
     */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		this.blend = 0;
	}

    /*
     * onPause()
     *
     * Required for paying close attention to resource intensive operations.
     * This method pauses still active processes like maintaining the AdView.
     */
	@Override
	public void onPause() {
		adView.pause();
		
		super.onPause();
	}

    /*
     * onResume()
     *
     * This method handles applying user's preferences and resumes the AdView.
     * Additionally, this method is used by Google Analytics to keep track of which screen
     * is being used by the user.
     */
	@Override
	public void onResume() {
		super.onResume();
		applyPreferences();
		adView.resume();
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

    /*
     * applyPreferences()
     *
     * This method handles applying user's preferences as needed.
     * Additionally, sections of this method will reset any existing fields.
     */
    private void applyPreferences() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.nitroxPpoLayout);

        // applyPreferences runs on every onResume, so returning to this screen clears depth and
        // result. blend keeps its spinner value.
        this.ppo.setText("");
        this.maxDepth.setText("");

        if ( getBackgroundImage().equals(BK_IMG_HIDE) ){
            layout.setBackgroundResource(R.drawable.background);
        }else{
            layout.setBackgroundResource(R.drawable.dive_bg);
        }

        // Only the exact value "Metric" shows the meters hint; anything else shows feet.
        if ( getDistanceUnits().equals(METRIC) ){
            this.maxDepth.setHint(R.string.hintMeters);
        }else{
            this.maxDepth.setHint(R.string.hintFeet);
        }
    }


    // Formula: PPO = (ATM * % O2 blend) where ATM in bar = (depth in m / 10) + 1
	/**
	 * Calculates the partial pressure of oxygen (ppo) based on the nitrox blend percentage
	 * and the desired maximum depth of the breathing gas.
     *
	 * @param blend
	 * The oxygen percentage of the nitrox gas.
     *
	 * @param depth
	 * The maximum operating depth.
     *
	 * @return Returns the calculated partial pressure of oxygen
	 */
	private float calculatePpoMetric(float blend, float depth) {
		// ATA = (depth in meters / 10) + 1
		// The value of 10 represents the Metric version of the atmospheres constants.
		float results = ((depth /10) +1) * blend;
		// Example: depth 20, blend 32 gives (20/10 + 1) * 32 = 96.
		return results;
	}	
	
	
    // Formula: PPO = (ATM * % O2 blend) where ATM in ata = (depth in feet / 33) + 1
	/**
	 * Calculates the partial pressure of oxygen (ppo) based on the nitrox blend percentage
	 * and the desired maximum depth of the breathing gas.
     *
	 * @param blend
	 * The oxygen percentage of the nitrox gas.
     *
	 * @param depth
	 * The maximum operating depth.
     *
	 * @return Returns the calculated partial pressure of oxygen
	 */
	private float calculatePpoImperial(float blend, float depth) {
		// ATA = (depth in feet / 33) + 1				
		// The value of 33 represents the imperial/US version of the atmospheres constants.
		float results = ((depth /33) +1) * blend;
		// Example: depth 99, blend 32 gives (99/33 + 1) * 32 = 128.
		return results;
	}	
}
