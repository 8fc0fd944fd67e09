/*
 * Checks the Technical calculators by typing values, pressing Calculate and comparing the result
 * text with worked figures. Each calculator is tested first in default units, then after metric()
 * switches the distances setting. Because that switch persists for the rest of the test, the
 * asserts after it read metric labels, hidden fields and units. Further tests feed empty,
 * non-numeric and out-of-range input to the screens and follow the SAC rate into other planners.
 */
package com.tordalin.scubabuddy.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import com.tordalin.scubabuddy.AppTest;
import com.tordalin.scubabuddy.R;

import org.junit.Test;

/** The Tec menu's calculators, reached from home, in Imperial/US and then in Metric. */
public class TecTest extends AppTest {

	/**
	 * This is the result text whenever a screen refuses its input.
	 */
	private static final String ENTER_ALL = "Please enter all values.";

	/** Home, Technical, then the calculator on the button given. */
	private void open(String button) {
		home();
		tap("Technical");
		follow();
		tap(button);
		follow();
	}

	/** Switches units on the Settings screen and comes back to the screen below. */
	private void metric() {
		menu(CustomActivity.MENU_SETTINGS);
		follow();
		((Spinner) top().findViewById(R.id.distances)).setSelection(1);
		idle();
		back();
	}

	/** Types each value into the field whose id comes before it, presses Calculate, reads result. */
	private String calc(int result, Object... fields) {
		// Fields alternate id then value, so their count must be even. With none given, the loop
		// types nothing and only Calculate is pressed.
		for (int x = 0; x < fields.length; x += 2) {
			type((Integer) fields[x], (String) fields[x + 1]);
		}
		click(R.id.calcBtn);
		return text(result);
	}

	private int shown(int id) {
		// The result is View.VISIBLE, INVISIBLE or GONE; labels of fields that metric units drop
		// compare to View.GONE.
		return top().findViewById(id).getVisibility();
	}

	@Test
	public void actualGasSupply() {
		open("Actual Gas Supply");
		// 100 / 3442 * 2500 = 72.6
		assertEquals("73 cu ft", calc(R.id.availableVol, R.id.capacity, "100", R.id.ratedPressure, "3442",
				R.id.actualPressure, "2500"));
		metric();
		assertEquals("Total volume", text(R.id.lblCapacity));
		assertEquals(View.GONE, shown(R.id.lblRatedPressure));
		// With no rated pressure, the volume is capacity times pressure: 15 * 200 = 3000.
		assertEquals("3000 liters", calc(R.id.availableVol, R.id.capacity, "15", R.id.actualPressure, "200"));
		// 12.2 * 200 = 2440, not 12 * 200
		assertEquals("2440 liters", calc(R.id.availableVol, R.id.capacity, "12.2", R.id.actualPressure, "200"));
	}

	@Test
	public void backGasTurnPressure() {
		open("Back Gas Turn Pressure");
		// 3400 - 35 / (100 / 3442) = 2195.3
		assertEquals("2195 psi", calc(R.id.turnPressure, R.id.startPressure, "3400", R.id.bottomVolume, "35",
				R.id.tankCapacity, "100", R.id.tankPressureRating, "3442"));
		metric();
		assertEquals(View.GONE, shown(R.id.lblTankPressureRating));
		// 220 - 1000 / 15 = 153.33
		assertEquals("153.3 bar", calc(R.id.turnPressure, R.id.startPressure, "220", R.id.bottomVolume, "1000",
				R.id.tankCapacity, "15"));
	}

	@Test
	public void gasRequired() {
		open("Gas Required");
		// 0.7 * 20 * (50 + 33) / 33 = 35.21
		assertEquals("35.2 cu ft", calc(R.id.totalGas, R.id.sacRate, "0.7", R.id.diveTime, "20", R.id.depth, "50"));
		metric();
		// 18 * 25 * (15 + 10) / 10
		assertEquals("1125 liters", calc(R.id.totalGas, R.id.sacRate, "18", R.id.diveTime, "25", R.id.depth, "15"));
	}

