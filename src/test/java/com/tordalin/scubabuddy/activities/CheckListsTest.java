/*
 * Drives the check list screens from the home screen's Check List button: the lists screen, the
 * add screen, a single list, and its edit, copy and delete screens. Each step is checked by
 * reading what the list views show. The helpers build on one another. openLists reaches the lists
 * screen, and addList fills the add form and comes back. rows and checked read labels and check
 * marks straight from each list's adapter. drag sends a finger's touch sequence through the
 * window, while frames steps the main looper and the clock so the drop animation can finish.
 */
package com.tordalin.scubabuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordalin.scubabuddy.AppTest;
import com.tordalin.scubabuddy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Check lists: list, add, check off, reorder, edit, copy and delete, from the home screen. */
public class CheckListsTest extends AppTest {

	/**
	 * Label of the add row at position 0, and also the title of the lists screen's options menu
	 * add item.
	 */
	private static final String ADD = "Add Check List";

	/** Home, then the Check List button: the lists screen. */
	private void openLists() {
		home();
		tap("Check List");
		follow();
	}

	/** From the lists screen: adds a list through the add screen and comes back. */
	private void addList(String name, String... items) {
		// Row 0 is the add row above the divider, so tapping it opens the add screen.
		tapRow(R.id.list, 0);
		follow();
		type(R.id.name, name);
		for (String item : items) {
			type(R.id.item, item);
			// Each item is committed with addItemBtn before the next is typed, since the item
			// field is emptied after each add.
			click(R.id.addItemBtn);
		}
		click(R.id.addBtn);
		back();
	}

	/** The labels the list shows, "-" for the divider. */
	private List<String> rows(int listId) {
		ListView list = (ListView) top().findViewById(listId);
		List<String> rows = new ArrayList<String>();
		// getView is given a null convert view, so every position up to getCount is inflated anew,
		// including rows that are off screen.
		for (int x = 0; x < list.getAdapter().getCount(); x++) {
			TextView label = (TextView) list.getAdapter().getView(x, null, list).findViewById(R.id.label);
			// The divider row has no R.id.label view, so it is recorded as "-". For example, a
			// lists screen with no lists reads [ADD, "-"].
			rows.add(label == null ? "-" : label.getText().toString());
		}
		return rows;
	}

	/** Whether row x of the shown list carries the check mark. */
	private boolean checked(int x) {
		ListView list = (ListView) top().findViewById(R.id.list);
		ImageView image = (ImageView) list.getAdapter().getView(x, null, list).findViewById(R.id.image);
		// Compares the resource the drawable was built from, so an icon from any other resource
		// counts as unchecked.
		return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.navigation_accept;
	}

