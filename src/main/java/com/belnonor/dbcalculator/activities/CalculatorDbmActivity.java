/*
 * Runs the dB/dBm power calculator screen, where the user builds a formula in mInput with unit
 * buttons and the base class's keys, and formatResult shows a numeric result in the output unit
 * checked in the mMode radio group. The formula and checked radio id are written to the default
 * SharedPreferences in onPause and read back in onResume. Loading a profile writes its fields to
 * those same preference keys and restarts the activity, so the new instance picks them up in
 * onResume. Radio changes update mRequireUnits and mSimpleCalc, which getFormulaParser passes to
 * every parser it builds.
 */
package com.belnonor.dbcalculator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.calculators.Calculator;
import com.belnonor.dbcalculator.calculators.DbmCalculator;
import com.belnonor.dbcalculator.data.ProfileDbmCalculator;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;
import com.belnonor.dbcalculator.helper.Conversions;
import com.belnonor.dbcalculator.helper.DatabaseHelper;
import com.belnonor.dbcalculator.helper.DbmCalculatorMultiEntityFormulaParser;
import com.belnonor.dbcalculator.helper.MultiEntityFormulaParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalculatorDbmActivity extends BaseCalculatorActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Output unit selector; its checked id chooses the result unit in formatResult and the parser
	 * mode in getFormulaParser, and reads -1 when no radio is checked.
	 */
	private RadioGroup mMode;
	/**
	 * Last checked radio id. It stays 0 until the first check change.
	 */
	private int mPreviousMode;

	/**
	 * Buttons that append a unit to the formula; configureButtons turns them on and off after each
	 * input change.
	 */
	private Button mButtonDb, mButtonDbm, mButtonMw, mButtonW;

	/**
	 * False only while mode_unknown is checked, letting the parser accept bare numbers without
	 * units.
	 */
	private boolean mRequireUnits = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful profile load is handled here; every other request code is left to the
		// superclass call above.
		if (requestCode == PreferenceDbmCalcActivity.REQUEST_LOAD_PROFILE && resultCode == RESULT_OK) {
			SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
			// The name is bound as a selection argument, so a profile name with quotes still
			// matches exactly one column value.
			Cursor c = db.query("dbm_calc_profiles", null, "name = ?",
					new String[] { data.getStringExtra("name") }, null, null,
					null);
			// If no row matches, no preferences are written, but the cursor and database are still
			// closed below.
			if (c.moveToFirst()) {
				ProfileDbmCalculator pdb = ProfileDbmCalculator
						.createFromCursor(c);
				SharedPreferences defaultPref = PreferenceManager
						.getDefaultSharedPreferences(this);
				// Digits are stored as a string because formatResult and showCalcMode read them
				// back with Integer.parseInt; commit writes synchronously so the restarted
				// instance sees the new values.
				defaultPref.edit().putString("dbm_calc_formula", pdb.formula)
						.putInt("dbm_calc_outputformat", pdb.outputFormat)
						.putString("dbm_calc_mode", pdb.mode)
						.putString("dbm_calc_digits", pdb.digits + "")
						.commit();
				Toast.makeText(this, data.getStringExtra("name") + " loaded.",
						Toast.LENGTH_LONG).show();
				// Finishing and starting a fresh instance makes onResume run again and apply the
				// loaded formula, output format and mode.
				finish();
				startActivity(new Intent(this, CalculatorDbmActivity.class));
			}
			c.close();
			db.close();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMode = (RadioGroup) findViewById(R.id.mode);
		mButtonDb = (Button) findViewById(R.id.db);
		mButtonDbm = (Button) findViewById(R.id.dbm);
		mButtonMw = (Button) findViewById(R.id.milli_watt);
		mButtonW = (Button) findViewById(R.id.watt);

		mMode.setOnCheckedChangeListener(this);
		// Starts from an empty formula and default button states before onResume restores saved
		// values.
		resetEverything();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the mode and decimal-places labels, which may have been changed in the
		// settings screen while paused.
		showCalcMode();
		// Lade gespeicherte Werte
		SharedPreferences defaultPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The stored value is a radio id, and -1 if nothing was checked when pausing. Checking it
		// fires onCheckedChanged, which may clear the input, so the formula is restored after it.
		mMode.check(defaultPref.getInt("dbm_calc_outputformat", R.id.mode_dbm));
		mInput.setText(defaultPref.getString("dbm_calc_formula", ""));
		if (mInput.length() > 0)
			calculate();
		else
			resetEverything();
		mInput.requestFocus();
		calculate();
		// Runs after the formula is restored so the unit buttons match the restored text rather
		// than an empty input.
		configureButtons();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Speichere Einstellungen
		SharedPreferences defaultPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Saves -1 as the output format when formatResult has cleared the selection for a dB-only
		// formula.
		defaultPref
				.edit()
				.putString("dbm_calc_formula", mInput.getText().toString())
				.putInt("dbm_calc_outputformat", mMode.getCheckedRadioButtonId())
				.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			// Hands the current formula and output format to the settings screen so it can save
			// them into a profile.
			startActivityForResult(
					new Intent(this, PreferenceDbmCalcActivity.class).putExtra(
							"formula", mInput.getText().toString()).putExtra(
							"outputFormat", mMode.getCheckedRadioButtonId()),
					REQUEST_SETTINGS);
			break;
		case R.id.save:
			PreferenceDbmCalcActivity.showSaveProfileDialog(this);
			break;
		case R.id.load:
			startActivityForResult(new Intent(this, ProfileActivity.class)
					.putExtra("table", "dbm_calc_profiles"), PreferenceDbmCalcActivity.REQUEST_LOAD_PROFILE);
			break;
		case R.id.formulas:
			startActivity(new Intent(this, WebViewActivity.class).putExtra(
					"filename", "formulas_dBmCalculator.html"));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onButtonClick(View view) {
		switch (view.getId()) {
		// The two label views open settings directly and skip the vibration given to calculator
		// keys.
		case R.id.calc_mode:
		case R.id.decimal_places:
			startActivityForResult(
					new Intent(this, PreferenceDbmCalcActivity.class).putExtra(
							"formula", mInput.getText().toString()).putExtra(
							"outputFormat", mMode.getCheckedRadioButtonId()),
					REQUEST_SETTINGS);
			return;
		}

		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
		switch (view.getId()) {
		case R.id.db:
			// Appends the unit text at the end of the formula; all other keys, digits and
			// operators are handled by the superclass.
			mInput.setText(mInput.getText().toString() + getString(R.string.db));
			break;
		case R.id.dbm:
			mInput.setText(mInput.getText().toString() + getString(R.string.dbm));
			break;
		case R.id.milli_watt:
			mInput.setText(mInput.getText().toString()
					+ getString(R.string.milli_watt));
			break;
		case R.id.watt:
			mInput.setText(mInput.getText().toString()
					+ getString(R.string.watt));
			break;
		default:
			super.onButtonClick(view);
			break;
		}
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.calculator_dbm);
	}

	@Override
	protected void reset() {
		// Re-enables the four power units that formatResult may have disabled, and falls back to
		// dBm when nothing is checked.
		mMode.findViewById(R.id.mode_dbm).setEnabled(true);
		mMode.findViewById(R.id.mode_dbw).setEnabled(true);
		mMode.findViewById(R.id.mode_watt).setEnabled(true);
		mMode.findViewById(R.id.mode_milli_watt).setEnabled(true);
		if (mMode.getCheckedRadioButtonId() == -1)
			mMode.check(R.id.mode_dbm);
	}

	@Override
	protected void configureButtons() {
		// The parser is built fresh from the current text; only its last entity decides which unit
		// buttons apply.
		AbstractFormulaParser.Entity lastEntity = getFormulaParser(mInput.getText().toString())
				.getLastEntity();
		// A unit may be added only to a complete unitless number in a unit mode. For example "3"
		// allows units, while "3dB", "3." or "3e" with no exponent value do not.
		boolean enabled = lastEntity != null
				&& mMode.getCheckedRadioButtonId() != R.id.mode_unknown
				&& lastEntity.unit == null
				&& (lastEntity.exponent == null || lastEntity.exponent.value != null)
				&& lastEntity.value != null
				&& !mInput.getText().toString().endsWith(".");
		mButtonDb.setEnabled(enabled);
		mButtonDbm.setEnabled(enabled);
		mButtonMw.setEnabled(enabled);
		mButtonW.setEnabled(enabled);
		// After a subtraction only dB may follow, and after a negative sign only dBm, matching the
		// checks in formatResult. So "10dBm-3" leaves only dB enabled, and "-3" leaves only dBm.
		if (lastEntity != null && "-".equals(lastEntity.operand)) {
			if (mButtonDbm.isEnabled())
				mButtonDbm.setEnabled(false);
			if (mButtonMw.isEnabled())
				mButtonMw.setEnabled(false);
			if (mButtonW.isEnabled())
				mButtonW.setEnabled(false);
		}
		if (lastEntity != null && "-".equals(lastEntity.sign)) {
			if (mButtonDb.isEnabled())
				mButtonDb.setEnabled(false);
			if (mButtonMw.isEnabled())
				mButtonMw.setEnabled(false);
			if (mButtonW.isEnabled())
				mButtonW.setEnabled(false);
		}
	}

	@Override
	protected Calculator getCalculator() {
		return new DbmCalculator();
	}

	@Override
	protected String formatResult(double value) {
		// Always uses '.' as decimal separator regardless of locale and no grouping, so 12345.5
		// prints as "12345.5".
		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		df.setGroupingUsed(false);

		SharedPreferences defaultPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// With digits 2, a value of 1.23456 prints as "1.23"; the setting defaults to 3.
		int digits = Integer.parseInt(defaultPref.getString("dbm_calc_digits",
				"3"));
		df.setMaximumFractionDigits(digits);

		AbstractFormulaParser afp = getFormulaParser(mInput.getText()
				.toString());
		// Prüfe Eingabe
		for (AbstractFormulaParser.Entity e : afp.entities) {
			// Subtracting a dBm, mW or W term is rejected with a toast and an empty result.
			if ("-".equals(e.operand)
					&& e.unit != null
					&& ("dBm".equals(e.unit.text) || "mW".equals(e.unit.text) || "W"
							.equals(e.unit.text))) {
				Toast.makeText(this,
						getString(R.string.illegal_input, e.toString()),
						Toast.LENGTH_SHORT).show();
				return "";
			}
			// A negative mW, W or dB term is likewise rejected; only a negative dBm value passes
			// this check.
			if ("-".equals(e.sign)
					&& e.unit != null
					&& ("mW".equals(e.unit.text) || "W".equals(e.unit.text) || "dB"
							.equals(e.unit.text))) {
				Toast.makeText(this,
						getString(R.string.illegal_input, e.toString()),
						Toast.LENGTH_SHORT).show();
				return "";
			}
		}

		// Stays true when every unit present is dB, including when no entity has a unit at all.
		boolean dbOnly = true;
		for (int ie = 0; ie < afp.entities.size(); ie++) {
			if (afp.entities.get(ie).unit != null
					&& !"dB".equals(afp.entities.get(ie).unit.text))
				dbOnly = false;
		}
		// In simple calculation mode the number is shown bare, without any unit or conversion.
		if (mMode.getCheckedRadioButtonId() == R.id.mode_unknown) {
			return df.format(value);
		} else if (dbOnly) {
			mMode.findViewById(R.id.mode_dbm).setEnabled(false);
			mMode.findViewById(R.id.mode_dbw).setEnabled(false);
			mMode.findViewById(R.id.mode_milli_watt).setEnabled(false);
			mMode.findViewById(R.id.mode_watt).setEnabled(false);
			mMode.findViewById(R.id.mode_unknown).setEnabled(true);
			if (mMode.getCheckedRadioButtonId() != -1)
				mMode.check(-1);
			return df.format(value) + "dB";
		} else if (value < 0) {
			if (mMode.getCheckedRadioButtonId() != R.id.mode_watt
					&& mMode.getCheckedRadioButtonId() != R.id.mode_milli_watt)
				mMode.check(R.id.mode_milli_watt);
			mMode.findViewById(R.id.mode_dbm).setEnabled(false);
			mMode.findViewById(R.id.mode_dbw).setEnabled(false);
			mMode.findViewById(R.id.mode_milli_watt).setEnabled(true);
			mMode.findViewById(R.id.mode_watt).setEnabled(true);
			mMode.findViewById(R.id.mode_unknown).setEnabled(true);
			if (mMode.getCheckedRadioButtonId() == R.id.mode_watt) {
				return df.format(value / 1000) + "W";
			} else {
				return df.format(value) + "mW";
			}
		} else {
			// Otherwise the value is treated as milliwatts: dBm and dBW go through Conversions,
			// and W divides by 1000, so 1500 shows as "1500mW" or "1.5W".
			mMode.findViewById(R.id.mode_dbm).setEnabled(true);
			mMode.findViewById(R.id.mode_dbw).setEnabled(true);
			mMode.findViewById(R.id.mode_milli_watt).setEnabled(true);
			mMode.findViewById(R.id.mode_watt).setEnabled(true);
			mMode.findViewById(R.id.mode_unknown).setEnabled(true);
			if (mMode.getCheckedRadioButtonId() < 0)
				mMode.check(R.id.mode_dbm);
			if (mMode.getCheckedRadioButtonId() == R.id.mode_dbm)
				return df.format(Conversions.dBmFrommW(value)) + "dBm";
			if (mMode.getCheckedRadioButtonId() == R.id.mode_dbw)
				return df.format(Conversions.dBWFromdBM(Conversions
						.dBmFrommW(value))) + "dBW";
			if (mMode.getCheckedRadioButtonId() == R.id.mode_milli_watt)
				return df.format(value) + "mW";
			if (mMode.getCheckedRadioButtonId() == R.id.mode_watt)
				return df.format(value / 1000.0) + "W";
			// Reached only if the checked id is none of the four units handled above.
			return df.format(value);
		}
	}

	@Override
	protected MultiEntityFormulaParser getFormulaParser(String text) {
		// mRequireUnits and simpleCalc both follow the mode_unknown radio, so a plain number is
		// accepted only in simple mode.
		MultiEntityFormulaParser p = new DbmCalculatorMultiEntityFormulaParser(
				text, mRequireUnits);
		p.simpleCalc = mMode.getCheckedRadioButtonId() == R.id.mode_unknown;
		return p;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both flags are updated before any recalculation below so the parser built during it uses
		// the new mode.
		mRequireUnits = checkedId != R.id.mode_unknown;
		mSimpleCalc = checkedId == R.id.mode_unknown;
		if (R.id.mode_unknown == checkedId) {
			// mPreviousMode 0 marks the first change after creation, such as the check in
			// onResume, which must not wipe the restored formula.
			if (mPreviousMode != 0 && mPreviousMode != R.id.mode_unknown) {
				mMode.findViewById(R.id.mode_dbm).setEnabled(true);
				mMode.findViewById(R.id.mode_dbw).setEnabled(true);
				mMode.findViewById(R.id.mode_milli_watt).setEnabled(true);
				mMode.findViewById(R.id.mode_watt).setEnabled(true);
				mMode.findViewById(R.id.mode_unknown).setEnabled(true);
				resetEverything();
			}
		} else {
			// Between unit modes the result is recomputed only when the formula is complete;
			// coming back from simple mode clears the input, since it may lack units.
			if (mPreviousMode != R.id.mode_unknown) {
				if (getFormulaParser(mInput.getText().toString())
						.isEqualsAllowed())
					calculate();
			} else {
				resetEverything();
			}
		}
		// Remembered for the next call to tell first, same-kind and cross-mode changes apart.
		mPreviousMode = checkedId;
		mInput.requestFocus();
	}

	@Override
	protected void configureOtherButtons() {

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_calculator_dbm;
	}

	private void showCalcMode() {
		SharedPreferences defaultPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The stored mode key selects one of three label strings, and digits defaults to 3.
		final String mode = defaultPref.getString("dbm_calc_mode", "numeric");
		int digits = Integer.parseInt(defaultPref.getString("dbm_calc_digits",
				"3"));
		final Map<String, Integer> m = new HashMap<String, Integer>();
		m.put("incoherent", R.string.incoherent_powers);
		m.put("coherent", R.string.coherent_powers);
		m.put("numeric", R.string.numeric_calc);

		// Each label is set only if the current layout contains that view.
		if (findViewById(R.id.calc_mode) != null)
			((TextView) findViewById(R.id.calc_mode)).setText(m.get(mode));
		if (findViewById(R.id.decimal_places) != null)
			((TextView) findViewById(R.id.decimal_places)).setText(String
					.format("%d decimal places", digits));
	}

}
