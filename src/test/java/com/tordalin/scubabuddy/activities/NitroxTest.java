/*
 * Tests the altitude screen and the nitrox menu's four calculators, checking results in feet and
 * again after metric() switches Settings to Metric. calc and altitude type inputs, press Calculate
 * and read the result views. row reads one row of the maximum operating depth table. The expected
 * values come from the formulas in the comments, which use 33 feet or 10 meters of sea water per
 * atmosphere.
 */
package com.tordalin.scubabuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tordalin.scubabuddy.AppTest;
import com.tordalin.scubabuddy.R;

import org.junit.Test;

/** The altitude calculator and the nitrox menu with its four calculators, from the home screen. */
public class NitroxTest extends AppTest {

	private static final String ENTER_ALL = "Please enter all values.";
	private static final String OUT_OF_RANGE = "This blend is outside the nitrox range of 21 to 40 percent.";

	/** Picks Metric on the Settings screen reached from the top screen's menu, then comes back. */
	private void metric() {
		menu(CustomActivity.MENU_SETTINGS);
		follow();
		((Spinner) top().findViewById(R.id.distances)).setSelection(1);
		idle();
		back();
	}

	private String selected(int spinnerId) {
		return ((Spinner) top().findViewById(spinnerId)).getSelectedItem().toString();
	}

	/** Types the depth, presses Calculate and gives what the result view shows. */
	private String calc(int resultId, String depth) {
		type(R.id.maxDepth, depth);
		click(R.id.calcBtn);
		return text(resultId);
	}

	private String altitude(String alt, String depth) {
		type(R.id.altitude, alt);
		type(R.id.maxDepth, depth);
		click(R.id.calcBtn);
		// Joins the four views with "|", so one string checks them all and an empty view shows as
		// nothing between two bars.
		return text(R.id.surfaceAirPressure) + "|" + text(R.id.tod) + "|" + text(R.id.safetyStopDepth15)
				+ "|" + text(R.id.error);
	}

	private void open(String button) {
		tap(button);
		follow();
	}

	@Test
	public void altitudeGivesSurfacePressureOceanDepthAndSafetyStop() {
		home();
		open("Altitude");
		// (1 - 0.0000068756 * 1000)^5.255876 = 0.9644; 60 / 0.9644 / 1.027 = 60.6; 15 * 0.9644 * 1.027 = 14.9
		assertEquals("0.9644 atm|61 fsw|15 ffw|", altitude("1000", "60"));
		back();
		metric();
		// The altitude screen is reopened after the switch; its altitude hint then reads meters.
		open("Altitude");
		assertEquals("meters", ((TextView) top().findViewById(R.id.altitude)).getHint().toString());
		// (1 - 0.0000225577 * 1000)^5.255876 = 0.887; 60 / 0.887 / 1.027 = 65.9; 5 * 0.887 * 1.027 = 4.55
		assertEquals("0.887 atm|66 msw|4.6 mfw|", altitude("1000", "60"));
	}

	@Test
	public void altitudeAsksForAllValuesAndEditingClearsTheResults() {
		home();
		open("Altitude");
		// Empty or negative input gives the prompt and leaves every result blank.
		assertEquals("|||" + ENTER_ALL, altitude("", ""));
		assertEquals("|||" + ENTER_ALL, altitude("-10", "60"));
		assertEquals("|||" + ENTER_ALL, altitude("1000", "-60"));
		assertEquals("0.9644 atm|61 fsw|15 ffw|", altitude("1000", "60"));
		// Editing a field after a result clears all four views.
		type(R.id.maxDepth, "66");
		assertEquals("|||", text(R.id.surfaceAirPressure) + "|" + text(R.id.tod) + "|"
				+ text(R.id.safetyStopDepth15) + "|" + text(R.id.error));
	}

	@Test
	public void nitroxMenuOpensEachCalculator() {
		home();
		open("Nitrox");
		String[] buttons = {"Best Blend", "Equivalent Air Depth", "Maximum Operating Depth", "Partial Pressure of O2"};
		Class<?>[] screens = {NitroxBestBlendActivity.class, NitroxEADActivity.class, NitroxMODActivity.class,
				NitroxPPOActivity.class};
		// buttons[x] and screens[x] are paired by index.
		for (int x = 0; x < buttons.length; x++) {
			open(buttons[x]);
			assertEquals(screens[x], top().getClass());
			back();
		}
	}