	@Test
	public void gasReserve() {
		open("Gas Reserve");
		// Both results match half again the required gas. 37 * 1.5 = 55.5 shows as 56, and 1125 *
		// 1.5 = 1687.5 shows as 1688.
		assertEquals("56 cu ft", calc(R.id.totalGas, R.id.gasRequired, "37"));
		metric();
		assertEquals("1688 liters", calc(R.id.totalGas, R.id.gasRequired, "1125"));
	}

	@Test
	public void midpoint() {
		open("Midpoint");
		Spinner rate = (Spinner) top().findViewById(R.id.ascentRate);
		assertEquals("30 ft/min", rate.getSelectedItem());
		// The midpoint is the mean of bottom and stop depth: (180 + 70) / 2 = 125.
		assertEquals("125 feet", calc(R.id.midpoint, R.id.bottomDepth, "180", R.id.decoStopDepth, "70"));
		// 110 ft at 30 ft/min = 3.67
		assertEquals("4 minutes", text(R.id.ascentTime));
		metric();
		// The Spinner looked up before the switch now offers metric rates, so the screen updates
		// its existing views on return.
		assertEquals("9 m/min", rate.getSelectedItem());
		assertEquals("28.5 meters", calc(R.id.midpoint, R.id.bottomDepth, "45", R.id.decoStopDepth, "12"));
		// The 33 m span at 9 m/min is 3.67, also shown as 4.
		assertEquals("4 minutes", text(R.id.ascentTime));
	}

	@Test
	public void rmv() {
		open("RMV");
		// 80 / 3000 * 24
		assertEquals("0.64 cu ft/min", calc(R.id.rmv, R.id.sac, "24", R.id.sacTankVol, "80", R.id.sacTankPsi, "3000"));
		metric();
		assertEquals(View.GONE, shown(R.id.lblSacTankPsi));
		// 1.5 * 12 = 18, printed with one decimal.
		assertEquals("18.0 liters/min", calc(R.id.rmv, R.id.sac, "1.5", R.id.sacTankVol, "12"));
	}

	@Test
	public void sacRate() {
		open("SAC Rate");
		// 1800 / 3000 * 80 = 48 cu ft, / (78 / 33) ata = 20.31, / 35 min
		assertEquals("0.58 cu ft/min", calc(R.id.sac, R.id.start, "3000", R.id.end, "1200", R.id.avgDepth, "45",
				R.id.diveTime, "35", R.id.capacity, "80", R.id.workingPressure, "3000"));
		metric();
		assertEquals(View.GONE, shown(R.id.lblWorkingPressure));
		// 120 bar * 15 L = 1800 L, / 2.8 bar = 642.86, / 40 min
		assertEquals("16.07 liters/min", calc(R.id.sac, R.id.start, "200", R.id.end, "80", R.id.avgDepth, "18",
				R.id.diveTime, "40", R.id.capacity, "15"));
	}

	@Test
	public void airTime() {
		open("Air Time");
		// 0.6 / (80 / 3000) = 22.5 psi/min, * 4 ata = 90; 2500 / 90 = 27.8, cut to whole minutes
		assertEquals("27 minutes", calc(R.id.time, R.id.tankVol, "80", R.id.tankPsi, "3000", R.id.rmv, "0.6",
				R.id.depth, "99", R.id.start, "3000", R.id.reserve, "500"));
		metric();
		assertEquals(View.GONE, shown(R.id.lblTankPsi));
		// 18 / 12 = 1.5 bar/min, * 3.5 bar = 5.25; 150 / 5.25 = 28.6
		assertEquals("28 minutes", calc(R.id.time, R.id.tankVol, "12", R.id.rmv, "18", R.id.depth, "25",
				R.id.start, "200", R.id.reserve, "50"));
	}

