/*
 * Serves as the app's home screen, where each launch method opens one feature screen. A launch
 * method opens its screen only once the Eula reports it has been shown; until then it shows the
 * Eula and opens nothing. onCreate sets up analytics, the header and a banner ad. When warnings
 * are on, it also lists in an info dialog each service record whose first service date is due.
 * Each resume reapplies the background preference and sends a screen view.
 */
package com.tordalin.scubabuddy.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.ServiceRecord;
import com.tordalin.scubabuddy.utils.CustomDialog;
import com.tordalin.scubabuddy.utils.Eula;
import com.tordalin.scubabuddy.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends CustomActivity {

	public static final String KEY_OPTION              = "option";
	public static final String KEY_THUMB_URL           = "thumb_url";	

	/**
	 * Created in onCreate and read by every launch method to choose between showing the Eula and
	 * opening the target screen.
	 */
	private Eula      eula              = null;
	private AdView    adView            = null;
	protected Dialog  mSplashDialog;
	

	public MainActivity() {
		
	}
	
	/**
	 * Its (View) signature lets a layout click call it. It opens TecActivity, and until
	 * hasBeenShown() is true a click only shows the Eula, so a second click is needed. The other
	 * launch methods follow the same pattern.
	 */
	public void launchAir(View view) {
		if (! eula.hasBeenShown()) {
			eula.show();
		}
		else {
			Intent myIntent = new Intent(MainActivity.this, TecActivity.class);
			MainActivity.this.startActivity(myIntent);
		}
	}	
	
	public void launchAltitude(View view) {
		if (! eula.hasBeenShown()) {
			eula.show();
		}
		else {
			Intent myIntent = new Intent(MainActivity.this, AltitudeActivity.class);
			MainActivity.this.startActivity(myIntent);			
		}
	}
	
	public void launchCCards(View view) {
		if (! eula.hasBeenShown()) {
			eula.show();
		}
		else {
			Intent myIntent = new Intent(MainActivity.this, CCardsActivity.class);
			MainActivity.this.startActivity(myIntent);
		}
	}

	public void launchCheckList(View view) {
		if (! eula.hasBeenShown()) {
			eula.show();
		}
		else {
			Intent myIntent = new Intent(MainActivity.this, CheckListsActivity.class);
			MainActivity.this.startActivity(myIntent);
		}
	}

	public void launchContacts(View view) {
		if (! eula.hasBeenShown()) {
			eula.show();
		}
		else {
			Intent myIntent = new Intent(MainActivity.this, ContactsActivity.class);
			MainActivity.this.startActivity(myIntent);
		}
	}

	public void launchNitrox(View view) {
		if (! eula.hasBeenShown()) {
			eula.show();
		}
		else {
			Intent myIntent = new Intent(MainActivity.this, NitroxActivity.class);
			MainActivity.this.startActivity(myIntent);
		}
	}
	
	
	public void launchServiceRecords(View view) {
		if (! eula.hasBeenShown()) {
			eula.show();
		}
		else {
			Intent myIntent = new Intent(MainActivity.this, ServiceRecordsActivity.class);
			MainActivity.this.startActivity(myIntent);
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		
        super.onCreate(icicle);
        setContentView(R.layout.activity_main);
        
        // Google Analytics
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("MainActivity");
              
        hdrMainTitle.setText(getResources().getString(R.string.titleMain));
		// Resolves the drawable named l_arrow_blank by name at run time and puts it in the
		// header's back-icon slot.
		int d = getResources().getIdentifier("@drawable/l_arrow_blank", "drawable", getPackageName());
		hdrBackIcon.setImageResource(d);
		try {
			// A failure here is only printed, so the rest of onCreate, including the due-service
			// check and the ad, still runs.
			eula = new Eula(this);
			eula.show();
		}
		catch (Exception e) {
			System.out.println("Crap " + e);
		}
		
		// Any preference value other than WARN_ON skips the check. The dialog text is the header
		// string followed by one record name per line.
		if (getWarningsPreference().equals(WARN_ON)) {
			List<ServiceRecord> records = getDueServiceRecords();
			if (! records.isEmpty()) {
				StringBuilder str = new StringBuilder();
				str.append(getResources().getString(R.string.txtSrvEquDue) + '\n');
				for (ServiceRecord rec : records) {
					str.append(rec.getName() + '\n');
				}	
				CustomDialog.showDialog(this, str.toString(), getResources().getString(R.string.txtInfo),
		        		 getResources().getString(R.string.txtOk), null);
			}
		}
		
		// Must follow setContentView, because the ad view is looked up in the inflated layout.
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
		// Runs on every resume, so a background setting changed on another screen appears here on
		// return.
		applyPreferences();
		adView.resume();
		
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
    private void applyPreferences() {
    	
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		}
		else {
			layout.setBackgroundResource(R.drawable.dive_bg);			
		}		
    }
	
	/**
	 * Returns a new list that is empty, never null, when nothing is due. The sort works in place
	 * with ServiceRecord's own ordering, so the dialog lists names in that order.
	 */
	private List<ServiceRecord> getDueServiceRecords() {
		
		List<ServiceRecord> eRecords = getExistingServiceRecords();
		List<ServiceRecord> serviceRecords = new ArrayList<ServiceRecord>();
		if (eRecords != null && ! eRecords.isEmpty()) {
			Collections.sort(eRecords);
			for (ServiceRecord rec : eRecords) {
				if (rec.getServiceDates() != null && ! rec.getServiceDates().isEmpty()) {
					// Only the first service date is tested, so records with no dates or an empty
					// first date are never reported as due.
					String srvDate = rec.getServiceDates().get(0);
					if (srvDate != null && ! srvDate.equals("")) {
						if (Utils.isServiceDue(srvDate)) {
							serviceRecords.add(rec);
						}
					}
				}
			}
		}
		return serviceRecords;
	}
	
}