	/** Drags row from by its handle onto row to, as a finger does. */
	private void drag(int from, int to) {
		ListView list = (ListView) top().findViewById(R.id.list);
		// getChildAt counts visible children, so from and to match adapter positions only while
		// the first row is on screen.
		View handle = list.getChildAt(from).findViewById(R.id.thumbnail);
		int[] at = new int[2];
		handle.getLocationOnScreen(at);
		// The drag starts at the handle's centre in screen coordinates and ends at the vertical
		// centre of the target row.
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
		list.getChildAt(to).getLocationOnScreen(at);
		float y2 = at[1] + list.getChildAt(to).getHeight() / 2f;
		View screen = top().getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, each a tenth of the way with two frames between them. From y = 100 to y2 =
		// 300, the moves go 120, 140 and so on up to 300.
		for (int step = 1; step <= 10; step++) {
			frames(2);
			screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					MotionEvent.ACTION_MOVE, x, y + (y2 - y) * step / 10, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y2, 0));
		// The UP lands on the target row, and up to 100 frames let the reorder settle before rows
		// are read.
		frames(100);
	}

	/** The list's drop animation reposts itself at once, so time is moved on frame by frame. */
	private static void frames(int count) {
		// Runs one task, then moves the clock 16 ms, so each reposted frame sees time advance.
		// count caps the loop, which also stops early once nothing is queued.
		for (int x = 0; x < count && !shadowOf(Looper.getMainLooper()).isIdle(); x++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
	}

	/**
	 * Reads the latest dialog's message, then dismisses the dialog so the screen beneath can be
	 * used again.
	 */
	private static String dialogText() {
		String text = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
		latestDialog().dismiss();
		return text;
	}

	@Test
	public void listShowsAddRowThenListsAndKeepsDraggedOrder() {
		openLists();
		assertEquals(Arrays.asList(ADD, "-"), rows(R.id.list));
		// The edit icon stays hidden while no list exists and becomes visible after the first add.
		assertEquals(View.INVISIBLE, top().findViewById(R.id.editIcon).getVisibility());
		top().openOptionsMenu();
		// idle lets the menu be built before its item is read.
		idle();
		assertEquals(ADD, shadowOf(top()).getOptionsMenu().findItem(CustomActivity.MENU_ADD).getTitle());
		menu(CustomActivity.MENU_ADD);
		// The menu's add item opens the same add screen as row 0.
		assertTrue(follow() instanceof CheckListAddActivity);
		back();

		addList("Gear", "Mask");
		assertEquals(View.VISIBLE, top().findViewById(R.id.editIcon).getVisibility());
		addList("Boat", "Towel");
		addList("Air", "Tank");
		// The order saved when the add screen opened stays; a new list follows it.
		assertEquals(Arrays.asList(ADD, "-", "Gear", "Boat", "Air"), rows(R.id.list));

		// Dragging row 4 ("Air") onto row 2 ("Gear") puts Air first and pushes Gear and Boat down
		// one place each.
		drag(4, 2);
		assertEquals(Arrays.asList(ADD, "-", "Air", "Gear", "Boat"), rows(R.id.list));
		// Leaving and reopening the lists screen from home shows that the dragged order was saved.
		back();
		tap("Check List");
		follow();
		assertEquals(Arrays.asList(ADD, "-", "Air", "Gear", "Boat"), rows(R.id.list));
	}

	@Test
	public void addSavesNameAndItems() {
		openLists();
		tapRow(R.id.list, 0);
		follow();
		// Name and item carry spaces around them; the later asserts show both saved trimmed.
		type(R.id.name, " Gear ");
		type(R.id.item, " Mask ");
		click(R.id.addItemBtn);
		assertEquals("", text(R.id.item));
		type(R.id.item, "Fins");
		click(R.id.addItemBtn);
		assertEquals(Arrays.asList("Mask", "Fins"), rows(R.id.itemList));
		click(R.id.addBtn);
		back();

		assertEquals(Arrays.asList(ADD, "-", "Gear"), rows(R.id.list));
		// Row 2 is the first list after the add row and the divider. On its screen, R.id.list
		// holds the items in the order they were added.
		tapRow(R.id.list, 2);
		follow();
		assertEquals("Gear", text(R.id.name));
		assertEquals(Arrays.asList("Mask", "Fins"), rows(R.id.list));
	}

	@Test
	public void addRefusesEmptyOrRepeatedItemAndListWithoutNameOrItems() {
		openLists();
		tapRow(R.id.list, 0);
		follow();
		// With the item field empty, adding an item gives the name prompt.
		click(R.id.addItemBtn);
		assertEquals("Please enter a name.", dialogText());
		type(R.id.item, "Mask");
		click(R.id.addItemBtn);
		// "Mask " with a trailing space counts as a repeat of "Mask", so the comparison is made
		// after trimming.
		type(R.id.item, "Mask ");
		click(R.id.addItemBtn);
		assertEquals("This item is already in the list.", dialogText());
		// The check is exact: another case is another item.
		type(R.id.item, "mask");
		click(R.id.addItemBtn);
		assertEquals(Arrays.asList("Mask", "mask"), rows(R.id.itemList));

		// Items alone are not enough; the list also needs a name.
		click(R.id.addBtn);
		assertEquals("Please enter a name for the list.", dialogText());
		click(R.id.cancelBtn);
		back();
		tapRow(R.id.list, 0);
		follow();
		// The reopened add screen starts with no items, so a name alone is refused.
		type(R.id.name, "Gear");
		click(R.id.addBtn);
		assertEquals("Please add at least one item.", dialogText());
		click(R.id.cancelBtn);
		// Cancel finishes the add screen with RESULT_CANCELED, and nothing is saved.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(top()).getResultCode());
		back();
		assertEquals(Arrays.asList(ADD, "-"), rows(R.id.list));
	}

	@Test
	public void itemsAreCheckedOffClearedAndKeepTheirDraggedOrderPerList() {
		openLists();
		addList("Gear", "Mask", "Fins", "BCD");
		addList("Boat", "Towel", "Water");
		tapRow(R.id.list, 2);
		follow();
		View clear = top().findViewById(R.id.clearBtn);
		// Clear is disabled until at least one item is checked.
		assertFalse(clear.isEnabled());
		tapRow(R.id.list, 0);
		tapRow(R.id.list, 2);
		// Tapping a row toggles its check mark.
		assertTrue(checked(0) && !checked(1) && checked(2) && clear.isEnabled());
		// Unchecking one of two checked rows leaves Clear enabled; unchecking the last one
		// disables it.
		tapRow(R.id.list, 2);
		assertTrue(clear.isEnabled());
		tapRow(R.id.list, 0);
		assertFalse(clear.isEnabled());

		tapRow(R.id.list, 0);
		tapRow(R.id.list, 1);
		// Clear unchecks every row and disables itself.
		click(R.id.clearBtn);
		assertFalse(checked(0) || checked(1) || checked(2) || clear.isEnabled());

		// A check goes with its item when it is dragged.
		tapRow(R.id.list, 0);
		// Row 0 (Mask, checked) is dragged to the last place.
		drag(0, 2);
		assertEquals(Arrays.asList("Fins", "BCD", "Mask"), rows(R.id.list));
		assertTrue(!checked(0) && !checked(1) && checked(2));
		back();
		// Row 3 is the second list; its untouched order shows that the drag changed only the first
		// list.
		tapRow(R.id.list, 3);
		follow();
		assertEquals(Arrays.asList("Towel", "Water"), rows(R.id.list));
		back();
		tapRow(R.id.list, 2);
		follow();
		assertEquals(Arrays.asList("Fins", "BCD", "Mask"), rows(R.id.list));
		// After reopening, the dragged order is back but the check mark is not.
		assertFalse(checked(2));
	}

	@Test
	public void editRenamesAddsAndRemovesItems() {
		openLists();
		addList("Gear", "Mask", "Fins", "BCD");
		tapRow(R.id.list, 2);
		follow();
		// The options menu's Edit opens the same screen as the header's edit icon.
		top().openOptionsMenu();
		idle();
		assertEquals("Edit", shadowOf(top()).getOptionsMenu().findItem(2).getTitle());
		// Menu item 2 is the Edit item, as its asserted title shows.
		menu(2);
		follow();
		assertEquals("Gear", text(R.id.name));
		assertEquals(Arrays.asList("Mask", "Fins", "BCD"), rows(R.id.itemList));
		type(R.id.name, "Gear bag");
		// Tapping an item row on the edit screen removes that item; row 1 is Fins.
		tapRow(R.id.itemList, 1);
		type(R.id.item, "Computer");
		click(R.id.addItemBtn);
		click(R.id.updateBtn);
		back();

		// After the update, the list screen shows the new name, with the added item last.
		assertEquals("Gear bag", text(R.id.name));
		assertEquals(Arrays.asList("Mask", "BCD", "Computer"), rows(R.id.list));
		back();
		assertEquals(Arrays.asList(ADD, "-", "Gear bag"), rows(R.id.list));
	}

	@Test
	public void editRefusesEmptyNameAndRepeatedItem() {
		openLists();
		addList("Gear", "Mask", "Fins");
		tapRow(R.id.list, 2);
		follow();
		// The header's edit icon opens the same edit form as the menu.
		click(R.id.editIcon);
		follow();
		click(R.id.addItemBtn);
		assertEquals("Please enter a name.", dialogText());
		// "Fins" is already saved in the list, so the form refuses it.
		type(R.id.item, "Fins");
		click(R.id.addItemBtn);
		assertEquals("This item is already in the list.", dialogText());
		type(R.id.name, "");
		click(R.id.updateBtn);
		assertEquals("Please enter a name for the list.", dialogText());
		// Cancel after the refusals leaves the saved name and items as they were.
		click(R.id.cancelBtn);
		back();
		assertEquals("Gear", text(R.id.name));
		assertEquals(Arrays.asList("Mask", "Fins"), rows(R.id.list));
	}

	@Test
	public void copyMakesASecondListWithTheSameItems() {
		openLists();
		addList("Gear", "Mask", "Fins");
		tapRow(R.id.list, 2);
		follow();
		// On a list's screen, commonIcon opens the copy screen.
		click(R.id.commonIcon);
		follow();
		click(R.id.copyBtn);
		assertEquals("Please enter a name for the list.", dialogText());
		type(R.id.name, "Travel gear");
		click(R.id.copyBtn);
		back();

		// After copying and going back, the screen shown is the new list's.
		assertEquals("Travel gear", text(R.id.name));
		assertEquals(Arrays.asList("Mask", "Fins"), rows(R.id.list));
		back();
		// The copy is added after the original in the lists screen's order.
		assertEquals(Arrays.asList(ADD, "-", "Gear", "Travel gear"), rows(R.id.list));
		tapRow(R.id.list, 2);
		follow();
		assertEquals(Arrays.asList("Mask", "Fins"), rows(R.id.list));
	}

	@Test
	public void deleteRemovesMarkedListsOnly() {
		openLists();
		addList("Gear", "Mask");
		addList("Boat", "Towel");
		addList("Air", "Tank");
		click(R.id.editIcon);
		follow();
		// Sorted by name here.
		assertEquals(Arrays.asList("Air", "Boat", "Gear"), rows(R.id.del));
		// Marking a row and then cancelling deletes nothing and keeps the saved order.
		tapRow(R.id.del, 0);
		click(R.id.cancelBtn);
		back();
		assertEquals(Arrays.asList(ADD, "-", "Gear", "Boat", "Air"), rows(R.id.list));

		click(R.id.editIcon);
		follow();
		// Each tap toggles a mark. Air, Boat and Gear are marked, then Boat is unmarked, so the
		// count is 2 and only Boat is left.
		tapRow(R.id.del, 0);
		tapRow(R.id.del, 1);
		tapRow(R.id.del, 2);
		tapRow(R.id.del, 1);
		assertEquals("Delete (2)", text(R.id.deleteBtn));
		click(R.id.deleteBtn);
		back();
		assertEquals(Arrays.asList(ADD, "-", "Boat"), rows(R.id.list));

		click(R.id.editIcon);
		follow();
		tapRow(R.id.del, 0);
		click(R.id.deleteBtn);
		back();
		assertEquals(Arrays.asList(ADD, "-"), rows(R.id.list));
		// The edit icon hides again once the last list is gone.
		assertEquals(View.INVISIBLE, top().findViewById(R.id.editIcon).getVisibility());
	}
}
