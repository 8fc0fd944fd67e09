/*
 * Lets the user enter a name and build up item strings, then creates a new checklist from them.
 * Item names are trimmed, and blank or duplicate entries are refused with a warning dialog. On
 * add, a CheckList is built with an id from the current time and passed to saveCheckList, and the
 * screen finishes with RESULT_OK and an empty result Intent. Cancel finishes with RESULT_CANCELED.
 * itemList is shared with the adapter, so adding to it and notifying refreshes the list.
 */
package com.tordalin.scubabuddy.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Date;
import java.util.List;

public class CheckListAddActivity extends CustomActivity implements View.OnClickListener {

	private EditText name;
	private EditText item;
	private Button cancelBtn;
	private Button addItemBtn;
	private Button addBtn;
	private ListView listView;
	private AdView adView = null;
	private CheckListAdapter adapter;
	/**
	 * Same list object the adapter reads, so its order is the order shown and saved.
	 */
	private final List<String> itemList = new ArrayList<String>();

	@Override
	public void onClick(final View v) {
		if (v.getId() == addBtn.getId()) {
			addBtnClicked();
		} else if (v.getId() == cancelBtn.getId()) {
			cancelBtnClicked();
		} else if (v.getId() == addItemBtn.getId()) {
			addItemBtnClicked();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list_add);
		hdrMainTitle.setText(getResources().getString(R.string.titleCheckList));

		// Get tracker.
		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// Set screen name.
		tracker.setScreenName("CheckListAddActivity");

		addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
		addItemBtn = (Button) findViewById(R.id.addItemBtn);
		addItemBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);

		name = (EditText) findViewById(R.id.name);
		item = (EditText) findViewById(R.id.item);
		listView = (ListView) findViewById(R.id.itemList);
		adapter = new CheckListAdapter(this, itemList);
		listView.setAdapter(adapter);

		adView = (AdView) findViewById(R.id.adView);
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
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
	}

	@Override
	public void onResume() {
		super.onResume();

		applyPreferences();
		adView.resume();

		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	private void addBtnClicked() {
		// The name must be non-blank after trimming and the list must hold at least one item
		// before anything is saved.
		if (name.getText().toString().trim().equals("")) {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtEnterListName), getResources().getString(R.string.txtWarning),
					getResources().getString(R.string.txtOk), null);
		} else if (itemList.isEmpty()) {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtErrorEmptyList), getResources().getString(R.string.txtWarning),
					getResources().getString(R.string.txtOk), null);
		} else {
			final CheckList checkList = new CheckList();
			// The current time in milliseconds becomes the id, which CheckListActivity also uses
			// in its saved-order preference key.
			checkList.setId(new Date().getTime());
			checkList.setName(name.getText().toString().trim());
			checkList.setThumbUrl("@drawable/navigation_accept");
			checkList.getItems().addAll(itemList);

			saveCheckList(checkList);

			final Intent returnIntent = new Intent();
			// No extras are returned; the caller only learns that a list was saved.
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	private void addItemBtnClicked() {
		// Checks run on the trimmed text, so "  Fins " is stored as "Fins" and counts as a
		// duplicate of an existing "Fins".
		if (item.getText().toString().trim().equals("")) {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtEnterItemName), getResources().getString(R.string.txtWarning),
					getResources().getString(R.string.txtOk), null);
		} else if (alreadyInList(item.getText().toString().trim())) {
			CustomDialog.showDialog(this, getResources().getString(R.string.txtItemInList), getResources().getString(R.string.txtWarning),
					getResources().getString(R.string.txtOk), null);
		} else {
			itemList.add(item.getText().toString().trim());
			// Empties the field for the next entry.
			item.setText("");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Exact, case-sensitive match, so "Mask" and "mask" are both accepted.
	 */
	private boolean alreadyInList(final String item) {
		boolean isPresent = false;
		for (final String currItem : itemList) {
			if (currItem.equals(item) == true) {
				isPresent = true;
				break;
			}
		}
		return isPresent;
	}

	/**
	 * Applies user preference changes
	 */
	private void applyPreferences() {
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.checkListAddLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	private void cancelBtnClicked() {
		final Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	private class CheckListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private final List<String> data;

		public CheckListAdapter(final Activity activity, final List<String> data) {
			super();
			this.data = data;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns the position itself, not the item string.
			return position;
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
				// Inflated with no parent, so layout params from the parent are not applied.
				row = inflater.inflate(R.layout.listview_row_white_bg, null);

				holder = new ViewHolder(row);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			final String optionData = data.get(position);

			holder.label.setText(optionData);

			return row;
		}
	}

	private class ViewHolder {
		TextView label = null;

		ViewHolder(final View base) {
			label = (TextView) base.findViewById(R.id.label);
		}
	}
}
