/*
 * Tests the VSWR converter screen, where a value in any of its five fields fills the other four.
 * assertFields reads VSWR, reflection percent, reflected power percent, return loss and mismatch
 * loss, in that order. A long press on delete clears the fields between cases.
 */
package com.belnonor.dbcalculator;

import static com.belnonor.dbcalculator.Ui.focus;
import static com.belnonor.dbcalculator.Ui.press;
import static com.belnonor.dbcalculator.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belnonor.dbcalculator.activities.ConverterVSWRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The VSWR converter as the start screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ConverterVSWRActivityTest {

	private static void assertFields(final ConverterVSWRActivity conv, final String... expected) {
		final int[] ids = { R.id.input_vswr, R.id.input_r_percent, R.id.input_p_refl_percent, R.id.input_ardb,
				R.id.input_amdb };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(conv, ids[i]));
		}
	}

	@Test
	public void vswrFillsTheReflectionFieldsAndComesBack() {
		final ActivityController<ConverterVSWRActivity> controller = Robolectric
				.buildActivity(ConverterVSWRActivity.class).setup();
		final ConverterVSWRActivity conv = controller.get();
		focus(conv, R.id.input_vswr);
		press(conv, R.id.num_2);
		// VSWR 2 gives Γ = 1/3: 33.333 % reflection, 11.111 % power, 20·log10(3) = 9.542 dB return
		// loss and 0.512 dB mismatch loss.
		assertFields(conv, "2", "33.333", "11.111", "9.542", "0.512");

		controller.pause().stop().destroy();
		final ConverterVSWRActivity reopened = Robolectric.buildActivity(ConverterVSWRActivity.class).setup().get();
		assertFields(reopened, "2", "33.333", "11.111", "9.542", "0.512");
		shadowOf(reopened).clickMenuItem(android.R.id.home);
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void eachReflectionFieldDrivesTheOthers() {
		final ConverterVSWRActivity conv = Robolectric.buildActivity(ConverterVSWRActivity.class).setup().get();
		focus(conv, R.id.input_ardb);
		press(conv, R.id.num_2, R.id.num_0);
		// 20 dB return loss is Γ = 0.1, so VSWR = 1.1/0.9 = 1.222, power is 1 % and mismatch is
		// -10·log10(0.99) = 0.044 dB.
		assertFields(conv, "1.222", "10", "1", "20", "0.044");
		conv.findViewById(R.id.delete).performLongClick();

		focus(conv, R.id.input_r_percent);
		press(conv, R.id.num_5, R.id.num_0);
		// Γ = 0.5 gives VSWR 1.5/0.5 = 3 and 25 % reflected power.
		assertFields(conv, "3", "50", "25", "6.021", "1.249");
		conv.findViewById(R.id.delete).performLongClick();

		focus(conv, R.id.input_p_refl_percent);
		press(conv, R.id.num_1);
		assertEquals("10", text(conv, R.id.input_r_percent));
		conv.findViewById(R.id.delete).performLongClick();

		focus(conv, R.id.input_amdb);
		press(conv, R.id.num_1);
		// A mismatch loss of 1 dB leaves 10^-0.1 = 0.794 of the power, so Γ = sqrt(0.206) = 45.351
		// %.
		assertEquals("45.351", text(conv, R.id.input_r_percent));
	}
}
