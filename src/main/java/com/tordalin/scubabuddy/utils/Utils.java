package com.tordalin.scubabuddy.utils;

import android.Manifest;

import com.tordalin.scubabuddy.activities.CustomActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shared lists and conversions of the calculators, and the service due check.
 */
public class Utils {

	/** Asked for before card images are loaded. */
	public static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

	/** Nitrox O2 fractions, 21 to 40 percent. */
	private static final int MIN_BLEND = 21;
	private static final int MAX_BLEND = 40;

	/** ppO2 limits in tenths, 1.0 to 1.6. */
	private static final int MIN_PPO = 10;
	private static final int MAX_PPO = 16;

	private static final int[] ASCENT_RATES_FEET = {10, 30, 60};
	private static final int[] ASCENT_RATES_METERS = {3, 9, 18};

	/**
	 * A service date in M/D/YYYY form is due once a year or more has passed since it. A date that
	 * can't be read is not due.
	 */
	public static boolean isServiceDue(String date) {
		String[] parts = date.split("/");
		if (parts.length != 3) {
			return false;
		}
		Calendar due = Calendar.getInstance();
		try {
			due.clear();
			due.set(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[0].trim()) - 1,
					Integer.parseInt(parts[1].trim()));
		} catch (NumberFormatException nfe) {
			return false;
		}
		due.add(Calendar.YEAR, 1);
		return !Calendar.getInstance().before(due);
	}

	public float[] getBlends() {
		float[] blends = new float[MAX_BLEND - MIN_BLEND + 1];
		for (int x = 0; x < blends.length; x++) {
			blends[x] = (MIN_BLEND + x) / 100f;
		}
		return blends;
	}

	/** The fraction with two decimals, 0.32 gives "0.32". */
	public String formatBlend(float blend) {
		return String.format(Locale.US, "%.2f", blend);
	}

	/** The blends as whole percents, "21%" to "40%". */
	public String[] getFormattedBlends() {
		String[] blends = new String[MAX_BLEND - MIN_BLEND + 1];
		for (int x = 0; x < blends.length; x++) {
			blends[x] = (MIN_BLEND + x) + "%";
		}
		return blends;
	}

	/** The number a blend text holds, "%" dropped: "0.32" gives 0.32 and "32%" gives 32. */
	public float getPercentage(String blend) {
		return Float.parseFloat(blend.replace("%", "").trim());
	}

	/** ppO2 values "1.0" to "1.6". */
	public String[] getFormattedPPOs() {
		String[] ppos = new String[MAX_PPO - MIN_PPO + 1];
		for (int x = 0; x < ppos.length; x++) {
			ppos[x] = String.format(Locale.US, "%.1f", (MIN_PPO + x) / 10f);
		}
		return ppos;
	}

	public float getPpoPercentage(String ppo) {
		return Float.parseFloat(ppo.trim());
	}

	/** Ascent rates, "N ft/min" for Imperial/US and "N m/min" otherwise. */
	public String[] getAscentRates(String units) {
		boolean imperial = CustomActivity.IMPERIAL.equals(units);
		int[] rates = imperial ? ASCENT_RATES_FEET : ASCENT_RATES_METERS;
		String[] formatted = new String[rates.length];
		for (int x = 0; x < rates.length; x++) {
			formatted[x] = rates[x] + (imperial ? " ft/min" : " m/min");
		}
		return formatted;
	}
}
