package com.tordalin.scubabuddy.activities;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.Contact;
import com.tordalin.scubabuddy.entities.Phone;
import com.tordalin.scubabuddy.utils.CustomDialog;

/**
 * The name field and the three number rows shared by ContactAddActivity and ContactEditActivity.
 * A phone's label is the position of its type spinner: 0 Home, 1 Mobile, 2 Work.
 */
class ContactForm {

	private final Activity activity;
	private final EditText name;
	private final EditText[] numbers;
	private final Spinner[] types;

	ContactForm(Activity activity) {
		this.activity = activity;
		name = (EditText) activity.findViewById(R.id.name);
		numbers = new EditText[] {
				(EditText) activity.findViewById(R.id.phone1Nbr),
				(EditText) activity.findViewById(R.id.phone2Nbr),
				(EditText) activity.findViewById(R.id.phone3Nbr) };
		types = new Spinner[] {
				(Spinner) activity.findViewById(R.id.phoneType1Spinner),
				(Spinner) activity.findViewById(R.id.phoneType2Spinner),
				(Spinner) activity.findViewById(R.id.phoneType3Spinner) };

		// The order here is the label order, and ContactActivity's call texts follow it.
		String[] labels = {
				activity.getResources().getString(R.string.lblHomeNbr),
				activity.getResources().getString(R.string.lblMobileNbr),
				activity.getResources().getString(R.string.lblWorkNbr) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (Spinner type : types) type.setAdapter(adapter);
	}

	/**
	 * Shows the contact's name and its numbers in order, from the first row on.
	 */
	void fill(Contact contact) {
		name.setText(contact.getName());
		for (int x = 0; x < contact.getPhones().size(); x++) {
			Phone phone = contact.getPhones().get(x);
			numbers[x].setText(phone.getNumber());
			types[x].setSelection(phone.getLabel());
		}
	}

	/**
	 * Shows txtErrorName and returns false, leaving contact unchanged, when the name is blank.
	 * Otherwise sets the name and replaces the phones with the rows whose number is not blank.
	 */
	boolean readInto(Contact contact) {
		if (name.getText().toString().trim().equals("")) {
			CustomDialog.showDialog(activity,
					activity.getResources().getString(R.string.txtErrorName),
					activity.getResources().getString(R.string.txtWarning),
					activity.getResources().getString(R.string.txtOk),
					null);
			return false;
		}

		contact.setName(name.getText().toString().trim());
		contact.getPhones().clear();
		for (int x = 0; x < numbers.length; x++) {
			String number = numbers[x].getText().toString().trim();
			if (!number.equals("")) {
				contact.getPhones().add(new Phone(types[x].getSelectedItemPosition(), number));
			}
		}
		return true;
	}
}
