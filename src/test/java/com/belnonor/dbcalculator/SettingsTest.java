/*
 * Opens each tool's settings screen through its menu, changes preferences the way a user's pick
 * would, and then checks that a newly created tool or start screen applies them. openSettings and
 * choose are package-visible helpers; choose calls the preference's change listener first and
 * stores the value only when the listener accepts it. Stored values carry over between the
 * activities built inside one test, which is what lets a fresh calculator show the chosen mode and
 * digits.
 */
package com.belnonor.dbcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.widget.TextView;

import com.belnonor.dbcalculator.activities.CalculatorDbmActivity;
import com.belnonor.dbcalculator.activities.CalculatorVoltageActivity;
import com.belnonor.dbcalculator.activities.ConverterRatioActivity;
import com.belnonor.dbcalculator.activities.ConverterUnitsActivity;
import com.belnonor.dbcalculator.activities.ConverterVSWRActivity;
import com.belnonor.dbcalculator.activities.MainActivity;
import com.belnonor.shared.AppCompatPreferenceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each tool's settings screen as its menu opens it, and the theme setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The theme preference sets the static night mode, so the mode is reset after each test for
	 * the next one.
	 */
	@After
	public void resetNightMode() {
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	/** Opens the tool, then its settings through the menu, as the user does. */
	static <T extends Activity> PreferenceActivity openSettings(final Class<T> tool) throws Exception {
		// The settings class is read from the started intent's component rather than named here,
		// and the result is cast to PreferenceActivity, so that screen must extend it.
		final T activity = Robolectric.buildActivity(tool).setup().get();
		shadowOf(activity).clickMenuItem(R.id.settings);
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		return (PreferenceActivity) Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** What a ListPreference or EditTextPreference does with the user's choice. */
	static void choose(final Preference preference, final String value) {
		// The listener is called directly, so every preference passed here must have one or this
		// throws; a false answer leaves the stored value and summary unchanged. Any preference
		// that is not a ListPreference is cast to EditTextPreference.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			if (preference instanceof ListPreference) {
				((ListPreference) preference).setValue(value);
			} else {
				((EditTextPreference) preference).setText(value);
			}
		}
	}

	@Test
	public void dbmSettingsShowTheirValuesAndTakeEffect() throws Exception {
		final PreferenceActivity settings = openSettings(CalculatorDbmActivity.class);
		final ActionBar bar = ((AppCompatPreferenceActivity) settings).getSupportActionBar();
		// The up arrow must be enabled, tested as the DISPLAY_HOME_AS_UP bit of the action bar's
		// display options.
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Before any change, the summaries show the defaults: 3 digits, numeric mode and Light
		// Theme.
		assertEquals("3", settings.findPreference("dbm_calc_digits").getSummary());
		assertEquals("numeric", settings.findPreference("dbm_calc_mode").getSummary());
		assertEquals("Light Theme", settings.findPreference("theme").getSummary());

		choose(settings.findPreference("dbm_calc_digits"), "1");
		choose(settings.findPreference("dbm_calc_mode"), "coherent");
		choose(settings.findPreference("theme"), "Dark Theme");
		assertEquals("1", settings.findPreference("dbm_calc_digits").getSummary());
		assertEquals("Dark Theme", settings.findPreference("theme").getSummary());
		// Choosing Dark Theme must switch the global night mode at once, not only on the next
		// start.
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());

		final CalculatorDbmActivity calc = Robolectric.buildActivity(CalculatorDbmActivity.class).setup().get();
		assertEquals("Coherent powers", ((TextView) calc.findViewById(R.id.calc_mode)).getText());
		assertEquals("1 decimal places", ((TextView) calc.findViewById(R.id.decimal_places)).getText());
		// A new calculator picks up coherent mode and one decimal place, so 1dBm plus 2dBm is
		// shown as 4.5dBm.
		Ui.press(calc, R.id.num_1, R.id.dbm, R.id.plus, R.id.num_2, R.id.dbm);
		assertEquals("4.5dBm", Ui.text(calc, R.id.result));

		// The start screen keeps the chosen theme on its next start.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
	}

	@Test
	public void voltageSettingsChangeTheCalculation() throws Exception {
		final PreferenceActivity settings = openSettings(CalculatorVoltageActivity.class);
		assertEquals("90", settings.findPreference("voltage_calc_phase").getSummary());
		choose(settings.findPreference("voltage_calc_mode"), "correlated");
		choose(settings.findPreference("voltage_calc_phase"), "0");
		assertEquals("0", settings.findPreference("voltage_calc_phase").getSummary());
		choose(settings.findPreference("voltage_calc_digits"), "0");

		final CalculatorVoltageActivity calc = Robolectric.buildActivity(CalculatorVoltageActivity.class).setup()
				.get();
		Ui.press(calc, R.id.num_1, R.id.milli_volt, R.id.plus, R.id.num_1, R.id.decimal_seperator, R.id.num_6,
				R.id.milli_volt);
		// In correlated mode at 0° with no decimals, 1 mV plus 1.6 mV gives 2.6 mV, which is shown
		// rounded as 3mV.
		assertEquals("correlated at 0°: 1 mV + 1.6 mV", "3mV", Ui.text(calc, R.id.result));
	}

	@Test
	public void converterSettingsSetTheirDecimalPlaces() throws Exception {
		final Class<?>[] tools = { ConverterRatioActivity.class, ConverterUnitsActivity.class,
				ConverterVSWRActivity.class };
		final String[] keys = { "ratio_conv_digits", "unit_conv_digits", "vswr_conv_digits" };
		// tools and keys are read by the same index. Each converter's digits must default to 3,
		// and the theme choice must work from every settings screen.
		for (int i = 0; i < tools.length; i++) {
			final PreferenceActivity settings = openSettings(tools[i].asSubclass(Activity.class));
			assertNotNull(((AppCompatPreferenceActivity) settings).getSupportActionBar());
			assertEquals("3", settings.findPreference(keys[i]).getSummary());
			choose(settings.findPreference(keys[i]), "1");
			assertEquals("1", settings.findPreference(keys[i]).getSummary());
			choose(settings.findPreference("theme"), "Automatic");
			assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO, AppCompatDelegate.getDefaultNightMode());
		}
		// The last digits choice in the loop, 1 for vswr_conv_digits, applies here: VSWR 2 gives
		// (2−1)/(2+1) = 0.333, shown as 33.3 percent.
		final ConverterVSWRActivity vswr = Robolectric.buildActivity(ConverterVSWRActivity.class).setup().get();
		Ui.focus(vswr, R.id.input_vswr);
		Ui.press(vswr, R.id.num_2);
		assertEquals("33.3", Ui.text(vswr, R.id.input_r_percent));
	}
}
