/*
 * Fills in RecordsDeleteActivity's hooks for contacts. Rows come from getExistingContacts, sorted
 * and labelled by name, and Delete writes the unmarked contacts back through saveContactsList.
 */
package com.tordalin.scubabuddy.activities;

import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.Contact;

import java.util.List;

/**
 * This file provides a view to delete stored contacts
 *
 */
public class ContactsDeleteActivity extends RecordsDeleteActivity<Contact> {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_contacts_delete;
	}

	@Override
	protected int getRootLayoutId() {
		return R.id.contactsDeleteLayout;
	}

	@Override
	protected int getTitleId() {
		return R.string.titleContactsDelete;
	}

	@Override
	protected List<Contact> getExistingRecords() {
		return getExistingContacts();
	}

	@Override
	protected void saveRecords(List<Contact> records) {
		// Gets the full list of kept contacts and replaces the stored list with it.
		saveContactsList(records);
	}

	@Override
	protected String getName(Contact record) {
		return record.getName();
	}
}
