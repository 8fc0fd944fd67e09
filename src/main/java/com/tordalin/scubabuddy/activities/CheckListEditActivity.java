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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CheckList;
import com.tordalin.scubabuddy.utils.CustomDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits the checklist passed in the "checklist" extra. Items marked in the list are dropped only
 * when Update is pressed, and the edited checklist is returned with RESULT_OK.
 */
public class CheckListEditActivity extends CustomActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private EditText name;
	private EditText item;
	private Button updateBtn;
	private Button cancelBtn;
	private Button addItemBtn;
	private AdView adView = null;
	
	private ListView listView;
	private CheckListAdapter adapter;
	private final List<String> itemList = new ArrayList<String>();
	/**
	 * Runs parallel to itemList: entry x marks item x for removal. It must always be as long as
	 * itemList, because getView indexes it by position.
	 */
	private boolean[] itemToggled;
	private CheckList checkList;

	public void onClick(View v) {
		if(v.getId() == updateBtn.getId()) {
			updateBtnClicked();
		} else if(v.getId() == cancelBtn.getId()) {
			cancelBtnClicked();
		} else if(v.getId() == addItemBtn.getId()) {
			addItemBtnClicked();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list_edit);
		hdrMainTitle.setText(getResources().getString(R.string.titleCheckList));
		
		// Get the Tracker.
		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);				
		tracker.setScreenName("CheckListEditActivity");
		
		// Initialize Checklist
		checkList = (CheckList) getIntent().getSerializableExtra(CHK_LIST);
			
		// Init the buttons
		updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(this);
		addItemBtn = (Button) findViewById(R.id.addItemBtn);
		addItemBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		// Init the name field
		name = (EditText) findViewById(R.id.name);
		name.setText(checkList.getName());
		
		// Init the item field
		item = (EditText) findViewById(R.id.item);
		
		// Init the listview
		listView = (ListView) findViewById(R.id.itemList);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		
		// Initialize the item list
		itemList.addAll(checkList.getItems());
		adapter = new CheckListAdapter(this, itemList);
		listView.setAdapter(adapter);	
		// Sized only after itemList is filled, so both start with the same length.
		itemToggled = new boolean[itemList.size()];
		Arrays.fill(itemToggled, false); // initialize to false
		
		// Look up the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    adView.loadAd(adRequest);
	}
	
	public void onDestroy() {
		// Destroy the AdView.
	    adView.destroy();
	    super.onDestroy();
	}
			
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// Each tap flips the removal mark. The redraw swaps the row icon between cancel and
		// filler.
		itemToggled[position] = !itemToggled[position]; // toggle
		adapter.notifyDataSetChanged();
	}
	
	public void onPause() {
		// Pause the AdView.
		adView.pause();
	    super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		
		applyPreferences();
		
		// Resume the AdView.
		adView.resume();
		
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void addItemBtnClicked() {
		if(item.getText().toString().trim().equals("")) {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtEnterItemName), getResources().getString(R.string.txtWarning), getResources().getString(R.string.txtOk), null);
		} else if(!alreadyInList(item.getText().toString().trim())) {
			// Grows the mark array by one and keeps the existing marks. The new item sits at the
			// end and starts unmarked. Example: marks [false, true, false] become [false, true,
			// false, false].
			boolean[] temp = new boolean[itemToggled.length];
			for(int x = 0; x < itemToggled.length; x++) temp[x] = itemToggled[x];
			itemList.add(item.getText().toString().trim());
			item.setText("");
			itemToggled = new boolean[itemList.size()];
			Arrays.fill(itemToggled, false); // initialize to false
			for(int x = 0; x < temp.length; x++) if(temp[x]) itemToggled[x] = true;
			adapter.notifyDataSetChanged();
		} else {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtItemInList), getResources().getString(R.string.txtWarning), getResources().getString(R.string.txtOk), null);
		}
	}
	
	/**
	 * Exact, case-sensitive match against the trimmed text.
	 */
	private boolean alreadyInList(String item) {
		boolean inList = false;
		for(String currItem : itemList) {
			if(currItem.equals(item)) {
				inList = true;
				break;
			}
		}
		
		return inList;
	}
	
	private void applyPreferences() {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.checkListEditLayout);
		if(getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);			
		}	
	}
	
	private void cancelBtnClicked() {
		// Return to the previous page
		setResult(Activity.RESULT_CANCELED, new Intent());
		this.finish();
	}
	
	private void updateBtnClicked() {
		// The empty-list check counts only the rows that are not marked for removal.
		int kept = 0;
		for(boolean marked : itemToggled) if(!marked) kept++;
		if(name.getText().toString().trim().equals("")) {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtEnterListName), getResources().getString(R.string.txtWarning), getResources().getString(R.string.txtOk), null);
		} else if(itemList.isEmpty() || kept == 0) {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorEmptyList), getResources().getString(R.string.txtWarning), getResources().getString(R.string.txtOk), null);
		} else {
			checkList.setName(name.getText().toString());
			// The checklist's items are rebuilt from the rows that are not marked. Marked rows are
			// dropped, and any newly added rows are kept in order.
			checkList.getItems().clear();
			for (int x = 0; x < itemToggled.length ; x++) {
				if(!itemToggled[x]) {										
					checkList.getItems().add(itemList.get(x));
				}
			}
					
			// Saved before the result is returned, so the caller gets the stored version.
			updateCheckLists(checkList);
			
			// Return to the previous page
			Intent returnIntent = new Intent();
			returnIntent.putExtra(CHK_LIST, checkList);
			setResult(Activity.RESULT_OK, returnIntent);
			this.finish();
		}
	}

	private class CheckListAdapter extends BaseAdapter {
		private final List<String> data; 
		private LayoutInflater inflater=null;
		
		public CheckListAdapter(Activity a, List<String> data) {
			this.data=data;
			inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return data.size();
		}
		
		/**
		 * Returns the position, not the item text.
		 */
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so the child views are only looked
			// up once.
			if(convertView==null){
		    	vi = inflater.inflate(R.layout.listview_row_white_bg, null);
		    	holder=new ViewHolder(vi);
			    vi.setTag(holder);
		    }
		    else {
		    	holder=(ViewHolder)vi.getTag();
		    }
			
			if(itemToggled[position]) {
				holder.image.setImageResource(R.drawable.cancel);
			} else {
				holder.image.setImageResource(R.drawable.filler);
			}
			

		    String optionData = data.get(position);
		    holder.label.setText(optionData);
		    
			return vi;
		}
	}

	private class ViewHolder {
		ImageView image=null;
		TextView label=null;
		ViewHolder(View base) {
			image = (ImageView) base.findViewById(R.id.image);
			label = (TextView) base.findViewById(R.id.label);
		}
	}	
}
