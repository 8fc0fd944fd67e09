/*
 * Lets the user enter a new service record for a piece of gear and appends it to the stored record
 * file. onCreate binds the form fields and buttons, and onClick routes each tap to saving,
 * cancelling, or opening a date picker for one of the two date fields. The picker is kept in the
 * shared dialog field so that onPause and a later picker can close it. PickDate writes the chosen
 * date back into its field as month/day/year. On save the fields are validated, copied into a new
 * ServiceRecord and merged into the list read from the file, and the activity finishes with
 * RESULT_OK.
 */
package com.tordalin.scubabuddy.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.ServiceRecord;
import com.tordalin.scubabuddy.utils.CustomDialog;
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

/**
 * Listens to its own views; the four clickable views registered in onCreate are told apart in
 * onClick by view id.
 */
public class ServiceRecordAddActivity extends CustomActivity implements View.OnClickListener{
	private Button addBtn;
	private Button cancelBtn;
	private EditText name;
	private EditText modelNbr;
	private EditText serialNbr;
	private EditText purchaseDate;
	private EditText serviceDate;
	private EditText comments;
	private ImageButton purchaseDateBtn;
	private ImageButton serviceDateBtn;
	private AdView adView = null;
	/**
	 * Only one date picker is open at a time; showDateDialog replaces it and onPause dismisses it.
	 */
	private DatePickerDialog dialog = null;
	/**
	 * Month, day and year parsed from a field's text, used only to seed the next picker.
	 */
	private String initialMonth;
	private String initialDay;
	private String initialYear;
	
	@Override
	public void onClick(View v) {
		// Compares ids, so all four views must be bound in onCreate before any click arrives.
		if(v.getId() == addBtn.getId()){
			addBtnClicked();
		}else if(v.getId() == cancelBtn.getId()){
			cancelBtnClicked();
		}else if(v.getId() == purchaseDateBtn.getId()){
			showDateDialog(purchaseDate);
		}else if(v.getId() == serviceDateBtn.getId()){
			showDateDialog(serviceDate);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before hdrMainTitle is used and before findViewById runs below.
		setContentView(R.layout.activity_service_record_add);
		
		// hdrMainTitle and tracker are not declared here, so they come from the parent class.
		hdrMainTitle.setText(this.getResources().getString(R.string.titleServiceRecordAdd));
	    
		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("ServiceRecordAddActivity");
		
		addBtn = (Button)findViewById(R.id.addBtn);
	    addBtn.setOnClickListener(this);
	    cancelBtn = (Button)findViewById(R.id.cancelBtn);
	    cancelBtn.setOnClickListener(this);
	    name = (EditText)findViewById(R.id.name);
	    modelNbr = (EditText)findViewById(R.id.modelNbr);
	    serialNbr = (EditText)findViewById(R.id.serialNbr);
	    purchaseDate = (EditText)findViewById(R.id.purchaseDate);
	    serviceDate = (EditText)findViewById(R.id.serviceDate);
	    comments = (EditText)findViewById(R.id.comments);
	    purchaseDateBtn = (ImageButton)findViewById(R.id.cal1);
	    purchaseDateBtn.setOnClickListener(this);
	    serviceDateBtn = (ImageButton)findViewById(R.id.cal2);
	    serviceDateBtn.setOnClickListener(this);
	    
	    // Look up the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.adView);
	    // The emulator is registered as a test device, so ads shown on it are test ads.
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
	    adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.service_record_add, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
	  // Releases the ad view before the activity itself is torn down.
	  adView.destroy();
	  super.onDestroy();
	}

	@Override
	public void onPause() {
	  adView.pause();
	  super.onPause();
	  // Closing the picker here keeps its window from outliving the paused activity.
	  if(dialog != null){
		  dialog.dismiss();
	  }
	}

	@Override
	public void onResume() {
	   super.onResume();
	   // The background is chosen again on every resume, so a change to the background setting
	   // shows on return to this screen.
	   applyPreferences();
	   adView.resume();
	   // One screen-view hit is sent per resume, not once per creation.
	   tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void addBtnClicked(){
		// Checks run in order and stop at the first failure, so only one warning shows per tap; a
		// blank date field is allowed and skips validation.
		if(name.getText().toString().equals("")){
			CustomDialog.showDialog(this,
        			getResources().getString(R.string.txtEnterItemName),
        			getResources().getString(R.string.txtWarning),
        			getResources().getString(R.string.txtOk),
        			null);
		}else if(purchaseDate.getText().toString() != null && !purchaseDate.getText().toString().equals("") && !validateDate(purchaseDate.getText().toString())){
			CustomDialog.showDialog(this,
        			getResources().getString(R.string.txtErrorPurchaseDate),
        			getResources().getString(R.string.txtWarning),
        			getResources().getString(R.string.txtOk),
        			null);
		}else if(serviceDate.getText().toString() != null && !serviceDate.getText().toString().equals("") && !validateDate(serviceDate.getText().toString())){
			CustomDialog.showDialog(this,
        			getResources().getString(R.string.txtErrorServiceDate),
        			getResources().getString(R.string.txtWarning),
        			getResources().getString(R.string.txtOk),
        			null);
		}else{
			ServiceRecord record = new ServiceRecord();
			// The id is the current time in milliseconds.
			record.setId(new Date().getTime());
			record.setName(name.getText().toString().trim());
			// Every new record gets the same thumbnail resource reference.
			record.setThumbUrl("@drawable/content_paste");
			record.setModelNbr(modelNbr.getText().toString().trim());
			record.setSerialNbr(serialNbr.getText().toString().trim());
			record.setPurchaseDate(purchaseDate.getText().toString().trim());
			// The service date is added even when the field is blank, so the new record's list
			// then holds an empty string.
			record.getServiceDates().add(serviceDate.getText().toString().trim());
			record.setComments(comments.getText().toString().trim());
			// The file is rewritten before RESULT_OK is set and the activity finishes.
			saveRecord(record);
			Intent returnIntent = new Intent();
			setResult(RESULT_OK,returnIntent);
			finish();
		}
	}
	
	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.serviceRecordAddLayout);
		// BK_IMG_HIDE selects the plain background; any other value gives the diving image.
		if(this.getBackgroundImage().equals(BK_IMG_HIDE)){
			layout.setBackgroundResource(R.drawable.background);
		}else{
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}
	
	private void cancelBtnClicked(){
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED,returnIntent);
		finish();
	}
	
