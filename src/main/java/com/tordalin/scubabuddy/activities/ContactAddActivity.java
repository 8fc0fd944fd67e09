/*
 * Wires a ContactForm and two buttons into the add screen, with an ad banner whose pause, resume
 * and destroy follow the activity lifecycle. onClick tells the buttons apart by view id, so both
 * must be found in onCreate before any click arrives. A new Contact gets its id and thumbnail only
 * after readInto accepts the form, so a rejected form saves and returns nothing.
 */
package com.tordalin.scubabuddy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.Contact;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Date;

/**
 * Form for adding a new Contact. On Add the contact is appended to the stored list and the
 * activity finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED and saves nothing.
 */
public class ContactAddActivity extends CustomActivity implements View.OnClickListener {

	private Button addBtn;
	private Button cancelBtn;
	/**
	 * Must be created after setContentView, since its constructor looks up the name, number and
	 * type views in this layout.
	 */
	private ContactForm form;
	private AdView adView = null;

	@Override
	public void onClick(View v) {
		// A click from any view other than these two buttons does nothing.
		if (v.getId() == addBtn.getId()) {
			addBtnClicked();
		} else if (v.getId() == cancelBtn.getId()) {
			cancelBtnClicked();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_add);

		hdrMainTitle.setText(getResources().getString(R.string.titleContactsAdd));

		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("ContactAddActivity");

		form = new ContactForm(this);

		addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);

		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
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
		// Reapplied on each resume so a background choice changed in another screen shows on
		// return.
		applyPreferences();
		adView.resume();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void addBtnClicked() {
		Contact contact = new Contact();
		// readInto shows the warning itself when the name is missing.
		if (form.readInto(contact)) {
			// The id is the creation time in milliseconds since the epoch.
			contact.setId(new Date().getTime());
			//Default thumbnail
			contact.setThumbUrl("@drawable/content_paste");
			// ContactsActivity reloads its list when it gets RESULT_OK for request 1, so the new
			// contact appears there sorted by name.
			saveContact(contact);

			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.contactsAddLayout);
		// Only the BK_IMG_HIDE value picks the plain background; any other value shows the dive
		// image.
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	private void cancelBtnClicked() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}
}
