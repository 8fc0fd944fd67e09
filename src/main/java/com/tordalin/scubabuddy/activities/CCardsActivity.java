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
import com.tordalin.scubabuddy.entities.CCard;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Displays available cards. Allows user to tap on a card name to view more detail on the card.  Can add or delete cards.
 * @see com.tordalin.scubabuddy.entities.CCard
 */
public class CCardsActivity extends CustomActivity implements AdapterView.OnItemClickListener {

	/**
	 * Preference key for the user's row order, stored as '|' separated card ids. It is written in
	 * onPause and read back in onResume.
	 */
	public static final String CCARD_LIST_ORDER	=	"CCARD_LIST_ORDER";

	private DragSortListView listView;
	/**
	 * Backing rows for the adapter. Index 0 is always the "add" pseudo card with id -1, and real
	 * cards follow it. The adapter shows a divider row between the two.
	 */
	private List<CCard> ccardList;
	private SectionAdapter adapter;
	private ImageButton delBtn;
	private AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ccards);

		// Get default tracker
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("CCardsActivity");

		hdrMainTitle.setText(getResources().getString(R.string.titleCCards));

		ccardList = new ArrayList<CCard>();
		// The list must be filled before the adapter gets it. The adapter keeps this same
		// instance, so it is only ever cleared and refilled.
		buildCCards();
		adapter = new SectionAdapter(this, ccardList);

		listView = (DragSortListView) findViewById(R.id.list);
		listView.setDropListener(adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		SectionController controller = new SectionController(listView, adapter);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);

		// setup the delete button, might be hidden to start
		delBtn = (ImageButton) findViewById(R.id.editIcon);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(view.getContext(), CCardsDeleteActivity.class), 2);
			}
		});
		// More than one entry means there is at least one real card besides the add row.
		if (ccardList.size() > 1) {
			delBtn.setImageResource(R.drawable.content_discard_lt);
			delBtn.setVisibility(View.VISIBLE);
		}

		adView = (AdView)this.findViewById(R.id.adView);	
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Removes anything the superclass added. Item ids MENU_ADD and MENU_DELETE must match
		// onOptionsItemSelected.
		menu.clear();
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, getResources().getString(R.string.txtAddCCard)).setIcon(R.drawable.content_new);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, getResources().getString(R.string.txtDelete)).setIcon(R.drawable.content_discard);
		return true;
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	/* (non-Javadoc)
	* @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if ( listView.getId() == parent.getId() ) {
			// Row 0 is the add row and row 1 is the disabled divider, so any other position is a
			// card.
			if (position == 0) {
				startActivityForResult(new Intent(this, CCardAddActivity.class), 1);
			} else {
				Intent showCCard	=	new Intent(this, CCardActivity.class);
				showCCard.putExtra(C_CARD, (CCard) listView.getItemAtPosition(position));
				startActivity(showCCard);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resp = true;
		switch(item.getItemId()) {
			case MENU_ADD:
				// Shares request code 2 with delete, and onActivityResult treats codes 1 and 2
				// alike.
				startActivityForResult(new Intent(this, CCardAddActivity.class), 2);
				break;
			case MENU_DELETE:
				startActivityForResult(new Intent(this, CCardsDeleteActivity.class), 2);
				break;
			default:
				resp = super.onOptionsItemSelected(item);
				break;
		}
		return resp;
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
		// Saves the order on every pause, including when a child screen opens, so onResume can
		// restore it after updateCCards re-sorts the list.
		SharedPreferences prefs	=	getSharedPreferences(PREF_FILE, MODE_PRIVATE);

		SharedPreferences.Editor editor	=	prefs.edit();
		editor.putString(CCARD_LIST_ORDER, buildSortOrder());
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyPreferences();
		adView.resume();

		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// update cards list every time the page is viewed
		updateCCards();
		// onActivityResult runs before onResume, so a refresh there is always followed by this
		// reload and reorder.
		if (ccardList.size() > 1) {
			delBtn.setImageResource(R.drawable.content_discard_lt);
			delBtn.setVisibility(View.VISIBLE);

			// set default order from preferences
			SharedPreferences prefs	=	getSharedPreferences(PREF_FILE, MODE_PRIVATE);
			String order	=	prefs.getString(CCARD_LIST_ORDER, null);
			setSortOrder(order);
		} else {
			delBtn.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Apply preferences.
	 */
	private void applyPreferences() {
		RelativeLayout layout	=	(RelativeLayout) findViewById(R.id.ccardsLayout);
		String bgPref	=	getBackgroundImage();
		// Exact text match against the stored preference value.
		if (bgPref.equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	/**
	 * Loads existing cards and appends them into the underlying sections data structure.
	 * @see com.tordalin.scubabuddy.activities.CCardsActivity#updateCCards()
	 */
	private void buildCCards(){
		List<CCard> records	=	getExistingCCards();

		// add an add record row
		ccardList.add(new CCard(-1L, getResources().getString(R.string.txtAddCCard), null, null, null, "@drawable/content_new"));
		if (records != null && !records.isEmpty()) {
			// Natural CCard order. The user's saved order is applied afterwards by setSortOrder.
			Collections.sort(records);
			for (CCard rec : records) {
				ccardList.add(rec);
			}
		}
	}

	/**
	 * Serializes the current list order as a '|' separated list of ids.
	 * @return String
	 */
	private String buildSortOrder() {
		StringBuffer buf	=	new StringBuffer();
		if (ccardList != null && !ccardList.isEmpty()) {
			for (CCard card : ccardList) {
				buf.append(card.getId());
				buf.append('|');
			}
			// Drops the trailing separator. For example, ids -1, 5, 3 give "-1|5|3".
			buf.setLength(buf.length() - 1);
		}
		return buf.toString();
	}

	/**
	 * Takes the persisted sort order from preferences and applies it to the current section order data structure
	 * of all loaded cards.
	 * <string1id>|<string2id>|<string3id>|<string4id>|...|<stringxid>
	 * @param order String - List of ids in desired order
	 */
	@SuppressLint("UseSparseArrays")
	private void setSortOrder(String order) {
		List<CCard> temp	=	new ArrayList<CCard>();
		// A null order, meaning nothing was saved yet, leaves the current order unchanged.
		if (order != null) {
			String[] orderList	=	order.split("\\|");
			HashMap<Long, CCard> map	=	new HashMap<Long, CCard>();
			// Keyed by id, with entries removed as they are placed, so an id repeated in the
			// string is only used once.
			for (CCard card : ccardList) map.put(card.getId(), card);

			for (int x = 0; x < orderList.length; x++) {
				// Every piece must parse as a long. Ids with no loaded card are skipped.
				Long id	=	Long.valueOf(orderList[x]);
				CCard ccard	=	map.get(id);
				if (ccard != null) {
					temp.add(ccard);
					map.remove(id);
				}
			}

			// get any left overs here (new values)
			for (CCard value : map.values()) temp.add(value);

			// apply the new order
			ccardList.clear();
			ccardList.addAll(temp);
		}
	}
	
	/**
	 * Reloads the cards and refreshes the list.
	 * @see com.tordalin.scubabuddy.activities.CustomActivity#getExistingCCards()
	 */
	private void updateCCards() {
		ccardList.clear();
		buildCCards();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes refresh only on RESULT_OK, so a cancelled child leaves the list as it
		// is.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				updateCCards();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				updateCCards();
			}
		}
	}

	/**
	 * Handles the drag and drop functionality for the cards list.
	 */
	private class SectionController extends DragSortController {

		private final SectionAdapter mAdapter;
		private int mPos;
		private final DragSortListView mDslv;
		private final int mDivPos;
		private int origHeight	=	-1;

		/**
		 * 
		 * @param dslv DragSortListView
		 * @param adapter SectionAdapter
		 */
		public SectionController(DragSortListView dslv, SectionAdapter adapter) {
			// Drags start from the row's thumbnail view.
			super(dslv, R.id.thumbnail, DragSortController.ON_DOWN, 0);
			// Rows can only be reordered, never removed by dragging.
			setRemoveEnabled(false);
			mDslv = dslv;
			mAdapter = adapter;
			// Cached once, since the adapter fixes the divider at row 1.
			mDivPos = mAdapter.getDivPosition();
		}

		/**
		 * Creates the float view for the dragged row
		 * @param position int
		 * @return View
		 */
		@Override
		public View onCreateFloatView(int position) {
			mPos = position;
			View v = mAdapter.getView(position, null, mDslv);
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section2));
			// 10000 is the top of the Drawable level range.
			v.getBackground().setLevel(10000);
			return v;
		}

		@Override
		public void onDestroyFloatView(View floatView) {
			// nothing to release
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
			final int first = mDslv.getFirstVisiblePosition();
			final int lvDivHeight = mDslv.getDividerHeight();

			if (origHeight == -1) {
				// Taken from the first drag event only. The field lives as long as the controller,
				// so later drags reuse this height.
				origHeight = floatView.getHeight();
			}
			
			// The child index is relative to the first visible row. getChildAt returns null when
			// the divider is off screen, and then no clamp applies.
			View div = mDslv.getChildAt(mDivPos - first);
			
			if(touchPoint.x > mDslv.getWidth() / 2) {
				// Scale grows with the distance right of center, in units of a fifth of the width.
				// For example, width 500 and touch x 400 give 150 / 100 = 1.5, so the height is
				// 1.5 times the original. It never goes below the original height.
				float scale = touchPoint.x - mDslv.getWidth() / 2;
				scale /= (float) (mDslv.getWidth() / 5);
				ViewGroup.LayoutParams lp = floatView.getLayoutParams();
				lp.height = Math.max(origHeight, (int) (scale * origHeight));
				floatView.setLayoutParams(lp);
			}

			if (div != null) {
				// A card that started below the divider stays below it, and the add row above it
				// stays above.
				if (mPos > mDivPos) { 
					// don't allow floating View to go above section divider
					final int limit = div.getBottom() + lvDivHeight;
					if (floatPoint.y < limit) {
						floatPoint.y = limit;
					}
				} else { 
					// don't allow floating View to go below section divider
					final int limit = div.getTop() - lvDivHeight - floatView.getHeight(); 
					if (floatPoint.y > limit) {
						floatPoint.y = limit;
					}
				}
			}
		}

		/**
		 * This is the method that determines the drag start location.
		 * if the passed position is the divider return -1 so the drag does not start.  A drag only starts
		 * when the press is within the left third of the list width.
		 */
		@Override
		public int startDragPosition(MotionEvent ev) {
			// Gives the row whose thumbnail was hit, or a miss value.
			int res = super.dragHandleHitPosition(ev);
			// if it is the divider return -1 for no selection.
			if (res == mDivPos) {
				res = DragSortController.MISS;
			} else {
				// presses at or beyond 1/3 of the width do not start a drag
				int width	=	mDslv.getWidth();
				if ((int)ev.getX() >= width / 3) {
					res = DragSortController.MISS;
				}
			}
			return res;
		}
	}

	/**
	 * Defines the structure and appearance of the sections. 
	 */
	private class SectionAdapter extends BaseAdapter implements DragSortListView.DropListener {

		/**
		 * These values must stay within 0..getViewTypeCount()-1 for view recycling.
		 */
		private static final int SECTION_DIV = 0;
		private static final int SECTION_ONE = 1;
		private static final int SECTION_TWO = 2;

		private final Context context;
		private final List<CCard> mData;
		private final int mDivPos;
		private final LayoutInflater mInflater;

		/**
		 * 
		 * @param ctx Context
		 * @param names List<CCard>
		 */
		public SectionAdapter(Context ctx, List<CCard> names)  
		{
			context = ctx;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			mData = names;
			// The divider is fixed at row 1, just below the add row.
			mDivPos = 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public void drop(int from, int to) {
			if (from != to) {
				// from and to are list rows, and dataPosition maps them to list indexes. For
				// example, moving row 4 to row 2 removes index 3 and inserts at index 1.
				CCard data = mData.remove(dataPosition(from));
				mData.add(dataPosition(to), data);
				notifyDataSetChanged();
			}
		}

		/**
		 * Number of rows
		 */
		@Override
		public int getCount() {
			// One extra row for the divider.
			return mData.size() + 1;
		}

		/**
		 * Returns the position of the section divider row
		 * @return int
		 */
		public int getDivPosition() {
			return mDivPos;
		}

		/**
		 * Get item based on position
		 */
		@Override
		public CCard getItem(int position) {
			return (position == mDivPos) ? null : mData.get(dataPosition(position));
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, not the card id.
			return position;
		}

		/**
		 * Gets item view type: divider, first section or second section.
		 */
		@Override
		public int getItemViewType(int position) {
			return (position == mDivPos) ? SECTION_DIV : (position < mDivPos) ? SECTION_ONE : SECTION_TWO;
		}

		/**
		 * Generates the view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View row;

			// ListView only hands back a convertView of the same view type, so a recycled row
			// already has the right layout.
			if (convertView != null) {
				row = convertView;
			} else {
				if (type == SECTION_DIV) {
					row = mInflater.inflate(R.layout.section_div, parent, false);
				} else {
					row = mInflater.inflate(R.layout.listview_row_gradient_bg, parent, false);
				}
			}

			if (type != SECTION_DIV) {
				CCard optionData = mData.get(dataPosition(position));

				TextView label = (TextView) row.findViewById(R.id.label);
				label.setText(mData.get(dataPosition(position)).getName());
				int image = 0;
				if (optionData.getId() == -1L) {
					image = context.getResources().getIdentifier(optionData.getThumbUrl(), "drawable", context.getPackageName());
				} else {
					image = context.getResources().getIdentifier("@drawable/content_import_export", "drawable", context.getPackageName());
				}

				// the add row shows its own icon, card rows show the drag handle icon
				ImageView dragHandle = (ImageView) row.findViewById(R.id.thumbnail);
				dragHandle.setImageResource(image);
			}
			return row;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/* (non-Javadoc)
		* @see android.widget.BaseAdapter#isEnabled(int)
		*/
		@Override
		public boolean isEnabled(int position) {
			// The divider cannot be tapped or selected.
			return position != mDivPos;
		}

		private int dataPosition(int position) {
			// Rows after the divider shift down by one. For example, row 2 maps to index 1 and row
			// 0 to index 0. Row 1 is the divider and is handled by the callers.
			return position > mDivPos ? position - 1 : position;
		}
	}
}
