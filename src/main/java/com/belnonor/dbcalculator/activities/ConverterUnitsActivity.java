/*
 * Converts one signal level between power units (dBm, dBW, mW, W) and voltage units (mV, V, dBV,
 * dBuV, dBu) at a chosen integer impedance, with a single milliwatt value as the shared state
 * behind every field. When a field or the voltage mode changes, convert() calls getMwValue, which
 * parses the focused field's formula and turns it into milliwatts. updateUI then rewrites every
 * other field from that value. Voltage fields are read and shown as RMS, average or peak-to-peak
 * depending on the radio group, and are always turned back into RMS before the power math. The
 * milliwatt value and impedance are kept in default shared preferences between onPause and
 * onResume.
 */
package com.belnonor.dbcalculator.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.data.ProfileUnitConverter;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;
import com.belnonor.dbcalculator.helper.Conversions;
import com.belnonor.dbcalculator.helper.DatabaseHelper;
import com.belnonor.dbcalculator.helper.SingleEntityFormulaParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ConverterUnitsActivity extends BaseConverterActivity implements View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener {

    private CardView mCardPower;
    private CardView mCardVoltage;
    private EditText mInputDbm;
    private EditText mInputDbw;
    private EditText mInputMw;
    private EditText mInputW;
    private EditText mInputMv;
    private EditText mInputV;
    private EditText mInputDbv;
    private EditText mInputDbuv;
    private EditText mInputDbu;
    private EditText mImpedance;
    private RadioGroup mVMode;
    /**
     * Power in milliwatts that every displayed field is derived from; NaN or either infinity means
     * no value, which makes updateUI clear the fields. reset() and the onResume default set it to
     * positive infinity, and a parse failure sets it to NaN.
     */
    private double mmWValue;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the profile list and the settings screen use request code 1.
        if (requestCode == PreferenceUnitConvActivity.REQUEST_LOAD_PROFILE && resultCode == RESULT_OK) {
            // Loads the chosen profile by name and writes its milliwatt value, digit count and
            // impedance into the same preference keys onResume reads, then finishes and restarts
            // this screen; if no row matches, nothing is stored and the screen stays as it is.
            SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
            Cursor cursor = db.query("unit_conv_profiles", null, "name = ?", new String[] { data.getStringExtra("name") }, null, null, null);
            if (cursor.moveToFirst()) {
                ProfileUnitConverter profile = ProfileUnitConverter.createFromCursor(cursor);
                // Values are stored as strings because every reader uses getString and parses the
                // text.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("unit_conv_input_watt", profile.mwValue + "").putString("unit_conv_digits", profile.digits + "").putString("unit_conv_impedance", profile.impedance + "").apply();
                Toast.makeText(this, data.getStringExtra("name") + " loaded.", Toast.LENGTH_LONG).show();
                finish();
                startActivity(new Intent(this, ConverterUnitsActivity.class));
            }
            cursor.close();
            db.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCardPower = (CardView) findViewById(R.id.card_power);
        mCardVoltage = (CardView) findViewById(R.id.card_voltage);

        mInputDbm = (EditText) findViewById(R.id.input_dbm);
        mInputDbw = (EditText) findViewById(R.id.input_dbw);
        mInputMw = (EditText) findViewById(R.id.input_mw);
        mInputW = (EditText) findViewById(R.id.input_w);
        mInputMv = (EditText) findViewById(R.id.input_mv);
        mInputV = (EditText) findViewById(R.id.input_v);
        mInputDbv = (EditText) findViewById(R.id.input_dbv);
        mInputDbuv = (EditText) findViewById(R.id.input_dbuv);
        mInputDbu = (EditText) findViewById(R.id.input_dbu);
        mImpedance = (EditText) findViewById(R.id.impedance);
        mVMode = (RadioGroup) findViewById(R.id.vmode);
        mVMode.setOnCheckedChangeListener(this);
        // The listener is registered before this check, so it also runs convert(), which does
        // nothing unless a focused text field already holds text.
        mVMode.check(R.id.vmode_vrms);

        // All ten fields, impedance included, report focus changes and text edits to this
        // activity; the text listener behaviour comes from the base class.
        for (View input : getInputs()) {
            input.setOnFocusChangeListener(this);
            ((EditText) input).addTextChangedListener(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The stored impedance may look like "75.0" (for example from a profile's numeric
            // value), so it is parsed as a double and truncated, giving "75", which the
            // Integer.parseInt calls in convert and updateUI accept; an empty or non-numeric
            // string falls back to 50.
            mImpedance.setText(Integer.toString((int) Double.parseDouble(preferences.getString("unit_conv_impedance", "50"))));
        } catch (NumberFormatException nfe) {
            Log.w(getPackageName(), "Error parsing impedance value", nfe);
            mImpedance.setText("50");
        }

        try {
            // The default is the string "Infinity", which Double.parseDouble turns back into
            // positive infinity, so a first launch shows empty fields rather than zeros.
            mmWValue = Double.parseDouble(preferences.getString("unit_conv_input_watt", Double.POSITIVE_INFINITY + ""));
        } catch (Exception e) {
            Log.w(getPackageName(), "Error parsing mw value", e);
            mmWValue = Double.NaN;
        }

        mInputDbm.requestFocus();

        // initial = true makes updateUI fill every field, including the one that just got focus.
        updateUI(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The impedance is saved as raw text; if it is empty, the next onResume hits
        // NumberFormatException and shows 50.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("unit_conv_input_watt", mmWValue + "").putString("unit_conv_impedance", mImpedance.getText().toString()).apply();
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.converter_unit);
    }

    @Override
    protected void reset() {
        // Clears every value field but leaves the impedance so the next entry uses the same load.
        for (View input : getInputs()) {
            if (input.getId() != R.id.impedance)
                ((EditText) input).setText("");
        }

        configureAllButtons();

        mmWValue = Double.POSITIVE_INFINITY;
    }

    @Override
    protected AbstractFormulaParser getFormulaParser(String values) {
        return new SingleEntityFormulaParser(values);
    }

    @Override
    protected void convert() {
        // Works only when the focused view is a text field that holds text, so clearing a field
        // does not wipe the others.
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText && ((TextView) getCurrentFocus()).length() > 0) {
            int impedance = 0;

            try {
                // The impedance must be a whole number; empty text or a decimal aborts before
                // mmWValue changes.
                impedance = Integer.parseInt(mImpedance.getText().toString());
            } catch (Exception e) {
                Log.e(getPackageName(), "Error parsing impedance", e);
                return;
            }

            // Editing the impedance alone, with no value entered yet, has nothing to convert
            if (getCurrentFocus().getId() == R.id.impedance && !(mInputDbm.length() > 0 || mInputDbw.length() > 0 || mInputMw.length() > 0 || mInputW.length() > 0 || mInputMv.length() > 0 || mInputV.length() > 0 || mInputDbv.length() > 0 || mInputDbuv.length() > 0 || mInputDbu.length() > 0))
                return;

            mmWValue = getMwValue(impedance);

            updateUI(false);
        }
    }

    private void updateUI(boolean initial) {
        // If the impedance is not an integer, the fields keep their current text.
        int impedance = 0;

        try {
            impedance = Integer.parseInt(mImpedance.getText().toString());
        } catch (Exception e) {
            Log.e(getPackageName(), "Error parsing impedance", e);
            return;
        }

        // Double.compare is used because NaN == NaN is false, while Double.compare(NaN, NaN)
        // returns 0, so NaN is caught here along with both infinities.
        if (Double.compare(mmWValue, Double.NaN) == 0 || Double.compare(mmWValue, Double.POSITIVE_INFINITY) == 0 || Double.compare(mmWValue, Double.NEGATIVE_INFINITY) == 0) {
            for (View input : getInputs()) {
                if (input.getId() != R.id.impedance)
                    ((EditText) input).setText("");
            }
            return;
        }

        // The focused field is skipped so the user's typed text or formula is not overwritten
        // while editing; on the initial pass inputId stays -1 and every field is written.
        int inputId = -1;
        if (getCurrentFocus() != null && !initial)
            inputId = getCurrentFocus().getId();

        if (inputId != mInputDbm.getId()) {
            // getDecimalFormat is rebuilt for each field, so a changed digit setting applies at
            // once; with 3 digits 0.123456 is shown as "0.123".
            mInputDbm.setText(getDecimalFormat().format(Conversions.dBmFrommW(mmWValue)));
        }

        if (inputId != mInputDbw.getId()) {
            // dBW is derived through dBm rather than straight from milliwatts.
            mInputDbw.setText(getDecimalFormat().format(Conversions.dBWFromdBM(Conversions.dBmFrommW(mmWValue))));
        }

        if (inputId != mInputMw.getId()) {
            mInputMw.setText(getDecimalFormat().format(mmWValue));
        }

        if (inputId != mInputW.getId()) {
            mInputW.setText(getDecimalFormat().format(Conversions.wfrommW(mmWValue)));
        }

        if (inputId != mInputMv.getId()) {
            // mVFrommW yields the RMS voltage, which the selected mode then turns into average or
            // peak-to-peak; an unknown radio id leaves the RMS value.
            double mvRMS = Conversions.mVFrommW(mmWValue, impedance);

            double mv = mvRMS;
            switch (mVMode.getCheckedRadioButtonId()) {
                case R.id.vmode_vrms:
                    mv = mvRMS;
                    break;
                case R.id.vmode_vavg:
                    mv = Conversions.mVavgFrommVrms(mvRMS);
                    break;
                case R.id.vmode_vpp:
                    mv = Conversions.mVppFrommVrms(mvRMS);
                    break;
            }

            mInputMv.setText(getDecimalFormat().format(mv));
        }

        if (inputId != mInputV.getId()) {
            // Each voltage field repeats the same mode adjustment and computes in millivolts
            // first; the V field converts to volts only after the mode is applied.
            double vRMS = Conversions.mVFrommW(mmWValue, impedance);

            double v = vRMS;
            switch (mVMode.getCheckedRadioButtonId()) {
                case R.id.vmode_vrms:
                    v = vRMS;
                    break;
                case R.id.vmode_vavg:
                    v = Conversions.mVavgFrommVrms(vRMS);
                    break;
                case R.id.vmode_vpp:
                    v = Conversions.mVppFrommVrms(vRMS);
                    break;
            }

            mInputV.setText(getDecimalFormat().format(Conversions.vFrommV(v)));
        }

        if (inputId != mInputDbv.getId()) {
            double vRMS = Conversions.mVFrommW(mmWValue, impedance);

            double v = vRMS;
            switch (mVMode.getCheckedRadioButtonId()) {
                case R.id.vmode_vrms:
                    v = vRMS;
                    break;
                case R.id.vmode_vavg:
                    v = Conversions.mVavgFrommVrms(vRMS);
                    break;
                case R.id.vmode_vpp:
                    v = Conversions.mVppFrommVrms(vRMS);
                    break;
            }

            mInputDbv.setText(getDecimalFormat().format(Conversions.dBVFrommV(v)));
        }

        if (inputId != mInputDbuv.getId()) {
            double vRMS = Conversions.mVFrommW(mmWValue, impedance);

            double v = vRMS;
            switch (mVMode.getCheckedRadioButtonId()) {
                case R.id.vmode_vrms:
                    v = vRMS;
                    break;
                case R.id.vmode_vavg:
                    v = Conversions.mVavgFrommVrms(vRMS);
                    break;
                case R.id.vmode_vpp:
                    v = Conversions.mVppFrommVrms(vRMS);
                    break;
            }

            mInputDbuv.setText(getDecimalFormat().format(Conversions.dBuVFrommV(v)));
        }

        if (inputId != mInputDbu.getId()) {
            double vRMS = Conversions.mVFrommW(mmWValue, impedance);

            double v = vRMS;
            switch (mVMode.getCheckedRadioButtonId()) {
                case R.id.vmode_vrms:
                    v = vRMS;
                    break;
                case R.id.vmode_vavg:
                    v = Conversions.mVavgFrommVrms(vRMS);
                    break;
                case R.id.vmode_vpp:
                    v = Conversions.mVppFrommVrms(vRMS);
                    break;
            }

            mInputDbu.setText(getDecimalFormat().format(Conversions.dBuFrommV(v)));
        }

    }

    public double getMwValue(int impedance) {
        int id = -1;

        // The source is the focused field when it is a non-empty value field. Otherwise it is the
        // last non-empty value field in getInputs order: for example, with impedance focused and
        // both dBm and mV filled, mV is used.
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText && getCurrentFocus().getId() != R.id.impedance && ((EditText) getCurrentFocus()).length() > 0) {
            id = getCurrentFocus().getId();
        } else {
            for (View input : getInputs()) {
                if (((EditText) input).length() > 0 && input.getId() != R.id.impedance)
                    id = input.getId();
            }
        }

        // Each case runs the text through the formula parser and takes the value of its last
        // entity as the entered number.
        switch (id) {
            case R.id.input_dbm:
                return Conversions.mWFromdBm(getFormulaParser(mInputDbm.getText().toString()).getLastEntity().getValue());
            case R.id.input_dbw:
                return Conversions.mWFromdBm(Conversions.dBMFromdBW(getFormulaParser(mInputDbw.getText().toString()).getLastEntity().getValue()));
            case R.id.input_mw:
                return getFormulaParser(mInputMw.getText().toString()).getLastEntity().getValue();
            case R.id.input_w:
                return Conversions.mWFromW(getFormulaParser(mInputW.getText().toString()).getLastEntity().getValue());
            case R.id.input_mv: {
                double mv = getFormulaParser(mInputMv.getText().toString()).getLastEntity().getValue();

                // The inverse of updateUI: a voltage entered as average or peak-to-peak is
                // converted back to RMS before computing power at the given impedance.
                switch (mVMode.getCheckedRadioButtonId()) {
                    case R.id.vmode_vrms:
                        break;
                    case R.id.vmode_vavg:
                        mv = Conversions.mVrmsFrommVavg(mv);
                        break;
                    case R.id.vmode_vpp:
                        mv = Conversions.mVrmsFrommVpp(mv);
                        break;
                }

                return Conversions.mWFrommV(mv, impedance);
            }
            case R.id.input_v: {
                double mv = Conversions.mVFromV(getFormulaParser(mInputV.getText().toString()).getLastEntity().getValue());

                switch (mVMode.getCheckedRadioButtonId()) {
                    case R.id.vmode_vrms:
                        break;
                    case R.id.vmode_vavg:
                        mv = Conversions.mVrmsFrommVavg(mv);
                        break;
                    case R.id.vmode_vpp:
                        mv = Conversions.mVrmsFrommVpp(mv);
                        break;
                }

                return Conversions.mWFrommV(mv, impedance);
            }
            case R.id.input_dbv: {
                double mv = Conversions.mVFromdBV(getFormulaParser(mInputDbv.getText().toString()).getLastEntity().getValue());

                switch (mVMode.getCheckedRadioButtonId()) {
                    case R.id.vmode_vrms:
                        break;
                    case R.id.vmode_vavg:
                        mv = Conversions.mVrmsFrommVavg(mv);
                        break;
                    case R.id.vmode_vpp:
                        mv = Conversions.mVrmsFrommVpp(mv);
                        break;
                }

                return Conversions.mWFrommV(mv, impedance);
            }
            case R.id.input_dbuv: {
                double mv = Conversions.mVFromdBuV(getFormulaParser(mInputDbuv.getText().toString()).getLastEntity().getValue());

                switch (mVMode.getCheckedRadioButtonId()) {
                    case R.id.vmode_vrms:
                        break;
                    case R.id.vmode_vavg:
                        mv = Conversions.mVrmsFrommVavg(mv);
                        break;
                    case R.id.vmode_vpp:
                        mv = Conversions.mVrmsFrommVpp(mv);
                        break;
                }

                return Conversions.mWFrommV(mv, impedance);
            }
            case R.id.input_dbu: {
                double mv = Conversions.mVFromdBu(getFormulaParser(mInputDbu.getText().toString()).getLastEntity().getValue());

                switch (mVMode.getCheckedRadioButtonId()) {
                    case R.id.vmode_vrms:
                        break;
                    case R.id.vmode_vavg:
                        mv = Conversions.mVrmsFrommVavg(mv);
                        break;
                    case R.id.vmode_vpp:
                        mv = Conversions.mVrmsFrommVpp(mv);
                        break;
                }

                return Conversions.mWFrommV(mv, impedance);
            }
        }
        // Reached when no value field has text (id stays -1).
        return 0.0;
    }

    @Override
    protected DecimalFormat getDecimalFormat() {
        DecimalFormat format = new DecimalFormat();
        // The digit count is read from preferences on every call; a non-integer string there makes
        // Integer.parseInt throw.
        format.setMaximumFractionDigits(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("unit_conv_digits", "3")));
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        // The dot separator is forced regardless of locale, so 1.5 is shown as "1.5" even where
        // the locale uses a comma; grouping is off, so 1234.5 is shown without a thousands
        // separator.
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        format.setGroupingUsed(false);
        return format;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.formulas:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("filename", "formulas_Units.html"));
                return true;
            case R.id.save:
                PreferenceUnitConvActivity.showSaveProfileDialog(this);
                return true;
            case R.id.load:
                // The profile list is told which table to list, and its result returns to
                // onActivityResult under the same request code.
                startActivityForResult(new Intent(this, ProfileActivity.class).putExtra("table", "unit_conv_profiles"), PreferenceUnitConvActivity.REQUEST_LOAD_PROFILE);
                return true;
            case R.id.settings:
                startActivityForResult(new Intent(this, PreferenceUnitConvActivity.class), REQUEST_SETTINGS);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void configureOtherButtons() {
        // While the impedance is focused, only digits are enabled, matching the integer parsing in
        // convert and updateUI; the decimal point, sign, plus, minus and exponent keys stay off.
        if (getCurrentFocus() != null && getCurrentFocus().getId() == R.id.impedance) {
            mNumOne.setEnabled(true);
            mNumTwo.setEnabled(true);
            mNumThree.setEnabled(true);
            mNumFour.setEnabled(true);
            mNumFive.setEnabled(true);
            mNumSix.setEnabled(true);
            mNumSeven.setEnabled(true);
            mNumEight.setEnabled(true);
            mNumNine.setEnabled(true);
            mNumZero.setEnabled(true);
            mDecimal.setEnabled(false);
            mPlusMinus.setEnabled(false);
            mPlus.setEnabled(false);
            mMinus.setEnabled(false);
            mExponent.setEnabled(false);

            // Equals is enabled only when an impedance has been typed.
            mEquals.setEnabled(mImpedance.getText().toString().length() > 0);
        }
    }

    @Override
    protected View[] getInputs() {
        // The order matters: getMwValue's fallback picks the last non-empty value field in this
        // order, and impedance is last but is always skipped there.
        return new View[]{findViewById(R.id.input_dbm), findViewById(R.id.input_dbw), findViewById(R.id.input_mw), findViewById(R.id.input_w), findViewById(R.id.input_mv), findViewById(R.id.input_v), findViewById(R.id.input_dbv), findViewById(R.id.input_dbuv), findViewById(R.id.input_dbu), findViewById(R.id.impedance)};
    }

    /**
     * Converted values are written straight into the input fields by updateUI, so there are no
     * separate result views to clear.
     */
    @Override
    protected void resetResults() {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // Raises the card of the group that owns the focused field and lowers it when focus
        // leaves; the impedance field animates no card.
        switch (v.getId()) {
            case R.id.input_dbm:
            case R.id.input_dbw:
            case R.id.input_mw:
            case R.id.input_w:
                // The lift animators are only loaded on Lollipop and later; older versions get no
                // lift.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimatorSet lift = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), hasFocus ? R.animator.lift_up_on_focus : R.animator.lift_down_on_focus);
                    lift.setTarget(mCardPower);
                    lift.start();
                }
                break;
            case R.id.input_mv:
            case R.id.input_v:
            case R.id.input_dbv:
            case R.id.input_dbuv:
            case R.id.input_dbu:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimatorSet lift = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), hasFocus ? R.animator.lift_up_on_focus : R.animator.lift_down_on_focus);
                    lift.setTarget(mCardVoltage);
                    lift.start();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching the voltage mode reconverts from the focused field. If that field holds a
        // voltage, its number is read again in the new mode, so 100 mV switched from RMS to
        // peak-to-peak gives a new power. If it holds a power, the power stays the same and only
        // the voltage fields change.
        convert();
    }

    @Override
    protected int getLayoutResource() {
        // onCreate looks up its views right after super.onCreate, so this layout must already be
        // in place by then.
        return R.layout.activity_converter_units;
    }

}
