/*
 * Lets the user mark stored service records and delete them. The records are loaded and sorted
 * once in onCreate. A boolean array of the same size, indexed by list position, tracks which rows
 * are marked. Each tap flips one flag, updates the delete button's count and redraws the rows so
 * marked ones show the cancel icon. Delete passes only the unmarked records to saveRecordsList and
 * returns RESULT_OK; cancel returns RESULT_CANCELED. Both buttons close the screen.
 */
package com.tordalin.scubabuddy.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.ServiceRecord;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServiceRecordsDeleteActivity extends CustomActivity implements AdapterView.OnItemClickListener, View.OnClickListener  {
	
	private AdView adView = null;
	private ListView listView;
	private RecordsAdapter adapter; 
	private List<ServiceRecord> recordsList;
	/**
	 * Parallel to recordsList: flag x marks recordsList.get(x). The list is never rebuilt on this
	 * screen, so indices stay aligned.
	 */
	private boolean[] itemToggled;
	private Button deleteBtn;
	private Button cancelBtn;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_records_delete);
        
        hdrMainTitle.setText(getResources().getString(R.string.titleServiceRecordsDelete));
        
        /*** Google Analytics ***/
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("ServiceRecordsDeleteActivity");
        
        recordsList = new ArrayList<ServiceRecord>();
        buildRecordsList();
        
    	listView = (ListView) findViewById(R.id.del);
        adapter = new RecordsAdapter(this, recordsList);     
    	listView.setAdapter(adapter);
    	listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	listView.setOnItemClickListener(this);
    	
    	deleteBtn = (Button) findViewById(R.id.deleteBtn);
    	deleteBtn.setOnClickListener(this);
    	cancelBtn = (Button) findViewById(R.id.cancelBtn);
    	cancelBtn.setOnClickListener(this);
    	
    	// Sized after buildRecordsList so it matches the list exactly. There is no add row or
    	// divider here, so list positions equal indices.
    	itemToggled = new boolean[recordsList.size()];
    	Arrays.fill(itemToggled, false);
    	
    	adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    adView.loadAd(adRequest);
    }
    
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XOR with true flips the flag, so a second tap on the same row unmarks it.
		itemToggled[position] ^= true;
		
		int totalSelected = 0;
		for(boolean toggle : itemToggled) {
			if(toggle) { 
				totalSelected++; 
			} 
		}
		
		if(totalSelected == 0) {
			deleteBtn.setText(getResources().getString(R.string.txtDelete));
		} else {
			// For example, two marked rows label the button with the delete text followed by "
			// (2)".
			deleteBtn.setText(getResources().getString(R.string.txtDelete) + " (" + totalSelected + ")");
		}
		
		// Triggers a redraw so getView shows each row's new icon.
		adapter.notifyDataSetChanged();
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
	
	public void onClick(View v) {
		int id = v.getId();
		if(id == deleteBtn.getId()) {
			deleteRecords();
			// An OK result with an empty intent is what makes ServiceRecordsActivity rebuild its
			// list.
			setResult(Activity.RESULT_OK, new Intent());
		} else if (id == cancelBtn.getId()) {
			setResult(Activity.RESULT_CANCELED, new Intent());
		}
		// Reached for either button, so the screen closes after a delete and after a cancel.
		finish();
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.serviceRecordsDeleteLayout);
		if(this.getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}
	
    private void buildRecordsList() {
    	List<ServiceRecord> recs = this.getExistingServiceRecords();
		if(recs.isEmpty()) return;
		// Uses the same natural order as the main list, so rows appear here in that sorted order.
		Collections.sort(recs);
		
		for(ServiceRecord rec : recs) {
			recordsList.add(rec); 
		}
    	
    }
	
    private class RecordsAdapter extends BaseAdapter {
    	private LayoutInflater inflater = null;
    	private final List<ServiceRecord> data;
    	
    	public RecordsAdapter(Activity a, List<ServiceRecord> d) {
    		data = d;
    		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			// The position itself stands in for the item; the click handling here works only from
			// positions.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			
			if (view == null) {
				view = inflater.inflate(R.layout.listview_row_gradient_bg, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			
			// Marked rows show the cancel icon, and others show a filler image.
			if(itemToggled[position]) {
				holder.image.setImageResource(R.drawable.cancel);
			} else {
				holder.image.setImageResource(R.drawable.filler);
			}

			ServiceRecord option = data.get(position);

			holder.label.setText(option.getName());
					
			return view;
		}          
    	
    }
    
    
    /**
     * Caches a row's image and label views in the row's tag, so recycled rows skip the lookups.
     */
    private class ViewHolder {
        ImageView image = null;
        TextView label = null;            
        
        ViewHolder(View base) {
            this.image = (ImageView)base.findViewById(R.id.image);
            this.label = (TextView)base.findViewById(R.id.label); 
        }
    }

	private void deleteRecords() {
		List<ServiceRecord> keptRecords = new ArrayList<ServiceRecord>();
		
				
		for(int x = 0; x < itemToggled.length; x++) {
			if(!itemToggled[x]) { 
				// Only unmarked records are collected, so deleting means passing the kept records
				// to saveRecordsList.
				keptRecords.add(recordsList.get(x)); 
			} 
		}
		saveRecordsList(keptRecords);
	}
   
}
