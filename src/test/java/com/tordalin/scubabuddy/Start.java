/*
 * Builds MainActivity through its full lifecycle and drains the main looper, so work posted during
 * startup, such as the disclaimer dialog, has run before anything is captured. It then renders the
 * decor view and, if one is showing, the latest dialog's window, and prints their texts. The
 * helpers are static so other tests can reuse them.
 */
package com.tordalin.scubabuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordalin.scubabuddy.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric, its host here: opens MainActivity as the launcher does,
 * writes what the screen shows to target/start.png (the open dialog to target/start-dialog.png)
 * and prints the texts on it. Run it with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without this idle, tasks that setup posted would still be queued, and the screenshot and
		// text dump could miss them.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = main.getWindow().getDecorView();
		screenshot(screen, new File("target/start.png"));
		System.out.println("Screen:");
		printTexts(screen);

		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog can return a dialog that was already dismissed, so only one still
		// showing is captured.
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			screenshot(window, new File("target/start-dialog.png"));
			System.out.println("Dialog:");
			printTexts(window);
		}
	}

	public static void screenshot(View view, File file) throws IOException {
		// The bitmap takes the view's laid-out size; createBitmap rejects a zero width or height,
		// so the view must already be measured and laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument of 100 has no effect. The finally block
			// closes the stream even when compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public static void printTexts(View view) {
		// A view that is invisible or gone hides its whole subtree, so its children are not
		// visited at all.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts, such as a blank input field, are skipped so that only shown words are
		// printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int x = 0; x < group.getChildCount(); x++) {
				printTexts(group.getChildAt(x));
			}
		}
	}
}
