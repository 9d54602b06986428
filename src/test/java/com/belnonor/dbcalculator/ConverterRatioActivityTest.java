/*
 * Exercises the dB converter screen, which relates two powers or voltages, their ratio and its dB
 * value. Values go in either through the keypad after a field is focused or by setting a field's
 * text directly, and = fills the fields left empty. The mode radio group switches between powers
 * and voltages. Destroying the screen and building a new one checks that the fields come back.
 */
package com.belnonor.dbcalculator;

import static com.belnonor.dbcalculator.Ui.focus;
import static com.belnonor.dbcalculator.Ui.press;
import static com.belnonor.dbcalculator.Ui.text;
import static com.belnonor.dbcalculator.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnonor.dbcalculator.activities.ConverterRatioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dB converter as the start screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ConverterRatioActivityTest {

	@Test
	public void twoPowersGiveRatioAndDbAndComeBack() {
		final ActivityController<ConverterRatioActivity> controller = Robolectric
				.buildActivity(ConverterRatioActivity.class).setup();
		final ConverterRatioActivity conv = controller.get();
		focus(conv, R.id.input_p1);
		// The keypad writes into the focused field, so focus is set before each run of presses.
		press(conv, R.id.num_1, R.id.num_0, R.id.dbm);
		focus(conv, R.id.input_p2);
		press(conv, R.id.num_0, R.id.dbm, R.id.equals);
		// 10 dBm over 0 dBm is 10 mW / 1 mW, a ratio of 10, which is 10 dB.
		assertEquals("10", text(conv, R.id.input_ratio));
		assertEquals("10", text(conv, R.id.input_db));

		controller.pause().stop().destroy();
		final ConverterRatioActivity reopened = Robolectric.buildActivity(ConverterRatioActivity.class).setup().get();
		assertEquals("10dBm", text(reopened, R.id.input_p1));
		assertEquals("10", text(reopened, R.id.input_db));
		shadowOf(reopened).clickMenuItem(android.R.id.home);
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void ratioOrDbFillsTheMissingPowerInItsUnit() {
		final ConverterRatioActivity conv = Robolectric.buildActivity(ConverterRatioActivity.class).setup().get();
		// P1 and the ratio, with the ratio or with P1 focused.
		type(conv, R.id.input_p1, "2W");
		// 2 W with a ratio of 2 gives P2 = 2 / 2 = 1 W, in P1's unit, and 10·log10(2) = 3.01 dB.
		type(conv, R.id.input_ratio, "2");
		press(conv, R.id.equals);
		assertEquals("1W", text(conv, R.id.input_p2));
		assertEquals("3.01", text(conv, R.id.input_db));

		// P2 is cleared first so that it is again the field to be filled.
		type(conv, R.id.input_p2, "");
		type(conv, R.id.input_ratio, "2");
		type(conv, R.id.input_p1, "2W");
		press(conv, R.id.equals);
		assertEquals("1W", text(conv, R.id.input_p2));

		type(conv, R.id.input_p1, "");
		type(conv, R.id.input_p2, "1dBW");
		type(conv, R.id.input_ratio, "10");
		press(conv, R.id.equals);
		// With P1 missing, P1 = P2 · ratio; a ratio of 10 adds 10 dB, so 1 dBW becomes 11 dBW in
		// P2's unit.
		assertEquals("11dBW", text(conv, R.id.input_p1));

		// P1 and dB.
		type(conv, R.id.input_p2, "");
		type(conv, R.id.input_p1, "2W");
		type(conv, R.id.input_db, "3");
		press(conv, R.id.equals);
		// 3 dB is a ratio of 10^0.3 = 1.995, so P2 = 2 W / 1.995 = 1.002 W.
		assertEquals("1.002W", text(conv, R.id.input_p2));
		assertEquals("1.995", text(conv, R.id.input_ratio));

		type(conv, R.id.input_p1, "");
		type(conv, R.id.input_p2, "0dBm");
		type(conv, R.id.input_db, "3");
		press(conv, R.id.equals);
		// In a dB unit the shift is added directly: 0 dBm + 3 dB = 3 dBm.
		assertEquals("3dBm", text(conv, R.id.input_p1));
	}

	@Test
	public void voltageModeUsesVoltageUnitsAndTwentyLog() {
		final ActivityController<ConverterRatioActivity> controller = Robolectric
				.buildActivity(ConverterRatioActivity.class).setup();
		final ConverterRatioActivity conv = controller.get();
		((RadioGroup) conv.findViewById(R.id.mode)).check(R.id.voltages);
		// Voltage mode relabels the first field U1 and turns the dBm key into dBuV.
		assertEquals("U1", ((TextView) conv.findViewById(R.id.label_p1)).getText());
		assertEquals("dBuV", ((Button) conv.findViewById(R.id.dbm)).getText());

		focus(conv, R.id.input_p1);
		press(conv, R.id.num_1, R.id.dbm);
		assertEquals("1dBuV", text(conv, R.id.input_p1));
		type(conv, R.id.input_p1, "10");
		type(conv, R.id.input_db, "20");
		press(conv, R.id.equals);
		// Voltages use 20·log10, so 20 dB is a ratio of 10 and U2 = 10 / 10 = 1, unitless like U1.
		assertEquals("10", text(conv, R.id.input_ratio));
		assertEquals("1", text(conv, R.id.input_p2));
		type(conv, R.id.input_p2, "");
		type(conv, R.id.input_p1, "20dBV");
		type(conv, R.id.input_db, "20");
		press(conv, R.id.equals);
		// 20 dBV less 20 dB gives 0 dBV.
		assertEquals("0dBV", text(conv, R.id.input_p2));

		type(conv, R.id.input_p1, "2V");
		type(conv, R.id.input_p2, "1V");
		press(conv, R.id.equals);
		// 20·log10(2 V / 1 V) = 6.021 dB.
		assertEquals("6.021", text(conv, R.id.input_db));

		controller.pause().stop().destroy();
		final ConverterRatioActivity reopened = Robolectric.buildActivity(ConverterRatioActivity.class).setup().get();
		// The voltage-mode values are restored as well.
		assertEquals("2V", text(reopened, R.id.input_p1));
		assertEquals("6.021", text(reopened, R.id.input_db));
	}
}
