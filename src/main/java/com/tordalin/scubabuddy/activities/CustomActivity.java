/*
 * Base activity for the app's screens: it sets up a custom title bar, an About/Settings popup and
 * an options menu, reads the shared preferences, and decodes images at a reduced size. It also
 * stores four record kinds (check lists, contacts, cards and service records), each as one
 * serialized object stream in its own private file. Each kind has a read method, a save method, an
 * update method, and for check lists and contacts a single-item save; the update and single-item
 * methods read the whole list, change it in memory and write it all back. The shared readFailed
 * flag links reads to writes: after a read that fails partway, every save method returns without
 * touching its file.
 */
package com.tordalin.scubabuddy.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CCard;
import com.tordalin.scubabuddy.entities.CheckList;
import com.tordalin.scubabuddy.entities.Contact;
import com.tordalin.scubabuddy.entities.ServiceRecord;
import com.tordalin.scubabuddy.utils.CustomDialog;
import com.tordalin.scubabuddy.utils.Utils;
import com.google.android.gms.analytics.Tracker;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomActivity extends FragmentActivity {

	public static final String TAG = "SB";

	/**
	 * Names of the private app files that each hold one serialized record list; each read, save
	 * and update group of methods uses exactly one of these.
	 */
	public static final String CHECKLIST_FILE_NAME = "scubaBuddy_checkLists";
	public static final String CONTACTS_FILE_NAME = "scubaBuddy_contacts";
	public static final String CCARD_FILE_NAME = "scubaBuddy_ccards";
	public static final String SERV_REC_FILE_NAME = "scubaBuddy_serRecs";

	/** Preferences file name */
	public static final String PREF_FILE = "scubaBuddyPrefs";

	/* ***************************************************************************************************** */
	/* SETTINGS */
	/* ***************************************************************************************************** */

	/** Key for the selected units preference */
	public static final String UNITS = "UNITS";
	/** Key for the service warnings preference */
	public static final String WARNINGS = "WARNINGS";
	/** Key for the background image preference */
	public static final String BK_IMG = "BK_IMG";

	/**
	 * Values stored under the preference keys above; BK_IMG_SHOW, IMPERIAL and WARN_ON are also
	 * the defaults the getters return when nothing is stored yet.
	 */
	public static final String BK_IMG_SHOW = "Show Background Image";
	public static final String BK_IMG_HIDE = "Hide Background Image";
	public static final String METRIC = "Metric";
	public static final String IMPERIAL = "Imperial/US";
	public static final String WARN_OFF = "Service Warnings Off";
	public static final String WARN_ON = "Service Warnings On";
	/**
	 * Values 2 and 3 are reused: MENU_EDIT equals MENU_ADD and MENU_SETTINGS, and MENU_DELETE
	 * equals MENU_INFO. onOptionsItemSelected treats 2 as Settings and 3 as About.
	 */
	public static final int MENU_EDIT = 2;
	public static final int MENU_DELETE = 3;

	public static final String RMV_RATE = "RMV_RATE";
	public static final String SAC_RATE = "SAC_RATE";

	public static final String SERV_REC = "servRecord";
	public static final String CHK_LIST = "checklist";
	public static final String C_CARD = "ccard";
	public static final String CONTACT = "contact";
	public static final String KEY_THUMB_URL = "thumb_url";
	public static final String KEY_CONTACT = "Add";

	/**
	 * Matches M/D/YYYY or MM/DD/YYYY with slashes, month 1 to 12, day 1 to 31 and year 1900 to
	 * 2099; groups 1, 2 and 3 capture month, day and year for validateDate.
	 */
	private static final String DATE_PATTERN = "(0?[1-9]|1[012])[/](0?[1-9]|[12][0-9]|3[01])[/]((19|20)\\d\\d)";

	protected static final float MIN_DIST_IN_METERS = 0f;
	/**
	 * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
	 */
	protected static final int TWO_MINUTES = 1000 * 60 * 2;
	protected static final int MIN_TIME_IN_MILLI_SECS = 0;

	public static final int MENU_ADD = 2;
	public static final int MENU_INFO = 3;
	public static final int MENU_SETTINGS = 2;

	/**
	 * Action ids for the quick-action popup built in onCreate; the listener there switches on
	 * these, not on the options menu ids.
	 */
	private static final int ID_SETTINGS = 1;
	private static final int ID_ABOUT = 2;

	private String backgroundImage;
	private String distanceUnits;
	private String warnings;

	protected boolean logging;
	/**
	 * Created in onCreate and returned by getUtils; transient keeps it out of Java serialization.
	 */
	private transient Utils utils;
	protected ImageView hdrIcon;
	protected ImageView hdrBackIcon;
	protected ImageView hdrEditIcon;
	protected ImageView hdrCommonIcon;
	protected TextView hdrTitle;
	protected TextView hdrMainTitle;
	/**
	 * Last matcher built by validateDate; each call overwrites it, so it holds no state between
	 * calls.
	 */
	private Matcher matcher;
	protected Tracker tracker;

	/**
	 * About/Settings popup, created in onCreate; infoBtnClk needs onCreate to have run first or
	 * this is null.
	 */
	private QuickAction mQuickAction;

	/** Set when a stored list could not be read to its end, so that no short list is written over it. */
	protected boolean readFailed;

	/**
	 * Click handler that finishes the activity owning the clicked view; if the view's context is
	 * not an Activity, nothing happens.
	 */
	public void headerBtnClk(View v){
		Context context = v.getContext();
		if(context instanceof Activity){
			((Activity)context).finish();
		}
	}

	/**
	 * Shows the About/Settings popup anchored to the clicked view.
	 */
	public void infoBtnClk(View v){
		mQuickAction.show(v);
	}

	/**
	 * Builds a WebView showing the help page bundled in the app assets for the current screen, and
	 * shows it in a dialog with a Close button. The instanceof chain picks the page by this
	 * activity's runtime class, and the first matching branch wins. Any subclass not listed falls
	 * back to the main title and about.html.
	 */
	private void showAbout(){
		WebView wv = new WebView(this);

		String title = null;

		if(this instanceof AltitudeActivity){
			title = getString(R.string.titleAltitude);
			wv.loadUrl("file:///android_asset/altitudeActivity.html");
		}else if(this instanceof CCardsActivity){
			title = getString(R.string.titleCCards);
			wv.loadUrl("file:///android_asset/ccardsActivity.html");
		}else if(this instanceof CheckListsActivity){
			title = getString(R.string.titleCheckLists);
			wv.loadUrl("file:///android_asset/checkListsActivity.html");
		}else if(this instanceof ContactsActivity){
			title = getString(R.string.titleContacts);
			wv.loadUrl("file:///android_asset/contactsActivity.html");
		}else if(this instanceof ContactsDeleteActivity){
			title = getString(R.string.titleContactsDelete);
			wv.loadUrl("file:///android_asset/contactsDeleteActivity.html");
		}else if(this instanceof MainActivity){
			title = getString(R.string.titleMain);
			wv.loadUrl("file:///android_asset/about.html");
		}else if(this instanceof NitroxActivity){
			title = getString(R.string.titleNitrox);
			wv.loadUrl("file:///android_asset/nitroxActivity.html");
		}else if(this instanceof NitroxBestBlendActivity){
			title = getString(R.string.titleNitroxBestBlend);
			wv.loadUrl("file:///android_asset/nitroxBestBlendActivity.html");
		}else if(this instanceof NitroxEADActivity){
			title = getString(R.string.titleNitroxEAD);
			wv.loadUrl("file:///android_asset/nitroxEADActivity.html");
		}else if(this instanceof NitroxMODActivity){
			title = getString(R.string.titleNitroxMaxDepth);
			wv.loadUrl("file:///android_asset/nitroxMODActivity.html");
		}else if(this instanceof NitroxPPOActivity){
			title = getString(R.string.titleNitroxPPO);
			wv.loadUrl("file:///android_asset/nitroxPPOActivity.html");
		}else if(this instanceof ServiceRecordsActivity){
			title = getString(R.string.titleServiceRecords);
			wv.loadUrl("file:///android_asset/serviceRecordsActivity.html");
		}else if(this instanceof TecActivity){
			title = getString(R.string.titleTechnical);
			wv.loadUrl("file:///android_asset/tecActivity.html");
		}else if(this instanceof TecActualGasSupplyActivity){
			title = getString(R.string.titleTecActualGasSupply);
			wv.loadUrl("file:///android_asset/tecAvailableVolActivity.html");
		}else if(this instanceof TecBackGasTurnPressureActivity){
			title = getString(R.string.titleTecBackGasTurnPressure);
			wv.loadUrl("file:///android_asset/tecBackGasTurnPressureActivity.html");
		}else if(this instanceof TecGasRequiredActivity){
			title = getString(R.string.titleTecGasRequired);
			wv.loadUrl("file:///android_asset/tecGasRequiredActivity.html");
		}else if(this instanceof TecGasReserveActivity){
			title = getString(R.string.titleTecGasReserve);
			wv.loadUrl("file:///android_asset/tecGasReserveActivity.html");
		}else if(this instanceof TecMidpointActivity){
			title = getString(R.string.titleTecMidpoint);
			wv.loadUrl("file:///android_asset/tecMidpointActivity.html");
		}else if(this instanceof TecRMVActivity){
			title = getString(R.string.titleTecRMV);
			wv.loadUrl("file:///android_asset/tecRMVActivity.html");
		}else if(this instanceof TecSACActivity){
			title = getString(R.string.titleTecSAC);
			wv.loadUrl("file:///android_asset/tecSACActivity.html");
		}else if(this instanceof TecTimeActivity){
			title = getString(R.string.titleTecTime);
			wv.loadUrl("file:///android_asset/tecTimeActivity.html");
		}else{
			title = getString(R.string.titleMain);
			wv.loadUrl("file:///android_asset/about.html");
		}

		if(title != null){
			AlertDialog.Builder db = new AlertDialog.Builder(this).setTitle(title).setView(wv)
			.setPositiveButton(R.string.txtClose, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
				}
			});

			AlertDialog dlg = db.create();

			dlg.show();
		}
	}

	/**
	 * Rereads the preference on each call instead of trusting the field cached in onCreate, so a
	 * value saved after onCreate is seen; the default is BK_IMG_SHOW.
	 */
	public String getBackgroundImage(){
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		backgroundImage = prefs.getString(BK_IMG, BK_IMG_SHOW);
		return backgroundImage;
	}

	/**
	 * Reread on each call like getBackgroundImage; the default is IMPERIAL.
	 */
	public String getDistanceUnits(){
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		distanceUnits = prefs.getString(UNITS, IMPERIAL);
		return distanceUnits;
	}

	public final Tracker getTracker() {
		return tracker;
	}

	/**
	 * Reread on each call; the default is WARN_ON.
	 */
	public String getWarningsPreference(){
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		warnings = prefs.getString(WARNINGS, WARN_ON);
		return warnings;
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		this.utils = new Utils();

		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView; the same layout then serves as the custom title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.window_title);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		// Only these four header views are looked up; hdrIcon and hdrTitle stay null unless a
		// subclass assigns them.
		this.hdrMainTitle = (TextView)this.findViewById(R.id.hdrMainTitle);
		this.hdrBackIcon = (ImageView)this.findViewById(R.id.headerNav);
		this.hdrEditIcon = (ImageView)this.findViewById(R.id.editIcon);
		this.hdrCommonIcon = (ImageView)this.findViewById(R.id.commonIcon);

		// Read once from a boolean resource into the protected flag.
		logging = this.getResources().getBoolean(R.bool.logging);

		// Getting the shared preferences
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		// Cached with the same defaults the getters use; the getters refresh these fields whenever
		// they are called.
		distanceUnits = prefs.getString(UNITS, IMPERIAL);
		backgroundImage = prefs.getString(BK_IMG, BK_IMG_SHOW);

		ActionItem about = new ActionItem(ID_ABOUT, "About", this.getResources().getDrawable(R.drawable.action_about_drk));
		ActionItem settings = new ActionItem(ID_SETTINGS, "Settings", this.getResources().getDrawable(R.drawable.action_settings));

		// The popup routes clicks by action id: About opens showAbout, Settings opens the
		// preferences screen, and other ids do nothing. The dismiss listener is empty.
		mQuickAction = new QuickAction(this);

		mQuickAction.addActionItem(about);
		mQuickAction.addActionItem(settings);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == ID_ABOUT) {
					showAbout();
				} else if (actionId == ID_SETTINGS) {
					displaySettings();
				}
			}
		});

		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {
			}
		});
	}

	/**
	 * Called when creating option menu for the first time, initialize icons, etc...
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		// Adds Settings (id 2) and About (id 3), the two ids onOptionsItemSelected switches on.
		MenuItem mi = menu.add(0, CustomActivity.MENU_SETTINGS, 0, getResources().getString(R.string.txtSettings));
		mi.setIcon(R.drawable.action_settings);

		MenuItem mi2 = menu.add(0, CustomActivity.MENU_INFO, 0, getResources().getString(R.string.txtAbout));
		mi2.setIcon(R.drawable.action_about_drk);

		return super.onCreateOptionsMenu(menu);
	}

	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Handles actions when selecting menu items
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case CustomActivity.MENU_SETTINGS:
				displaySettings();
				return true;
			case CustomActivity.MENU_INFO:
				showAbout();
				return true;
			default:
				// Any other id goes to the superclass handler.
				return super.onOptionsItemSelected(item);
		}
	}

	public void onPause(){
		super.onPause();
	}

	public void onResume(){
		super.onResume();
	}

	public void onStart(){
		super.onStart();
	}

	public void onStop(){
		super.onStop();
	}

	public final void setTracker(Tracker tracker) {
		this.tracker = tracker;
	}

	/**
	 * Calculate a valid sample size based on the original image size and the
	 * size of the target image
	 *
	 * @param options
	 *            BitmapFactory options containing the outWidth/outHeight params
	 *            that will be used as the original image size and that will
	 *            receive the inSampleSize value to be used when loading the
	 *            image
	 * @param reqWidth
	 *            Required image width
	 * @param reqHeight
	 *            Required image height
	 * @return An integer which is a power of 2 with the correct sampling.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		// Raw height and width of image
		final int height	= options.outHeight;
		final int width		= options.outWidth;

		int inSampleSize	= 1;

		// An image no larger than the request keeps 1. Otherwise the factor doubles while both
		// halved sides still exceed the request. Example: a 1200-wide, 1600-high image with
		// reqWidth 300 and reqHeight 200 has halves of 600 and 800. At 1 both exceed, so the
		// factor doubles to 2. At 2 the width gives 300, which is not above 300, so the loop stops
		// and returns 2, decoding at 600 by 800.
		if(height > reqHeight || width > reqWidth){
			final int halfHeight		= height / 2;
			final int halfWidth			= width / 2;

			// Compute inSampleSize based on halved height and width
			while((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth){
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Scales a local image file down in two passes. A bounds-only decode fills outWidth and
	 * outHeight, calculateInSampleSize picks a power of two for a 300-wide, 200-high target, and a
	 * second decode returns the smaller bitmap.
	 */
	protected Bitmap decodeFilePath(String filePath) throws FileNotFoundException{
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		Uri fileUri = Uri.fromFile(new File(filePath));

		// With inJustDecodeBounds set, this decode returns no bitmap and only fills the size
		// fields, so its result is dropped.
		decodeStream(fileUri, o);
		// The new size we want to scale to
		final int REQUIRED_SIZE = 200;

		// Decode with inSampleSize
		o.inSampleSize = calculateInSampleSize(o, 300, REQUIRED_SIZE);
		// Cleared so the second pass returns pixels; decodeStream opens the uri again because the
		// first stream was already consumed and closed.
		o.inJustDecodeBounds = false;

		return decodeStream(fileUri, o);
	}

	/** Decodes what the uri holds and closes the stream that it opened for that. */
	private Bitmap decodeStream(Uri uri, BitmapFactory.Options o) throws FileNotFoundException{
		InputStream in = getContentResolver().openInputStream(uri);
		// openInputStream throws FileNotFoundException when the uri cannot be opened, and that
		// exception goes to the caller. The finally closes the stream even when decoding throws,
		// and a failed close is ignored.
		try{
			return BitmapFactory.decodeStream(in, null, o);
		}finally{
			try{
				if(in != null){
					in.close();
				}
			}catch(IOException e){}
		}
	}

	/**
	 * Same two-pass decode as decodeFilePath, but it starts from a uri instead of a file path.
	 */
	protected Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException{
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decodeStream(selectedImage, o);

		// The new size we want to scale to
		final int REQUIRED_SIZE = 200;

		// Decode with inSampleSize
		o.inSampleSize = calculateInSampleSize(o, 300, REQUIRED_SIZE);
		o.inJustDecodeBounds = false;

		return decodeStream(selectedImage, o);
	}

	/**
	 * Opens the preferences screen; both the popup and the options menu call this.
	 */
	protected void displaySettings(){
		Intent intent = new Intent(CustomActivity.this, PreferencesActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads every CCard from the private file. readObject never returns null unless a null was
	 * written, so the loop normally ends when EOFException reaches the catch below. Objects of any
	 * other type are skipped. A missing file gives an empty list without setting readFailed.
	 */
	protected List<CCard> getExistingCCards(){
		List<CCard> records = new ArrayList<CCard>();
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try{
			fis = openFileInput(CustomActivity.CCARD_FILE_NAME);
			ois = new ObjectInputStream(fis);

			Object curr = null;
			while((curr = ois.readObject()) != null){
				if(curr instanceof CCard){
					records.add((CCard)curr);
				}
			}
		}catch(FileNotFoundException fnfe){
			// This is in case there are no records to show
		}catch(IOException exc){
			// EOFException is the normal end of the records and must not show an error. Any other
			// failure shows a dialog and still returns whatever records were read before it, but
			// sets readFailed so that the save methods leave the stored file as it is.
			if(!(exc instanceof EOFException)){
				readFailed = true;
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingRecords),
				getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
			}
		}catch(ClassNotFoundException e){
			readFailed = true;
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingRecords),
			getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}finally{
			try{
				if(fis != null){
					fis.close();
				}
			}catch(IOException e){}
		}

		return records;
	}

	/**
	 * Same read pattern as getExistingCCards, for check lists and with check-list error text; a
	 * failure sets readFailed and keeps the records read so far.
	 */
	protected List<CheckList> getExistingCheckLists(){
		List<CheckList> records	= new ArrayList<CheckList>();
		FileInputStream fis		= null;
		ObjectInputStream ois	= null;

		try{
			fis = openFileInput(CustomActivity.CHECKLIST_FILE_NAME);
			ois = new ObjectInputStream(fis);
			Object curr = null;

			while((curr = ois.readObject()) != null){
				if(curr instanceof CheckList){
					records.add((CheckList)curr);
				}
			}
		}catch(FileNotFoundException fnfe){
			// This is in case there are no records to show
		}catch(IOException exc){
			if(!(exc instanceof EOFException)){
				readFailed = true;
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingCheckLists),
					getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
			}
		}catch(ClassNotFoundException e){
			readFailed = true;
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingCheckLists),
				getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}finally{
			try{
				if(fis != null){
					fis.close();
				}
			}catch(IOException e){}
		}

		return records;
	}

	/**
	 * Same read pattern as getExistingCCards, for contacts.
	 */
	protected List<Contact> getExistingContacts(){
		List<Contact> records	= new ArrayList<Contact>();
		FileInputStream fis		= null;
		ObjectInputStream ois	= null;

		try{
			fis = openFileInput(CustomActivity.CONTACTS_FILE_NAME);
			ois = new ObjectInputStream(fis);
			Object curr = null;

			while((curr = ois.readObject()) != null){
				if(curr instanceof Contact){
					records.add((Contact)curr);
				}
			}
		}catch(FileNotFoundException fnfe){
			// This is in case there are no records to show
		}catch(IOException exc){
			if(!(exc instanceof EOFException)){
				readFailed = true;
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingContacts),
				getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
			}
		}catch(ClassNotFoundException e){
			readFailed = true;
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingContacts),
			getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}finally{
			try{
				if(fis != null){
					fis.close();
				}
			}catch(IOException e){}
		}

		return records;
	}

	/**
	 * Same read pattern as getExistingCCards, for service records.
	 */
	protected List<ServiceRecord> getExistingServiceRecords(){
		List<ServiceRecord> records = new ArrayList<ServiceRecord>();
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try{
			fis = openFileInput(CustomActivity.SERV_REC_FILE_NAME);
			ois = new ObjectInputStream(fis);
			Object curr = null;

			while((curr = ois.readObject()) != null){
				if(curr instanceof ServiceRecord){
					records.add((ServiceRecord)curr);
				}
			}
		}catch(FileNotFoundException fnfe){
			// This is in case there are no records to show
		}catch(IOException exc){
			if(!(exc instanceof EOFException)){
				readFailed = true;
				CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingRecords),
				getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
			}
		}catch(ClassNotFoundException e){
			readFailed = true;
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingRecords),
			getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}finally{
			try{
				if(fis != null){
					fis.close();
				}
			}catch(IOException e){}
		}

		return records;
	}

	/**
	 * @return the utils
	 */
	protected Utils getUtils(){
		return this.utils;
	}

	/**
	 * Hides the soft keyboard for the focused view of the given activity. When nothing has focus,
	 * getCurrentFocus returns null and the catch swallows the resulting exception, so the call
	 * does nothing.
	 */
	protected void hideKeyboard(Activity activity){
		try{
			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception ex){
		}
	}

	/**
	 * Overwrites the card file with the given list, in list order. It returns early while
	 * readFailed is set, so a list built from a partial read never replaces the stored one.
	 * openFileOutput in MODE_PRIVATE truncates the file, so an empty list leaves only the stream
	 * header, which the read method turns back into an empty list.
	 */
	protected void saveCCardsList(List<CCard> records){
		if(readFailed){
			return;
		}
		FileOutputStream fos		= null;
		ObjectOutputStream os		= null;

		try{
			fos = openFileOutput(CustomActivity.CCARD_FILE_NAME, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);

			if(!records.isEmpty()){
				Iterator<CCard> iter = records.iterator();

				while(iter.hasNext()){
					CCard temp = iter.next();

					os.writeObject(temp);
				}
			}
		}catch(FileNotFoundException e){
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingRecords),
			getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}catch(IOException e){
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingRecords),
			getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}finally{
			// os is closed first so its buffered bytes are flushed into fos before fos closes.
			if(os != null){
				try{
					os.close();
				}catch(IOException e){}
			}

			if(fos != null){
				try{
					fos.close();
				}catch(IOException e){}
			}
		}
	}

	/**
	 * Appends one check list by rereading the whole file, adding the new item at the end and
	 * rewriting everything. If the read failed, saveCheckLists returns and the new item is not
	 * stored.
	 */
	protected void saveCheckList(CheckList checkList){
		List<CheckList> checkLists = this.getExistingCheckLists();

		checkLists.add(checkList);

		this.saveCheckLists(checkLists);
	}

	/**
	 * Same write pattern as saveCCardsList, for the check list file.
	 */
	protected void saveCheckLists(List<CheckList> records){
		if(readFailed){
			return;
		}
		FileOutputStream fos = null;
		ObjectOutputStream os = null;

		try{
			fos = openFileOutput(CustomActivity.CHECKLIST_FILE_NAME, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);

			if(!records.isEmpty()){
				Iterator<CheckList> iter = records.iterator();

				while(iter.hasNext()){
					CheckList temp = iter.next();

					os.writeObject(temp);
				}
			}
		}catch(FileNotFoundException e){
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingContacts),
					getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}catch(IOException e){
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingContacts),
					getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}finally{
			if(os != null){
				try{
					os.close();
				}catch(IOException e){}
			}

			if(fos != null){
				try{
					fos.close();
				}catch(IOException e){}
			}
		}
	}

	/**
	 * Appends one contact the same way saveCheckList does, with the same outcome after a failed
	 * read.
	 */
	protected void saveContact(Contact contact){
		List<Contact> contacts = this.getExistingContacts();

		contacts.add(contact);

		this.saveContactsList(contacts);
	}

	/**
	 * Same write pattern as saveCCardsList, for the contacts file.
	 */
	protected void saveContactsList(List<Contact> records){
		if(readFailed){
			return;
		}
		FileOutputStream fos = null;
		ObjectOutputStream os = null;

		try{
			fos = openFileOutput(CustomActivity.CONTACTS_FILE_NAME, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);

			if(!records.isEmpty()){
				Iterator<Contact> iter = records.iterator();

				while(iter.hasNext()){
					Contact temp = iter.next();

					os.writeObject(temp);
				}
			}
		}catch(FileNotFoundException e){
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingContacts),
					getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}catch(IOException e){
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingContacts),
					getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}finally{
			if(os != null){
				try{
					os.close();
				}catch(IOException e){}
			}

			if(fos != null){
				try{
					fos.close();
				}catch(IOException e){}
			}
		}
	}

	/**
	 * Same write pattern as saveCCardsList, for the service record file.
	 */
	protected void saveRecordsList(List<ServiceRecord> records)
	{
		if(readFailed){
			return;
		}
		FileOutputStream fos		= null;
		ObjectOutputStream os		= null;

		try{
			fos = openFileOutput(CustomActivity.SERV_REC_FILE_NAME, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);

			if(!records.isEmpty()){
				Iterator<ServiceRecord> iter = records.iterator();

				while(iter.hasNext()){
					ServiceRecord temp = iter.next();

					os.writeObject(temp);
				}
			}
		}catch(FileNotFoundException e){
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingContacts),
					getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}catch(IOException e){
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorRetrievingContacts),
					getResources().getString(R.string.txtError), getResources().getString(R.string.txtOk), null);
		}finally{
			if(os != null){
				try{
					os.close();
				}catch(IOException e){}
			}

			if(fos != null){
				try{
					fos.close();
				}catch(IOException e){}
			}
		}
	}

	/**
	 * Method to scroll a ScrollView with a time delay
	 * @param sc the ScrollView to scroll to the bottom
	 */
	protected void sendScrollDown(final ScrollView sc)
	{
		// The Handler binds to the looper of the calling thread, so this must be called from the
		// UI thread. The background thread waits 100 ms, and an interrupt only shortens that wait.
		// It then posts the scroll back through the handler, because views may only be changed on
		// the UI thread.
		final Handler handler = new Handler();
		Thread timer = new Thread(new Runnable()
		{

			public void run()
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{

				}
				handler.post(new Runnable()
				{

					public void run()
					{
						sc.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});
		timer.start();
	}

	/**
	 * Rewrites the card file with each record whose id equals the edited one's (compared with ==)
	 * replaced, and keeps the order. If no id matches, the edited record is not added and the list
	 * is written back unchanged. After a failed read, the save returns without writing.
	 */
	protected void updateCCardsList(CCard editedRecord)
	{
		List<CCard> currRecords = this.getExistingCCards();

		List<CCard> updatedRecords = new ArrayList<CCard>();

		Iterator<CCard> iter = currRecords.iterator();

		while(iter.hasNext()){
			CCard curr = iter.next();

			if(curr.getId() == editedRecord.getId()){
				updatedRecords.add(editedRecord);
			}else{
				updatedRecords.add(curr);
			}
		}

		this.saveCCardsList(updatedRecords);
	}

	/**
	 * Same replace-by-id rewrite as updateCCardsList, for check lists.
	 */
	protected void updateCheckLists(CheckList editedCheckList){
		List<CheckList> currRecords = this.getExistingCheckLists();

		List<CheckList> updatedRecords = new ArrayList<CheckList>();

		Iterator<CheckList> iter = currRecords.iterator();

		while(iter.hasNext()){
			CheckList curr = iter.next();

			if(curr.getId() == editedCheckList.getId()){
				updatedRecords.add(editedCheckList);
			}else{
				updatedRecords.add(curr);
			}
		}

		this.saveCheckLists(updatedRecords);
	}

	/**
	 * Same replace-by-id rewrite as updateCCardsList, for contacts.
	 */
	protected void updateContactsList(Contact editedContact){
		List<Contact> currContacts = this.getExistingContacts();

		List<Contact> updatedContacts = new ArrayList<Contact>();

		Iterator<Contact> iter = currContacts.iterator();

		while(iter.hasNext()){
			Contact curr = iter.next();

			if(curr.getId() == editedContact.getId()){
				updatedContacts.add(editedContact);
			}else{
				updatedContacts.add(curr);
			}
		}

		this.saveContactsList(updatedContacts);
	}

	/**
	 * Same replace-by-id rewrite as updateCCardsList, for service records.
	 */
	protected void updateServiceRecordsList(ServiceRecord editedRecord){
		List<ServiceRecord> currRecords = this.getExistingServiceRecords();

		List<ServiceRecord> updatedRecords = new ArrayList<ServiceRecord>();

		Iterator<ServiceRecord> iter = currRecords.iterator();

		while(iter.hasNext()){
			ServiceRecord curr = iter.next();

			if(curr.getId() == editedRecord.getId()){
				updatedRecords.add(editedRecord);
			}else{
				updatedRecords.add(curr);
			}
		}

		this.saveRecordsList(updatedRecords);
	}

	/**
	 * Checks a MM/DD/YYYY string. The pattern fixes the shape and ranges, and the branches then
	 * reject day 31 in April, June, September and November, and February days past that month's
	 * length. For example, "4/31/2015" fails and "12/31/1999" passes. A null date throws from
	 * matcher.
	 */
	protected boolean validateDate(String date){
		boolean retVal = false;
		this.matcher = Pattern.compile(DATE_PATTERN).matcher(date);

		if(this.matcher.matches()){
			// reset and find run the match again from the start; find succeeds here because
			// matches already did, so the groups come from the same text.
			this.matcher.reset();

			if(this.matcher.find()){
				// Dates are in MM/DD/YYYY form
				String month	= this.matcher.group(1);
				String day		= this.matcher.group(2);
				int year		= Integer.parseInt(this.matcher.group(3));

				// Both the one-digit and zero-padded month forms are listed because the pattern
				// accepts either.
				if(day.equals("31") && (month.equals("4") || month.equals("6") || month.equals("9") ||
						month.equals("11") || month.equals("04") || month.equals("06") || month.equals("09"))){
					retVal = false;
				}else if(month.equals("2") || month.equals("02")){ // leap year
					// February 29 passes in leap years: divisible by 4, but not by 100 unless by
					// 400. For example, "2/29/2012" and "2/29/2000" are valid and "2/29/2013" and
					// "2/29/1900" are not. Days 30 and 31 always fail.
					if((year % 4==0 && year % 100 != 0) || year % 400 == 0){
						if(day.equals("30") || day.equals("31")){
							retVal = false;
						}else{
							retVal = true;
						}

					}else if(day.equals("29")||day.equals("30")||day.equals("31")){
						retVal = false;
					}else{
						retVal = true;
					}
				}else{
					retVal = true;
				}
			}
		}

		return retVal;
	}

}
