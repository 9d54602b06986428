/*
 * Tests the unit converter screen, where one power or voltage entered into any of nine fields
 * fills all the others at the impedance shown. assertFields reads the nine fields in a fixed
 * order, from dBm through dBu. The vmode group switches the millivolt field between rms,
 * peak-to-peak and average forms. A new instance built after destroy must show the same values.
 */
package com.belnonor.dbcalculator;

import static com.belnonor.dbcalculator.Ui.focus;
import static com.belnonor.dbcalculator.Ui.press;
import static com.belnonor.dbcalculator.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import com.belnonor.dbcalculator.activities.ConverterUnitsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The unit converter as the start screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ConverterUnitsActivityTest {

	/**
	 * expected lines up index by index with ids and is compared as shown text, so each string
	 * carries that field's rounding.
	 */
	private static void assertFields(final ConverterUnitsActivity conv, final String... expected) {
		final int[] ids = { R.id.input_dbm, R.id.input_dbw, R.id.input_mw, R.id.input_w, R.id.input_mv, R.id.input_v,
				R.id.input_dbv, R.id.input_dbuv, R.id.input_dbu };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(conv, ids[i]));
		}
	}

	@Test
	public void oneValueFillsEveryUnitAndComesBack() {
		final ActivityController<ConverterUnitsActivity> controller = Robolectric
				.buildActivity(ConverterUnitsActivity.class).setup();
		final ConverterUnitsActivity conv = controller.get();
		assertEquals("50", text(conv, R.id.impedance));
		focus(conv, R.id.input_dbm);
		press(conv, R.id.num_0);
		// 0 dBm is 1 mW, 0.001 W and -30 dBW. At 50 ohm that is 223.607 mV, -13.01 dBV, 106.99
		// dBuV, and -10.796 dBu against 775 mV.
		assertFields(conv, "0", "-30", "1", "0.001", "223.607", "0.224", "-13.01", "106.99", "-10.796");

		// Peak-to-peak and average voltages of the same power.
		((RadioGroup) conv.findViewById(R.id.vmode)).check(R.id.vmode_vpp);
		// 223.607 mV rms · 2√2 = 632.456 mV peak-to-peak, and 223.607 · 2√2/π = 201.317 mV
		// average.
		assertEquals("632.456", text(conv, R.id.input_mv));
		((RadioGroup) conv.findViewById(R.id.vmode)).check(R.id.vmode_vavg);
		assertEquals("201.317", text(conv, R.id.input_mv));
		((RadioGroup) conv.findViewById(R.id.vmode)).check(R.id.vmode_vrms);

		// rms is selected again before closing, so the reopened fields match the first set.
		controller.pause().stop().destroy();
		final ConverterUnitsActivity reopened = Robolectric.buildActivity(ConverterUnitsActivity.class).setup().get();
		assertFields(reopened, "0", "-30", "1", "0.001", "223.607", "0.224", "-13.01", "106.99", "-10.796");
		shadowOf(reopened).clickMenuItem(android.R.id.home);
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void everyFieldDrivesTheOthers() {
		final ConverterUnitsActivity conv = Robolectric.buildActivity(ConverterUnitsActivity.class).setup().get();
		focus(conv, R.id.input_w);
		press(conv, R.id.num_2);
		// 2 W is 2000 mW, and 10·log10(2000) = 33.01 dBm.
		assertEquals("33.01", text(conv, R.id.input_dbm));
		// A long press on delete clears the focused value, and the dependent fields empty with it.
		conv.findViewById(R.id.delete).performLongClick();
		assertEquals("", text(conv, R.id.input_dbm));

		focus(conv, R.id.input_mv);
		press(conv, R.id.num_1, R.id.num_0, R.id.num_0, R.id.num_0);
		// 1000 mV is 1 V; at 50 ohm that gives 1² / 50 = 0.02 W = 20 mW.
		assertEquals("20", text(conv, R.id.input_mw));
		conv.findViewById(R.id.delete).performLongClick();

		focus(conv, R.id.input_dbu);
		press(conv, R.id.num_0);
		assertEquals("775", text(conv, R.id.input_mv));
		conv.findViewById(R.id.delete).performLongClick();

		focus(conv, R.id.input_dbuv);
		press(conv, R.id.num_1, R.id.num_2, R.id.num_0);
		// 120 dBuV is 10^6 µV = 1 V, which is 0 dBV.
		assertEquals("1000", text(conv, R.id.input_mv));
		assertEquals("0", text(conv, R.id.input_dbv));
	}

	@Test
	public void impedanceTakesWholeNumbersAndMovesThePower() {
		final ConverterUnitsActivity conv = Robolectric.buildActivity(ConverterUnitsActivity.class).setup().get();
		focus(conv, R.id.input_dbm);
		press(conv, R.id.num_0);
		focus(conv, R.id.impedance);
		// Focusing the impedance turns off the decimal point, sign and exponent keys, so only
		// whole positive numbers can be keyed in.
		assertFalse(conv.findViewById(R.id.decimal_seperator).isEnabled());
		assertFalse(conv.findViewById(R.id.plus_minus).isEnabled());
		assertFalse(conv.findViewById(R.id.exponent).isEnabled());
		assertTrue(conv.findViewById(R.id.num_0).isEnabled());
		// The last filled voltage is kept at the new impedance, so the power follows.
		press(conv, R.id.num_0);
		// Appending 0 to 50 gives 500 ohm; 0.2236² / 500 = 0.0001 W, so the power drops from 1 mW
		// to 0.1 mW.
		assertEquals("500", text(conv, R.id.impedance));
		assertEquals(223.6, Double.parseDouble(text(conv, R.id.input_mv)), 0.1);
		assertEquals(0.1, Double.parseDouble(text(conv, R.id.input_mw)), 0.001);
	}
}
