/*
 * Menu screen for the technical screens: each launch method opens one of them with a plain
 * startActivity and no result expected. Otherwise it loads an ad, sends a screen view on each
 * resume and picks its background from the user's setting.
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

public class TecActivity extends CustomActivity {
	
	private AdView adView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tec);
        
        // The title is set from a string resource id rather than a resolved string.
        hdrMainTitle.setText(R.string.txtTechnical);
        
        /*** Google Analytics ***/
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("TecActivity");
        
        adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    adView.loadAd(adRequest);
    }
    
	@Override
	public void onDestroy() {
		// The ad view follows the activity's lifecycle: it is paused in onPause, resumed in
		// onResume and destroyed here.
		adView.destroy();
		super.onDestroy();
	}
	   
	/**
	 * The eight buttons of activity_tec call these through android:onClick, which needs the
	 * public void name(View) shape.
	 */
	public void launchTecAvailableVol(View target) {
		startActivity(new Intent(this, TecActualGasSupplyActivity.class));
	}
	
	public void launchTecBackGasTurnPressure(View target) {
		startActivity(new Intent(this, TecBackGasTurnPressureActivity.class));
	}
	
	public void launchTecGasRequired(View target) {
		startActivity(new Intent(this, TecGasRequiredActivity.class));
	}

	public void launchTecGasReserve(View target) {
		startActivity(new Intent(this, TecGasReserveActivity.class));
	}

	public void launchTecMidpoint(View target) {
		startActivity(new Intent(this, TecMidpointActivity.class));
	}
	
	public void launchTecRMV(View target) {
		startActivity(new Intent(this, TecRMVActivity.class));
	}
	
	public void launchTecSAC(View target) {
		startActivity(new Intent(this, TecSACActivity.class));
	}
	
	public void launchTecTime(View target) {
		startActivity(new Intent(this, TecTimeActivity.class));
	}
	
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume, so the background matches the setting each time the screen
		// returns to the front.
		applyPreferences();
		adView.resume();
	
		// Sends one screen view per resume, counted under the name set in onCreate.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.airLayout);
		// When the setting equals BK_IMG_HIDE the plain background is shown; any other value shows
		// the dive image.
		if(this.getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

}
