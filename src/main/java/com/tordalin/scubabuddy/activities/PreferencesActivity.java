package com.tordalin.scubabuddy.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Settings screen that saves three spinner choices to PREF_FILE under UNITS, BK_IMG and
 * WARNINGS. The stored value is the displayed string itself.
 */
public class PreferencesActivity extends CustomActivity  implements AdapterView.OnItemSelectedListener {

	// Distance units (i.e. Imperial/US or Metric).
    private Spinner distancesSpinner;
    // Background image status (i.e. show/hide).
	private Spinner bgImageSpinner;
    // Inspection warnings (i.e. show/hide).
	private Spinner warningsSpinner;

    /*
     * Selectable values for the various Spinners.
     */
    private static final String[] distances = {IMPERIAL, METRIC};
    /**
     * These strings are stored verbatim and compared by exact text, such as "Hide Background
     * Image" in applyPreferences. Renaming one changes how saved values are read back.
     */
    private static final String[] backGround = {BK_IMG_SHOW, BK_IMG_HIDE};
    private static final String[] warning = {WARN_ON, WARN_OFF };

    /*
     * onCreate()
     *
     * Required initialization inherent to Android development.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences);

		hdrMainTitle.setText(getResources().getString(R.string.titleSettings));
		
		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
	    tracker.setScreenName("PreferencesActivity");

	    // The next series of initializations handles the initial population of the units spinner
        // and listens for any changes to that value.
		distancesSpinner = (Spinner) findViewById(R.id.distances);
	    // The listener is set and then read straight back, so distLstnr below is this activity.
	    distancesSpinner.setOnItemSelectedListener(this);
        // Detach the listener and reattach it from a posted Runnable so the
        // initial selection does not trigger onItemSelected().
        final AdapterView.OnItemSelectedListener distLstnr = distancesSpinner.getOnItemSelectedListener();
        distancesSpinner.setOnItemSelectedListener(null);
        distancesSpinner.post(new Runnable() {
           public void run() {
              distancesSpinner.setOnItemSelectedListener(distLstnr);
           }
        });
        // Set the content of the spinner.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, distances);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distancesSpinner.setAdapter(aa);

        // This section handles initializing and then listening for changes to the background image spinner.
		bgImageSpinner = (Spinner) findViewById(R.id.bgImg);
	    bgImageSpinner.setOnItemSelectedListener(this);
        // Detach the listener and reattach it from a posted Runnable so the
        // initial selection does not trigger onItemSelected().
        final AdapterView.OnItemSelectedListener bgLstnr = bgImageSpinner.getOnItemSelectedListener();
        bgImageSpinner.setOnItemSelectedListener(null);
        bgImageSpinner.post(new Runnable() {
           public void run() {
              bgImageSpinner.setOnItemSelectedListener(bgLstnr);
           }
        });
        ArrayAdapter<String> bgAA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, backGround);
        bgAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    bgImageSpinner.setAdapter(bgAA);

        // This section deals with initial population of the inspection warning spinner.
		warningsSpinner = (Spinner) findViewById(R.id.warnings);
	    warningsSpinner.setOnItemSelectedListener(this);
        // Detach the listener and reattach it from a posted Runnable so the
        // initial selection does not trigger onItemSelected().
        final AdapterView.OnItemSelectedListener warningLstnr = warningsSpinner.getOnItemSelectedListener();
        warningsSpinner.setOnItemSelectedListener(null);
        warningsSpinner.post(new Runnable() {
           public void run() {
               warningsSpinner.setOnItemSelectedListener(warningLstnr);
           }
        });
        ArrayAdapter<String> warnAA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, warning);
        warnAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    warningsSpinner.setAdapter(warnAA);

        // Finally, populate the spinners with the user's last selected preferences.  If a
        // value has not yet been selected just use a default.
	    SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		// Each default equals index 0 of its array, so a first run selects the first entry of
		// every spinner.
		String distances = prefs.getString(UNITS, IMPERIAL);
		String bgrd = prefs.getString(BK_IMG, BK_IMG_SHOW);
        String warnings = prefs.getString(WARNINGS, WARN_ON);
		
		// Any stored value other than the first entry selects index 1. The array order must match
		// these indices.
		if (distances.equals(IMPERIAL) ){
			distancesSpinner.setSelection(0);
		}else{
			distancesSpinner.setSelection(1);
		}
		
		if (bgrd.equals(BK_IMG_SHOW) ){
			bgImageSpinner.setSelection(0);
		}else{
			bgImageSpinner.setSelection(1);
		}

        if ( warnings.equals(WARN_ON )){
            warningsSpinner.setSelection(0);
        }else{
            warningsSpinner.setSelection(1);
        }

		// Handle applying the user's preference(s) to this activity.
		applyPreferences();
	}

    /*
     * onCreateOptionsMenu()
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added and the superclass method is not called.
		return true;
	}

    /*
     * onItemSelected()
     *
     * When a user makes a selection save their preferences so they are
     * remembered across activity and application restarts.  We also need
     * to account for the situation where the user makes changes against
     * multiple spinners.  To do so we treat each potentially selected
     * spinner as an independent value.
     *
     * We then make a call to the applyPreferences() utility method
     * to deal with actually setting user preferences against the activity.
     */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long selection) {
		
		// Only the key of the spinner that fired is written; the other two stored values stay as
		// they were.
		SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Spinners are told apart by view id, so the three need distinct ids in the layout.
		if ( distancesSpinner.getId() == parent.getId() ){
			String preference = distancesSpinner.getSelectedItem().toString();
			editor.putString(UNITS, preference);
		}else if ( bgImageSpinner.getId() == parent.getId() ){
			String preference = bgImageSpinner.getSelectedItem().toString();
			editor.putString(BK_IMG, preference);
		}else if ( warningsSpinner.getId() == parent.getId() ){
            String warn = warningsSpinner.getSelectedItem().toString();
            editor.putString(WARNINGS, warn);
        }
		// commit() writes synchronously, so the new value is stored before applyPreferences()
		// runs.
		editor.commit();
		
		// Reapplying here lets a background change show at once on this screen.
		applyPreferences();
	}

    /*
     * onNothingSelected()
     *
     * Nothing to do when no selection is made for the given spinner.
     */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/*
	 * onResume()
     *
     * This method is used by Google Analytics to keep track of which screen
	 * is being used by the user.
	 */
	@Override
	public void onResume() {
		super.onResume();
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}	
	
	/**
	 * applyPreferences()
     *
	 * This method handles applying user's preferences as needed.
	 */
	private void applyPreferences() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.preferencesLayout);
		
		if ( getBackgroundImage().equals(BK_IMG_HIDE) ){
			layout.setBackgroundResource(R.drawable.background);
		}else{
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}
}
