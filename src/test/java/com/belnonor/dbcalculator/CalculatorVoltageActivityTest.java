/*
 * Runs the voltage calculator screen under Robolectric. settings() writes the combining mode and
 * phase to the default shared preferences, and a pause and resume makes the open screen apply
 * them. The same 3 mV + 4 mV formula is checked under each mode and phase, then the screen is
 * reopened to check that the formula and output format come back. A second case covers key
 * enabling, exponent signs, = and delete.
 */
package com.belnonor.dbcalculator;

import static com.belnonor.dbcalculator.Ui.press;
import static com.belnonor.dbcalculator.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnonor.dbcalculator.activities.CalculatorVoltageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The voltage calculator as the start screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorVoltageActivityTest {

	/**
	 * commit writes both keys synchronously, so the resume that follows already sees them.
	 */
	private static void settings(final String mode, final String phase) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("voltage_calc_mode", mode).putString("voltage_calc_phase", phase).commit();
	}

	@Test
	public void voltagesAddInEachModeAndFormat() {
		final ActivityController<CalculatorVoltageActivity> controller = Robolectric
				.buildActivity(CalculatorVoltageActivity.class).setup();
		CalculatorVoltageActivity calc = controller.get();
		assertEquals("Uncorrelated voltages", ((TextView) calc.findViewById(R.id.calc_mode)).getText());
		press(calc, R.id.num_3, R.id.milli_volt, R.id.plus, R.id.num_4, R.id.milli_volt);
		assertEquals("3mV+4mV", text(calc, R.id.input));
		// Uncorrelated voltages add as a root sum of squares: sqrt(3² + 4²) = 5 mV.
		assertEquals("5mV", text(calc, R.id.result));
		((RadioGroup) calc.findViewById(R.id.mode)).check(R.id.mode_volt);
		// 5 mV is 0.005 V; the millivolt format is picked again right after, so that it is the one
		// restored later.
		assertEquals("0.005V", text(calc, R.id.result));
		((RadioGroup) calc.findViewById(R.id.mode)).check(R.id.mode_milli_volt);

		// Settings changed while the screen is away take effect on its return.
		settings("correlated", "0");
		controller.pause().resume();
		assertEquals("Correlated voltages, phase = 0°", ((TextView) calc.findViewById(R.id.calc_mode)).getText());
		// Correlated voltages in phase add directly: 3 + 4 = 7 mV.
		assertEquals("7mV", text(calc, R.id.result));
		settings("correlated", "90");
		controller.pause().resume();
		// At 90° the cross term 2·3·4·cos 90° is zero, which gives 5 mV again.
		assertEquals("5mV", text(calc, R.id.result));
		settings("peak", "90");
		controller.pause().resume();
		// Peak mode gives 7 mV while the phase is still 90°.
		assertEquals("7mV", text(calc, R.id.result));

		// The formula and format come back after reopening; Up closes the screen.
		controller.pause().stop().destroy();
		calc = Robolectric.buildActivity(CalculatorVoltageActivity.class).setup().get();
		assertEquals("3mV+4mV", text(calc, R.id.input));
		// The millivolt format chosen before the settings changes is the one restored.
		assertEquals(R.id.mode_milli_volt, ((RadioGroup) calc.findViewById(R.id.mode)).getCheckedRadioButtonId());
		shadowOf(calc).clickMenuItem(android.R.id.home);
		assertTrue(calc.isFinishing());
	}

	@Test
	public void keysEditTheFormula() {
		final CalculatorVoltageActivity calc = Robolectric.buildActivity(CalculatorVoltageActivity.class).setup()
				.get();
		press(calc, R.id.num_2, R.id.exponent, R.id.num_3);
		assertTrue(calc.findViewById(R.id.plus_minus).isEnabled());
		press(calc, R.id.plus_minus, R.id.volt);
		// Because plus_minus came after the exponent digit, the sign goes on the exponent: 2E-3 V.
		assertEquals("2E-3V", text(calc, R.id.input));
		assertFalse("minus is for plain numbers only", calc.findViewById(R.id.minus).isEnabled());
		press(calc, R.id.equals);
		// 2E-3 V is 2 mV, and = writes the result back in the mV output format.
		assertEquals("2mV", text(calc, R.id.input));
		press(calc, R.id.delete);
		// The mV unit goes in a single delete step.
		assertEquals("2", text(calc, R.id.input));
		calc.findViewById(R.id.delete).performLongClick();
		assertEquals("", text(calc, R.id.input));

		((RadioGroup) calc.findViewById(R.id.mode)).check(R.id.mode_unknown);
		assertFalse(calc.findViewById(R.id.milli_volt).isEnabled());
		press(calc, R.id.num_5, R.id.minus, R.id.num_8);
		// 5 - 8 = -3 in the numeric format, where the volt unit keys are off.
		assertEquals("-3", text(calc, R.id.result));
	}
}
