package com.tordalin.scubabuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordalin.scubabuddy.activities.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Drives the app as a user does: starts MainActivity, presses the disclaimer's Accept, follows
 * the screens that each tap starts and goes back, handing results on as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final ShadowActivity.IntentForResult started;

		Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult started) {
			this.controller = controller;
			this.started = started;
		}
	}

	private final Deque<Screen> screens = new ArrayDeque<Screen>();

	/** The home screen, behind the disclaimer's Accept button. */
	protected MainActivity home() {
		MainActivity main = launchHome();
		button(latestDialog(), AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return main;
	}

	/** The home screen with the disclaimer still open. */
	protected MainActivity launchHome() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		screens.push(new Screen(controller, null));
		idle();
		return controller.get();
	}

	/** Opens the screen that the top one started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow() {
		Activity top = top();
		ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next == null) {
			throw new AssertionError("no screen was started from " + top.getClass().getSimpleName());
		}
		screens.peek().controller.pause();
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(classOf(next.intent), next.intent).setup();
		screens.peek().controller.stop();
		screens.push(new Screen(controller, next));
		idle();
		return (T) controller.get();
	}

	/** Closes the top screen, hands its result to the one below and returns to that one. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T back() {
		Screen child = screens.pop();
		Activity closing = child.controller.get();
		if (!closing.isFinishing()) {
			closing.finish();
		}
		child.controller.pause();
		Screen parent = screens.peek();
		if (child.started != null && child.started.requestCode >= 0) {
			shadowOf(parent.controller.get()).receiveResult(child.started.intent,
					shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
		}
		parent.controller.restart().start().resume();
		child.controller.stop().destroy();
		idle();
		return (T) parent.controller.get();
	}

	protected Activity top() {
		return screens.peek().controller.get();
	}

	protected void click(int id) {
		View view = top().findViewById(id);
		view.performClick();
		idle();
	}

	/** Taps the shown view whose text is the one given, such as a home screen button. */
	protected void tap(String text) {
		View view = find(top().getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("nothing shows \"" + text + "\"");
		}
		view.performClick();
		idle();
	}

	/** Taps row position of the list with the id given. */
	protected void tapRow(int listId, int position) {
		ListView list = (ListView) top().findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		idle();
	}

	/** Picks an item of the options menu. */
	protected void menu(int itemId) {
		shadowOf(top()).clickMenuItem(itemId);
		idle();
	}

	protected void type(int id, String text) {
		((TextView) top().findViewById(id)).setText(text);
		idle();
	}

	protected String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	protected static AlertDialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
	}

	protected static View button(AlertDialog dialog, int which) {
		return dialog.getButton(which);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int x = 0; x < group.getChildCount(); x++) {
				View found = find(group.getChildAt(x), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
