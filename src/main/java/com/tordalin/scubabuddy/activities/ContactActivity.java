package com.tordalin.scubabuddy.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.tordalin.scubabuddy.entities.ListViewPhone;
import com.tordalin.scubabuddy.entities.Phone;
import com.tordalin.scubabuddy.utils.CustomDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Contact passed in the CONTACT extra with a call row and a message row per number.
 * The edit icon opens the editor with request code 1.
 */
public class ContactActivity extends CustomActivity implements AdapterView.OnItemClickListener {

	/**
	 * Call texts indexed by a phone's label, in ContactForm's spinner order: Home, Mobile, Work.
	 */
	private static final int[] CALL_TEXTS = { R.string.txtCallHome, R.string.txtCallMobile, R.string.txtCallWork };

	private AdView adView = null;
	private Contact contact;
	private TextView name;
	private List<ListViewPhone> phones;
	private PhoneAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		hdrMainTitle.setText(getResources().getString(R.string.titleContact));

		tracker = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("ContactActivity");

		// The CONTACT extra must be present: the screen is filled from it without a null check.
		contact = (Contact) getIntent().getSerializableExtra(CustomActivity.CONTACT);

		name = (TextView) findViewById(R.id.name);

		phones = new ArrayList<ListViewPhone>();
		adapter = new PhoneAdapter(this, phones);
		ListView phoneList = (ListView) findViewById(R.id.phoneList);
		phoneList.setAdapter(adapter);
		phoneList.setOnItemClickListener(this);

		ImageButton editBtn = (ImageButton) findViewById(R.id.editIcon);
		editBtn.setImageResource(R.drawable.content_edit_lt);
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ContactEditActivity.class);
				intent.putExtra(CustomActivity.CONTACT, contact);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});

		updateDisplayedContact();

		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(request);
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * A call row opens the dialer with the number and a message row opens a message to it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListViewPhone phone = phones.get(position);
		Intent intent;
		if (phone.isCall()) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getNumber()));
		} else {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone.getNumber()));
		}

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No dialer or messaging app on the device
			CustomDialog.showDialog(this,
					getResources().getString(R.string.txtErrorCall),
					getResources().getString(R.string.txtError),
					getResources().getString(R.string.txtOk),
					null);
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
	}

	private void applyPreferences() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.contactLayout);
		if (getBackgroundImage().equals(BK_IMG_HIDE)) {
			layout.setBackgroundResource(R.drawable.background);
		} else {
			layout.setBackgroundResource(R.drawable.dive_bg);
		}
	}

	/**
	 * Shows the contact's name and rebuilds the rows: per number a call row, then a message row.
	 */
	private void updateDisplayedContact() {
		name.setText(contact.getName());

		phones.clear();
		for (Phone phone : contact.getPhones()) {
			phones.add(new ListViewPhone(getResources().getString(CALL_TEXTS[phone.getLabel()]), true, phone, "@drawable/device_access_call"));
			phones.add(new ListViewPhone(getResources().getString(R.string.txtSendMsg), false, phone, "@drawable/social_send_now"));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK replaces the contact. A cancelled edit leaves the screen unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			contact = (Contact) data.getSerializableExtra(CustomActivity.CONTACT);
			updateDisplayedContact();
		}
	}

	/**
	 * List adapter showing each row's text, number and the drawable named by its thumbUrl
	 */
	private class PhoneAdapter extends BaseAdapter {
		private final List<ListViewPhone> data;
		private final LayoutInflater inflater;
		private final Context context;

		public PhoneAdapter(Context aContext, List<ListViewPhone> data) {
			context = aContext;
			this.data = data;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public ListViewPhone getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.listview_row_phone_white, parent, false);
			}

			ListViewPhone phone = data.get(position);
			TextView phoneLabel = (TextView) row.findViewById(R.id.phoneLabel);
			phoneLabel.setText(phone.getMessage());
			TextView phoneNbr = (TextView) row.findViewById(R.id.phoneNbr);
			phoneNbr.setText(phone.getNumber());

			ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
			thumbnail.setImageResource(context.getResources().getIdentifier(phone.getThumbUrl(), "drawable", context.getPackageName()));
			return row;
		}
	}
}
