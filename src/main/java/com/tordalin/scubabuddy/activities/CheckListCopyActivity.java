/*
 * Makes a new checklist under a user-entered name, with the same items as the checklist passed in
 * the launching Intent, or none if that is null. The new list gets an id from the current time and
 * the accept thumbnail, is passed to saveCheckList, and is returned under CHK_LIST with RESULT_OK.
 * In CheckListActivity this returned copy then replaces the list being shown. Cancel finishes with
 * RESULT_CANCELED and no data.
 */
package com.tordalin.scubabuddy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CheckList;
import com.tordalin.scubabuddy.utils.CustomDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Date;

public class CheckListCopyActivity extends CustomActivity implements View.OnClickListener {

	private EditText name;
	private Button copyBtn;
	private Button cancelBtn;
	private AdView adView = null;

	/**
	 * The source list; it is only read, and its items are copied into the new list.
	 */
	private CheckList checkList;

	@Override
	public void onClick(final View v) {
		if (v.getId() == copyBtn.getId()) {
			copyBtnClicked();
		} else if (v.getId() == cancelBtn.getId()) {
			final Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list_copy);

		// Get tracker.
		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Set screen name.
		tracker.setScreenName("CheckListCopyActivity");

		hdrMainTitle.setText(getResources().getString(R.string.titleCheckListCopy));

		checkList = (CheckList) getIntent().getSerializableExtra(CHK_LIST);

		name = (EditText) findViewById(R.id.name);
		copyBtn = (Button) findViewById(R.id.copyBtn);
		copyBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);

		adView = (AdView) findViewById(R.id.adView);
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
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

	/**
	 * Applies user preference changes
	 */
	private void applyPreferences() {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.checkListCopyLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	private void copyBtnClicked() {
		// Only a non-blank name is checked; a name equal to the source list's name is accepted.
		if (name.getText().toString().trim().equals("")) {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtEnterListName), getResources().getString(R.string.txtWarning),
					getResources().getString(R.string.txtOk), null);
		} else {
			final CheckList newCheckList = new CheckList();
			// A fresh id keeps the copy separate from the source, including its saved item order
			// in CheckListActivity.
			newCheckList.setId(new Date().getTime());
			newCheckList.setName(name.getText().toString().trim());
			newCheckList.setThumbUrl("@drawable/navigation_accept");

			if (checkList != null) {
				newCheckList.getItems().addAll(checkList.getItems());
			}

			saveCheckList(newCheckList);
			final Intent returnIntent = new Intent();
			// The copy itself is returned, so the caller can show it without reloading.
			returnIntent.putExtra(CHK_LIST, newCheckList);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
}