	@Test
	public void bestBlendGivesTheO2PercentAndWarnsOutsideTheNitroxRange() {
		home();
		open("Nitrox");
		open("Best Blend");
		// The blend is worked out for the default ppO2 of 1.4.
		assertEquals("1.4", selected(R.id.ppos));
		// 1.4 / (99 / 33 + 1) = 0.35
		assertEquals("35 %", calc(R.id.fo2, "99"));
		assertEquals("", text(R.id.warning));
		// 1.4 / (200 / 33 + 1) = 0.198, rounded 0.20
		assertEquals("20 %", calc(R.id.fo2, "200"));
		// A 20 percent blend is below 21, so the warning shows.
		assertEquals(OUT_OF_RANGE, text(R.id.warning));
		// 1.4 / (5 / 33 + 1) = 1.22: the whole percent, not "22 %"
		assertEquals("122 %", calc(R.id.fo2, "5"));
		metric();
		// 1.4 / (40 / 10 + 1) = 0.28
		assertEquals("28 %", calc(R.id.fo2, "40"));
		assertEquals("", text(R.id.warning));
		// 1.4 / (10 / 10 + 1) = 0.70
		assertEquals("70 %", calc(R.id.fo2, "10"));
		assertEquals(OUT_OF_RANGE, text(R.id.warning));
	}

	@Test
	public void eadGivesTheEquivalentAirDepth() {
		home();
		open("Nitrox");
		open("Equivalent Air Depth");
		// The default is the 0.32 fraction, so the nitrogen fraction in the formulas is 0.68.
		assertEquals("0.32", selected(R.id.percent));
		// 0.68 * (99 + 33) / 0.79 - 33 = 80.6
		assertEquals("81 ft", calc(R.id.ead, "99"));
		metric();
		// 0.68 * (40 + 10) / 0.79 - 10 = 33.0
		assertEquals("33 m", calc(R.id.ead, "40"));
	}

	@Test
	public void ppoGivesThePartialPressureOfOxygen() {
		home();
		open("Nitrox");
		open("Partial Pressure of O2");
		// The default 32% blend is the factor in each formula below.
		assertEquals("32%", selected(R.id.percentage));
		// (99 / 33 + 1) * 32
		assertEquals("128.00%", calc(R.id.ppo, "99"));
		metric();
		// (40 / 10 + 1) * 32
		assertEquals("160.00%", calc(R.id.ppo, "40"));
	}

	private String row(TableLayout table, int index) {
		TableRow row = (TableRow) table.getChildAt(index);
		StringBuilder cells = new StringBuilder();
		for (int x = 0; x < row.getChildCount(); x++) {
			// A bar follows each of the first two cells, so a three-cell row reads "0.21|187
			// ft|218 ft".
			cells.append(((TextView) row.getChildAt(x)).getText()).append(x < 2 ? "|" : "");
		}
		return cells.toString();
	}

	@Test
	public void modTableListsEveryBlendInTheSetUnits() {
		home();
		open("Nitrox");
		open("Maximum Operating Depth");
		TableLayout table = (TableLayout) top().findViewById(R.id.ppoMain);
		// Two header rows and one row per blend, 0.21 to 0.40
		assertEquals(22, table.getChildCount());
		// 33 * 1.4 / 0.21 - 33 = 187, 33 * 1.6 / 0.21 - 33 = 218.4
		assertEquals("0.21|187 ft|218 ft", row(table, 2));
		// 33 * 1.4 / 0.32 - 33 = 111.4, 33 * 1.6 / 0.32 - 33 = 132
		assertEquals("0.32|111 ft|132 ft", row(table, 13));
		metric();
		// The table found before the switch is still the one shown, so its rows change in place.
		assertEquals(22, table.getChildCount());
		// 10 * 1.4 / 0.32 - 10 = 33.75, 10 * 1.6 / 0.32 - 10 = 40
		assertEquals("0.32|34 m|40 m", row(table, 13));
		// 10 * 1.6 / 0.40 - 10 = 30
		assertEquals("0.40|25 m|30 m", row(table, 21));
	}

	@Test
	public void nitroxCalculatorsAskForAllValuesAndClearOnEdit() {
		home();
		open("Nitrox");
		int[] results = {R.id.fo2, R.id.ead, R.id.ppo};
		String[] buttons = {"Best Blend", "Equivalent Air Depth", "Partial Pressure of O2"};
		for (int x = 0; x < buttons.length; x++) {
			int result = results[x];
			open(buttons[x]);
			// An empty or zero depth gives the prompt on each calculator.
			assertEquals(ENTER_ALL, calc(result, ""));
			assertEquals(ENTER_ALL, calc(result, "0"));
			assertNotEquals("", calc(result, "66"));
			// Editing the depth clears the result; the assert's message names the calculator that
			// failed.
			type(R.id.maxDepth, "6");
			assertEquals(buttons[x], "", text(result));
			back();
		}
	}
}
