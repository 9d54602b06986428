package com.belnonor.dbcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/**
 * What the tests do as the user. Robolectric's Activity.getCurrentFocus answers only what a test
 * has told it, so each step first tells it the view that holds focus, as a device would report.
 */
final class Ui {

	private Ui() {
	}

	static void syncFocus(final Activity activity) {
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
	}

	static void focus(final Activity activity, final int id) {
		// The device reports the new focus already to the focus listeners.
		shadowOf(activity).setCurrentFocus(activity.findViewById(id));
		activity.findViewById(id).requestFocus();
		syncFocus(activity);
	}

	static void press(final Activity activity, final int... keys) {
		for (final int key : keys) {
			syncFocus(activity);
			activity.findViewById(key).performClick();
		}
		syncFocus(activity);
	}

	static String text(final Activity activity, final int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	static void type(final Activity activity, final int id, final String text) {
		focus(activity, id);
		((EditText) activity.findViewById(id)).setText(text);
	}
}
