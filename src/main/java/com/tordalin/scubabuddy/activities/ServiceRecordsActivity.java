/*
 * Shows the user's service records in a drag-sortable list whose first row opens the add screen,
 * and remembers the order the user drags them into. The backing list starts with a pseudo-record
 * with id -1 for that add row, followed by the stored records. SectionAdapter shares this same
 * list object and inserts a divider row at list position 1, while SectionController keeps each
 * drag on its own side of that divider. Every resume rebuilds the list from storage and then
 * reapplies the id order that the last pause wrote to shared preferences.
 */
package com.tordalin.scubabuddy.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.ServiceRecord;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ServiceRecordsActivity extends CustomActivity implements AdapterView.OnItemClickListener  {
	
	/**
	 * Preference key for the list's record ids joined by '|', written in onPause and read back in
	 * onResume.
	 */
	public final static String SRVRECORD_LIST_ORDER = "SRVRECORD_LIST_ORDER";
	
	private AdView adView = null;
	/**
	 * The adapter uses this same object as its backing list; index 0 is always the add row, so the
	 * adapter's divider falls between it and the real records.
	 */
	private List<ServiceRecord> serviceRecords;
	private DragSortListView listView;
	private SectionAdapter adapter;
	private ImageButton delBtn;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_records);
        
        /*** Google Analytics ***/
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Each screen-view hit sent in onResume is reported under this name.
        tracker.setScreenName("ServiceRecordsActivity");
       
        hdrMainTitle.setText(getResources().getString(R.string.titleServiceRecords));
        
        serviceRecords = new ArrayList<ServiceRecord>();
    	buildServiceRecords();
        adapter = new SectionAdapter(this, serviceRecords);
		listView = (DragSortListView) findViewById(R.id.list);
		// The adapter also acts as the drop listener, so a finished drag reorders serviceRecords
		// directly, and onPause then saves that order.
		listView.setDropListener(adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// One object serves as both the float-view manager and the touch listener, so it decides
		// both where a drag may start and where the floating row may move.
		SectionController controller = new SectionController(listView, adapter);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		delBtn = (ImageButton) findViewById(R.id.editIcon);
		delBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Request code 2 is one of the codes that onActivityResult treats as a change to
            	// the records.
            	startActivityForResult(new Intent(view.getContext(), ServiceRecordsDeleteActivity.class),2);
            }
        });
		
		// More than one entry means at least one real record exists besides the add row.
		if(serviceRecords.size() > 1) {
			delBtn.setImageResource(R.drawable.content_discard_lt);
			delBtn.setVisibility(ImageButton.VISIBLE);
			
		}
    	
		adView = (AdView) this.findViewById(R.id.adView);
		// Requests made from the emulator are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		// Item ids MENU_ADD and MENU_DELETE must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, getResources().getString(R.string.txtAddServiceRecord)).setIcon(R.drawable.content_new);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, getResources().getString(R.string.txtDelete)).setIcon(R.drawable.content_discard);
		return true;
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        // Position 0 is the add row. The divider at position 1 never arrives here because the
        // adapter reports it as disabled, so any other position is a real record.
        if (listView.getId() == adapterView.getId() && position == 0) {
        	// Request code 1 comes back to onActivityResult, which refreshes the list on
        	// RESULT_OK.
        	startActivityForResult(new Intent(this, ServiceRecordAddActivity.class),1);
        } else if (listView.getId() == adapterView.getId()){
        	Intent intent = new Intent(this, ServiceRecordActivity.class);
			// getItemAtPosition goes through SectionAdapter.getItem, which maps a list position
			// past the divider back to its index in serviceRecords.
			intent.putExtra(SERV_REC, (ServiceRecord)listView.getItemAtPosition(position));
        	startActivity(intent);
        }
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MENU_ADD:
			Intent intent = new Intent(this, ServiceRecordAddActivity.class);
			this.startActivityForResult(intent, 2);
			break;
		case MENU_DELETE:
			Intent delIntent = new Intent(this, ServiceRecordsDeleteActivity.class);
			startActivityForResult(delIntent,2);
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
		
		// Save the ordering of the service records list
		SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString(SRVRECORD_LIST_ORDER, buildSortOrder());

	    // Saved the edited preferences
	    editor.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyPreferences();
		adView.resume();
	
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// The list is rebuilt from storage on every resume, so changes made on the add or delete
		// screens appear here. The rebuild drops the drag order until setSortOrder below restores
		// it.
		updateServiceRecords();
		
		if(serviceRecords.size() > 1) {
			delBtn.setImageResource(R.drawable.content_discard_lt);
			delBtn.setVisibility(ImageButton.VISIBLE);
			
			// Set the sort order if there is one
			SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
			// This is null when no order has been saved yet, and setSortOrder then returns without
			// touching the list.
			String order = settings.getString(SRVRECORD_LIST_ORDER, null);
			setSortOrder(order);
		} else {
			delBtn.setVisibility(ImageButton.INVISIBLE);
		}
		
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.serviceRecordsLayout);
		// When the background setting equals BK_IMG_HIDE the plain background is used; any other
		// value shows the dive image.
		if(this.getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}
	
    private void buildServiceRecords() {
    	List<ServiceRecord> recs = this.getExistingServiceRecords();
    	// The add row is always added first, even when no records exist, so the list is never
    	// empty. Its id -1 and its thumb name are what SectionAdapter.getView checks.
    	serviceRecords.add(new ServiceRecord(-1L, getResources().getString(R.string.txtAddServiceRecord), "@drawable/content_new", null, null, null));
    	
    	if(recs == null || recs.isEmpty()) return;
		// Records are sorted by ServiceRecord's natural order here; a saved drag order is laid
		// over this in onResume.
		Collections.sort(recs);
		
		for(ServiceRecord rec : recs) {
			serviceRecords.add(rec);
		}
    	
    }
    
    /**
     * Joins the ids of all entries, including the add row, with '|'. For example, an add row
     * followed by records with ids 3 and 7 gives "-1|3|7". The loop leaves one trailing delimiter,
     * which is then cut off.
     */
    private String buildSortOrder() {
    	StringBuffer buf = new StringBuffer();
    	
    	// An empty list gives an empty string. The add row normally keeps the list non-empty.
    	if(serviceRecords == null || serviceRecords.isEmpty()) return buf.toString();
    	for(ServiceRecord record : serviceRecords) {
    		buf.append(record.getId());
    		buf.append('|');
    	}
    	
    	// Remove the last delimiter '|'
    	buf.setLength(buf.length() - 1);
    	return buf.toString();
    }
    
    /**
     * Reorders serviceRecords in place to follow a saved id string. For example, saved "-1|7|3"
     * with current ids -1, 3, 7 and 9 gives -1, 7, 3, 9. Ids found in the string come first, in
     * the string's order. Ids that no longer exist are skipped. Records not in the string follow
     * at the end, in the HashMap's unspecified iteration order. The lint suppression allows a
     * HashMap keyed by Long ids.
     */
    @SuppressLint("UseSparseArrays")
	private void setSortOrder(String sort) {
    	List<ServiceRecord> temp = new ArrayList<ServiceRecord>();
    	
    	// Exit if saved sort order isn't available
    	if(sort == null) return;
    	
		// Strip off the list order from the preference variable
    	String[] orderList = sort.split("\\|");
    	
    	// Use a temporary map so that only recognized values are returned
    	HashMap<Long, ServiceRecord> map = new HashMap<Long, ServiceRecord>();
    	for(ServiceRecord record : serviceRecords) {
    		// Keying by id lets each saved id be matched with a single lookup. Entries are removed
    		// once placed, so afterwards the map holds only unplaced records.
    		map.put(record.getId(), record);
    	}
		
    	// Create the new sort ordered list
		for(int x = 0; x < orderList.length; x++) {
			
			// Create the key need to perform the look up
			Long id = Long.valueOf(orderList[x]);
			
			// Use the key to get the data needed
			ServiceRecord serviceRecord = map.get(id);
			
			// If the key was valid (meaning the service record exists),
			// then it is added to the collection
			if (serviceRecord != null) {
			    temp.add(serviceRecord);
			    // Because the entry is removed, a duplicate id in the saved string cannot place
			    // the same record twice.
			    map.remove(id);
			}
		}
		
		// Make sure any new service records get added to the ordered list
		for (ServiceRecord value : map.values()) {
		    // These are records absent from the saved string, for example ones added since the
		    // last pause.
		    temp.add(value);
		}
		
		serviceRecords.clear();
		// The list is cleared and refilled rather than replaced because the adapter holds this
		// same list object.
		serviceRecords.addAll(temp);
    }
		
	/**
	 * Clears and rebuilds the shared list in place, then notifies the adapter so the rows are
	 * redrawn.
	 */
	private void updateServiceRecords() {
		serviceRecords.clear();
		buildServiceRecords();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refresh the list after a record was added or deleted
		if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
			// The add and delete screens are started with codes 1 or 2. A cancelled return leaves
			// the list as it is, and onResume rebuilds it afterwards anyway.
			updateServiceRecords();
		}
	}
	
	/**
	 * Drag rules for the list. A drag starts only from a row's thumbnail handle in the left third
	 * of the list, and never from the divider. The floating row stretches as the finger moves
	 * right and is stopped from crossing the divider.
	 */
	private class SectionController extends DragSortController {
    	private final DragSortListView mDslv;
    	private final SectionAdapter mAdapter;
    	/**
    	 * Copied once from the adapter, where it is always 1.
    	 */
    	private final int mDivPos;
    	/**
    	 * Adapter position of the row being dragged, set when its float view is created. It
    	 * decides which side of the divider the row must stay on.
    	 */
    	private int mPos;
    	/**
    	 * Height of the first float view measured, used as the minimum when stretching; -1 means
    	 * not yet measured.
    	 */
    	private int origHeight = -1;
    	
    	
    	public SectionController(DragSortListView dslv, SectionAdapter adapter) {
    		// R.id.thumbnail is the handle view that dragHandleHitPosition looks for in each row.
    		// Removal is switched off next, so rows can only be moved.
    		super(dslv, R.id.thumbnail, DragSortController.ON_DOWN, 0);
    		setRemoveEnabled(false);
        	mDslv = dslv;
        	mAdapter = adapter;
        	mDivPos = mAdapter.getDivPosition();
    	}
    	
    	@Override
    	public View onCreateFloatView(int position) {
    		mPos = position;
    		
    		// Builds a fresh row through the adapter, then gives it the handle background at the
    		// highest drawable level, 10000.
    		View v = mAdapter.getView(position, null, mDslv);
    		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section2));
    		v.getBackground().setLevel(10000);
    		return v;
    	}
    	
    	@Override
    	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    		int first = mDslv.getFirstVisiblePosition();
    		int lvDivHeight = mDslv.getDividerHeight();
    		
    		if (origHeight == -1) {
    			origHeight = floatView.getHeight();
    		}
    		
    		// getChildAt takes an index among the visible children, so the divider's adapter
    		// position is offset by the first visible position. The result is null when the
    		// divider is scrolled out of view, and the clamp below is then skipped.
    		View div = mDslv.getChildAt(mDivPos - first);

    		if (touchPoint.x > mDslv.getWidth() / 2) {
    			// For example, a width of 1000 and a touch at x 800 give (800 - 500) / 200 = 1.5,
    			// so the height becomes 1.5 times origHeight. Touches up to x 700 give a scale of
    			// 1 or less, and Math.max keeps the original height.
    			float scale = touchPoint.x - (mDslv.getWidth() / 2);
    			scale /= (float) (mDslv.getWidth() / 5);
    			ViewGroup.LayoutParams lp = floatView.getLayoutParams();
    			lp.height = Math.max(origHeight, (int) (scale * origHeight));
    			floatView.setLayoutParams(lp);
    		}

    		if (div != null) {
    			// A position past the divider is a record; position 0, the add row, is the only
    			// row before it.
    			if (mPos > mDivPos) {
    				// don't allow floating View to go above
    				// section divider
    				final int limit = div.getBottom() + lvDivHeight;
    				// Changing floatPoint moves where the list draws the floating view.
    				if (floatPoint.y < limit) {
    					floatPoint.y = limit;
    				}
    			} else {
    				// don't allow floating View to go below
    				// section divider
    				final int limit = div.getTop() - lvDivHeight - floatView.getHeight();
    				if (floatPoint.y > limit) {
    					floatPoint.y = limit;
    				}
    			}
    		}
    	}
    		
    	@Override
    	public void onDestroyFloatView(View floatView) {
			//do nothing
		}
    	
		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = super.dragHandleHitPosition(ev);
			// The divider can't be dragged, and touches at or beyond a third of the width miss.
			// For example, x 400 on a width of 1000 misses because 1000 / 3 is 333.
			if (res == mDivPos) {
				res = DragSortController.MISS;
			} else {
				int width = mDslv.getWidth();
				if ((int) ev.getX() >= width / 3) {
					res = DragSortController.MISS;
				}
			}
			return res;
		}
	}
	
	
	/**
	 * Presents serviceRecords with one extra divider row at list position 1. Position 0 is data
	 * index 0 (the add row), position 1 is the divider, and any position p above 1 is data index p
	 * - 1. It also applies finished drags to the list.
	 */
	private class SectionAdapter extends BaseAdapter implements DragSortListView.DropListener {
		private static final int SECTION_DIV = 0;
		private static final int SECTION_ONE = 1;
		private static final int SECTION_TWO = 2;
		
		private final List<ServiceRecord> mData;
		private final int mDivPos;
		private final LayoutInflater mInflater;
		private final Context context;
		
		
		public SectionAdapter(Context aContext, List<ServiceRecord> names) {
			context = aContext;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = names;
			// Fixed at 1, so the divider always follows the add row.
			mDivPos = 1; 
		}
		
		
		public void drop(int from, int to) {
			// from and to are list positions that count the divider. For example, a drag from 4 to
			// 2 removes data index 3 and inserts it at data index 1, making it the first record.
			if (from != to) {
				ServiceRecord data = mData.remove(dataPosition(from));
				mData.add(dataPosition(to), data);
				this.notifyDataSetChanged();
			}
		}
		

		/**
		 * The count is one more than the data size, to make room for the divider row.
		 */
		@Override
		public int getCount() { return mData.size() + 1; }
		
		

		public int getDivPosition() { return mDivPos; }

		@Override
		public ServiceRecord getItem(int position) {
		    // The divider has no record. It is also disabled, so clicks on it never reach
		    // onItemClick.
		    if (position == mDivPos) {
		        return null;
		    }

		    ServiceRecord data = mData.get(dataPosition(position));
		    return data;
		}

		@Override
		public long getItemId(int position) { return position; }
		
		
		@Override
		public int getItemViewType(int position) {
			// The three types let the list recycle divider views separately from record rows,
			// matching getViewTypeCount.
			if(position == mDivPos) {
				return SECTION_DIV;
			} else if(position < mDivPos) {
				return SECTION_ONE;
			} else {
				return SECTION_TWO;
			}
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int type = getItemViewType(position);
			
			// A view is inflated only when none is recycled. Recycled views share the requested
			// type, so a divider view is never filled with record data.
			if(v == null) {
				if(type == SECTION_DIV) {
					v = mInflater.inflate(R.layout.section_div, parent, false);
				} else {
					 v = mInflater.inflate(R.layout.listview_row_gradient_bg, parent, false);
				}
			}
			
			if(type != SECTION_DIV) {
				ServiceRecord data = mData.get(dataPosition(position));
				TextView tv = (TextView)v.findViewById(R.id.label);
				tv.setText((mData.get(dataPosition(position))).getName());
				int idImgResource = 0;
				
				// The add row (id -1) shows the drawable named by its thumbUrl. Every real record
				// shows the import/export icon, which sits in the thumbnail view that
				// SectionController uses as the drag handle.
				if(data.getId() == -1) {
					idImgResource = context.getResources().getIdentifier(data.getThumbUrl(), "drawable", context.getPackageName());
				} else {
					idImgResource = context.getResources().getIdentifier("@drawable/content_import_export", "drawable", context.getPackageName());
				}
				ImageView dragIcon = (ImageView) v.findViewById(R.id.thumbnail);
				
				dragIcon.setImageResource(idImgResource);

			}
			
			return v;
		}
		
		
		@Override
		public int getViewTypeCount() { return 3; }
		
		
		@Override
		public boolean isEnabled(int position) { return position != mDivPos; }
		

		private int dataPosition(int position) {
			// For example, position 3 maps to index 2, while position 0 stays 0.
			if(position > mDivPos) {
				return position - 1;
			} else {
				return position;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Tells the list that some rows, here only the divider, may be disabled, so isEnabled
			// is consulted for each row.
			return false;
		}
		
	}
	
}
