/*
 * Edits an existing certification card passed in under the C_CARD intent extra, filling the name
 * and certification date fields and showing the front and back card images from the card's stored
 * paths. The images load only once storage read permission is granted, either straight away in
 * onCreate or later in onRequestPermissionsResult. Choosing an image starts a gallery pick, and
 * onActivityResult decodes the picked image into the matching view and records its path. Update
 * copies the fields back into the card and returns it with RESULT_OK, while cancel returns
 * RESULT_CANCELED. The date field is set through a single DatePickerDialog kept in a field and
 * closed on pause.
 */
package com.tordalin.scubabuddy.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CCard;
import com.tordalin.scubabuddy.utils.CustomDialog;
import com.tordalin.scubabuddy.utils.RealPathUtil;
import com.tordalin.scubabuddy.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * The activity is its own click listener, so one onClick sends every registered view to its
 * handler by comparing view ids.
 */
public class CCardEditActivity extends CustomActivity implements
		View.OnClickListener {

	private Button updateBtn;
	private Button cancelBtn;
	private ImageButton certDateBtn;
	private Button chooseFrontBtn;
	private Button chooseBackBtn;
	private TextView name;
	private TextView certDate;
	private ImageView cardFrontImgView;
	private ImageView cardBackImgView;
	private TextView noImageTxtBack;
	private TextView noImageTxtFront;
	/**
	 * The card being edited; fields are written into this same object on update and it is sent
	 * back in the result intent.
	 */
	private CCard ccard;
	private AdView adView = null;
	/**
	 * These paths start as the card's stored paths and are replaced when the user picks a new
	 * image; they reach the card only in updateBtnClicked.
	 */
	private String cardBackFilePath = null;
	private String cardFrontFilePath = null;
	/**
	 * At most one date picker exists at a time: showDateDialog dismisses the old one before
	 * creating another, and onPause dismisses it.
	 */
	private DatePickerDialog dialog = null;
	/**
	 * Tokens of the existing date, read in month/day/year order from the field text.
	 */
	private String initialMonth;
	private String initialDay;
	private String initialYear;

	/**
	 * Request codes that tell onActivityResult which side of the card the picked image belongs to.
	 */
	private final static int SELECT_FRONT = 100;
	private final static int SELECT_BACK = 101;

	@Override
	public void onClick(View view) {
		if (view.getId() == updateBtn.getId()) {
			updateBtnClicked();
		} else if (view.getId() == cancelBtn.getId()) {
			cancelBtnClicked();
		} else if (view.getId() == certDateBtn.getId()) {
			showDateDialog(certDate);
		} else if (view.getId() == chooseFrontBtn.getId()) {
			chooseImage(chooseFrontBtn);
		} else if (view.getId() == chooseBackBtn.getId()) {
			chooseImage(chooseBackBtn);
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccard_edit);

		hdrMainTitle.setText(getResources().getString(R.string.titleCCardEdit));

		// Get tracker.
		tracker = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		// Set screen name.
		tracker.setScreenName("CCardEditActivity");

		// If no card is passed, the fields stay empty and no images are loaded.
		ccard = (CCard) getIntent().getSerializableExtra(C_CARD);

		name = (TextView) findViewById(R.id.name);
		certDate = (TextView) findViewById(R.id.certDate);
		cardFrontImgView = (ImageView) findViewById(R.id.cardFront);
		cardFrontImgView.setOnClickListener(this);
		cardBackImgView = (ImageView) findViewById(R.id.cardBack);
		cardBackImgView.setOnClickListener(this);
		noImageTxtBack = (TextView) findViewById(R.id.cardBackTxt);
		noImageTxtFront = (TextView) findViewById(R.id.cardFrontTxt);
		updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		certDateBtn = (ImageButton) findViewById(R.id.cal1);
		certDateBtn.setOnClickListener(this);
		chooseFrontBtn = (Button) findViewById(R.id.chooseFrontBtn);
		chooseFrontBtn.setOnClickListener(this);
		chooseBackBtn = (Button) findViewById(R.id.chooseBackBtn);
		chooseBackBtn.setOnClickListener(this);

		if (ccard != null) {
			name.setText(ccard.getName());
			certDate.setText(ccard.getCertDate());
			cardFrontFilePath = ccard.getCardFrontFilePath();
			cardBackFilePath = ccard.getCardBackFilePath();
			// Reading the image files needs READ_EXTERNAL_STORAGE; without it the request uses
			// code 1 and loading waits for onRequestPermissionsResult.
			int permission = ActivityCompat.checkSelfPermission(this,
					android.Manifest.permission.READ_EXTERNAL_STORAGE);
			if(permission== PackageManager.PERMISSION_GRANTED){
				loadImages();
			} else {
				ActivityCompat.requestPermissions(this, Utils.PERMISSIONS_STORAGE,1);
			}
		}

		adView = (AdView) this.findViewById(R.id.adView);
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		// Start loading the ad in the background.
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
		// Closes any open date picker when the activity pauses; the next showDateDialog call
		// builds a new one.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Code 1 matches the request made in onCreate; an empty grantResults array means no
		// answer, so images load only if the first permission was granted.
		case 1:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				loadImages();

			}
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so a background preference changed elsewhere takes effect on
		// return.
		applyPreferences();
		adView.resume();
		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void applyPreferences() {

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ccardEditLayout);
		// BK_IMG_HIDE selects the plain background; any other value shows the dive image.
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	private void cancelBtnClicked() {
		// The caller gets RESULT_CANCELED and no card, so the card it holds stays as it was.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	private void chooseImage(View view) {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");

		if (view.getId() == chooseFrontBtn.getId()) {
			startActivityForResult(photoPickerIntent, SELECT_FRONT);
		} else if (view.getId() == chooseBackBtn.getId()) {
			startActivityForResult(photoPickerIntent, SELECT_BACK);
		}
	}

	private void loadImages() {
		// A null or blank path skips this side and leaves its placeholder text showing; each side
		// is tried on its own, so a failure on the front still lets the back load.
		if (cardFrontFilePath != null
				&& !cardFrontFilePath.trim().equals("")) {
			try {
				// A missing file gives FileNotFoundException and a denied read gives
				// SecurityException; both show an error dialog and leave the placeholder visible.
				Bitmap bitmap = decodeFilePath(cardFrontFilePath);
				cardFrontImgView.setImageBitmap(bitmap);
				cardFrontImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				noImageTxtFront.setVisibility(View.GONE);
			} catch (FileNotFoundException e) {
				CustomDialog.showDialog(
						this,
						getResources().getString(
								R.string.txtErrorLoadingImage), getResources()
								.getString(R.string.txtError), getResources()
								.getString(R.string.txtOk), null);
			} catch (SecurityException e) {
				CustomDialog.showDialog(
						this,
						getResources().getString(
								R.string.txtErrorImageSecurity),
						getResources().getString(R.string.txtError),
						getResources().getString(R.string.txtOk), null);
			}
		}

		if (cardBackFilePath != null
				&& !cardBackFilePath.trim().equals("")) {
			try {
				Bitmap bitmap = decodeFilePath(cardBackFilePath);
				cardBackImgView.setImageBitmap(bitmap);
				cardBackImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				noImageTxtBack.setVisibility(View.GONE);
			} catch (FileNotFoundException e) {
				CustomDialog.showDialog(
						this,
						getResources().getString(
								R.string.txtErrorLoadingImage), getResources()
								.getString(R.string.txtError), getResources()
								.getString(R.string.txtOk), null);
			} catch (SecurityException e) {
				CustomDialog.showDialog(
						this,
						getResources().getString(
								R.string.txtErrorImageSecurity),
						getResources().getString(R.string.txtError),
						getResources().getString(R.string.txtOk), null);
			}
		}
	}

	private void showDateDialog(View view) {
		final Calendar c;
		// The date view is cast to EditText, so the certDate view in the layout has to be an
		// EditText.
		String preExistingDate = ((EditText) view).getText().toString();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (preExistingDate != null && !preExistingDate.equals("")) {
			// An unreadable date shows an error and clears the field; dialog stays null so no
			// picker opens, and the next press opens one at today's date.
			if (!validateDate(preExistingDate)) {

				CustomDialog.showDialog(this, getResources()
						.getString(R.string.txtErrorDate),
						getResources().getString(R.string.txtError),
						getResources().getString(R.string.txtOk), null);
				((EditText) view).setText("");
			} else {
				// For example "3/14/2015" gives month 3, day 14, year 2015; the picker's month is
				// zero-based, so it opens at month 2, which is March.
				StringTokenizer st = new StringTokenizer(preExistingDate, "/");
				initialMonth = st.nextToken();
				initialDay = st.nextToken();
				initialYear = st.nextToken();

				dialog = new DatePickerDialog(view.getContext(), new PickDate(
						view), Integer.parseInt(initialYear),
						Integer.parseInt(initialMonth) - 1,
						Integer.parseInt(initialDay));
			}
		} else {
			// With an empty field the picker opens at today's date.
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(view.getContext(), new PickDate(view),
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}

		if (dialog != null)
			dialog.show();
	}

	private void updateBtnClicked() {

		if (name.getText().toString().equals("")) {
			CustomDialog.showDialog(this, getResources()
					.getString(R.string.txtErrorName),
					getResources().getString(R.string.txtWarning),
					getResources().getString(R.string.txtOk), null);
		} else {
			ccard.setName(name.getText().toString().trim());
			// Every edited card gets this fixed drawable reference as its thumbnail.
			ccard.setThumbUrl("@drawable/content_paste");
			ccard.setCardBackFilePath(cardBackFilePath);
			ccard.setCardFrontFilePath(cardFrontFilePath);
			ccard.setCertDate(certDate.getText().toString().trim());
			// The edited card goes to updateCCardsList first and is then returned to the caller
			// under C_CARD.
			updateCCardsList(ccard);

			Intent returnIntent = new Intent();
			returnIntent.putExtra(C_CARD, ccard);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		Uri uri = null;
		Bitmap bitmap;

		switch (requestCode) {

		case SELECT_FRONT:
			if (resultCode == RESULT_OK) {
				// decodeUri runs before the path is read, so if decoding throws, cardFrontFilePath
				// and the shown image keep their previous values.
				uri = imageReturnedIntent.getData();
				try {
					bitmap = decodeUri(uri);
					// get the path so we can save it later
					cardFrontFilePath = RealPathUtil.getPath(this, uri);
					cardFrontImgView.setImageBitmap(bitmap);
					cardFrontImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					noImageTxtFront.setVisibility(View.GONE);
				} catch (FileNotFoundException e) {
					CustomDialog.showDialog(this, getResources().getString(
							R.string.txtErrorLoadingImage), getResources()
							.getString(R.string.txtError), getResources()
							.getString(R.string.txtOk), null);
				} catch (SecurityException e) {
					CustomDialog.showDialog(this, getResources().getString(
							R.string.txtErrorImageSecurity), getResources()
							.getString(R.string.txtError), getResources()
							.getString(R.string.txtOk), null);
				}
			}
			break;

		case SELECT_BACK:
			if (resultCode == RESULT_OK) {
				// Same steps as the front case, but for the back image and cardBackFilePath.
				uri = imageReturnedIntent.getData();
				try {
					bitmap = decodeUri(uri);
					// get the path so we can save it later
					cardBackFilePath = RealPathUtil.getPath(this, uri);
					cardBackImgView.setImageBitmap(bitmap);
					cardBackImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					noImageTxtBack.setVisibility(View.GONE);
				} catch (FileNotFoundException e) {
					CustomDialog.showDialog(this, getResources().getString(
							R.string.txtErrorLoadingImage), getResources()
							.getString(R.string.txtError), getResources()
							.getString(R.string.txtOk), null);
				} catch (SecurityException e) {
					CustomDialog.showDialog(this, getResources().getString(
							R.string.txtErrorImageSecurity), getResources()
							.getString(R.string.txtError), getResources()
							.getString(R.string.txtOk), null);
				}
			}
			break;
		}
	}

	/**
	 * Writes the chosen date into the field it was built for as month/day/year, the same form
	 * showDateDialog splits on "/".
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener {

		private final EditText editText;

		public PickDate(View view) {
			this.editText = (EditText) view;
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			view.updateDate(year, monthOfYear, dayOfMonth);
			// monthOfYear is zero-based, so year 2015, monthOfYear 2, day 14 is written as
			// "3/14/2015".
			editText.setText(new StringBuilder().append(monthOfYear + 1)
					.append("/").append(dayOfMonth).append("/").append(year));
			// Hides the shared dialog rather than dismissing it; the next showDateDialog call or
			// onPause dismisses it.
			dialog.hide();
		}
	}

}