	/**
	 * v is cast to EditText without a check. If the field holds text that fails validateDate, the
	 * field is cleared, an error dialog shows, and no picker opens because dialog stays null.
	 */
	private void showDateDialog(View v){
		String preExistingDate = ((EditText)v).getText().toString();
		// Closing the old picker first keeps only one open.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		if(preExistingDate != null && !preExistingDate.equals("")){
			if(!validateDate(preExistingDate)){
				CustomDialog.showDialog(this,
	        			this.getResources().getString(R.string.txtErrorDate),
	        			this.getResources().getString(R.string.txtError),
	        			this.getResources().getString(R.string.txtOk),
	        			null);
				((EditText)v).setText("");
			}else{
				// Text is read as month/day/year, so "3/7/" followed by a year gives month 3 and
				// day 7. The month is lowered by one below because the picker counts months from
				// 0.
				StringTokenizer st = new StringTokenizer(preExistingDate, "/");
				initialMonth = st.nextToken();
				initialDay = st.nextToken();
				initialYear = st.nextToken();
				dialog = new DatePickerDialog(v.getContext(),
						new PickDate(v),Integer.parseInt(initialYear),Integer.parseInt(initialMonth)-1, Integer.parseInt(initialDay));	
				
			}
		}else{
			// An empty field opens the picker on today's date.
			Calendar dtTxt = Calendar.getInstance();
			dialog = new DatePickerDialog(v.getContext(),
					new PickDate(v),
					dtTxt.get(Calendar.YEAR),
	                dtTxt.get(Calendar.MONTH),
	                dtTxt.get(Calendar.DAY_OF_MONTH));	
		}
		if(dialog != null){
			dialog.show();
		}
	}
	
	/**
	 * Tied to one EditText, so each calendar button's picker writes only to the field it was
	 * opened for.
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener{
		private final EditText editText;
		
		public PickDate(View v){
			editText = (EditText)v;
		}
		@Override
		public void onDateSet(DatePicker dp, int year, int monthOfYear,
				int dayOfMonth) {
			dp.updateDate(year, monthOfYear, dayOfMonth);
			// monthOfYear+1 is added as numbers before any string is joined. Picker month 2 with
			// day 7 becomes "3/7/" followed by the year, the same form showDateDialog parses.
			editText.setText(monthOfYear+1+"/"+dayOfMonth+"/"+year);
			// Hides the activity's current picker, which is the one that raised this callback.
			dialog.hide();
		}		
	}
	
	/**
	 * Reads every stored record until EOFException. A missing file yields an empty list. A null
	 * object stops reading, and objects that are not ServiceRecords are skipped. Other errors show
	 * a dialog, set readFailed so that the list is not saved over the file, and return the records
	 * read so far.
	 */
	protected List<ServiceRecord> getExistingRecords(){
		List<ServiceRecord> list = new ArrayList<ServiceRecord>();
		FileInputStream fis = null;
		try{
			fis = this.openFileInput(SERV_REC_FILE_NAME); //opens file for reading
			ObjectInputStream ois = new ObjectInputStream(fis);
			while(true){ //reads file contents (ServiceRecord objects) until EOFException thrown
				Object temp = ois.readObject();
				if(temp == null){
					break;
				}
				if(temp instanceof ServiceRecord){
					list.add((ServiceRecord)temp);
				}
			} //end while loop
		}catch(FileNotFoundException fe){
			//this exception is OK to handle silently, means user hasn't ever saved any service records and app needs to still run
		}catch(ClassNotFoundException ce){
			readFailed = true;
			CustomDialog.showDialog(this,
	    			this.getResources().getString(R.string.txtErrorRetrievingRecords),
	    			this.getResources().getString(R.string.txtError),
	    			this.getResources().getString(R.string.txtOk),
	    			null);
		}catch(IOException ie){
			//end of file is expected and handled silently
			if(!(ie instanceof EOFException)){
				readFailed = true;
				CustomDialog.showDialog(this,
						this.getResources().getString(R.string.txtErrorRetrievingRecords),
						this.getResources().getString(R.string.txtError),
						this.getResources().getString(R.string.txtOk),
						null);
			}
		}finally{//clean up
			if(fis != null){
				// A failure to close is ignored, since the list has already been built.
				try{fis.close();}
				catch(IOException ex){}//nothing can be done here - couldn't close fis for some reason
			}
		}
		return list;
	}

	/**
	 * Reads the whole stored list, appends the new record, and writes the whole list back.
	 */
	protected void saveRecord(ServiceRecord rec){
		List<ServiceRecord> list = getExistingRecords();
		list.add(rec);
		this.saveRecordsList(list); //save entire updated list now
	}
	
	
}
