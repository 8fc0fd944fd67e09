/*
 * Lets the user build a certification card record from a name, an optional certification date and
 * optional front and back images picked from the gallery, then stores it and returns RESULT_OK to
 * the caller. onCreate routes every button to this activity's onClick, which dispatches by view id
 * to image picking, the date dialog, add or cancel. Picked images come back through
 * onActivityResult, which fills a preview and keeps the image's file path in a field that
 * addBtnClicked later copies into the record. Saving reads all existing cards from
 * CCARD_FILE_NAME, appends the new one and passes the whole list to saveCCardsList.
 */
package com.tordalin.scubabuddy.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class CCardAddActivity extends CustomActivity implements View.OnClickListener {

	private Button chooseFrontBtn;
	private Button chooseBackBtn;
	private Button addBtn;
	private Button cancelBtn;
	private ImageView cardFront;
	private ImageView cardBack;
	/**
	 * Set only by a successful pick in onActivityResult; if no image was chosen it stays null, and
	 * that null goes into the record unchanged.
	 */
	private String cardFrontFilePath;
	private String cardBackFilePath;
	private TextView name;
	private TextView certDate;
	private TextView noImageTxtFront;
	private TextView noImageTxtBack;
	private AdView adView = null;
	/**
	 * The date picker currently open, if any; showDateDialog dismisses an old one before building
	 * a new one, and onPause dismisses it when the activity pauses.
	 */
	private DatePickerDialog dialog = null;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to decide
	 * which preview and path field a picked image belongs to.
	 */
	private static final int SELECT_FRONT = 100;
	private static final int SELECT_BACK = 101;
	private ImageButton certDateBtn;
	/**
	 * Month, day and year strings split from the existing date text by showDateDialog.
	 */
	private String initialYear;
	private String initialDay;
	private String initialMonth;

	@Override
	public void onClick(View v) {
		if (v.getId() == chooseFrontBtn.getId()) {
			chooseImage(chooseFrontBtn);
		}
		else if (v.getId() == chooseBackBtn.getId()) {
			chooseImage(chooseBackBtn);
		}
		else if (v.getId() == certDateBtn.getId()) {
			// showDateDialog casts its argument to EditText, so the certDate view in the layout
			// must be an EditText even though the field is typed as TextView.
			showDateDialog(certDate);
		}
		else if (v.getId() == addBtn.getId()) {
			addBtnClicked();
		}
		else if (v.getId() == cancelBtn.getId()) {
			cancelBtnClicked();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccard_add);

		hdrMainTitle.setText(getResources().getString(R.string.titleCCardAdd));

		// Obtain the shared Tracker instance.
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		// The tracker field comes from CustomActivity; the screen name is set once here, while the
		// hit itself is sent from onResume so every return to this screen counts as a view.
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("CCardAddActivity");

		name = (TextView) findViewById(R.id.name);
		certDate = (TextView) findViewById(R.id.certDate);

		cardFront = (ImageView) findViewById(R.id.cardFront);
		cardBack = (ImageView) findViewById(R.id.cardBack);
		noImageTxtBack = (TextView) findViewById(R.id.cardBackTxt);
		noImageTxtFront = (TextView) findViewById(R.id.cardFrontTxt);

		chooseFrontBtn = (Button) findViewById(R.id.chooseFrontBtn);
		chooseFrontBtn.setOnClickListener(this);
		chooseBackBtn = (Button) findViewById(R.id.chooseBackBtn);
		chooseBackBtn.setOnClickListener(this);
		certDateBtn = (ImageButton) findViewById(R.id.cal1);
		certDateBtn.setOnClickListener(this);
		addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);



		adView = (AdView)findViewById(R.id.adView);
		// Registers the emulator as a test device, so ad requests made from it get test ads.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.build();
		adView.loadAd(adRequest);
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ccard_add, menu);
		return true;
	}


	@Override     
	public void onDestroy() {     
		// The ad view is destroyed before the superclass tears down the activity.
		adView.destroy(); 
		super.onDestroy(); 
	} 

	@Override 
	public void onPause() {
		
		adView.pause();
		super.onPause();  
		//Dismiss the dialog		
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override 
	public void onResume() { 
		super.onResume();    
		// Runs on every resume, so a background change made in the preferences shows up when the
		// user comes back to this screen.
		applyPreferences();
		adView.resume(); 
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	} 

	private void addBtnClicked() {
		//Input validation
		if (name.getText().toString().equals("")) {
			CustomDialog.showDialog(this,
					getResources().getString(R.string.txtErrorName), 
					getResources().getString(R.string.txtWarning), 
					getResources().getString(R.string.txtOk), 
					null);
		} else {
			CCard record = new CCard();
			// The id is the current time in milliseconds since the epoch.
			record.setId(new Date().getTime());
			record.setName(name.getText().toString().trim());
			//Default thumbnail
			record.setThumbUrl("@drawable/content_paste");
			record.setCardBackFilePath(cardBackFilePath);
			record.setCardFrontFilePath(cardFrontFilePath);
			// If no date was picked or typed, an empty string is stored.
			record.setCertDate(certDate.getText().toString().trim());
			saveRecord(record);

			Intent returnIntent = new Intent();
			// RESULT_OK here versus RESULT_CANCELED in cancelBtnClicked lets the activity that
			// started this one tell an added card from a cancel.
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Sets the background image chosen in the preferences
	 * on the activity layout.
	 */
	private void applyPreferences() {		
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.ccardAddLayout);    		        
		// The BK_IMG_HIDE preference selects the plain background; any other value selects the
		// dive image.
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {		
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	} 

	private void cancelBtnClicked() {
		//Close the Add Activity and return to the caller Activity 
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	private void chooseImage(View v) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);        
		photoPickerIntent.setType("image/*");
		
		// check which button is clicked
		if (v.getId() == chooseFrontBtn.getId()) {
			startActivityForResult(photoPickerIntent, SELECT_FRONT);
		} else if (v.getId() == chooseBackBtn.getId()) {
			startActivityForResult(photoPickerIntent, SELECT_BACK);
		}
	}

	/**
	 * Launches the built-in Android Date picker dialog 
	 * to prompt the user to select a date.
	 * 
	 * @param v the EditText holding the date
	 */
	private void showDateDialog(View v) {
		// The view must be an EditText or this cast throws ClassCastException.
		String preExistingDate = ((EditText) v).getText().toString();

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}        
		
		Calendar dtTxt;
		StringTokenizer st;
		if (preExistingDate == null || preExistingDate.equals("")) {
			dtTxt = Calendar.getInstance();
			dialog = new DatePickerDialog(v.getContext(), new PickDate(v), 
					dtTxt.get(Calendar.YEAR), 
					dtTxt.get(Calendar.MONTH), 
					dtTxt.get(Calendar.DAY_OF_MONTH));
		} else {
			// Validate date format
			if (!validateDate(preExistingDate)) {
				CustomDialog.showDialog(this,
						getResources().getString(R.string.txtErrorDate), 
						getResources().getString(R.string.txtError), 
						getResources().getString(R.string.txtOk), 
						null);
				((EditText) v).setText("");
			} else {
				// Relies on validateDate having accepted the text, so three slash-separated
				// numbers are present in month/day/year order; month M is passed as M-1 because
				// DatePickerDialog months are zero-based.
				st = new StringTokenizer(preExistingDate,"/");
				initialMonth = st.nextToken();
				initialDay = st.nextToken();
				initialYear = st.nextToken();
				dialog = new DatePickerDialog(v.getContext(), new PickDate(v), 						
						Integer.parseInt(initialYear), 
						Integer.parseInt(initialMonth)-1, 
						Integer.parseInt(initialDay));
			}

		}

		// Null only when validation failed above.
		if (dialog != null) {
			dialog.show(); 
		}     
	} 

	/**
	 * Reads objects one after another until readObject returns null or the stream ends with
	 * EOFException, keeping only CCard instances. A missing file yields an empty list with no
	 * message, as when saving the first card. ClassNotFoundException or any other IOException sets
	 * readFailed, shows an error and returns whatever was read before the failure.
	 */
	protected List<CCard> getExistingRecords() {
		List<CCard> records = new ArrayList<CCard>();
		FileInputStream fis = null;
		try { 
			fis = openFileInput(CCARD_FILE_NAME);					
			ObjectInputStream ois = new ObjectInputStream(fis);					
			try {
				Object obj;							
				while ((obj = ois.readObject()) != null) {									
					if (obj instanceof CCard) {
						records.add((CCard)obj);
					}
				}
			} catch (ClassNotFoundException ex) {
				readFailed = true;
				CustomDialog.showDialog(this, 
						getResources().getString(R.string.txtErrorRetrievingImages), 
						getResources().getString(R.string.txtError), 
						getResources().getString(R.string.txtOk), 
						null);
			} catch (EOFException ex) {
			}																				
		} catch (FileNotFoundException ex) {
		} catch (IOException ioe) {			 
			// EOFException is an IOException; an empty file makes the ObjectInputStream
			// constructor throw it outside the inner try, and here it is treated as simply no
			// data.
			if (!(ioe instanceof EOFException)) {
				readFailed = true;
				CustomDialog.showDialog(this, 
						getResources().getString(R.string.txtErrorRetrievingImages), 
						getResources().getString(R.string.txtError), 
						getResources().getString(R.string.txtOk), 
						null);
			}
		} finally {
			if (fis != null) {
				try {
					// A failure to close is ignored; the records already read are still returned.
					fis.close();
				} catch (IOException ex) {			
				}
			}
		}

		// Return Records
		return records;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes other than the two below are ignored.
		switch (requestCode) {
		///////////// CARD FRONT /////////////////////////////          
		case SELECT_FRONT: {
			// A cancelled pick leaves the earlier image, preview and path as they were.
			if (resultCode == RESULT_OK){
				Uri selectedImage = data.getData();
				try {
					// The bitmap is decoded before the path is stored, so if either call throws,
					// neither the path field nor the preview changes and only the error dialog
					// appears.
					Bitmap bmp = decodeUri(selectedImage);
					this.cardFrontFilePath = RealPathUtil.getPath(this, selectedImage);					
					cardFront.setImageBitmap(bmp);
					cardFront.setScaleType(ImageView.ScaleType.FIT_CENTER);
					noImageTxtFront.setVisibility(View.GONE);

				} catch (FileNotFoundException ex) {
					CustomDialog.showDialog(this,
							getResources().getString(R.string.txtErrorLoadingImage), 
							getResources().getString(R.string.txtError), 
							getResources().getString(R.string.txtOk), 
							null);
				} catch (SecurityException ex) {
					CustomDialog.showDialog(this,
							getResources().getString(R.string.txtErrorImageSecurity), 
							getResources().getString(R.string.txtError), 
							getResources().getString(R.string.txtOk), 
							null);
				}
			}  

			break;  
		}   
		///////////// CARD Back /////////////////////////////              
		case SELECT_BACK: {
			// Same handling as the front image, writing to the back-side fields instead.
			if (resultCode == RESULT_OK){  
				Uri selectedImage = data.getData();
				try {
					Bitmap bmp = decodeUri(selectedImage);
					this.cardBackFilePath = RealPathUtil.getPath(this, selectedImage);					
					cardBack.setImageBitmap(bmp);
					cardBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
					noImageTxtBack.setVisibility(View.GONE);

				} catch (FileNotFoundException ex) {
					CustomDialog.showDialog(this,
							getResources().getString(R.string.txtErrorLoadingImage), 
							getResources().getString(R.string.txtError), 
							getResources().getString(R.string.txtOk), 
							null);
				} catch (SecurityException ex) {
					CustomDialog.showDialog(this,
							getResources().getString(R.string.txtErrorImageSecurity), 
							getResources().getString(R.string.txtError), 
							getResources().getString(R.string.txtOk), 
							null);
				}
			}  

			break;  
		}  	        

		}  

	} 

	protected void saveRecord(CCard record) {
		// The new card is appended to whatever getExistingRecords returned, and the whole list is
		// passed on. If reading stopped early, readFailed keeps saveCCardsList from writing it.
		List<CCard> records = getExistingRecords();
		// The new card goes at the end of the list, after every card read back from the file.
		records.add(record);
		saveCCardsList(records);
	}

	/**
	 * OnDateSetListener used to display the user selected 
	 * date in the UI.
	 * 
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener {
		/**
		 * The field that receives the chosen date as text.
		 */
		private final EditText editText;

		public PickDate(View v){
			this.editText = (EditText)v;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {     
			// Keeps the picker widget showing the date the user just confirmed.
			view.updateDate(year, monthOfYear, dayOfMonth);
			// Writes month+1/day/year without zero padding, the same order showDateDialog splits
			// when the dialog is reopened, so the picker starts on this date.
			editText.setText(new StringBuilder().append(monthOfYear+1).append("/").append(dayOfMonth).append("/").append(year));        	 
			// Hides through the outer dialog field, meaning whichever picker showDateDialog last
			// created.
			dialog.hide();
		}
	}   

}
