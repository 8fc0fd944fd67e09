/*
 * Lets the user change an existing service record passed in by the launching activity and writes
 * the change back. onCreate reads the record from the intent, binds the form, and fills it from
 * the record, showing only the first service date. The date-picker flow shares one dialog field
 * between showDateDialog, PickDate and onPause. On save the fields are validated and copied into
 * the same record object, which is stored through updateServiceRecordsList and returned in the
 * result intent with RESULT_OK.
 */
package com.tordalin.scubabuddy.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.Calendar;
import java.util.StringTokenizer;

public class ServiceRecordEditActivity extends CustomActivity implements View.OnClickListener{
	private EditText name;
	private EditText modelNbr;
	private EditText serialNbr;
	private EditText purchaseDate;
	private EditText serviceDate;
	private EditText comments;
	private Button saveBtn;
	private Button cancelBtn;
	private ImageButton purchaseDateBtn;
	private ImageButton serviceDateBtn;
	/**
	 * The record being edited; it is changed in place and sent back to the caller on save.
	 */
	private ServiceRecord record;
	private AdView adView = null;
	private DatePickerDialog dialog = null;
	private String initialMonth;
	private String initialDay;
	private String initialYear;
	
	@Override
	public void onClick(View v) {
		// Routes by view id, so all four views must be bound in onCreate first.
		if(v.getId() == saveBtn.getId()){
			saveBtnClicked();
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
        setContentView(R.layout.activity_service_record_edit);
        
        hdrMainTitle.setText(this.getResources().getString(R.string.titleServiceRecordEdit));
        
        tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("ServiceRecordEditActivity");
        
        // The launching intent must carry a ServiceRecord under SERV_REC; it is cast and used
        // below without a null check.
        record = (ServiceRecord)this.getIntent().getSerializableExtra(SERV_REC);
        
        name = (EditText)findViewById(R.id.name);
	    modelNbr = (EditText)findViewById(R.id.modelNbr);
	    serialNbr = (EditText)findViewById(R.id.serialNbr);
	    purchaseDate = (EditText)findViewById(R.id.purchaseDate);
	    serviceDate = (EditText)findViewById(R.id.serviceDate);
	    comments = (EditText)findViewById(R.id.comments);
	    saveBtn = (Button)findViewById(R.id.updateBtn);
	    saveBtn.setOnClickListener(this);
	    cancelBtn = (Button)findViewById(R.id.cancelBtn);
	    cancelBtn.setOnClickListener(this);
	    purchaseDateBtn = (ImageButton)findViewById(R.id.cal1);
	    purchaseDateBtn.setOnClickListener(this);
	    serviceDateBtn = (ImageButton)findViewById(R.id.cal2);
	    serviceDateBtn.setOnClickListener(this);
	    
	    name.setText(record.getName());
		modelNbr.setText(record.getModelNbr());
		serialNbr.setText(record.getSerialNbr());
		purchaseDate.setText(record.getPurchaseDate());
		comments.setText(record.getComments());
		// Only the first stored service date is shown; an absent or empty list leaves the field
		// blank.
		if(record.getServiceDates() != null && !record.getServiceDates().isEmpty()){
			serviceDate.setText(record.getServiceDates().get(0));
		}else{
			serviceDate.setText("");
		}
		
		// Look up the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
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
	  // Dismissed here so the picker window does not outlive the paused screen.
	  if(dialog != null){
		  dialog.dismiss();
	  }
	}

	@Override
	public void onResume() {
	   super.onResume();
	   // The background is chosen again on each resume, so a setting change shows on return.
	   applyPreferences();
	   adView.resume();
	   tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.serviceRecordEditLayout);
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
	
	private void saveBtnClicked(){
		// The first failing check shows its warning and stops; blank date fields are allowed.
		if(name.getText().toString().equals("")){
			CustomDialog.showDialog(this,
        			this.getResources().getString(R.string.txtEnterItemName),
        			this.getResources().getString(R.string.txtWarning),
        			this.getResources().getString(R.string.txtOk),
        			null);
		}else if(purchaseDate.getText().toString() != null && !purchaseDate.getText().toString().equals("") && !validateDate(purchaseDate.getText().toString())){
			CustomDialog.showDialog(this,
        			this.getResources().getString(R.string.txtErrorPurchaseDate),
        			this.getResources().getString(R.string.txtWarning),
        			this.getResources().getString(R.string.txtOk),
        			null);
		}else if(serviceDate.getText().toString() != null && !serviceDate.getText().toString().equals("") && !validateDate(serviceDate.getText().toString())){
			CustomDialog.showDialog(this,
        			this.getResources().getString(R.string.txtErrorServiceDate),
        			this.getResources().getString(R.string.txtWarning),
        			this.getResources().getString(R.string.txtOk),
        			null);
		}else{
			record.setName(name.getText().toString().trim());
			// The thumbnail is reset to the same resource the add screen uses.
			record.setThumbUrl("@drawable/content_paste");
			record.setModelNbr(modelNbr.getText().toString().trim());
			record.setSerialNbr(serialNbr.getText().toString().trim());
			record.setPurchaseDate(purchaseDate.getText().toString().trim());
			// Clearing, then adding, leaves exactly one service date, so dates after the first in
			// a stored list are dropped on save.
			if(record.getServiceDates() != null){
				record.getServiceDates().clear();
			}
			record.getServiceDates().add(serviceDate.getText().toString().trim());
			record.setComments(comments.getText().toString().trim());
			// The stored list is updated before the record is placed in the result intent.
			updateServiceRecordsList(record);
			Intent returnIntent = new Intent();
			// The edited record goes back as a serializable extra under the same key it came in
			// with.
			returnIntent.putExtra(SERV_REC, record);
			setResult(RESULT_OK,returnIntent);
			finish();
		}
	}
	
	private void showDateDialog(View v){
		// If the text fails validateDate, the field is cleared and an error shows. No picker
		// opens, because dialog stays null.
		String preExistingDate = ((EditText)v).getText().toString();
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
				// Tokens are month, day and year; the month is lowered by one because picker
				// months start at 0.
				StringTokenizer st = new StringTokenizer(preExistingDate, "/");
				initialMonth = st.nextToken();
				initialDay = st.nextToken();
				initialYear = st.nextToken();
				dialog = new DatePickerDialog(v.getContext(),
						new PickDate(v),Integer.parseInt(initialYear),Integer.parseInt(initialMonth)-1, Integer.parseInt(initialDay));	
				
			}
		}else{
			// An empty field starts the picker at today's date.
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
	 * Bound to one field, so each calendar button's picker fills only its own field.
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
			// The month is incremented numerically before the string is built, giving
			// month/day/year in the form showDateDialog parses.
			editText.setText(monthOfYear+1+"/"+dayOfMonth+"/"+year);
			dialog.hide();
		}		
	}
	
}
