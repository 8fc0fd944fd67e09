/*
 * Tests the home screen and what every tool screen shares: the disclaimer shown at launch, the
 * tool buttons, the header arrow, the info popup, the options menu, the settings screen and the
 * about screen. It also checks that no due warning appears at launch when nothing is due or
 * warnings are off. TOOLS drives one loop that opens each tool and checks its header title.
 * Dialogs and popups are found through Robolectric's latest dialog and the application shadow.
 */
package com.tordalin.scubabuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tordalin.scubabuddy.AppTest;
import com.tordalin.scubabuddy.R;

import org.junit.Test;

import java.util.Calendar;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {

	/**
	 * First entry: the home button label to tap. Second entry: the header title its screen shows.
	 */
	private static final String[][] TOOLS = {
			{"Technical", "Technical"}, {"Nitrox", "Nitrox"}, {"Altitude", "Altitude Diving"},
			{"Cards", "Certification Cards"}, {"Check List", "Check List"},
			{"Service", "Service Records"}, {"Contacts", "Emergency Contacts"}};

	@Test
	public void startShowsHomeAndDisclaimer() {
		MainActivity main = launchHome();
		assertEquals("Dive Tools", text(R.id.hdrMainTitle));
		assertTrue(main.findViewById(R.id.adView) instanceof AdView);
		AlertDialog disclaimer = latestDialog();
		assertTrue(disclaimer.isShowing());
		assertEquals("Disclaimer  v1.0", shadowOf(disclaimer).getTitle().toString());
		assertEquals("file:///android_asset/eula.html",
				((WebView) shadowOf(disclaimer).getView()).getUrl());

		// Accepting closes the disclaimer and leaves the home screen running.
		button(disclaimer, AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(disclaimer.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void refuseClosesTheApp() {
		MainActivity main = launchHome();
		// Refusing the disclaimer finishes the home screen.
		button(latestDialog(), AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void toolsWaitForAccept() {
		MainActivity main = launchHome();
		AlertDialog first = latestDialog();
		// Cancelling is not accepting: a tool tap starts nothing and shows a fresh disclaimer
		// instead.
		first.cancel();
		idle();

		tap("Nitrox");
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog again = latestDialog();
		assertNotSame(first, again);
		assertTrue(again.isShowing());

		button(again, AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		tap("Nitrox");
		assertTrue(follow() instanceof NitroxActivity);
	}

	@Test
	public void eachToolButtonOpensItsScreen() {
		home();
		for (String[] tool : TOOLS) {
			tap(tool[0]);
			follow();
			assertEquals(tool[1], text(R.id.hdrMainTitle));
			back();
		}
	}

	@Test
	public void headerArrowClosesTheScreen() {
		home();
		tap("Nitrox");
		NitroxActivity nitrox = follow();
		// The header arrow finishes the screen it sits on.
		click(R.id.headerNav);
		assertTrue(nitrox.isFinishing());
	}

	@Test
	public void infoIconOffersHelpAndSettings() {
		home();
		tap("Nitrox");
		follow();

		click(R.id.commonIcon);
		// The popup is not part of the activity's views, so it is read from the application
		// shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Choosing About closes the popup and opens a help dialog for the current screen's page.
		tapIn(popup, "About");
		assertFalse(popup.isShowing());
		assertHelp("Nitrox", "nitroxActivity.html");

		click(R.id.commonIcon);
		tapIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "Settings");
		assertTrue(follow() instanceof PreferencesActivity);
	}

	@Test
	public void optionsMenuOffersSettingsAndHelp() {
		home();
		// On the home screen, the info item shows about.html under the home title.
		menu(CustomActivity.MENU_INFO);
		assertHelp("Dive Tools", "about.html");

		menu(CustomActivity.MENU_SETTINGS);
		assertTrue(follow() instanceof PreferencesActivity);
	}

	@Test
	public void settingsStoreEachChoice() {
		MainActivity main = home();
		menu(CustomActivity.MENU_SETTINGS);
		PreferencesActivity settings = follow();
		// Position 1 of each spinner picks metric distances, a hidden background image and
		// warnings off.
		select(R.id.distances, 1);
		select(R.id.bgImg, 1);
		select(R.id.warnings, 1);

		assertEquals("Metric", settings.getDistanceUnits());
		assertEquals("Hide Background Image", settings.getBackgroundImage());
		assertEquals("Service Warnings Off", settings.getWarningsPreference());
		// Hiding the image switches the layout background to R.drawable.background; showing it
		// uses R.drawable.dive_bg.
		assertBackground(R.id.preferencesLayout, R.drawable.background);

		back();
		// The home screen applies the new background and units after returning from Settings.
		assertBackground(R.id.mainLayout, R.drawable.background);
		assertEquals("Metric", main.getDistanceUnits());

		menu(CustomActivity.MENU_SETTINGS);
		follow();
		// Reopening Settings shows each stored choice selected.
		assertEquals(1, ((Spinner) top().findViewById(R.id.distances)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) top().findViewById(R.id.bgImg)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) top().findViewById(R.id.warnings)).getSelectedItemPosition());
		select(R.id.bgImg, 0);
		assertBackground(R.id.preferencesLayout, R.drawable.dive_bg);
	}

	@Test
	public void aboutScreenShowsTheAboutPage() {
		MainActivity main = home();
		main.startActivity(new Intent(main, AboutActivity.class));
		follow();
		assertEquals("About", text(R.id.hdrMainTitle));
		assertEquals("file:///android_asset/about.html",
				((WebView) top().findViewById(R.id.webview)).getUrl());
	}

	@Test
	public void noDueWarningWhenNothingIsDueOrWarningsAreOff() {
		home();
		tap("Service");
		follow();
		Calendar serviced = Calendar.getInstance();
		addRecord("Regulator", serviced);
		back();
		// Relaunching home runs its launch checks again with the record just added.
		launchHome();
		assertFalse(latestDialog().isShowing());

		tap("Service");
		follow();
		// The second record is dated two years back, and warnings are then turned off.
		serviced.add(Calendar.YEAR, -2);
		addRecord("BCD", serviced);
		back();
		menu(CustomActivity.MENU_SETTINGS);
		follow();
		select(R.id.warnings, 1);
		back();
		launchHome();
		assertFalse(latestDialog().isShowing());
	}

	private void addRecord(String name, Calendar serviced) {
		tapRow(R.id.list, 0);
		follow();
		type(R.id.name, name);
		// Calendar.MONTH counts January as 0, so one is added to give month/day/year.
		type(R.id.serviceDate, (serviced.get(Calendar.MONTH) + 1) + "/"
				+ serviced.get(Calendar.DAY_OF_MONTH) + "/" + serviced.get(Calendar.YEAR));
		click(R.id.addBtn);
		back();
	}

	private void assertHelp(String title, String page) {
		AlertDialog help = latestDialog();
		assertTrue(help.isShowing());
		assertEquals(title, shadowOf(help).getTitle().toString());
		assertEquals("file:///android_asset/" + page, ((WebView) shadowOf(help).getView()).getUrl());
	}

	private void assertBackground(int layoutId, int drawableId) {
		View layout = top().findViewById(layoutId);
		// Compares the resource the background drawable was built from.
		assertEquals(drawableId, shadowOf(layout.getBackground()).getCreatedFromResId());
	}

	private void select(int spinnerId, int position) {
		((Spinner) top().findViewById(spinnerId)).setSelection(position);
		idle();
	}

	private void tapIn(PopupWindow popup, String text) {
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int x = 0; x < items.getChildCount(); x++) {
			View item = items.getChildAt(x);
			// getText gives a CharSequence, so contentEquals compares its characters.
			if (text.contentEquals(((TextView) item.findViewById(R.id.tv_title)).getText())) {
				item.performClick();
				idle();
				return;
			}
		}
		// Fails the test when no popup item has that title.
		throw new AssertionError("no " + text + " in the popup");
	}
}
