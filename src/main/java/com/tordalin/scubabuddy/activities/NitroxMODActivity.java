/*
 * Shows a table of maximum operating depths for every blend from getBlends() at partial pressures
 * of 1.4 and 1.6, in feet or metres according to the distance-unit setting. buildTable runs in
 * onCreate and again on each resume, each time discarding its earlier rows. A unit change made
 * elsewhere therefore shows when the user returns.
 */
package com.tordalin.scubabuddy.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

public class NitroxMODActivity extends CustomActivity {
	
	private AdView     adView            = null;
	
	public NitroxMODActivity() {
		super();
	}
		
	@Override
	public void onCreate(Bundle icicle) {
		
        super.onCreate(icicle);
        setContentView(R.layout.activity_nitrox_mod);
        
        // Google Analytics
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) this.getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);        
		tracker.setScreenName("NitroxMODActivity");
		
        hdrMainTitle.setText(getResources().getString(R.string.titleNitroxMaxDepth));
		
        buildTable();
      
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
	public void onPause() {
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyPreferences();
		// Also runs right after onCreate, so the first display builds the table twice. The row
		// removal in buildTable keeps that from duplicating rows.
		buildTable();
		adView.resume();
		
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void applyPreferences() {
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.nitroxModLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		}
		else {
			layout.setBackgroundResource(R.drawable.dive_bg);			
		}
		
	}

	private void buildTable() {
		
		TableLayout tableLayout  = (TableLayout) findViewById(R.id.ppoMain);
        float[] nitroxBlends     = getUtils().getBlends();
        TableRow tr;
        TextView cellBlend;
        TextView cellPpo14;
        TextView cellPpo16;
        boolean evenRow;
      
        // Remove all but the column headers to build dynamically
        int count = tableLayout.getChildCount();
        // Children 0 and 1 are kept as column headers. Removal runs from the last index downward,
        // so each removeViewAt leaves the lower indices still to be removed unchanged.
        if (count > 2) {
        	for (int x = count - 1; x > 1; x--) {
        		tableLayout.removeViewAt(x);
        	}
        }
        
        for (int x = 0; x < nitroxBlends.length; x++) {
        	evenRow   = false;        	
			tr        = new TableRow(this);
			cellBlend = new TextView(this);
			cellPpo14 = new TextView(this);
			cellPpo16 = new TextView(this);
			
			// Indices 0, 2, 4 and so on get light gray, and 1, 3, 5 and so on get gray.
			if (x == 0) { // First row
				evenRow = true;
			}
			else if (x % 2 == 0) { // Odd rows
				evenRow = true;
			}
			createView(tr, cellBlend, getUtils().formatBlend(nitroxBlends[x]), evenRow, 0);
			
			if (getDistanceUnits().equals(IMPERIAL)) {
				createView(tr, cellPpo14, calculateMODImperial(nitroxBlends[x], 1.4f), evenRow, 1);
				createView(tr, cellPpo16, calculateMODImperial(nitroxBlends[x], 1.6f), evenRow, 2);				
			}
			else {
				createView(tr, cellPpo14, calculateMODMetric(nitroxBlends[x], 1.4f), evenRow, 1);
				createView(tr, cellPpo16, calculateMODMetric(nitroxBlends[x], 1.6f), evenRow, 2);
			}
			
			tableLayout.addView(tr);			
		}

	}

	/**
	 * Divides the pressure limit by the blend to get absolute pressure, then converts it to feet.
	 * For example, 32 % at 1.4 gives 33 × 1.4 / 0.32 − 33 ≈ 111.4, shown as "111" followed by the
	 * feet string.
	 */
	private String calculateMODImperial(float blend, float ppo) {
		double mod = (33.0f * ppo / blend) - 33.0f;
		long rounded = Math.round(mod);
		String formatted = Long.toString(rounded).concat(" ").concat(getResources().getString(R.string.txtFt)); 
		return formatted;
	}
		
	/**
	 * For example, 32 % at 1.6 gives 10 × 1.6 / 0.32 − 10 = 40, shown with the metres string.
	 */
	private String calculateMODMetric(float blend, float ppo) {
		double mod = (10.0f * ppo / blend) - 10.0f;
		long rounded = Math.round(mod);
		String formatted = Long.toString(rounded).concat(" ").concat(getResources().getString(R.string.txtMtrs)); 
		return formatted;
	}
	
	/**
	 * A weight of 1 on each cell makes the three cells share the row width equally. The row colour
	 * is set on every call, with the same value for every cell of a row.
	 */
	private void createView(TableRow tableRow, TextView textView, String viewData, boolean evenRow, int colNbr) {
		TableRow.LayoutParams tableParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		textView.setLayoutParams(tableParams);     			
		textView.setText(viewData);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.BLACK);
		
		if (evenRow) {
			tableRow.setBackgroundColor(Color.LTGRAY);		
		}
		else {
			tableRow.setBackgroundColor(Color.GRAY);					
		}
		tableRow.addView(textView);		
	}
	
}
