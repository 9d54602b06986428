/*
 * Works the profile feature through each tool's menu as a user would. save types a name into the
 * save dialog; load opens the profile list activity, hands its result back to the tool, and the
 * tool restarts itself with the chosen profile. The dBm test covers the save dialog's checks,
 * overwriting, how list rows are drawn and deleting. The second test checks that every other tool
 * gets its inputs back after a load.
 */
package com.belnonor.dbcalculator;

import static com.belnonor.dbcalculator.Ui.focus;
import static com.belnonor.dbcalculator.Ui.press;
import static com.belnonor.dbcalculator.Ui.text;
import static com.belnonor.dbcalculator.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnonor.dbcalculator.activities.CalculatorDbmActivity;
import com.belnonor.dbcalculator.activities.CalculatorVoltageActivity;
import com.belnonor.dbcalculator.activities.ConverterRatioActivity;
import com.belnonor.dbcalculator.activities.ConverterUnitsActivity;
import com.belnonor.dbcalculator.activities.ConverterVSWRActivity;
import com.belnonor.dbcalculator.activities.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Save, load and delete profiles from each tool's menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	/** Menu save, then the name typed into the dialog and OK. */
	private static Dialog save(final Activity tool, final String name) {
		// Returns the dialog that was showing when OK was pressed, so a caller can check that a
		// rejected name leads to a new dialog rather than the same one.
		shadowOf(tool).clickMenuItem(R.id.save);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext)).setText(name);
		dialog.findViewById(R.id.ok).performClick();
		return dialog;
	}

	/** Menu load: the profile list of the tool's table. */
	private static ProfileActivity openList(final Activity tool) {
		shadowOf(tool).clickMenuItem(R.id.load);
		// The load item must start an activity; that intent, unchanged, is what ProfileActivity is
		// built from.
		final Intent intent = shadowOf(tool).getNextStartedActivity();
		return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
	}

	/** The row of that name, bound into reuse[0] when given, as the list recycles a view. */
	private static View row(final ProfileActivity list, final String name, final View... reuse) {
		final ListView listView = list.getListView();
		final ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// With a reuse view, every position is bound into that same view, so the loop leaves
			// it holding the last row bound; on a match it is returned while it shows the wanted
			// name. Null comes back when no row has that name, which the delete check relies on.
			final View row = adapter.getView(i, reuse.length > 0 ? reuse[0] : null, listView);
			if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** Taps the profile in the list; the tool restarts itself with it. */
	private static <T extends Activity> T load(final T tool, final String name) {
		final ProfileActivity list = openList(tool);
		row(list, name).performClick();
		assertTrue(list.isFinishing());
		// The list's result code and intent are passed back to the tool by hand, as the system
		// would deliver them to onActivityResult.
		shadowOf(tool).receiveResult(new Intent(tool, ProfileActivity.class), shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
		// The tool must finish and start a fresh instance of its own class; the returned activity
		// is built from that restart intent, so callers must use it and not the finished tool.
		assertTrue(tool.isFinishing());
		final Intent restart = shadowOf(tool).getNextStartedActivity();
		assertEquals(tool.getClass().getName(), restart.getComponent().getClassName());
		return Robolectric.buildActivity((Class<T>) tool.getClass(), restart).setup().get();
	}

	@Test
	public void dbmProfileIsSavedListedLoadedAndDeleted() {
		final CalculatorDbmActivity calc = Robolectric.buildActivity(CalculatorDbmActivity.class).setup().get();
		press(calc, R.id.num_1, R.id.num_0, R.id.dbm, R.id.plus, R.id.num_3, R.id.db);
		((RadioGroup) calc.findViewById(R.id.mode)).check(R.id.mode_milli_watt);

		// An empty name is refused with a toast and a new dialog that asks again; after that,
		// DEFAULT is refused with an alert.
		final Dialog first = save(calc, "");
		assertEquals("Please enter a profile name.", ShadowToast.getTextOfLatestToast());
		assertNotSame("the dialog asks again", first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		save(calc, "DEFAULT");
		assertEquals("The default profile cannot be overwritten.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		save(calc, "mine");
		assertEquals("mine saved.", ShadowToast.getTextOfLatestToast());
		// mine holds the first input; after a long press on delete, the second profile, other, is
		// saved from that new state.
		calc.findViewById(R.id.delete).performLongClick();
		save(calc, "other");

		// An existing name asks before it is overwritten.
		press(calc, R.id.num_2, R.id.dbm);
		((RadioGroup) calc.findViewById(R.id.mode)).check(R.id.mode_milli_watt);
		// Saving mine again asks before overwriting. The new 2dBm state is stored only after OK
		// and an idle main looper, which delivers that button click, as the list's description
		// shows below.
		save(calc, "mine");
		final AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A profile with this name exists. Overwrite it?", shadowOf(overwrite).getMessage().toString());
		overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		final ProfileActivity list = openList(calc);
		final TextView defaultName = (TextView) row(list, "Default").findViewById(R.id.name);
		assertEquals(calc.getResources().getColor(R.color.blue), defaultName.getCurrentTextColor());
		assertEquals(View.GONE, row(list, "Default").findViewById(R.id.delete).getVisibility());
		assertEquals("2dBm", ((TextView) row(list, "mine").findViewById(R.id.description)).getText().toString());
		// The mine row is bound into the view of the Default row, so the adapter must undo
		// everything that row changed: delete and description are shown again, and the name is no
		// longer in Default's color.
		final View recycled = row(list, "mine", row(list, "Default"));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.delete).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.description).getVisibility());
		assertTrue(defaultName.getCurrentTextColor() != ((TextView) recycled.findViewById(R.id.name)).getCurrentTextColor());

		// Delete asks first: cancel keeps the profile, OK removes it.
		row(list, "other").findViewById(R.id.delete).performClick();
		// The delete button opens a confirmation dialog: cancel must leave the row in place, and
		// OK must remove it from the adapter at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertTrue(row(list, "other") != null);
		row(list, "other").findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(null, row(list, "other"));
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.isFinishing());

		// Loading mine gives back the overwritten state, 2dBm in milliwatt mode, not the state
		// first saved under that name.
		final CalculatorDbmActivity loaded = load(calc, "mine");
		assertEquals("2dBm", text(loaded, R.id.input));
		assertEquals(R.id.mode_milli_watt, ((RadioGroup) loaded.findViewById(R.id.mode)).getCheckedRadioButtonId());
		assertEquals("Numeric calculation", ((TextView) loaded.findViewById(R.id.calc_mode)).getText());
	}

	@Test
	public void eachToolGetsItsValuesBackFromAProfile() {
		final CalculatorVoltageActivity voltage = Robolectric.buildActivity(CalculatorVoltageActivity.class).setup()
				.get();
		press(voltage, R.id.num_3, R.id.milli_volt, R.id.plus, R.id.num_4, R.id.milli_volt);
		save(voltage, "v");
		// Two presses of delete leave 3mV+, so the result after loading can only come from the
		// profile: 5mV is the root of 3² + 4².
		press(voltage, R.id.delete, R.id.delete);
		assertEquals("3mV+", text(voltage, R.id.input));
		assertEquals("5mV", text(load(voltage, "v"), R.id.result));

		final ConverterRatioActivity ratio = Robolectric.buildActivity(ConverterRatioActivity.class).setup().get();
		// For the ratio converter, the dB field is cleared after saving, and loading must give
		// back 10.
		type(ratio, R.id.input_p1, "20dBm");
		type(ratio, R.id.input_db, "10");
		save(ratio, "r");
		type(ratio, R.id.input_db, "");
		assertEquals("10", text(load(ratio, "r"), R.id.input_db));

		final ConverterUnitsActivity units = Robolectric.buildActivity(ConverterUnitsActivity.class).setup().get();
		// Focus comes first so the keypad digit goes into the milliwatt field; the 0 pressed after
		// saving changes the field, and the load must bring back 2.
		focus(units, R.id.input_mw);
		press(units, R.id.num_2);
		save(units, "u");
		focus(units, R.id.input_mw);
		press(units, R.id.num_0);
		assertEquals("2", text(load(units, "u"), R.id.input_mw));
		// With the impedance field empty, saving shows the invalid input. toast instead of the
		// saved message.
		type(units, R.id.impedance, "");
		save(units, "u");
		assertEquals("invalid input.", ShadowToast.getTextOfLatestToast());

		final ConverterVSWRActivity vswr = Robolectric.buildActivity(ConverterVSWRActivity.class).setup().get();
		// The VSWR converter follows the same pattern, with 3 entered on the keypad into the VSWR
		// field.
		focus(vswr, R.id.input_vswr);
		press(vswr, R.id.num_3);
		save(vswr, "s");
		press(vswr, R.id.num_0);
		assertEquals("3", text(load(vswr, "s"), R.id.input_vswr));
	}
}
