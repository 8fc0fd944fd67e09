/*
 * Tests the emergency contact screens from the home screen's Contacts button: the contact list,
 * the add form, a contact's view, the edit form and the delete screen. fill and add drive a form
 * with three number fields, each with a type spinner, and take their arguments as number and type
 * pairs. rows reads the contact list, the delete list or the phone list from its adapter. On a
 * contact's view, each saved number has a Call row and a Send Message row, and the tests check the
 * intents those rows start.
 */
package com.tordalin.scubabuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordalin.scubabuddy.AppTest;
import com.tordalin.scubabuddy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Emergency contacts: list, add, view with call and message, edit, delete.
 */
public class ContactsTest extends AppTest {

	/**
	 * Type spinner positions; the rows read them back as Home, Mobile and Work.
	 */
	private static final int HOME = 0, MOBILE = 1, WORK = 2;
	/**
	 * NBRS[i] and TYPES[i] belong to the same form row, so pair i of fill's arguments goes to row
	 * i.
	 */
	private static final int[] NBRS = { R.id.phone1Nbr, R.id.phone2Nbr, R.id.phone3Nbr };
	private static final int[] TYPES = { R.id.phoneType1Spinner, R.id.phoneType2Spinner, R.id.phoneType3Spinner };

	/** Home, then the contacts list. */
	private void contacts() {
		home();
		tap("Contacts");
		follow();
	}

	private void pick(int spinnerId, int position) {
		((Spinner) top().findViewById(spinnerId)).setSelection(position);
		// idle lets work posted by the selection run before the next step.
		idle();
	}

	/** Fills the open add or edit form: a name, then number and type pairs from the first row on. */
	private void fill(String name, Object... numbersAndTypes) {
		type(R.id.name, name);
		// x steps by two, and x / 2 picks the row. ("555-0101", MOBILE, "555-0102", WORK) fills
		// rows 0 and 1. An odd count fails on numbersAndTypes[x + 1], and more than three pairs
		// overruns NBRS.
		for (int x = 0; x < numbersAndTypes.length; x += 2) {
			type(NBRS[x / 2], (String) numbersAndTypes[x]);
			// The type must be an Integer, which is what the int constants box to.
			pick(TYPES[x / 2], (Integer) numbersAndTypes[x + 1]);
		}
	}

	/** Adds a contact through the add row and returns to the list. */
	private void add(String name, Object... numbersAndTypes) {
		// Row 0 of the contact list is the add row.
		tapRow(R.id.list, 0);
		follow();
		fill(name, numbersAndTypes);
		click(R.id.addBtn);
		back();
	}

