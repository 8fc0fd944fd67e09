/*
 * Shows a ServiceRecord read from the launching intent in six text views and lets the user replace
 * it through the editor screen. onCreate reads the record, fills the views, wires the edit icon
 * and starts the ad; onResume reapplies the background preference, resumes the ad and sends a
 * screen view. When the editor returns RESULT_OK, onActivityResult swaps in the record it sends
 * back, and updateDisplayedRecord refreshes the same views. The ad view is paused, resumed and
 * destroyed in step with the activity lifecycle, so it must exist before any of those callbacks
 * run.
 */
package com.tordalin.scubabuddy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.ServiceRecord;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Shows the ServiceRecord passed in the "servRecord" extra. The edit icon and the MENU_EDIT item both
 * open the editor with request code 1.
 */
public class ServiceRecordActivity extends CustomActivity {
	private 	AdView 	adView = null;
	/**
	 * The record currently on screen; it starts as the intent extra and is replaced whenever the
	 * editor returns a result.
	 */
	private 	ServiceRecord 	record;
	
	private TextView 	name;
	private TextView 	modelNbr;
	private TextView	serialNbr;
	private TextView 	purchaseDate;
	private TextView 	serviceDate;
	private TextView 	comments;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_record);
		
		hdrMainTitle.setText(getResources().getString(R.string.titleServiceRecord));
		
		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
	    tracker.setScreenName("ServiceRecordActivity");
	    
	    // getSerializableExtra returns null when the extra is absent, in which case the views
	    // below are left with their layout defaults.
	    record = (ServiceRecord)getIntent().getSerializableExtra(SERV_REC);
	    
	    name = (TextView) findViewById(R.id.name);
	    modelNbr = (TextView) findViewById(R.id.modelNbr);
	    serialNbr = (TextView) findViewById(R.id.serialNbr);
	    purchaseDate = (TextView) findViewById(R.id.purchaseDate);
	    serviceDate = (TextView) findViewById(R.id.serviceDate);	
	    comments = (TextView) findViewById(R.id.comments);
	    
	    ImageButton editBtn = (ImageButton) findViewById(R.id.editIcon);
	    editBtn.setImageResource(R.drawable.content_edit_lt);
	    editBtn.setVisibility(View.VISIBLE);
	    editBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
               Intent editIntent = new Intent(v.getContext(), ServiceRecordEditActivity.class);
               // The current field value is sent, so a second edit starts from the record returned
               // by the first one rather than the original extra.
               editIntent.putExtra(SERV_REC, record);
               startActivityForResult(editIntent, 1);				
			}});
	    
	    if ( record != null ){
	    	this.name.setText(record.getName());
	    	this.modelNbr.setText(record.getModelNbr());
	    	this.serialNbr.setText(record.getSerialNbr());
	    	this.purchaseDate.setText(record.getPurchaseDate());
	    	this.comments.setText(record.getComments());
	    	// Only the first entry of the service date list is shown; a null or empty list clears
	    	// the field, while a list of two dates shows just the one at index 0.
	    	if ( record.getServiceDates() != null && !record.getServiceDates().isEmpty()){
	    		this.serviceDate.setText(record.getServiceDates().get(0));
	    	}else{
	    		this.serviceDate.setText("");
	    	}
	    }
	    
		// Look up the AdView as a resource and load it
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().addTestDevice( AdRequest.DEVICE_ID_EMULATOR ).build();
		// Start loading the ad in the background
		adView.loadAd(request);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean 	show = super.onCreateOptionsMenu(menu);

		// Clearing drops anything the superclass added, leaving only the Edit item (MENU_EDIT). The
		// superclass's return value is still used.
		menu.clear();
        // Group 0 and order 0 put the Edit item first in a menu that holds nothing else after the
        // clear.
        menu.add(0, MENU_EDIT, 0, getResources().getString(R.string.txtEdit))
        .setIcon(R.drawable.content_edit);
		return show;
	}
	
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}		

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true so MENU_EDIT reports the event as consumed, while any other item
		// reports whatever the superclass returns.
		boolean 	handled = true;

		switch (item.getItemId()) {
		case MENU_EDIT:
            Intent editIntent = new Intent(this, ServiceRecordEditActivity.class);
            editIntent.putExtra(SERV_REC, record);
            startActivityForResult(editIntent, 1);
            break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running this on every resume, not only in onCreate, lets a background choice made on the
		// settings screen take effect when the user comes back.
		applyPreferences();
		adView.resume();
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * applyPreferences()
     *
	 * This method handles applying user's preferences as needed.
	 */
	private void applyPreferences() {
		RelativeLayout	layout = (RelativeLayout) findViewById(R.id.serviceRecordLayout);
		
		if ( getBackgroundImage().equals(BK_IMG_HIDE) ){
			layout.setBackgroundResource(R.drawable.background);
		}else{
			layout.setBackgroundResource(R.drawable.dive_bg);
		}						
	}	
	
	/**
	 * updateDisplayedRecord()
     *
	 * Takes the updated record returned from the activity and applies
	 * it against the existing on-screen elements.
	 */
	private void updateDisplayedRecord() {  
		// Uses the same field-to-view mapping as onCreate, but has no null check, so it relies on
		// record having been set from the result data first.
		this.name.setText(record.getName());
		this.modelNbr.setText(record.getModelNbr());
		this.serialNbr.setText(record.getSerialNbr());
		this.purchaseDate.setText(record.getPurchaseDate());
		this.comments.setText(record.getComments());
		if ( record.getServiceDates() != null && !record.getServiceDates().isEmpty()){
			this.serviceDate.setText(record.getServiceDates().get(0));
    	}else{
    		this.serviceDate.setText("");
    	}		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 1 matches both launch points, the icon and the menu item. Other result
        // codes, such as a cancel, leave the record and views unchanged.
        if ( requestCode == 1 ){
            if (resultCode == Activity.RESULT_OK) {
                //Update the record object
                record = (ServiceRecord) data.getSerializableExtra(SERV_REC);
                updateDisplayedRecord();
            }
        }
	}	
}
