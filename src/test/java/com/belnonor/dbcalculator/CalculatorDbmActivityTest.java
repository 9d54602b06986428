/*
 * Drives the dBm calculator screen under Robolectric. Keypad presses build the formula in the
 * input field, the result field is checked after each step, and the mode radio group switches the
 * output format of the same result. Each destroy is followed by a freshly built activity, which
 * checks that the formula and format come back without any saved instance state passed between
 * them. Menu and label clicks are checked by the component of the next started activity.
 */
package com.belnonor.dbcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belnonor.dbcalculator.Ui.press;
import static com.belnonor.dbcalculator.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belnonor.dbcalculator.activities.CalculatorDbmActivity;
import com.belnonor.dbcalculator.activities.PreferenceDbmCalcActivity;
import com.belnonor.dbcalculator.activities.ProfileActivity;
import com.belnonor.dbcalculator.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The dBm calculator as the start screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorDbmActivityTest {

	@Test
	public void keypadFormulaGivesLiveResultInEachFormat() {
		final ActivityController<CalculatorDbmActivity> controller = Robolectric
				.buildActivity(CalculatorDbmActivity.class).setup();
		final CalculatorDbmActivity calc = controller.get();
		final RadioGroup mode = (RadioGroup) calc.findViewById(R.id.mode);

		press(calc, R.id.num_1, R.id.num_0);
		assertTrue(calc.findViewById(R.id.dbm).isEnabled());
		press(calc, R.id.dbm);
		assertFalse("a unit ends the term", calc.findViewById(R.id.dbm).isEnabled());
		press(calc, R.id.plus, R.id.num_1, R.id.num_0, R.id.dbm);
		assertEquals("10dBm+10dBm", text(calc, R.id.input));
		// 10 dBm is 10 mW, so the sum is 20 mW, and 10·log10(20) is shown rounded to 13.01 dBm.
		assertEquals("13.01dBm", text(calc, R.id.result));

		// Changing the format redraws the same 20 mW sum without further key presses: 20 mW, then
		// 0.02 W.
		mode.check(R.id.mode_milli_watt);
		assertEquals("20mW", text(calc, R.id.result));
		mode.check(R.id.mode_watt);
		assertEquals("0.02W", text(calc, R.id.result));
		mode.check(R.id.mode_dbw);
		// dBW is dBm minus 30: 13.01 - 30 = -16.99.
		assertEquals("-16.99dBW", text(calc, R.id.result));

		// = moves the result into the input; delete removes one token; a long press clears.
		press(calc, R.id.equals);
		assertEquals("-16.99dBW", text(calc, R.id.input));
		// The whole dBW unit goes in one step, leaving the bare number.
		press(calc, R.id.delete);
		assertEquals("-16.99", text(calc, R.id.input));
		// plus_minus flips the sign of the remaining number.
		press(calc, R.id.plus_minus);
		assertEquals("16.99", text(calc, R.id.input));
		calc.findViewById(R.id.delete).performLongClick();
		assertEquals("", text(calc, R.id.input));

		// The formula and the output format come back after leaving and reopening the screen.
		press(calc, R.id.num_1, R.id.watt, R.id.plus, R.id.num_5, R.id.num_0, R.id.num_0, R.id.milli_watt);
		// 1 W plus 500 mW is 1500 mW, shown as 1.5 W in the watt format.
		mode.check(R.id.mode_watt);
		assertEquals("1.5W", text(calc, R.id.result));
		// The new instance gets no saved instance state, so the formula and watt format it shows
		// must be restored on creation.
		controller.pause().stop().destroy();
		final CalculatorDbmActivity reopened = Robolectric.buildActivity(CalculatorDbmActivity.class).setup().get();
		assertEquals("1W+500mW", text(reopened, R.id.input));
		assertEquals("1.5W", text(reopened, R.id.result));

		// Up in the action bar finishes the screen.
		shadowOf(reopened).clickMenuItem(android.R.id.home);
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void dbTermsShiftPowersOrAddUp() {
		final ActivityController<CalculatorDbmActivity> controller = Robolectric
				.buildActivity(CalculatorDbmActivity.class).setup();
		final CalculatorDbmActivity calc = controller.get();
		press(calc, R.id.num_1, R.id.num_0, R.id.dbm, R.id.plus, R.id.num_3, R.id.db);
		// A dB term after a power shifts it in the log domain: 10 dBm + 3 dB = 13 dBm.
		assertEquals("13dBm", text(calc, R.id.result));

		calc.findViewById(R.id.delete).performLongClick();
		press(calc, R.id.num_3, R.id.db, R.id.plus, R.id.num_2, R.id.db);
		// With dB terms only, the values add as plain numbers, 3 + 2 = 5 dB, and the result is a
		// ratio rather than a power.
		assertEquals("5dB", text(calc, R.id.result));
		assertFalse("power formats are off for a dB result", calc.findViewById(R.id.mode_dbm).isEnabled());

		// Plain numbers in the numeric format.
		((RadioGroup) calc.findViewById(R.id.mode)).check(R.id.mode_unknown);
		// Switching to the numeric format empties the input and turns the unit keys off.
		assertEquals("", text(calc, R.id.input));
		assertFalse(calc.findViewById(R.id.dbm).isEnabled());
		press(calc, R.id.num_2, R.id.plus, R.id.num_3, R.id.minus, R.id.num_1);
		// 2 + 3 - 1 = 4; units play no part.
		assertEquals("4", text(calc, R.id.result));
		controller.pause().stop().destroy();
		final CalculatorDbmActivity reopened = Robolectric.buildActivity(CalculatorDbmActivity.class).setup().get();
		assertEquals("2+3-1", text(reopened, R.id.input));
		assertEquals("4", text(reopened, R.id.result));
	}

	@Test
	public void subtractedPowerIsIllegal() {
		final CalculatorDbmActivity calc = Robolectric.buildActivity(CalculatorDbmActivity.class).setup().get();
		press(calc, R.id.num_1, R.id.num_0, R.id.dbm, R.id.minus);
		// With the dBm key off after a power and a minus, the keypad cannot build this formula, so
		// the text is set directly to reach the error path.
		assertFalse("only dB may be subtracted", calc.findViewById(R.id.dbm).isEnabled());
		((EditText) calc.findViewById(R.id.input)).setText("10dBm-3dBm");
		assertEquals("", text(calc, R.id.result));
		// The result stays empty, and the toast names the term that was refused.
		assertEquals("Illegal input: -3dBm", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuAndLabelsOpenSettingsProfilesAndFormulas() {
		final CalculatorDbmActivity calc = Robolectric.buildActivity(CalculatorDbmActivity.class).setup().get();
		// The settings are written to the default shared preferences while the settings activity
		// is only started, not run; the instance built next reads them on creation.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("dbm_calc_digits", "1").putString("dbm_calc_mode", "incoherent").commit();
		press(calc, R.id.decimal_places);
		assertEquals(PreferenceDbmCalcActivity.class.getName(),
				shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
		// Back from the settings: the labels and the result follow them.
		final CalculatorDbmActivity back = Robolectric.buildActivity(CalculatorDbmActivity.class).setup().get();
		assertEquals("Incoherent powers", ((android.widget.TextView) back.findViewById(R.id.calc_mode)).getText());
		assertEquals("1 decimal places", ((android.widget.TextView) back.findViewById(R.id.decimal_places)).getText());
		press(back, R.id.num_1, R.id.dbm, R.id.plus, R.id.num_2, R.id.dbm);
		// 1 dBm is 1.259 mW and 2 dBm is 1.585 mW. Their mean, 1.422 mW, is 1.53 dBm, shown as 1.5
		// under the one-decimal setting.
		assertEquals("incoherent: the mean of 1.26 mW and 1.58 mW", "1.5dBm", text(back, R.id.result));

		// Load opens the profile list and Formulas opens the web page activity, each checked
		// through the next started intent.
		shadowOf(back).clickMenuItem(R.id.load);
		assertEquals(ProfileActivity.class.getName(),
				shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		shadowOf(back).clickMenuItem(R.id.formulas);
		assertEquals(WebViewActivity.class.getName(),
				shadowOf(back).getNextStartedActivity().getComponent().getClassName());
	}
}
