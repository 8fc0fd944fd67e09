/*
 * Offers a menu of four nitrox calculators, each opened by a launch method with no Eula check.
 * onCreate sets the header, the analytics screen name and a banner ad, and the ad follows the
 * activity's pause, resume and destroy. Each resume reapplies the background preference and sends
 * a screen view.
 */
package com.tordalin.scubabuddy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

public class NitroxActivity extends CustomActivity {
	
	private AdView adView = null;
	
	public NitroxActivity() {
		super();
	}
	
	/**
	 * Its (View) signature lets a layout click call it. The next three methods do the same for the
	 * EAD, MOD and PPO screens.
	 */
	public void launchNitroxBestBlend(View view) {
		Intent myIntent = new Intent(NitroxActivity.this, NitroxBestBlendActivity.class);
		NitroxActivity.this.startActivity(myIntent);
	}
	
	public void launchNitroxEAD(View view) {
		Intent myIntent = new Intent(NitroxActivity.this, NitroxEADActivity.class);
		NitroxActivity.this.startActivity(myIntent);
	}
	
	public void launchNitroxMOD(View view) {
		Intent myIntent = new Intent(NitroxActivity.this, NitroxMODActivity.class);
		NitroxActivity.this.startActivity(myIntent);
	}
	
	public void launchNitroxPPO(View view) {
		Intent myIntent = new Intent(NitroxActivity.this, NitroxPPOActivity.class);
		NitroxActivity.this.startActivity(myIntent);
	}
		
	@Override
	public void onCreate(Bundle icicle) {
		
        super.onCreate(icicle);
        setContentView(R.layout.activity_nitrox);
        
        hdrMainTitle.setText(getResources().getString(R.string.titleNitrox));
        
        // Google Analytics
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) this.getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);        
		tracker.setScreenName("NitroxActivity");
				
		// Looked up only after setContentView has inflated the layout. The request registers the
		// emulator as a test device.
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
		adView.resume();
		
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void applyPreferences() {
		
		// Reread on every resume, so a background choice changed elsewhere takes effect on return.
		// BK_IMG_HIDE picks the plain drawable and any other value picks dive_bg.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.nitroxLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		}
		else {
			layout.setBackgroundResource(R.drawable.dive_bg);			
		}
		
	}
	
	
}