	/** Every screen: nothing or a non-number asks for all values, and an edit clears the result. */
	@Test
	public void emptyOrNonNumericInputAsksForAllValues() {
		Object[][] screens = {
				{"Actual Gas Supply", R.id.availableVol, R.id.capacity},
				{"Back Gas Turn Pressure", R.id.turnPressure, R.id.startPressure},
				{"Gas Required", R.id.totalGas, R.id.diveTime},
				{"Gas Reserve", R.id.totalGas, R.id.gasRequired},
				{"Midpoint", R.id.midpoint, R.id.bottomDepth},
				{"RMV", R.id.rmv, R.id.sacTankVol},
				{"SAC Rate", R.id.sac, R.id.start},
				{"Air Time", R.id.time, R.id.depth}};
		home();
		tap("Technical");
		follow();
		for (Object[] screen : screens) {
			String name = (String) screen[0];
			int result = (Integer) screen[1];
			tap(name);
			follow();
			// The screen name is the assert message, so a failure names the calculator.
			assertEquals(name, ENTER_ALL, calc(result));
			type((Integer) screen[2], "x");
			// Typing into an input blanks the previous message before the second Calculate.
			assertEquals(name, "", text(result));
			assertEquals(name, ENTER_ALL, calc(result));
			back();
		}
	}

	/** Zero and negative values, a stop not above the bottom and part pressures are refused. */
	@Test
	public void valuesTheScreensRefuse() {
		open("Actual Gas Supply");
		// A rated pressure of 0 is refused instead of being divided by.
		assertEquals(ENTER_ALL, calc(R.id.availableVol, R.id.capacity, "80", R.id.ratedPressure, "0",
				R.id.actualPressure, "1500"));
		back();
		tap("Gas Reserve");
		follow();
		assertEquals(ENTER_ALL, calc(R.id.totalGas, R.id.gasRequired, "-40"));
		back();
		tap("Midpoint");
		follow();
		// A stop at the same depth as the bottom is refused.
		assertEquals(ENTER_ALL, calc(R.id.midpoint, R.id.bottomDepth, "70", R.id.decoStopDepth, "70"));
		back();
		tap("Air Time");
		follow();
		// no reserve is allowed: 3000 / 90 psi/min = 33.3
		assertEquals("33 minutes", calc(R.id.time, R.id.tankVol, "80", R.id.tankPsi, "3000", R.id.rmv, "0.6",
				R.id.depth, "99", R.id.start, "3000", R.id.reserve, "0"));
		// Only the start pressure is retyped and the other fields keep their values, so the
		// fraction alone causes the refusal.
		assertEquals(ENTER_ALL, calc(R.id.time, R.id.start, "2999.5"));
	}

	/** The last SAC rate fills the rate of Gas Required and Air Time; a refused one leaves it empty. */
	@Test
	public void sacRateFillsTheOtherPlanners() {
		open("SAC Rate");
		Object[] dive = {R.id.start, "3000", R.id.end, "1200", R.id.avgDepth, "45", R.id.diveTime, "35",
				R.id.capacity, "80", R.id.workingPressure, "3000"};
		assertEquals("0.58 cu ft/min", calc(R.id.sac, dive));
		back();
		tap("Gas Required");
		follow();
		// Gas Required opens with the bare number of the last SAC rate, without its unit.
		assertEquals("0.58", text(R.id.sacRate));
		// 0.58 * 10 * 2 ata
		assertEquals("11.6 cu ft", calc(R.id.totalGas, R.id.diveTime, "10", R.id.depth, "33"));
		back();
		tap("SAC Rate");
		follow();
		// Index 3 holds the end pressure value. Setting it to 0 gets the dive refused, after which
		// Air Time finds no rate to fill.
		dive[3] = "0";
		assertEquals(ENTER_ALL, calc(R.id.sac, dive));
		back();
		tap("Air Time");
		follow();
		assertEquals("", text(R.id.rmv));
	}
}
