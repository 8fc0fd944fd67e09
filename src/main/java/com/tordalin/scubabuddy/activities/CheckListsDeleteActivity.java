/*
 * Fills in RecordsDeleteActivity's hooks for check lists. The base class loads them through
 * getExistingCheckLists, sorts them, labels each row by name and, on Delete, writes back only the
 * unmarked ones.
 */
package com.tordalin.scubabuddy.activities;

import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CheckList;

import java.util.List;

/**
 * This file provides a view to delete stored check lists
 *
 */
public class CheckListsDeleteActivity extends RecordsDeleteActivity<CheckList> {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_lists_delete;
	}

	@Override
	protected int getRootLayoutId() {
		return R.id.checkListDeleteLayout;
	}

	@Override
	protected int getTitleId() {
		return R.string.titleCheckListsDelete;
	}

	@Override
	protected List<CheckList> getExistingRecords() {
		return getExistingCheckLists();
	}

	@Override
	protected void saveRecords(List<CheckList> records) {
		// Receives the whole list of kept check lists, so the stored set is replaced, not edited
		// in place.
		saveCheckLists(records);
	}

	@Override
	protected String getName(CheckList record) {
		return record.getName();
	}
}
