/*
 * Shows one certification card passed in as a serialized CCard extra under C_CARD: its name, its
 * certification date and, when file paths are set, front and back images decoded from storage.
 * Loading the images needs READ_EXTERNAL_STORAGE. onCreate either loads them at once or requests
 * the permission, in which case onRequestPermissionsResult loads them once it is granted. Tapping
 * a loaded image opens it full screen. The header edit button and the menu item both start
 * CCardEditActivity with request code 1, and onActivityResult takes the returned card and repaints
 * everything through updateDisplayedRecord.
 */
package com.tordalin.scubabuddy.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CCard;
import com.tordalin.scubabuddy.utils.CustomDialog;
import com.tordalin.scubabuddy.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.FileNotFoundException;

public class CCardActivity extends CustomActivity implements View.OnClickListener {
	/**
	 * Menu item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int MENU_EDIT_CCARD = 2;

	private AdView adView = null;

	private CCard ccard;
	/**
	 * The bitmaps double as "image loaded" markers: onClick only opens the full-screen view when
	 * the matching one is non-null.
	 */
	private Bitmap cardBackBitmap = null;
	private Bitmap cardFrontBitmap = null;

	/**
	 * Copied from the card; a null or blank path means that side has no image.
	 */
	private String cardBackFilePath = null;
	private String cardFrontFilePath = null;

	private ImageView cardBackImgView;
	private ImageView cardFrontImgView;

	private TextView name;
	private TextView certDate;
	private TextView noImageTxtBack;
	private TextView noImageTxtFront;

