package com.tordalin.scubabuddy.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message in an AlertDialog with a title and a single button.
 */
public class CustomDialog {

	/**
	 * A null listener makes the button just dismiss the dialog.
	 */
	public static void showDialog(Context ctx, String message, String title, String buttonText,
			DialogInterface.OnClickListener listener) {
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonText, listener);

		builder.create().show();
	}
}
