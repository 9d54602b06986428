/*
 * Drives the start screen under Robolectric. A theme stored in the default shared preferences must
 * set the global night mode when the screen is created, each of the five buttons must start its
 * tool, and the about button must show a dialog whose neutral button opens a web page. The night
 * mode is static AppCompatDelegate state, so each test's change would outlive the test unless it
 * is reset.
 */
package com.belnonor.dbcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.widget.TextView;

import com.belnonor.dbcalculator.activities.CalculatorDbmActivity;
import com.belnonor.dbcalculator.activities.CalculatorVoltageActivity;
import com.belnonor.dbcalculator.activities.ConverterRatioActivity;
import com.belnonor.dbcalculator.activities.ConverterUnitsActivity;
import com.belnonor.dbcalculator.activities.ConverterVSWRActivity;
import com.belnonor.dbcalculator.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start screen, its about dialog and the five tool buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs after every test and puts the process-wide night mode back, so a mode set by one test
	 * cannot satisfy or break the assertions of the next.
	 */
	@After
	public void resetNightMode() {
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	@Test
	public void startScreenAppliesStoredThemeAndOpensEachTool() {
		// commit writes synchronously, so the value is stored before MainActivity's onCreate reads
		// it; "Dark Theme" must map to MODE_NIGHT_YES.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("theme", "Dark Theme").commit();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

		final int[] buttons = { R.id.calculator_dbm, R.id.calculator_voltage, R.id.converter_db, R.id.converter_unit,
				R.id.converter_vswr };
		final Class<?>[] tools = { CalculatorDbmActivity.class, CalculatorVoltageActivity.class,
				ConverterRatioActivity.class, ConverterUnitsActivity.class, ConverterVSWRActivity.class };
		// buttons and tools are read by the same index: the i-th button must start the i-th tool
		// class, and that tool must then start from the same intent with its toolbar shown.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			final Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(tools[i].getName(), started.getComponent().getClassName());
			// The tool itself starts from that intent, with its layout and toolbar.
			assertTrue(Robolectric.buildActivity(tools[i].asSubclass(android.app.Activity.class), started).setup()
					.get().findViewById(R.id.toolbar).isShown());
		}
	}

	@Test
	public void themeNamesSelectNightModes() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("theme", "Light Theme").commit();
		// Each theme value needs a freshly created MainActivity, since the mode is applied on
		// creation: "Light Theme" gives MODE_NIGHT_NO and "Automatic" gives MODE_NIGHT_AUTO.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("theme", "Automatic").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO, AppCompatDelegate.getDefaultNightMode());
	}

	@Test
	public void aboutDialogShowsVersionAndOpensHomepage() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.about_button).performClick();

		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		final String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// The dialog text must carry the app version; the check accepts any 1.0.x.
		assertTrue(message, message.contains("version 1.0."));

		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The dialog button's click reaches its listener through a message on the main looper, so
		// the looper is idled before the started intent is read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		final Intent homepage = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		// Only the view action and the http scheme are checked, not the address itself.
		assertEquals("http", homepage.getData().getScheme());
	}
}
