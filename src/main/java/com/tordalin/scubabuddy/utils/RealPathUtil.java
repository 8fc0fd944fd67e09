package com.tordalin.scubabuddy.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path of an image picked from the gallery.
 */
public class RealPathUtil {

	/**
	 * A file uri gives its own path; a content uri is looked up in the image's DATA column. Null
	 * when neither holds a path.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		String path = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(column);
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}
}
