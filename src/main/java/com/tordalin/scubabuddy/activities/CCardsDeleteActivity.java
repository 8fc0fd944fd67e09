/*
 * Lists the stored cards in sorted order, lets the user mark any number of them by tapping, and on
 * the delete button saves back only the unmarked cards. A boolean array running parallel to
 * recordsList holds the marks: onItemClick flips an entry, and the adapter reads it in getView to
 * choose the cancel or filler icon. onClick sets RESULT_OK after deleting, or RESULT_CANCELED on
 * cancel, and then finishes, so the calling screen can reload its list only when cards were
 * removed.
 */
package com.tordalin.scubabuddy.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CCard;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This file provides a view to delete stored CCard records
 *
 */
public class CCardsDeleteActivity extends CustomActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listView;
	private List<CCard> recordsList;
	private Button deleteBtn, cancelBtn;
	/**
	 * itemToggled[i] marks recordsList.get(i) for deletion; both are indexed by list position, so
	 * the list must not change size after the array is created.
	 */
	private boolean[] itemToggled;
	private RecordsAdapter adapter;
	private AdView adView = null;

    /**
     * Callback method to handle single clicks on buttons.  Will perform appropriate action depending on button clicked.
     */
	@Override
	public void onClick(View view) {
		int id	=	view.getId();
		if (id == deleteBtn.getId()) {
			deleteRecords();
			setResult(RESULT_OK, new Intent());
		} else if (id == cancelBtn.getId()) {
			setResult(RESULT_CANCELED, new Intent());
		}
		// Any click handled here ends the activity, even one whose id matches neither button; only
		// the delete path reports RESULT_OK.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ccards_delete);

		// Get default tracker
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("CCardsDeleteActivity");

		hdrMainTitle.setText(getResources().getString(R.string.titleCCardsDelete));

		// setup data source
		recordsList	=	new ArrayList<CCard>();
		buildCCardsList();

		// set adapter
		listView = (ListView) findViewById(R.id.del);
        adapter = new RecordsAdapter(this, recordsList);
        listView.setAdapter(adapter);
        // The icons shown come from itemToggled, not from the ListView's own checked-item state.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);

        // setup buttons
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);

		// The array is sized after buildCCardsList so that every list position has a mark; Java
		// already starts boolean arrays at false, so the fill only makes that default explicit.
		itemToggled	=	new boolean[recordsList.size()];
		Arrays.fill(itemToggled, false); //default check state
		
		adView = (AdView)this.findViewById(R.id.adView);		
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest); 
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

    /**
     * When item is tapped it will toggle a cancel mark on and off
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter adds no header or divider rows, so the click position indexes the array
		// directly.
		itemToggled[position] = !itemToggled[position];
		int selected = 0;
		// Recounts all marks on every tap; for example, with rows 0 and 2 marked, selected is 2
		// and the button reads Delete (2), and with none marked it falls back to plain Delete.
		for (boolean check : itemToggled) if (check) selected++;

		if (selected == 0) {
			deleteBtn.setText(getResources().getString(R.string.txtDelete));
		} else {
			deleteBtn.setText(getResources().getString(R.string.txtDelete) + " (" + selected + ")");
		}

		// Redraw the list so getView swaps the icon on the tapped row.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

    /**
     * Updates and redraws the view based on any preference settings
     */
	@Override
	public void onResume() {
		super.onResume();
		applyPreferences();
		adView.resume();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

    /**
     * Apply any background preferences in view
     */
	private void applyPreferences() {
		RelativeLayout layout	=	(RelativeLayout) findViewById(R.id.ccardsDeleteLayout);
		String bgPref	=	getBackgroundImage();
		if (bgPref.equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}
	
	/**
	 * Loads existing cards and appends them into the underlying data structure.
	 */
	private void buildCCardsList(){
		List<CCard> records	=	getExistingCCards();
		if (!records.isEmpty()) {
			// The list is sorted by CCard's natural ordering, and the array positions follow that
			// same sorted order.
			Collections.sort(records);
			for (CCard record : records) recordsList.add(record);
		}
	}
	
	/**
	 * Deletes the toggled CCard records by saving only the records that were not toggled.
	 */
	private void deleteRecords() {
		List<CCard> updatedRecords	=	new ArrayList<CCard>();
		for (int x = 0; x < itemToggled.length; x++) {
			// Keeps each record whose mark is false; with three cards and only index 1 marked,
			// cards 0 and 2 are kept and saved as the whole card list.
			if ( !itemToggled[x] ) updatedRecords.add(recordsList.get(x));
		}
		saveCCardsList(updatedRecords);
	}

	/**
	 * List adapter showing each card with its toggle state
	 */ 
    private class RecordsAdapter extends BaseAdapter {
        private final List<CCard> data;
        private LayoutInflater inflater =   null;

        public RecordsAdapter(Activity a, List<CCard> data) {
            this.data   =   data;
            inflater    =   (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }
        
        public Object getItem(int position) {
            // Returns the position itself rather than the card; the card is read from data only in
            // getView.
            return position;
        }
        
        public long getItemId(int position) {
            return position;
        }

    	/* (non-Javadoc)
    	* @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
    	*/
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            
            if (row == null) {
            	row = inflater.inflate(R.layout.listview_row_gradient_bg, null);
                // The holder caches the row's child views so that recycled rows skip findViewById.
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

			// Reads the enclosing activity's itemToggled directly, so the adapter's positions must
			// line up with that array.
			if (itemToggled[position]) {
				holder.image.setImageResource(R.drawable.cancel);
			} else { 
				holder.image.setImageResource(R.drawable.filler);
			}
			
            CCard optionData = data.get(position);
            holder.label.setText(optionData.getName());
            return row;
        }
    }
    
    private class ViewHolder {
        ImageView image =   null;
        TextView label  =   null;

        ViewHolder(View base) {
            image    =   (ImageView) base.findViewById(R.id.image);
            label   =   (TextView) base.findViewById(R.id.label);
        }
    }
}
