/*
 * Exercises the certification card screens end to end through AppTest's screen stack: each test
 * goes from home to Cards, then checks list rows, text views and the bitmaps that image views
 * hold. Images are written to a temporary folder as solid-colour PNGs, so each one is identified
 * by its first pixel and its size. Picking an image hands a result intent back to the screen that
 * started ACTION_PICK. Storage permission is granted through the application shadow before images
 * have to load.
 */
package com.tordalin.scubabuddy.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tordalin.scubabuddy.AppTest;
import com.tordalin.scubabuddy.R;
import com.tordalin.scubabuddy.entities.CCard;
import com.tordalin.scubabuddy.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Certification cards: list, add with images, view, full-screen image, edit, delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCardsTest extends AppTest {

	/**
	 * A fresh folder is made for each test and removed afterwards; newFile throws if the name is
	 * already used within the same test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The gallery: a content: uri of it gives the image and its file path in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself. It must be set before a content:
		 * uri is picked, or query throws a NullPointerException.
		 */
		static File image;

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// A single row holding only DATA, so RealPathUtil finds column 0, moveToFirst succeeds
			// and it reads the file path back.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {image.getPath()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Lets the content resolver open the picked image for decoding, read only.
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void listKeepsAddRowFirstAndTheDraggedOrder() {
		openCards();
		// Row 0 is the add row and row 1 the divider, whose item is null.
		assertEquals("Add Card|-|", rows());
		// The edit icon stays hidden while there are no cards to edit.
		assertEquals(View.INVISIBLE, top().findViewById(R.id.editIcon).getVisibility());
		addCard("Rescue Diver", null, null);
		assertTrue(shows(R.id.editIcon));
		addCard("Advanced Open Water", null, null);
		addCard("Nitrox", null, null);
		// the user's order is kept from screen to screen: a new card comes after it
		assertEquals("Add Card|-|Rescue Diver|Advanced Open Water|Nitrox|", rows());
		// dragged by its handle up onto the add row, a card stops below the divider
		drag(4, 0, 0.1f);
		// Nitrox, at row 4, is dropped at row 0 but lands at position 2, and the other two cards
		// shift down one place.
		assertEquals("Add Card|-|Nitrox|Rescue Diver|Advanced Open Water|", rows());
		// a press right of the first third starts no drag
		drag(2, 4, 0.8f);
		assertEquals("Add Card|-|Nitrox|Rescue Diver|Advanced Open Water|", rows());
		// Leaving and reopening the list shows that the dragged order was stored, not just drawn.
		back();
		tap("Cards");
		follow();
		assertEquals("Add Card|-|Nitrox|Rescue Diver|Advanced Open Water|", rows());
		// After the drag, row 3 holds Rescue Diver.
		tapRow(R.id.list, 3);
		follow();
		assertEquals("Rescue Diver", text(R.id.name));
	}

	@Test
	public void addTakesNameDateAndBothImages() throws IOException {
		File front = png("front.png", Color.RED, 300, 190);
		Gallery.image = png("back.png", Color.BLUE, 300, 190);
		Robolectric.setupContentProvider(Gallery.class, "media");
		openCards();
		tapRow(R.id.list, 0);
		follow();
		type(R.id.name, "Rescue Diver");
		click(R.id.cal1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is March and the field reads 3/14/2021.
		picker.updateDate(2021, 2, 14);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("3/14/2021", text(R.id.certDate));
		// A file: uri gives its own path, while the content: uri below is routed by its media
		// authority to Gallery's query.
		pick(R.id.chooseFrontBtn, Uri.fromFile(front));
		pick(R.id.chooseBackBtn, Uri.parse("content://media/external/images/media/7"));
		// ffff0000 is opaque red in ARGB.
		assertEquals("ffff0000 300x190", image(R.id.cardFront));
		assertEquals("ff0000ff 300x190", image(R.id.cardBack));
		// The placeholder texts go away once both images are chosen.
		assertFalse(shows(R.id.cardFrontTxt) || shows(R.id.cardBackTxt));
		click(R.id.addBtn);
		back();
		assertEquals("Add Card|-|Rescue Diver|", rows());
		// both images were kept by their file paths
		allow();
		// Row 2 is the first card, just below the divider.
		tapRow(R.id.list, 2);
		follow();
		assertEquals("3/14/2021", text(R.id.certDate));
		assertEquals("ffff0000 300x190", image(R.id.cardFront));
		assertEquals("ff0000ff 300x190", image(R.id.cardBack));
	}

	@Test
	public void viewShowsTheCardAndOpensItsImagesFullScreen() throws IOException {
		openCards();
		addCard("Rescue Diver", png("front.png", Color.RED, 1280, 800), png("back.png", Color.BLUE, 300, 190));
		addCard("Nitrox", null, null);
		tapRow(R.id.list, 2);
		CCardActivity card = follow();
		// the app first asks to read the images; they load once the user allows it
		assertArrayEquals(Utils.PERMISSIONS_STORAGE, shadowOf(card).getLastRequestedPermission().requestedPermissions);
		// Until permission is granted, the placeholder text stands in for the front image.
		assertTrue(shows(R.id.cardFrontTxt));
		allow();
		// Counts the process's open file descriptors before the images are decoded, so any stream
		// left open would raise the count.
		int open = new File("/proc/self/fd").list().length;
		// Calls the permission callback directly, reporting the single requested permission as
		// granted.
		card.onRequestPermissionsResult(1, Utils.PERMISSIONS_STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
		// the streams that the images were decoded from are closed again
		assertEquals(open, new File("/proc/self/fd").list().length);
		assertEquals("Rescue Diver", text(R.id.name));
		assertEquals("3/14/2021", text(R.id.certDate));
		// shown at half size (1280x800 over 300x200 samples by 2), full screen at full size
		assertEquals("ffff0000 640x400", image(R.id.cardFront));
		assertEquals("ff0000ff 300x190", image(R.id.cardBack));
		assertFalse(shows(R.id.cardFrontTxt) || shows(R.id.cardBackTxt));
		click(R.id.cardFront);
		follow();
		// The full-screen view decodes without sampling, so the full 1280x800 comes back.
		assertEquals("ffff0000 1280x800", image(R.id.fullImage));
		back();
		click(R.id.cardBack);
		follow();
		assertEquals("ff0000ff 300x190", image(R.id.fullImage));
		back();
		back();
		tapRow(R.id.list, 3);
		follow();
		assertEquals("Nitrox", text(R.id.name));
		assertTrue(shows(R.id.cardFrontTxt) && shows(R.id.cardBackTxt));
		// Drains the queue of started screens so that the check below sees only what this tap
		// starts.
		while (shadowOf(top()).getNextStartedActivity() != null) {
			// forget the screens started before
		}
		click(R.id.cardFront);
		// Nitrox has no front image, so tapping the placeholder starts no screen.
		assertNull(shadowOf(top()).getNextStartedActivity());
	}

	@Test
	public void editSavesChangesAndCancelKeepsTheCard() throws IOException {
		// Granted before any screen opens, so the images load without the callback being called by
		// hand.
		allow();
		openCards();
		addCard("Open Water", png("red.png", Color.RED, 300, 190), null);
		tapRow(R.id.list, 2);
		follow();
		click(R.id.editIcon);
		follow();
		assertEquals("Open Water", text(R.id.name));
		assertEquals("3/14/2021", text(R.id.certDate));
		assertEquals("ffff0000 300x190", image(R.id.cardFront));
		type(R.id.name, "Open Water Diver");
		// The date is typed directly, without the picker.
		type(R.id.certDate, "6/2/2020");
		pick(R.id.chooseFrontBtn, Uri.fromFile(png("green.png", Color.GREEN, 300, 190)));
		pick(R.id.chooseBackBtn, Uri.fromFile(png("blue.png", Color.BLUE, 300, 190)));
		click(R.id.updateBtn);
		back();
		assertEquals("Open Water Diver", text(R.id.name));
		assertEquals("6/2/2020", text(R.id.certDate));
		assertEquals("ff00ff00 300x190", image(R.id.cardFront));
		assertEquals("ff0000ff 300x190", image(R.id.cardBack));
		menu(2);
		follow();
		type(R.id.name, "Divemaster");
		pick(R.id.chooseFrontBtn, Uri.fromFile(png("black.png", Color.BLACK, 300, 190)));
		// Cancel throws away the new name and the black front image, as the next two checks show.
		click(R.id.cancelBtn);
		back();
		assertEquals("Open Water Diver", text(R.id.name));
		assertEquals("ff00ff00 300x190", image(R.id.cardFront));
		back();
		assertEquals("Add Card|-|Open Water Diver|", rows());
		tapRow(R.id.list, 2);
		follow();
		assertEquals("6/2/2020", text(R.id.certDate));
		assertEquals("ff00ff00 300x190", image(R.id.cardFront));
		assertEquals("ff0000ff 300x190", image(R.id.cardBack));
	}

	@Test
	public void deleteRemovesTheMarkedCardsAndCancelNone() {
		openCards();
		addCard("Rescue Diver", null, null);
		addCard("Advanced Open Water", null, null);
		menu(2);
		follow();
		type(R.id.name, "Nitrox");
		click(R.id.addBtn);
		back();
		click(R.id.editIcon);
		follow();
		// listed by name: Advanced Open Water, Nitrox, Rescue Diver
		tapRow(R.id.del, 0);
		tapRow(R.id.del, 2);
		assertEquals("Delete (2)", text(R.id.deleteBtn));
		// Tapping a marked row unmarks it: rows 0 and 2 make 2, unmarking row 2 leaves 1, and
		// marking it again deletes Advanced Open Water and Rescue Diver.
		tapRow(R.id.del, 2);
		assertEquals("Delete (1)", text(R.id.deleteBtn));
		tapRow(R.id.del, 2);
		click(R.id.deleteBtn);
		back();
		assertEquals("Add Card|-|Nitrox|", rows());
		menu(3);
		follow();
		tapRow(R.id.del, 0);
		// A marked row followed by Cancel deletes nothing.
		click(R.id.cancelBtn);
		back();
		assertEquals("Add Card|-|Nitrox|", rows());
	}

	@Test
	public void addAndEditRefuseMissingNameAndBadDate() {
		allow();
		openCards();
		tapRow(R.id.list, 0);
		follow();
		click(R.id.addBtn);
		// An empty name brings up an error dialog and keeps the screen open.
		assertMessage(R.string.txtErrorName);
		assertFalse(top().isFinishing());
		// 2021 is not a leap year, so opening the calendar rejects the date and clears the field,
		// while 2/29/2020 opens the picker at month 1, February.
		type(R.id.certDate, "2/29/2021");
		click(R.id.cal1);
		assertMessage(R.string.txtErrorDate);
		assertEquals("", text(R.id.certDate));
		type(R.id.certDate, "2/29/2020");
		click(R.id.cal1);
		assertPicker(2020, 1, 29);
		back();
		addCard("Open Water", null, null);
		tapRow(R.id.list, 2);
		follow();
		click(R.id.editIcon);
		follow();
		type(R.id.name, "");
		click(R.id.updateBtn);
		assertMessage(R.string.txtErrorName);
		assertFalse(top().isFinishing());
		// April has 30 days, so the 31st is refused.
		type(R.id.certDate, "4/31/2020");
		click(R.id.cal1);
		assertMessage(R.string.txtErrorDate);
		assertEquals("", text(R.id.certDate));
		type(R.id.certDate, "12/31/2020");
		click(R.id.cal1);
		assertPicker(2020, 11, 31);
	}

	private void openCards() {
		// home() accepts the disclaimer before Cards is tapped.
		home();
		tap("Cards");
		follow();
	}

	/** Adds a card dated 3/14/2021 from the list's add row, with the images given. */
	private void addCard(String name, File front, File back) {
		tapRow(R.id.list, 0);
		follow();
		type(R.id.name, name);
		type(R.id.certDate, "3/14/2021");
		if (front != null) {
			pick(R.id.chooseFrontBtn, Uri.fromFile(front));
		}
		if (back != null) {
			pick(R.id.chooseBackBtn, Uri.fromFile(back));
		}
		click(R.id.addBtn);
		back();
	}

	/** Taps the button and hands the uri back as the picker it started does. */
	private void pick(int button, Uri uri) {
		click(button);
		// Takes the ACTION_PICK intent the tap queued; receiveResult delivers the uri as that
		// request's result.
		ShadowActivity.IntentForResult picker = shadowOf(top()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		shadowOf(top()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** The user allows the app to read the images. */
	private void allow() {
		// Granting on the application shadow makes permission checks in later screens report
		// granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Utils.PERMISSIONS_STORAGE);
	}

	/** Presses row from at x (a fraction of the list's width), moves to row to and lets go. */
	private void drag(int from, int to, float x) {
		ListView list = (ListView) top().findViewById(R.id.list);
		int[] at = new int[2];
		list.getLocationInWindow(at);
		View row = list.getChildAt(from);
		// x = 0.1 presses near the left edge, where the drag handle is; 0.8 lies past the first
		// third.
		float left = at[0] + list.getWidth() * x;
		float y = at[1] + row.getTop() + row.getHeight() / 2f;
		// The drop point is 5 pixels below the top of the target row.
		float end = at[1] + list.getChildAt(to).getTop() + 5;
		View window = top().getWindow().getDecorView();
		// Every event shares down time t, and the moves are 20 ms apart.
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
		for (int step = 1; step <= 10; step++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, left,
					y + (end - y) * step / 10, 0));
			idle();
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, left, end, 0));
		// the drop animation posts itself again until its time has passed
		for (int step = 0; step < 20; step++) {
			// Each step moves the clock on one 16 ms frame and runs one posted task; 20 steps
			// cover 320 ms.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		idle();
	}

	/** The list's rows by name, the divider as "-". */
	private String rows() {
		ListView list = (ListView) top().findViewById(R.id.list);
		StringBuilder names = new StringBuilder();
		for (int x = 0; x < list.getCount(); x++) {
			// The divider has a null item, shown as "-".
			CCard card = (CCard) list.getItemAtPosition(x);
			names.append(card == null ? "-" : card.getName()).append('|');
		}
		return names.toString();
	}

	/** The colour of the first pixel and the size of the image shown. */
	private String image(int id) {
		// The cast fails unless the image view holds a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) top().findViewById(id)).getDrawable()).getBitmap();
		// getPixel returns ARGB, so opaque red prints as ffff0000.
		return Integer.toHexString(bitmap.getPixel(0, 0)) + " " + bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private boolean shows(int id) {
		return top().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private File png(String name, int color, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Fills every pixel, so the first pixel always carries the colour.
		bitmap.eraseColor(color);
		File file = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private void assertMessage(int message) {
		// latestDialog returns null when the last dialog is not an AlertDialog, and shadowOf then
		// fails the test.
		assertEquals(top().getString(message), shadowOf(latestDialog()).getMessage().toString());
	}

	private void assertPicker(int year, int month, int day) {
		ShadowDatePickerDialog picker = shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog());
		// Months are compared zero-based, as getMonthOfYear returns them.
		assertEquals(year + "/" + month + "/" + day,
				picker.getYear() + "/" + picker.getMonthOfYear() + "/" + picker.getDayOfMonth());
	}
}
