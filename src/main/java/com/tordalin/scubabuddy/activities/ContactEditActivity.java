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

/**
 * Edits the Contact passed in the CONTACT extra. Update finishes with RESULT_OK and the edited
 * contact under the same key. Cancel finishes with RESULT_CANCELED and saves nothing.
 */
public class ContactEditActivity extends CustomActivity implements View.OnClickListener {

	private Button saveBtn;
	private Button cancelBtn;
	private ContactForm form;
	private Contact contact;
	private AdView adView = null;

	@Override
	public void onClick(View v) {
		if (v.getId() == saveBtn.getId()) {
			saveBtnClicked();
		} else if (v.getId() == cancelBtn.getId()) {
			cancelBtnClicked();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_edit);

		hdrMainTitle.setText(getResources().getString(R.string.titleContactsEdit));

		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("ContactEditActivity");

		// The CONTACT extra must be present: the form is filled from it without a null check.
		contact = (Contact) getIntent().getSerializableExtra(CustomActivity.CONTACT);

		form = new ContactForm(this);
		form.fill(contact);

		saveBtn = (Button) findViewById(R.id.updateBtn);
		saveBtn.setOnClickListener(this);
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
		applyPreferences();
		adView.resume();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.contactsEditLayout);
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

	private void saveBtnClicked() {
		// readInto shows the warning itself when the name is missing.
		if (form.readInto(contact)) {
			updateContactsList(contact);
			Intent returnIntent = new Intent();
			// The edited contact is returned so the caller can show the new values.
			returnIntent.putExtra(CustomActivity.CONTACT, contact);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
}
