/*
 * Shows a disclaimer dialog once per app version code. Acceptance is stored as a boolean in the
 * default SharedPreferences under a prefix plus the versionCode, so a new version code shows the
 * dialog again. hasBeenShown only reads that flag. show loads the bundled eula.html into a WebView
 * inside an AlertDialog, sets the flag on Accept and finishes the activity on Refuse.
 */
package com.tordalin.scubabuddy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.tordalin.scubabuddy.R;

public class Eula {

	private final String EULA_PREFIX = "scuba_buddy_eula_";

	private final Activity mActivity;

	public Eula(Activity context) {
		mActivity = context;
	}

	public boolean hasBeenShown() {
		final PackageInfo versionInfo = getPackageInfo();
		// For version code 12 the key is "scuba_buddy_eula_12"; a null package info throws
		// NullPointerException here.
		final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		final boolean hasBeenShown = preferences.getBoolean(eulaKey, false);

		return hasBeenShown;
	}

	/*
	 * Page with EULA/Legal
	 */
	public void show() {
		final PackageInfo versionInfo = getPackageInfo();
		final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		final boolean hasBeenShown = prefs.getBoolean(eulaKey, false);

		// Once this version has been accepted, show does nothing.
		if (!hasBeenShown) {

			// For versionName "1.2" the title is the disclaimer text followed by "  v1.2", with
			// two spaces from the added " " and the leading space here.
			final String appName = " v" + versionInfo.versionName;

			final String title = mActivity.getString(R.string.txtDisclaimer)
					+ " " + appName;

			final WebView wv = new WebView(mActivity);
			wv.loadUrl("file:///android_asset/eula.html");

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
					.setTitle(title)
					.setView(wv)

					// Agree
					.setPositiveButton(R.string.txtAccept,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Mark this version as read.
									SharedPreferences.Editor editor = prefs
											.edit();
									// commit writes the flag synchronously; the flag is set only
									// on Accept, so closing the dialog any other way leaves it
									// unset and it shows again on the next call.
									editor.putBoolean(eulaKey, true);
									editor.commit();
									dialogInterface.dismiss();
								}
							})
					.setNegativeButton(R.string.txtRefuse,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Refusing closes the hosting activity and stores nothing.
									mActivity.finish();
								}
							});

			builder.setIcon(R.drawable.ic_warning);

			// Any exception from creating or showing the dialog is printed to standard output and
			// not rethrown.
			try {

				AlertDialog dlg = builder.create();
				dlg.show();

			} catch (Exception e) {
				System.out.println("CRAP " + e);
			}
		}
	}

	/**
	 * Returns null when the package lookup throws NameNotFoundException, after printing its stack
	 * trace.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}
}
