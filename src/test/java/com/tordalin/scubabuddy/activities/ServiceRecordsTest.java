/*
 * Drives the service-records screens through the UI under Robolectric. Each test starts from home,
 * opens the list with the Service button and adds records through the list's first row. It then
 * checks list labels, field texts, or the title and message of the latest dialog. The private
 * helpers chain the inherited navigation steps so each ends on the screen the next step expects.
 * The tests cover drag ordering, date pickers, a stored file that cannot be read whole, viewing,
 * editing, deleting, due reminders on home, and input validation.
 */
package com.tordalin.scubabuddy.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.tordalin.scubabuddy.AppTest;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.ServiceRecord;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

public class ServiceRecordsTest extends AppTest {

	/** Home, then the Service button: the records list. */
	private void openList() {
		home();
		tap("Service");
		follow();
	}

	/** Adds a record through the add row of the list and returns to the list. */
	private void add(String name, String model, String serial, String purchase, String service, String comments) {
		// Row 0 is the add row and row 1 the divider, so records start at row 2.
		tapRow(R.id.list, 0);
		follow();
		type(R.id.name, name);
		type(R.id.modelNbr, model);
		type(R.id.serialNbr, serial);
		type(R.id.purchaseDate, purchase);
		type(R.id.serviceDate, service);
		type(R.id.comments, comments);
		click(R.id.addBtn);
		back();
	}

	private void add(String name, String service) {
		// Only the name and service date are set; the other four fields are typed as empty
		// strings, which the add screen accepts.
		add(name, "", "", "", service, "");
	}

	/** The labels of a list, "-" for the divider. */
	private String rows(int listId) {
		ListView list = (ListView) top().findViewById(listId);
		StringBuilder out = new StringBuilder();
		// Each row is built afresh by getView with no recycled view. A row without an R.id.label
		// view, the divider, becomes "-", so an empty list yields "Add Service Record|-|".
		for (int x = 0; x < list.getAdapter().getCount(); x++) {
			TextView label = (TextView) list.getAdapter().getView(x, null, list).findViewById(R.id.label);
			out.append(label == null ? "-" : label.getText()).append('|');
		}
		return out.toString();
	}

