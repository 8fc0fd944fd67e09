/*
 * Shows one checklist, received in the launching Intent, as a list the user can drag to reorder
 * and tap to tick. The items list holds the display order and itemToggled holds each row's tick at
 * the same index, so any change to one must keep the other in step. The item order is saved to
 * shared preferences on pause, under ITEM_ORDER plus the list id, and is read back and applied on
 * resume. The copy and edit screens are started for a result, and a returned list replaces
 * checkList and resets the display.
 */
package com.tordalin.scubabuddy.activities;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CheckList;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CheckListActivity extends CustomActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Prefix of the preference key holding a list's saved item order; the checklist id is
	 * appended, so each list keeps its own order.
	 */
	public static final String ITEM_ORDER = "ITEM_ORDER_";

	private DragSortListView listView;
	private AdView adView = null;

	private ItemAdapter adapter;
	/**
	 * Backing list shared with ItemAdapter (it becomes mData), so changes here show up after
	 * notifyDataSetChanged.
	 */
	private final List<String> items = new ArrayList<String>();
	/**
	 * Tick state per row, indexed like items; it must be reallocated whenever the number of items
	 * changes.
	 */
	private boolean[] itemToggled;
	private CheckList checkList;
	private TextView name;
	private Button clearBtn;

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		// Clearing removes every tick, so the button is disabled until a row is ticked again.
		if (id == clearBtn.getId()) {
			clearImages();
			clearBtn.setEnabled(false);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list);
		hdrMainTitle.setText(getResources().getString(R.string.titleCheckList));

		// Get tracker.
		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Set screen name.
		tracker.setScreenName("CheckListActivity");

		final ImageButton copyBtn = (ImageButton) findViewById(R.id.commonIcon);
		copyBtn.setImageResource(R.drawable.content_copy);
		copyBtn.setVisibility(View.VISIBLE);
		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Request code 2 marks the copy screen's result in onActivityResult.
				final Intent intent = new Intent(v.getContext(), CheckListCopyActivity.class);
				intent.putExtra(CHK_LIST, checkList);
				startActivityForResult(intent, 2);
			}
		});

		final ImageButton editBtn = (ImageButton) findViewById(R.id.editIcon);
		editBtn.setImageResource(R.drawable.content_edit_lt);
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Request code 1 marks the edit screen's result in onActivityResult.
				final Intent intent = new Intent(v.getContext(), CheckListEditActivity.class);
				intent.putExtra(CHK_LIST, checkList);
				startActivityForResult(intent, 1);
			}
		});

		clearBtn = (Button) findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(this);
		// Starts disabled because no row is ticked yet.
		clearBtn.setEnabled(false);

		// The checklist must arrive under CHK_LIST; its items seed the display list before the
		// adapter is built.
		checkList = (CheckList) getIntent().getSerializableExtra(CHK_LIST);
		items.addAll(checkList.getItems());
		name = (TextView) findViewById(R.id.name);
		name.setText(checkList.getName());

		adapter = new ItemAdapter(this, items);
		listView = (DragSortListView) findViewById(R.id.list);
		listView.setDropListener(adapter);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(this);

		// One controller serves as both the float-view manager and the touch listener, so its
		// drag-start rules decide which touches begin a drag.
		final ItemController controller = new ItemController(listView, adapter);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);

		// Sized only after items is filled, so there is one tick flag per row.
		itemToggled = new boolean[items.size()];
		Arrays.fill(itemToggled, false);

		adView = (AdView) findViewById(R.id.adView);
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final boolean res = super.onCreateOptionsMenu(menu);
		// Drops any entries the superclass added, leaving only the edit entry.
		menu.clear();
		menu.add(0, MENU_EDIT, 0, getResources().getString(R.string.txtEdit)).setIcon(R.drawable.content_edit);
		return res;
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		itemToggled[position] = !itemToggled[position];
		adapter.notifyDataSetChanged();

		// Clear is enabled while at least one row stays ticked and disabled once the last tick is
		// removed.
		boolean notCleared = false;
		for (final boolean i : itemToggled) {
			if (i == true) {
				notCleared = true;
				break;
			}
		}

		if (notCleared) {
			clearBtn.setEnabled(true);
		} else {
			clearBtn.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Id 2 is the edit entry added in onCreateOptionsMenu; it opens the edit screen as the
		// header's edit icon does, with request code 1 for onActivityResult.
		case MENU_EDIT:
			final Intent intent = new Intent(this, CheckListEditActivity.class);
			intent.putExtra(CHK_LIST, checkList);
			startActivityForResult(intent, 1);
			result = true;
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

		final SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		// The current display order, including any drags, is stored under this list's id; commit
		// writes it before returning.
		editor.putString(ITEM_ORDER + checkList.getId(), buildSortOrder());
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		applyPreferences();
		adView.resume();

		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		final SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		// Null means no order has been saved for this list yet, and the current order is kept.
		final String sortOrder = prefs.getString(ITEM_ORDER + checkList.getId(), null);
		setSortOrder(sortOrder);
	}

	/**
	 * Applies user preference changes
	 */
	private void applyPreferences() {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.checkListLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	/**
	 * Joins the items with '|' and cuts the trailing separator, e.g. [Mask, Fins] gives
	 * "Mask|Fins"; an empty list gives an empty string.
	 */
	private String buildSortOrder() {
		final StringBuffer buf = new StringBuffer();
		if (items != null && !items.isEmpty()) {
			for (final String value : items) {
				buf.append(value);
				buf.append('|');
			}
			buf.setLength(buf.length() - 1);
		}
		return buf.toString();
	}

	private void clearImages() {
		Arrays.fill(itemToggled, false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds items in the saved order. Saved "Fins|Mask" with items [Mask, Fins, Reg] gives
	 * [Fins, Mask], then Reg is appended. Saved names no longer in the list are skipped, and
	 * unsaved items follow in HashMap iteration order. It changes items but does not refresh the
	 * adapter or reorder itemToggled.
	 */
	private void setSortOrder(final String sortOrder) {
		final List<String> temp = new ArrayList<String>();
		if (sortOrder != null) {
			final String[] orderList = sortOrder.split("\\|");
			final HashMap<String, String> map = new HashMap<String, String>();
			for (final String item : items) {
				map.put(item, item);
			}
			for (int x = 0; x < orderList.length; x++) {
				final String id = orderList[x];
				final String item = map.get(id);
				if (item != null) {
					temp.add(item);
					map.remove(id);
				}
			}
			for (final String item : map.values()) {
				temp.add(item);
			}

			items.clear();
			items.addAll(temp);
		}
	}

	/**
	 * Replaces the shown name and items with those of checkList, in that list's own order, and
	 * clears all ticks.
	 */
	private void updateDisplayedCheckList() {
		// update checklist label
		name.setText(checkList.getName());

		// Update checklist items
		items.clear();
		items.addAll(checkList.getItems());
		// A new array because an edit or copy can change the item count.
		itemToggled = new boolean[items.size()];
		Arrays.fill(itemToggled, false);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes are handled the same way; a cancelled result leaves the current list
		// and ticks unchanged.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				checkList = (CheckList) data.getSerializableExtra(CHK_LIST);
				updateDisplayedCheckList();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				checkList = (CheckList) data.getSerializableExtra(CHK_LIST);
				updateDisplayedCheckList();
			}
		}
	}

	/**
	 * Adapter over the shared items list that also handles drops from the drag-sort list.
	 */
	private class ItemAdapter extends BaseAdapter implements DragSortListView.DropListener {

		private final Context context;
		private final LayoutInflater mInflater;
		private final List<String> mData;

		public ItemAdapter(final Context context, final List<String> items) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = items;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Keeps ticks attached to their items across a move by recording each item's tick by its
		 * text, moving the item, then reading the ticks back by text. With items [A, B, C] and
		 * ticks [on, off, off], drop(0, 2) gives [B, C, A] and ticks [off, off, on].
		 */
		@Override
		public void drop(final int from, final int to) {
			if (from != to) {
				final HashMap<String, Boolean> map = new HashMap<String, Boolean>();
				for (int x = 0; x < mData.size(); x++) {
					map.put(mData.get(x), itemToggled[x]);
				}

				final String data = mData.remove(dataPosition(from));
				mData.add(dataPosition(to), data);

				for (int x = 0; x < mData.size(); x++) {
					itemToggled[x] = map.get(mData.get(x));
				}

				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public String getItem(final int position) {
			return mData.get(dataPosition(position));
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			if (row == null) {
				row = mInflater.inflate(R.layout.listview_row_white_bg, parent, false);

				holder = new ViewHolder(row);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Reads mData at the raw position, which matches getItem because dataPosition returns
			// its input unchanged.
			holder.label.setText(mData.get(position));
			holder.thumbnail.setImageResource(R.drawable.content_import_export);

			// A ticked row shows the accept image and an unticked one shows the filler.
			if (itemToggled[position]) {
				holder.image.setImageResource(R.drawable.navigation_accept);
			} else {
				holder.image.setImageResource(R.drawable.filler);
			}

			return row;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEnabled(final int position) {
			return true;
		}

		private int dataPosition(final int position) {
			return position;
		}
	}

	/**
	 * Starts drags from the row thumbnail on touch-down, with removal turned off, and stretches
	 * the floating row as it moves right.
	 */
	private class ItemController extends DragSortController {
		private final DragSortListView mDslv;
		private final ItemAdapter mAdapter;
		private int origHeight = -1;

		public ItemController(final DragSortListView dslv, final ItemAdapter adapter) {
			super(dslv, R.id.thumbnail, DragSortController.ON_DOWN, 0);
			setRemoveEnabled(false);
			mDslv = dslv;
			mAdapter = adapter;
		}

		@Override
		public View onCreateFloatView(final int position) {
			// Passes a null convertView so the floating row is a freshly inflated view and not one
			// still shown in the list.
			final View v = mAdapter.getView(position, null, mDslv);
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section2));
			v.getBackground().setLevel(10000);
			return v;
		}

		@Override
		public void onDestroyFloatView(final View floatView) {
		}

		@Override
		public void onDragFloatView(final View floatView, final Point floatPoint, final Point touchPoint) {
			// The first height seen is kept for the life of the controller and used as the base
			// for all later scaling.
			if (origHeight == -1) {
				origHeight = floatView.getHeight();
			}

			// set the float view's height directly according
			// to how far across the screen the user has
			// dragged it
			if (touchPoint.x > mDslv.getWidth() / 2) {
				// Past the middle, height grows with distance: with width 1000 and touch x 800,
				// scale is 300 / 200 = 1.5, so the height becomes 1.5 times the original. Math.max
				// keeps it from ever going below the original.
				float scale = touchPoint.x - mDslv.getWidth() / 2;
				scale /= (float) (mDslv.getWidth() / 5);
				final ViewGroup.LayoutParams lp = floatView.getLayoutParams();
				lp.height = Math.max(origHeight, (int) (scale * origHeight));
				floatView.setLayoutParams(lp);
			}
		}

		@Override
		public int startDragPosition(final MotionEvent ev) {
			final int res = super.dragHandleHitPosition(ev);
			final int width = mDslv.getWidth();
			// A drag starts only when the touch is in the left third of the list and on a
			// thumbnail; every other touch returns MISS.
			if ((int) ev.getX() < width / 3) {
				return res;
			}
			return DragSortController.MISS;
		}
	}

	/**
	 * Caches the row's three child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView image = null;
		TextView label = null;
		ImageView thumbnail = null;

		ViewHolder(final View base) {
			image = (ImageView) base.findViewById(R.id.image);
			label = (TextView) base.findViewById(R.id.label);
			thumbnail = (ImageView) base.findViewById(R.id.thumbnail);
		}
	}
}