	private List<String> rows(int listId) {
		ListView list = (ListView) top().findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int x = 0; x < list.getAdapter().getCount(); x++) {
			View row = list.getAdapter().getView(x, null, list);
			// Phone rows join phoneLabel and phoneNbr, as in "Call Work 555-0201". Other lists
			// read only R.id.label.
			TextView label = (TextView) row.findViewById(listId == R.id.phoneList ? R.id.phoneLabel : R.id.label);
			rows.add(label.getText() + (listId == R.id.phoneList ? " " + ((TextView) row.findViewById(R.id.phoneNbr)).getText() : ""));
		}
		return rows;
	}

	/**
	 * Reads the given dialog's message without dismissing the dialog.
	 */
	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private boolean deleteIconShown() {
		// On the contact list, editIcon is the control that opens the delete screen.
		return top().findViewById(R.id.editIcon).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listShowsAddRowThenContactsByNameAndDeleteIconOnceOneExists() {
		contacts();
		assertEquals(Arrays.asList("Add Contact"), rows(R.id.list));
		assertFalse(deleteIconShown());

		add("Zoe Boat", "555-0101", MOBILE);
		assertTrue(deleteIconShown());
		add("Anna Shore", "555-0201", HOME);
		add("Mike Dive", "555-0301", WORK);
		// Contacts appear in name order whatever their add order, with the add row kept first.
		assertEquals(Arrays.asList("Add Contact", "Anna Shore", "Mike Dive", "Zoe Boat"), rows(R.id.list));
	}

	@Test
	public void addSavesNameAndEachNumberWithItsType() {
		contacts();
		// The name has spaces around it, and the second number is only a space; the list shows the
		// trimmed name.
		add("  Anna Shore ", "555-0201", WORK, " ", MOBILE, "555-0203", HOME);
		assertEquals(Arrays.asList("Add Contact", "Anna Shore"), rows(R.id.list));

		tapRow(R.id.list, 1);
		follow();
		assertEquals("Anna Shore", text(R.id.name));
		// The blank second row is left out; the third keeps its own type.
		assertEquals(Arrays.asList("Call Work 555-0201", "Send Message 555-0201",
				"Call Home 555-0203", "Send Message 555-0203"), rows(R.id.phoneList));
	}

	@Test
	public void addRefusesMissingNameAndCancelSavesNothing() {
		contacts();
		tapRow(R.id.list, 0);
		follow();
		// A name made only of spaces counts as missing.
		fill("   ", "555-0101", HOME);
		click(R.id.addBtn);
		assertEquals("Please enter a name.", message(latestDialog()));
		// After the refusal, the form stays open.
		assertFalse(top().isFinishing());

		click(R.id.cancelBtn);
		back();
		assertEquals(Arrays.asList("Add Contact"), rows(R.id.list));
		assertFalse(deleteIconShown());
	}

	@Test
	public void viewCallRowDialsAndMessageRowTextsThatNumber() {
		contacts();
		add("Zoe Boat", "555-0101", MOBILE, "555-0102", WORK);
		tapRow(R.id.list, 1);
		follow();
		assertEquals(Arrays.asList("Call Mobile 555-0101", "Send Message 555-0101",
				"Call Work 555-0102", "Send Message 555-0102"), rows(R.id.phoneList));

		// Rows go Call then Send Message for each number, so row 2 dials the second number and row
		// 1 texts the first.
		tapRow(R.id.phoneList, 2);
		// The shadow records started intents, so nothing is really launched.
		Intent dial = shadowOf(top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0102", dial.getDataString());

		tapRow(R.id.phoneList, 1);
		Intent sms = shadowOf(top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555-0101", sms.getDataString());
	}

	@Test
	public void viewShowsErrorWhenNoAppCanHandleTheRow() {
		contacts();
		add("Zoe Boat", "555-0101", HOME);
		tapRow(R.id.list, 1);
		follow();

		// A device with a dialer but no messaging app: the package manager decides what resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(dialer);
		// This filter matches ACTION_DIAL on tel: with the default category, so Call rows resolve
		// and the smsto: message row does not.
		IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("tel");
		pm.addIntentFilterForActivity(dialer, filter);

		// Drops intents recorded earlier, so the next read sees only this tap.
		shadowOf(top()).clearNextStartedActivities();
		tapRow(R.id.phoneList, 0);
		assertEquals("tel:555-0101", shadowOf(top()).getNextStartedActivity().getDataString());
		assertFalse(latestDialog().isShowing());

		tapRow(R.id.phoneList, 1);
		// No intent is recorded for the message row; the view shows an error dialog instead.
		assertNull(shadowOf(top()).getNextStartedActivity());
		AlertDialog error = latestDialog();
		assertTrue(error.isShowing());
		assertEquals("No app on this device can call or message this number.", message(error));
	}

	@Test
	public void editSavesChangesShownOnReturnAndCancelChangesNothing() {
		contacts();
		add("Anna Shore", "555-0201", HOME, "555-0202", MOBILE);
		add("Mike Dive", "555-0301", WORK);
		tapRow(R.id.list, 1);
		follow();

		click(R.id.editIcon);
		follow();
		assertEquals("Anna Shore", text(R.id.name));
		// The edit form loads each saved number into its own row, with that row's type spinner
		// set.
		assertEquals("555-0202", text(R.id.phone2Nbr));
		assertEquals(MOBILE, ((Spinner) top().findViewById(R.id.phoneType2Spinner)).getSelectedItemPosition());
		// The first number is blanked, so the saved numbers shift up and keep their new types.
		fill("Zed Reef", "", HOME, "555-0299", WORK, "555-0203", MOBILE);
		click(R.id.updateBtn);
		back();
		assertEquals("Zed Reef", text(R.id.name));
		assertEquals(Arrays.asList("Call Work 555-0299", "Send Message 555-0299",
				"Call Mobile 555-0203", "Send Message 555-0203"), rows(R.id.phoneList));

		click(R.id.editIcon);
		follow();
		fill("Bob", "555-0000", HOME);
		// Cancel discards the filled form, and the view still shows the earlier update.
		click(R.id.cancelBtn);
		back();
		assertEquals("Zed Reef", text(R.id.name));
		assertEquals("Call Work 555-0299", rows(R.id.phoneList).get(0));

		back();
		// The renamed contact takes its new place in name order.
		assertEquals(Arrays.asList("Add Contact", "Mike Dive", "Zed Reef"), rows(R.id.list));
	}

	@Test
	public void deleteRemovesMarkedContactsAndCancelKeepsAll() {
		contacts();
		add("Zoe Boat", "555-0101", MOBILE);
		add("Anna Shore", "555-0201", HOME);
		add("Mike Dive", "555-0301", WORK);

		click(R.id.editIcon);
		follow();
		// Marking a row and then cancelling deletes nothing.
		tapRow(R.id.del, 0);
		click(R.id.cancelBtn);
		back();
		assertEquals(Arrays.asList("Add Contact", "Anna Shore", "Mike Dive", "Zoe Boat"), rows(R.id.list));

		click(R.id.editIcon);
		follow();
		assertEquals(Arrays.asList("Anna Shore", "Mike Dive", "Zoe Boat"), rows(R.id.del));
		// Rows 0, 1 and 2 are marked, then row 1 is unmarked, so two are deleted and only the
		// middle contact remains.
		tapRow(R.id.del, 0);
		tapRow(R.id.del, 1);
		tapRow(R.id.del, 2);
		tapRow(R.id.del, 1);
		assertEquals("Delete (2)", text(R.id.deleteBtn));
		click(R.id.deleteBtn);
		back();
		assertEquals(Arrays.asList("Add Contact", "Mike Dive"), rows(R.id.list));

		click(R.id.editIcon);
		follow();
		tapRow(R.id.del, 0);
		click(R.id.deleteBtn);
		back();
		assertEquals(Arrays.asList("Add Contact"), rows(R.id.list));
		// With no contacts left, the delete icon hides again.
		assertFalse(deleteIconShown());
	}
}
