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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalin.scubabuddy.GoogleAnalyticsApp;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.Contact;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows an "add" row followed by the stored contacts sorted by name. Tapping a contact opens it,
 * and the header icon opens the delete screen once a contact exists.
 */
public class ContactsActivity extends CustomActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Entry 0 is always the "add" row with id -1. The stored contacts follow it.
	 */
	private List<Contact> contacts;
	private ContactsAdapter adapter;
	private ImageButton delBtn;
	private AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		// Get default tracker
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("ContactsActivity");

		hdrMainTitle.setText(getResources().getString(R.string.titleContacts));

		// The list is filled in onResume. The adapter keeps this same instance, so it is only ever
		// cleared and refilled.
		contacts = new ArrayList<Contact>();
		adapter = new ContactsAdapter(this, contacts);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		delBtn = (ImageButton) findViewById(R.id.editIcon);
		delBtn.setImageResource(R.drawable.content_discard_lt);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 2 must match the delete branch in onActivityResult.
				startActivityForResult(new Intent(view.getContext(), ContactsDeleteActivity.class), 2);
			}
		});

		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listView.getId() == parent.getId()) {
			// Position 0 is the add row. Every other position holds a stored contact.
			if (position == 0) {
				startActivityForResult(new Intent(this, ContactAddActivity.class), 1);
			} else {
				Intent intent = new Intent(this, ContactActivity.class);
				intent.putExtra(CustomActivity.CONTACT, (Contact) listView.getItemAtPosition(position));
				startActivity(intent);
			}
		}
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

		// Reloaded on every resume, so changes made in the contact screens show on return.
		updateContacts();
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.contactsLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	private void buildContacts() {
		List<Contact> records = getExistingContacts();
		// The add row is added before sorting, so it stays first.
		contacts.add(new Contact(-1L, getResources().getString(R.string.txtAddContact), "@drawable/content_new"));
		if (!records.isEmpty()) {
			Collections.sort(records);
			for (Contact record : records) contacts.add(record);
		}
	}

	/**
	 * Rebuilds the list from storage, and shows the delete icon only when a contact exists
	 * besides the add row.
	 */
	private void updateContacts() {
		contacts.clear();
		buildContacts();
		adapter.notifyDataSetChanged();

		if (contacts.size() > 1) {
			delBtn.setVisibility(View.VISIBLE);
		} else {
			delBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is add and request 2 is delete. Both reload only on RESULT_OK.
		if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
			updateContacts();
		}
	}

	/**
	 * List adapter showing each row's name with the drawable named by its thumbUrl
	 */
	private class ContactsAdapter extends BaseAdapter {
		private final List<Contact> data;
		private final LayoutInflater inflater;
		private final Context context;

		public ContactsAdapter(Context aContext, List<Contact> data) {
			context = aContext;
			this.data = data;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Contact getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.listview_row_gradient_bg, parent, false);
			}

			Contact contact = data.get(position);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(contact.getName());

			ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
			thumbnail.setImageResource(context.getResources().getIdentifier(contact.getThumbUrl(), "drawable", context.getPackageName()));
			return row;
		}
	}
}