	/** Title and message of the dialog shown last. */
	private static String shown() {
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		// Both parts are joined as "Title: message" so one assertEquals checks the title and the
		// message together.
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	private String str(int id) {
		return top().getString(id);
	}

	private static String date(Calendar cal) {
		// Calendar.MONTH counts from 0, hence the +1. There is no zero padding, so March 4 2020
		// gives "3/4/2020", the same month/day/year form the tests type.
		return (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
	}

	@Test
	public void listShowsAddRowThenRecordsAndKeepsTheDraggedOrder() {
		openList();
		// With no records, the edit icon is hidden with INVISIBLE and not GONE.
		assertEquals("Add Service Record|-|", rows(R.id.list));
		assertEquals(View.INVISIBLE, top().findViewById(R.id.editIcon).getVisibility());

		add("BCD", "");
		add("Regulator", "");
		assertEquals("Add Service Record|-|BCD|Regulator|", rows(R.id.list));
		assertEquals(View.VISIBLE, top().findViewById(R.id.editIcon).getVisibility());

		// Drop Regulator (position 3) onto BCD's place (position 2), then leave and come back.
		((DragSortListView) top().findViewById(R.id.list)).moveItem(3, 2);
		// Leaving and reopening the list checks the order kept after the screen is left, not only
		// the order shown right after the drag.
		back();
		tap("Service");
		follow();
		assertEquals("Add Service Record|-|Regulator|BCD|", rows(R.id.list));
	}

	@Test
	public void addFillsDatesFromThePickersAndShowsTheRecord() {
		openList();
		tapRow(R.id.list, 0);
		follow();
		type(R.id.name, "Regulator");

		// A valid date opens the picker on it (months count from 0); the picked date is written back.
		type(R.id.purchaseDate, "3/14/2020");
		click(R.id.cal1);
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		DatePicker dp = picker.getDatePicker();
		assertEquals("2020 2 14", dp.getYear() + " " + dp.getMonth() + " " + dp.getDayOfMonth());
		dp.updateDate(2021, 0, 5);
		button(picker, AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1/5/2021", text(R.id.purchaseDate));

		// An empty date opens the picker on today.
		click(R.id.cal2);
		dp = ((DatePickerDialog) latestDialog()).getDatePicker();
		Calendar today = Calendar.getInstance();
		assertEquals(date(today), (dp.getMonth() + 1) + "/" + dp.getDayOfMonth() + "/" + dp.getYear());
		// The negative button closes this picker without writing, so serviceDate stays empty for
		// the next case.
		button(latestDialog(), AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		// A malformed date is refused and cleared, and no picker opens.
		type(R.id.serviceDate, "2/30/2020");
		click(R.id.cal2);
		// The latest dialog is now the error alert, not a new picker.
		assertFalse(latestDialog() instanceof DatePickerDialog);
		assertEquals(str(R.string.txtError) + ": " + str(R.string.txtErrorDate), shown());
		assertEquals("", text(R.id.serviceDate));

		click(R.id.addBtn);
		back();
		assertEquals("Add Service Record|-|Regulator|", rows(R.id.list));
	}

	@Test
	public void addLeavesAFileThatCannotBeReadWholeAsItIs() throws IOException {
		home();
		// A stored record, then bytes that are no object: reading stops there with an error.
		FileOutputStream file = top().openFileOutput(CustomActivity.SERV_REC_FILE_NAME, 0);
		ObjectOutputStream out = new ObjectOutputStream(file);
		out.writeObject(new ServiceRecord(1, "BCD", "@drawable/content_paste", "", "", ""));
		out.flush();
		// The object stream is flushed first so the record reaches the file ahead of these raw
		// bytes; without the flush, the buffered record would land after them.
		file.write(new byte[] {1, 2, 3});
		out.close();
		File stored = top().getFileStreamPath(CustomActivity.SERV_REC_FILE_NAME);
		// This snapshot is taken before the screen opens and is compared after the add, showing
		// the file is left byte for byte as it was.
		byte[] before = Files.readAllBytes(stored.toPath());
		tap("Service");
		follow();
		assertEquals(str(R.string.txtError) + ": " + str(R.string.txtErrorRetrievingRecords), shown());
		add("Regulator", "");
		assertArrayEquals(before, Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void viewShowsEveryField() {
		openList();
		add("Regulator", "MK25", "A-123", "3/14/2020", "1/2/2024", "Yearly check");
		tapRow(R.id.list, 2);
		follow();
		assertEquals("Regulator MK25 A-123 3/14/2020 1/2/2024 Yearly check",
				text(R.id.name) + " " + text(R.id.modelNbr) + " " + text(R.id.serialNbr) + " "
						+ text(R.id.purchaseDate) + " " + text(R.id.serviceDate) + " " + text(R.id.comments));
	}

	@Test
	public void editSavesTheChangesAndCancelKeepsThem() {
		openList();
		add("Regulator", "MK25", "A-123", "3/14/2020", "1/2/2024", "Yearly check");
		// Row 2 is the only record, after the add row and the divider.
		tapRow(R.id.list, 2);
		follow();
		click(R.id.editIcon);
		follow();
		// The edit screen opens filled with the stored values.
		assertEquals("Regulator 1/2/2024", text(R.id.name) + " " + text(R.id.serviceDate));
		type(R.id.name, "First stage");
		type(R.id.serviceDate, "5/6/2024");
		type(R.id.comments, "New seat");
		click(R.id.updateBtn);
		back();
		// The model number was not retyped, so it keeps MK25 while the edited fields change.
		assertEquals("First stage MK25 5/6/2024 New seat",
				text(R.id.name) + " " + text(R.id.modelNbr) + " " + text(R.id.serviceDate) + " " + text(R.id.comments));

		click(R.id.editIcon);
		follow();
		type(R.id.name, "Wrong");
		// Cancel drops the typed name, so the view screen still shows the saved one.
		click(R.id.cancelBtn);
		back();
		assertEquals("First stage", text(R.id.name));
		back();
		assertEquals("Add Service Record|-|First stage|", rows(R.id.list));
	}

	@Test
	public void deleteRemovesTheMarkedRecords() {
		openList();
		add("BCD", "");
		add("Computer", "");
		add("Regulator", "");
		click(R.id.editIcon);
		follow();
		// The delete list has no add row or divider, so records start at index 0 here.
		assertEquals("BCD|Computer|Regulator|", rows(R.id.del));
		tapRow(R.id.del, 0);
		tapRow(R.id.del, 1);
		// Row 1 is tapped twice, which marks and then unmarks Computer, so only BCD and Regulator
		// remain marked and the button reads 2.
		tapRow(R.id.del, 1);
		tapRow(R.id.del, 2);
		assertEquals("Delete (2)", text(R.id.deleteBtn));
		click(R.id.deleteBtn);
		back();
		assertEquals("Add Service Record|-|Computer|", rows(R.id.list));
	}

	@Test
	public void homeListsTheRecordsDueOnItsNextStart() {
		openList();
		Calendar cal = Calendar.getInstance();
		// One service date is today and one is a year back. Only the year-old BCD is listed as
		// due, and Fins, with no date, is not listed.
		add("Regulator", date(cal));
		cal.add(Calendar.YEAR, -1);
		add("BCD", date(cal));
		add("Fins", "");
		back();

		launchHome();
		// The notice puts each due name on its own line after the fixed text.
		assertEquals(str(R.string.txtInfo) + ": " + str(R.string.txtSrvEquDue) + "\nBCD\n", shown());
	}

	@Test
	public void addAndEditRefuseAMissingNameAndBadDates() {
		openList();
		tapRow(R.id.list, 0);
		follow();
		click(R.id.addBtn);
		assertEquals(str(R.string.txtWarning) + ": " + str(R.string.txtEnterItemName), shown());
		type(R.id.name, "Regulator");
		// April has 30 days, so 4/31 fails the purchase date check.
		type(R.id.purchaseDate, "4/31/2020");
		click(R.id.addBtn);
		assertEquals(str(R.string.txtWarning) + ": " + str(R.string.txtErrorPurchaseDate), shown());
		type(R.id.purchaseDate, "2/29/2020");
		// 2020 is a leap year and 2021 is not, so the same day passes as a purchase date and fails
		// as a service date.
		type(R.id.serviceDate, "2/29/2021");
		click(R.id.addBtn);
		assertEquals(str(R.string.txtWarning) + ": " + str(R.string.txtErrorServiceDate), shown());
		// A refused save leaves the add screen open.
		assertFalse(top().isFinishing());
		type(R.id.serviceDate, "12/31/2021");
		click(R.id.addBtn);
		back();
		assertEquals("Add Service Record|-|Regulator|", rows(R.id.list));

		tapRow(R.id.list, 2);
		follow();
		click(R.id.editIcon);
		follow();
		type(R.id.name, "");
		click(R.id.updateBtn);
		assertEquals(str(R.string.txtWarning) + ": " + str(R.string.txtEnterItemName), shown());
		type(R.id.name, "Regulator");
		// Month 13 is out of range.
		type(R.id.purchaseDate, "13/1/2020");
		click(R.id.updateBtn);
		assertEquals(str(R.string.txtWarning) + ": " + str(R.string.txtErrorPurchaseDate), shown());
		type(R.id.purchaseDate, "");
		// The empty purchase date passes, while a two-digit year is refused as the service date.
		type(R.id.serviceDate, "1/1/20");
		click(R.id.updateBtn);
		assertEquals(str(R.string.txtWarning) + ": " + str(R.string.txtErrorServiceDate), shown());
		assertFalse(top().isFinishing());
	}
}
