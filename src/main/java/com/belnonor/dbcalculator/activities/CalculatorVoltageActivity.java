/*
 * Runs the voltage calculator screen, following the same pattern as the power calculator: unit
 * buttons append mV or V to the formula, and formatResult presents a result in the unit checked in
 * mMode. The formula and checked radio id are saved to the default SharedPreferences in onPause
 * and read back in onResume. Loading a profile also stores its phase, then restarts the activity
 * so onResume applies the loaded values. Checking the mode_unknown radio switches the parser to
 * simple calculation without required units.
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
import com.belnonor.dbcalculator.calculators.VoltageCalculator;
import com.belnonor.dbcalculator.data.ProfileVoltageCalculator;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;
import com.belnonor.dbcalculator.helper.DatabaseHelper;
import com.belnonor.dbcalculator.helper.MultiEntityFormulaParser;
import com.belnonor.dbcalculator.helper.VoltageCalculatorMultiEntityFormulaParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalculatorVoltageActivity extends BaseCalculatorActivity implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Output unit selector; its checked id picks the result unit and whether the parser requires
     * units.
     */
    private RadioGroup mMode;
    /**
     * Last checked radio id, 0 until the first check change.
     */
    private int mPreviousMode;

    /**
     * Buttons that append a voltage unit to the formula, enabled by configureButtons.
     */
    private Button mMilliVolt, mVolt;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful profile load is acted on; other results are ignored here.
        if (requestCode == PreferenceVoltageCalcActivity.REQUEST_LOAD_PROFILE
                && resultCode == RESULT_OK) {
            SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
            Cursor c = db.query("voltage_calc_profiles",
                    null,
                    "name = ?",
                    new String[] { data.getStringExtra("name") },
                    null,
                    null,
                    null);
            if (c.moveToFirst()) {
                ProfileVoltageCalculator pvc = ProfileVoltageCalculator.createFromCursor(c);
                SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
                // Phase is saved as a string because showCalcMode reads it back with getString,
                // defaulting to "90".
                defaultPref.edit()
                        .putString("voltage_calc_formula", pvc.formula)
                        .putInt("voltage_calc_outputformat", pvc.outputFormat)
                        .putString("voltage_calc_mode", pvc.mode)
                        .putString("voltage_calc_digits", pvc.digits + "")
                        .putString("voltage_calc_phase", pvc.phase + "")
                        .commit();

                Toast.makeText(this, data.getStringExtra("name") + " loaded.", Toast.LENGTH_LONG)
                        .show();
                // Restarting lets the fresh instance's onResume apply the loaded preferences.
                finish();
                startActivity(new Intent(this, CalculatorVoltageActivity.class));
            }
            c.close();
            db.close();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMode = (RadioGroup) findViewById(R.id.mode);
        mMilliVolt = (Button) findViewById(R.id.milli_volt);
        mVolt = (Button) findViewById(R.id.volt);

        mMode.setOnCheckedChangeListener(this);
        resetEverything();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCalcMode();
        // Lade gespeicherte Werte
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The formula is set before the radio is checked, so the check's onCheckedChanged sees the
        // restored text and may recalculate or reset it.
        mInput.setText(defaultPref.getString("voltage_calc_formula", ""));
        // Defaults to millivolts when no output format has been saved yet.
        mMode.check(defaultPref.getInt("voltage_calc_outputformat", R.id.mode_milli_volt));
        if (mInput.length() > 0)
            calculate();
        else
            resetEverything();
        mInput.requestFocus();
        calculate();
        configureButtons();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Speichere Einstellungen
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Written synchronously so the values are present when onResume or a restarted instance
        // reads them.
        defaultPref.edit()
                .putString("voltage_calc_formula", mInput.getText().toString())
                .putInt("voltage_calc_outputformat", mMode.getCheckedRadioButtonId())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.settings:
            // Passes the current formula and output format so the settings screen can save them
            // into a profile.
            startActivityForResult(new Intent(this, PreferenceVoltageCalcActivity.class)
                    .putExtra("formula", mInput.getText().toString())
                    .putExtra("outputFormat", mMode.getCheckedRadioButtonId()), REQUEST_SETTINGS);
            break;
        case R.id.save:
            PreferenceVoltageCalcActivity.showSaveProfileDialog(this);
            break;
        case R.id.load:
            // The profile list is told which table to show; the picked name comes back to
            // onActivityResult.
            startActivityForResult(new Intent(this, ProfileActivity.class)
                    .putExtra("table", "voltage_calc_profiles"), PreferenceVoltageCalcActivity.REQUEST_LOAD_PROFILE);
            break;
        case R.id.formulas:
            startActivity(new Intent(this, WebViewActivity.class).putExtra(
                    "filename", "formulas_voltage.html"));
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.calculator_voltage);
    }

    @Override
    protected void reset() {
        // Clears only the result text; the radio states are left untouched.
        mResult.setText("");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Set first so any recalculation below runs in the matching mode.
        mSimpleCalc = R.id.mode_unknown == checkedId;
        if (R.id.mode_unknown == checkedId) {
            // The first change after creation (mPreviousMode 0) keeps the restored formula instead
            // of resetting it.
            if (mPreviousMode != 0 && mPreviousMode != R.id.mode_unknown)
                resetEverything();
        } else {
            // Leaving simple mode resets, since the formula may lack units; between unit modes a
            // non-empty formula is recalculated.
            if (mPreviousMode == R.id.mode_unknown)
                resetEverything();
            else if (mInput.getText().length() > 0)
                calculate();
        }
        mPreviousMode = checkedId;
    }

    @Override
    public void onButtonClick(View v) {
        ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(20);
        switch (v.getId()) {
        case R.id.milli_volt:
            mInput.setText(mInput.getText().toString() + getString(R.string.milli_volt));
            break;
        case R.id.volt:
            mInput.setText(mInput.getText().toString() + getString(R.string.volt));
            break;
        default:
            super.onButtonClick(v);
            break;
        }
    }

    @Override
    protected void configureButtons() {
        AbstractFormulaParser.Entity lastEntity = getFormulaParser(mInput.getText().toString()).getLastEntity();
        // Same rule as the power calculator: a unit fits only after a complete unitless number in
        // a unit mode, so "5" allows units and "5." does not.
        boolean enabled = lastEntity != null
                && mMode.getCheckedRadioButtonId() != R.id.mode_unknown
                && lastEntity.unit == null
                && (lastEntity.exponent == null || lastEntity.exponent.value != null)
                && lastEntity.value != null
                && !mInput.getText().toString().endsWith(".");
        mMilliVolt.setEnabled(enabled);
        mVolt.setEnabled(enabled);
    }

    @Override
    protected Calculator getCalculator() {
        return new VoltageCalculator();
    }

    @Override
    protected String formatResult(double result) {
        // Fixed '.' decimal separator and no grouping keep output the same in every locale.
        DecimalFormat df = new DecimalFormat();
        df.setGroupingUsed(false);
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The digit setting defaults to 3, so 1.23456 prints as "1.235".
        int digits = Integer.parseInt(defaultPref.getString("voltage_calc_digits", "3"));
        df.setMaximumFractionDigits(digits);
        // Double.compare treats NaN as equal to NaN, unlike ==, so a NaN result is printed alone
        // without a unit.
        if (Double.compare(result, Double.NaN) == 0) {
            return df.format(result);
        } else if (mMode.getCheckedRadioButtonId() == R.id.mode_volt) {
            return df.format(result / 1000.0) + "V";
        } else if (mMode.getCheckedRadioButtonId() == R.id.mode_milli_volt) {
            return df.format(result) + "mV";
        } else {
            // Simple mode, or no radio checked, prints the bare number.
            return df.format(result);
        }
    }

    @Override
    protected MultiEntityFormulaParser getFormulaParser(String text) {
        // Units are required unless mode_unknown is checked, and simpleCalc follows the same
        // radio.
        MultiEntityFormulaParser p = new VoltageCalculatorMultiEntityFormulaParser(
                text,
                mMode.getCheckedRadioButtonId() != R.id.mode_unknown);
        p.simpleCalc = mMode.getCheckedRadioButtonId() == R.id.mode_unknown;
        return p;
    }

    @Override
    protected void configureOtherButtons() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_calculator_voltage;
    }

    private void showCalcMode() {
        SharedPreferences defaultPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Defaults to uncorrelated when no mode has been saved.
        final String mode = defaultPref.getString("voltage_calc_mode", "uncorrelated");
        int digits = Integer.parseInt(defaultPref.getString("voltage_calc_digits",
                "3"));
        final Map<String, String> m = new HashMap<String, String>();
        m.put("uncorrelated", getString(R.string.uncorrelated_voltages));
        // The correlated label includes the stored phase, for example "phase = 90" followed by the
        // degree string.
        m.put("correlated", getString(R.string.correlated_voltages) + ", phase = "
                + defaultPref.getString("voltage_calc_phase", "90") + getString(R.string.degree));
        m.put("peak", getString(R.string.peak_voltages));

        ((TextView) findViewById(R.id.calc_mode)).setText(m.get(mode));
        // The decimal-places label is set only when the layout contains that view.
        if (findViewById(R.id.decimal_places) != null)
            ((TextView) findViewById(R.id.decimal_places)).setText(String
                    .format("%d decimal places", digits));
    }

}