	@Override
	public void onClick(View v) {
		// Matches by view id and passes the file path, not the bitmap, under "IMG". A tap on a
		// side whose image was never loaded does nothing.
		if (v.getId() == cardFrontImgView.getId()) {
			if (cardFrontBitmap != null) {
				Intent intent = new Intent(this, FullScreenImageActivity.class);
				intent.putExtra("IMG", cardFrontFilePath);
				startActivity(intent);
			}
		} else if (v.getId() == cardBackImgView.getId()) {
			if (cardBackBitmap != null) {
				Intent intent = new Intent(this, FullScreenImageActivity.class);
				intent.putExtra("IMG", cardBackFilePath);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccard);

		hdrMainTitle.setText(getResources().getString(R.string.titleCCard));

		// Obtain the shared Tracker instance.
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("CCardActivity");

		Intent intent = getIntent();
		// When no card extra is present this is null, and the guard below then leaves the views
		// unfilled.
		ccard = (CCard) intent.getSerializableExtra(C_CARD);

		name = (TextView) findViewById(R.id.name);
		certDate = (TextView) findViewById(R.id.certDate);

		cardFrontImgView = (ImageView) findViewById(R.id.cardFront);
		cardFrontImgView.setOnClickListener(this);
		cardBackImgView = (ImageView) findViewById(R.id.cardBack);
		cardBackImgView.setOnClickListener(this);

		noImageTxtBack = (TextView) findViewById(R.id.cardBackTxt);
		noImageTxtFront = (TextView) findViewById(R.id.cardFrontTxt);

		ImageButton editBtn = (ImageButton) findViewById(R.id.editIcon);
		editBtn.setImageResource(R.drawable.content_edit_lt);
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), CCardEditActivity.class);
				intent.putExtra(C_CARD, ccard);
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});

		if (ccard != null) {
			name.setText(ccard.getName());
			certDate.setText(ccard.getCertDate());
			cardFrontFilePath = ccard.getCardFrontFilePath();
			cardBackFilePath = ccard.getCardBackFilePath();

			// Check permissions before attempting to load images
			if ((cardFrontFilePath != null && !cardFrontFilePath.trim().equals("")) || (cardBackFilePath != null && !cardBackFilePath.trim().equals(""))) {
				int permissionCheck = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
					loadImages();
				} else {
					// Request code 1 is matched in onRequestPermissionsResult. Permission results
					// and activity results arrive through separate callbacks, so sharing the code
					// with the edit request does not mix them up.
					ActivityCompat.requestPermissions(this, Utils.PERMISSIONS_STORAGE, 1);
				}
			}
		}

		// Ads stuff
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// Clearing removes anything the superclass added, leaving the single edit item, while the
		// superclass's return value is still passed on.
		menu.clear();
		menu.add(Menu.NONE, MENU_EDIT_CCARD, Menu.NONE, getResources().getString(R.string.txtEdit)).setIcon(R.drawable.content_edit);

		return result;
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MENU_EDIT_CCARD: {
			Intent intent = new Intent(this, CCardEditActivity.class);
			intent.putExtra(C_CARD, ccard);
			startActivityForResult(intent, 1);
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:// If the user just allowed the app to access storage then load images
			// The results array can come back empty when the request is interrupted, so its length
			// is tested before the first entry is read.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadImages();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		applyPreferences();

		adView.resume();

		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Keeps the soft keyboard hidden every time the screen returns.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ccardLayout);

		if (this.getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	/**
	 * Each side is handled on its own, so a failure on the front shows a dialog and the back is
	 * still attempted. Blank paths are simply skipped, which is enough here because the views
	 * start with no image.
	 */
	private void loadImages() {
		if (cardFrontFilePath != null && !cardFrontFilePath.trim().equals("")) {
			try {
				cardFrontBitmap = decodeFilePath(cardFrontFilePath);

				cardFrontImgView.setImageBitmap(cardFrontBitmap);
				cardFrontImgView.setScaleType(ScaleType.FIT_CENTER);
				noImageTxtFront.setVisibility(View.GONE);
			} catch (FileNotFoundException fnfe) {
				// Because decodeFilePath threw, the assignment above never ran, so the bitmap
				// field and the "no image" text keep their previous state.
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorLoadingImage), getResources().getString(
						R.string.txtError), getResources().getString(R.string.txtOk), null);
			} catch (SecurityException se) {
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorImageSecurity),
						getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
			}
		}
		if (cardBackFilePath != null && !cardBackFilePath.trim().equals("")) {
			try {
				cardBackBitmap = decodeFilePath(cardBackFilePath);

				cardBackImgView.setImageBitmap(cardBackBitmap);
				cardBackImgView.setScaleType(ScaleType.FIT_CENTER);
				noImageTxtBack.setVisibility(View.GONE);
			} catch (FileNotFoundException fnfe) {
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorLoadingImage), getResources().getString(
						R.string.txtError), getResources().getString(R.string.txtOk), null);
			} catch (SecurityException se) {
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorImageSecurity),
						getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
			}
		}
	}

	/**
	 * Unlike loadImages, this also resets a side whose path is now blank. It needs to, because the
	 * previously shown card may have had an image there.
	 */
	private void updateDisplayedRecord() {
		name.setText(ccard.getName());
		certDate.setText(ccard.getCertDate());

		cardFrontFilePath = ccard.getCardFrontFilePath();
		cardBackFilePath = ccard.getCardBackFilePath();

		// attempt to load images
		if (cardFrontFilePath != null && !cardFrontFilePath.trim().equals("")) {
			try {
				cardFrontBitmap = decodeFilePath(cardFrontFilePath);

				cardFrontImgView.setImageBitmap(cardFrontBitmap);
				cardFrontImgView.setScaleType(ScaleType.FIT_CENTER);
				noImageTxtFront.setVisibility(View.GONE);
			} catch (FileNotFoundException fnfe) {
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorLoadingImage), getResources().getString(
						R.string.txtError), getResources().getString(R.string.txtOk), null);
			} catch (SecurityException se) {
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorImageSecurity),
						getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
			}
		} else {
			// Nulling the bitmap also stops onClick from opening a full-screen view for a side
			// that no longer has an image.
			cardFrontBitmap = null;
			cardFrontImgView.setImageBitmap(null);
			noImageTxtFront.setVisibility(View.VISIBLE);
		}

		if (cardBackFilePath != null && !cardBackFilePath.trim().equals("")) {
			try {
				cardBackBitmap = decodeFilePath(cardBackFilePath);

				cardBackImgView.setImageBitmap(cardBackBitmap);
				cardBackImgView.setScaleType(ScaleType.FIT_CENTER);
				noImageTxtBack.setVisibility(View.GONE);
			} catch (FileNotFoundException fnfe) {
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorLoadingImage), getResources().getString(
						R.string.txtError), getResources().getString(R.string.txtOk), null);
			} catch (SecurityException se) {
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorImageSecurity),
						getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
			}
		} else {
			cardBackBitmap = null;
			cardBackImgView.setImageBitmap(null);
			noImageTxtBack.setVisibility(View.VISIBLE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 1) {// result from getting back the edit card activity
			// Only an OK result replaces the card; a cancelled edit leaves the current card and
			// display untouched.
			if (resultCode == Activity.RESULT_OK) {
				ccard = (CCard) intent.getSerializableExtra(C_CARD);
				updateDisplayedRecord();
			}
		}
	}
}
