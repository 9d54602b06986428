/*
 * Runs a converter screen that keeps four linked fields in step: two levels P1 and P2 (powers, or
 * voltages in the other mode), their linear ratio, and that ratio in dB. The field that has focus
 * drives convert(), which hands off to ratioChanged, P1OrP2Changed or dBChanged. Those parse the
 * entries with a SingleEntityFormulaParser, bring unit-bearing values to a linear scale through
 * Conversions, work out the missing fields and write them back through getDecimalFormat. Field
 * contents and the mode are written to default SharedPreferences in onPause and read back in
 * onResume. Loading a saved profile rewrites those preferences and restarts the screen. A mode
 * change relabels the fields and unit buttons and clears every field.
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
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.data.ProfileRatioConverter;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;
import com.belnonor.dbcalculator.helper.Conversions;
import com.belnonor.dbcalculator.helper.DatabaseHelper;
import com.belnonor.dbcalculator.helper.SingleEntityFormulaParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Screen controller for the ratio converter. It listens for radio-group mode changes and for focus
 * changes on the four inputs. It relies on BaseConverterActivity for the keypad, the inputs list
 * and button handling, and overrides its convert, reset and formatting hooks.
 */
public class ConverterRatioActivity extends BaseConverterActivity implements RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener {

    /**
     * The four editable fields. P1 and P2 hold a level with an optional unit, ratio holds the
     * linear ratio between them, and Db holds that ratio in dB.
     */
    private EditText mInputRatio;
    private EditText mInputDb;
    private EditText mInputP1;
    private EditText mInputP2;

    /**
     * Cards that onFocusChange animates: P1/P2 focus moves mCardRatio, and ratio/dB focus moves
     * mCardDb.
     */
    private CardView mCardRatio;
    private CardView mCardDb;

    /**
     * Mode selector. Its checked id (R.id.powers or R.id.voltages) is stored as the mode and
     * passed to the dB conversions.
     */
    private RadioGroup mSwitchMode;

    /**
     * Labels that onCheckedChanged rewrites for power or voltage mode.
     */
    private TextView mLabelP1;
    private TextView mLabelP2;
    private TextView mLabelL;
    private TextView mLabelR;

    /**
     * Unit buttons that append a unit to P1 or P2. Their visible text and the appended text both
     * depend on the mode.
     */
    private Button mUnitDbm;
    private Button mUnitDbw;
    private Button mUnitW;

    /**
     * Handles only the profile-load result; any other request code falls through without action,
     * and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PreferenceRatioConvActivity.REQUEST_LOAD_PROFILE:
                if (resultCode == RESULT_OK) {
                    // Looks up the profile row whose name equals the "name" extra; if no row
                    // matches, nothing is loaded and no message is shown.
                    SQLiteDatabase readableDatabase = new DatabaseHelper(this).getReadableDatabase();
                    Cursor cursor = readableDatabase.query("ratio_conv_profiles", null, "name = ?", new String[]{data.getStringExtra("name")}, null, null, null);
                    if (cursor.moveToFirst()) {
                        ProfileRatioConverter profile = ProfileRatioConverter.createFromCursor(cursor);
                        // Copies the profile into the same preference keys that onResume reads.
                        // commit() writes synchronously, so the values are stored before the
                        // restart below. digits is stored as a string because getDecimalFormat
                        // reads it with getString and Integer.parseInt.
                        PreferenceManager.getDefaultSharedPreferences(this)
                                .edit()
                                .putString("ratio_conv_input_ratio", profile.inputRatio)
                                .putString("ratio_conv_input_p1", profile.inputP1)
                                .putString("ratio_conv_input_p2", profile.inputP2)
                                .putString("ratio_conv_input_db", profile.inputDb)
                                .putInt("ratio_conv_switch_mode", profile.switchMode)
                                .putString("ratio_conv_digits", profile.digits + "")
                                .commit();
                        Toast.makeText(this, data.getStringExtra("name") + " loaded.", Toast.LENGTH_LONG).show();
                        // The screen is replaced by a fresh instance, whose onResume fills the
                        // fields from the preferences written above.
                        finish();
                        startActivity(new Intent(this, ConverterRatioActivity.class));
                    }
                    // Cursor and database are closed on both paths, whether or not a row was
                    // found.
                    cursor.close();
                    readableDatabase.close();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is expected to inflate getLayoutResource(), since the findViewById calls
        // below depend on that layout.
        super.onCreate(savedInstanceState);

        mSwitchMode = (RadioGroup) findViewById(R.id.mode);

        mInputDb = (EditText) findViewById(R.id.input_db);
        mInputP1 = (EditText) findViewById(R.id.input_p1);
        mInputP2 = (EditText) findViewById(R.id.input_p2);

        mLabelP1 = (TextView) findViewById(R.id.label_p1);
        mLabelP2 = (TextView) findViewById(R.id.label_p2);
        mLabelL = (TextView) findViewById(R.id.l_label);
        mLabelR = (TextView) findViewById(R.id.r_label);

        mUnitDbm = (Button) findViewById(R.id.dbm);
        mUnitDbw = (Button) findViewById(R.id.dbw);
        mUnitW = (Button) findViewById(R.id.w);

        mInputRatio = (EditText) findViewById(R.id.input_ratio);

        mCardRatio = (CardView) findViewById(R.id.card_ratio);
        mCardDb = (CardView) findViewById(R.id.card_db);

        // Each field reports focus changes to onFocusChange, which animates the card and chains to
        // the base focus handling.
        mInputP1.setOnFocusChangeListener(this);
        mInputP2.setOnFocusChangeListener(this);
        mInputRatio.setOnFocusChangeListener(this);
        mInputDb.setOnFocusChangeListener(this);

        // The listener is attached before the check, so a change of checked button here goes
        // through onCheckedChanged. That call sets labels and unit-button texts, clears the fields
        // and focuses P1.
        mSwitchMode.setOnCheckedChangeListener(this);
        mSwitchMode.check(R.id.powers);

        configureOtherButtons();

        // Requesting and then clearing focus sends P1 through onFocusChange twice, first with
        // hasFocus true and then false.
        mInputP1.requestFocus();
        mInputP1.clearFocus();

        // Override text change listener.
        InputChangedListener ratioInputChangedListener = new InputChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                configureAllButtons();

                for (View v : getInputs()) {
                    EditText input = (EditText) v;
                    input.setSelection(input.length());
                    // The check does not depend on v, so it can run for each of the four inputs.
                    // The length guards make later passes no-ops and stop recursion: setText("")
                    // fires this watcher again, and by then the dB and ratio fields are already
                    // empty.
                    if (s.length() == 0 && getCurrentFocus() != null && (getCurrentFocus().getId() == R.id.input_p1 || getCurrentFocus().getId() == R.id.input_p2)) {
                        if (mInputDb.length() > 0) {
                            mInputDb.setText("");
                        }
                        if (mInputRatio.length() > 0) {
                            mInputRatio.setText("");
                        }
                    }
                }
            }
        };

        // Swaps listeners on every TextView in the base class's mInputs, so only the watcher above
        // reacts to edits in these fields.
        for (View v : mInputs) {
            if (v instanceof TextView) {
                ((TextView) v).removeTextChangedListener(mInputChangedListener);
                ((TextView) v).addTextChangedListener(ratioInputChangedListener);
            }
        }

        // A long press on delete empties whichever TextView has focus; that empty text then goes
        // through the watcher above. Returning true consumes the long press.
        findViewById(R.id.delete).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getCurrentFocus() != null && getCurrentFocus() instanceof TextView) {
                    ((TextView) getCurrentFocus()).setText("");
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is the checked radio button id saved in onPause; without one, powers is
        // used. A mode change resets the fields, so the mode is restored before them.
        mSwitchMode.check(sharedPreferences.getInt("ratio_conv_switch_mode", R.id.powers));
        // Each setText fires the ratio watcher. The fields are restored first and converted
        // afterwards, so convert() sees the complete saved state.
        mInputDb.setText(sharedPreferences.getString("ratio_conv_input_db", ""));
        mInputP1.setText(sharedPreferences.getString("ratio_conv_input_p1", ""));
        mInputP2.setText(sharedPreferences.getString("ratio_conv_input_p2", ""));
        mInputRatio.setText(sharedPreferences.getString("ratio_conv_input_ratio", ""));

        // convert() acts on the focused field. P1 gets focus here, so if it is non-empty the
        // derived fields are recomputed from P1/P2; if it is empty, nothing is recomputed.
        mInputP1.requestFocus();
        convert();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves all four texts exactly as shown, including units, plus the checked mode id, so
        // that onResume can restore them. commit() makes the write synchronous.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("ratio_conv_input_db", mInputDb.getText().toString())
                .putString("ratio_conv_input_ratio", mInputRatio.getText().toString())
                .putString("ratio_conv_input_p1", mInputP1.getText().toString())
                .putString("ratio_conv_input_p2", mInputP2.getText().toString())
                .putInt("ratio_conv_switch_mode", mSwitchMode.getCheckedRadioButtonId())
                .commit();
    }

    @Override
    public void onButtonClick(View view) {

        // The three unit buttons act only when P1 or P2 has focus; with any other focus, or none,
        // the click does nothing. Every other button goes to the base handler.
        switch (view.getId()) {
            case R.id.dbm:
                // Appends the unit to the focused text. Power mode appends dBm, dBW or W, and
                // voltage mode appends dBuV, dBV or V, matching the labels set by
                // switchButtonText.
                if (getCurrentFocus() != null && (getCurrentFocus().getId() == R.id.input_p1 || getCurrentFocus().getId() == R.id.input_p2)) {
                    ((EditText) getCurrentFocus()).setText(((EditText) getCurrentFocus()).getText().toString() + getString(mSwitchMode.getCheckedRadioButtonId() == R.id.powers ? R.string.dbm : R.string.dbuv));
                }
                break;
            case R.id.dbw:
                if (getCurrentFocus() != null && (getCurrentFocus().getId() == R.id.input_p1 || getCurrentFocus().getId() == R.id.input_p2)) {
                    ((EditText) getCurrentFocus()).setText(((EditText) getCurrentFocus()).getText().toString() + getString(mSwitchMode.getCheckedRadioButtonId() == R.id.powers ? R.string.dbw : R.string.dbv));
                }
                break;
            case R.id.w:
                if (getCurrentFocus() != null && (getCurrentFocus().getId() == R.id.input_p1 || getCurrentFocus().getId() == R.id.input_p2)) {
                    ((EditText) getCurrentFocus()).setText(((EditText) getCurrentFocus()).getText().toString() + getString(mSwitchMode.getCheckedRadioButtonId() == R.id.powers ? R.string.watt : R.string.volt));
                }
                break;
            default:
                super.onButtonClick(view);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_converter_ratio;
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.converter_ratio);
    }

    /**
     * Empties all four fields. Each setText runs the ratio watcher.
     */
    @Override
    protected void reset() {
        mInputDb.setText("");
        mInputP1.setText("");
        mInputP2.setText("");
        mInputRatio.setText("");
    }

    /**
     * Every parse on this screen goes through here and reads only getLastEntity(). A new parser is
     * built on each call, so parsers never share state.
     */
    @Override
    protected AbstractFormulaParser getFormulaParser(String formula) {
        return new SingleEntityFormulaParser(formula);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any id other than the two modes leaves labels and button texts unchanged, but the steps
        // after the switch still run.
        switch (i) {
            case R.id.powers:
                mLabelP1.setText(R.string.p1);
                mLabelP2.setText(R.string.p2);
                mLabelL.setText(R.string.L_P);
                mLabelR.setText(R.string.R_P);
                switchButtonText(false);
                break;
            case R.id.voltages:
                mLabelP1.setText(R.string.u1);
                mLabelP2.setText(R.string.u2);
                mLabelL.setText(R.string.L_U);
                mLabelR.setText(R.string.R_U);
                switchButtonText(true);

                break;
        }
        // Button enabling is re-evaluated, all fields are cleared so no value in the old mode's
        // units survives, and P1 takes focus.
        configureOtherButtons();
        reset();
        mInputP1.requestFocus();
    }

    /**
     * Parses the input string and converts it into the "mW"-format. The input
     * string may have units of the type dBW, W, or dBm, or in voltage mode dBV, V or dBuV.
     * There can also be no unit.
     *
     * @param input A String containing a single value with a unit attached
     *              (dBW, dBm, W, dBV, V, dBuV) or without a unit.
     * @return The value of the input in mW (mV for a voltage unit), or the plain value if it has
     *         no known unit.
     */
    private double getMwValue(String input) {
        // Unit texts are compared with the localized string resources. Volt has no branch here, so
        // a V value is returned from getValue() like a value without a unit.
        AbstractFormulaParser parser = getFormulaParser(input);

        if (parser.getLastEntity().unit != null) {
            if (getString(R.string.dbw).equals(parser.getLastEntity().unit.text)) {
                // dBW is first shifted to dBm and then made linear, so dBW and dBm share one
                // dBm-to-mW step.
                double dbm = Conversions.dBMFromdBW(parser.getLastEntity().getValue());
                return Conversions.mWFromdBm(dbm);
            } else if (getString(R.string.dbm).equals(parser.getLastEntity().unit.text)) {
                return Conversions.mWFromdBm(parser.getLastEntity().getValue());
            } else if (getString(R.string.watt).equals(parser.getLastEntity().unit.text)) {
                return parser.getLastEntity().getValue(); // the unit factor already gives mW
            } else if (getString(R.string.dbv).equals(parser.getLastEntity().unit.text)) {
                return Conversions.mVFromdBV(parser.getLastEntity().getValue());
            } else if (getString(R.string.dbuv).equals(parser.getLastEntity().unit.text)) {
                return Conversions.mVFromdBuV(parser.getLastEntity().getValue());
            }
        }
        return parser.getLastEntity().getValue();
    }

    @Override
    protected void convert() {
        // Nothing is recomputed when no TextView has focus or when the focused field is empty. The
        // focused field is treated as the source, and the other fields are derived from it.
        if (getCurrentFocus() != null && getCurrentFocus() instanceof TextView && ((TextView) getCurrentFocus()).length() > 0) {

            switch (getCurrentFocus().getId()) {

                case R.id.input_ratio:
                    ratioChanged();
                    break;

                case R.id.input_p1:
                case R.id.input_p2:
                    P1OrP2Changed();
                    break;

                case R.id.input_db:
                    dBChanged();
                    break;

                // Focus on a view outside the four fields recomputes only when both levels are
                // present. In that case P1OrP2Changed takes its first branch, and because the
                // focus is neither P1 nor P2, no units are synchronised.
                default:
                    if (mInputP1.length() > 0 && mInputP2.length() > 0) {
                        P1OrP2Changed();
                    }
                    break;
            }
        }
    }

    /**
     * Fills the missing level from the ratio and the level that is present, then always rewrites
     * dB from the ratio. When both levels or neither are filled, both P1 and P2 are cleared.
     */
    private void ratioChanged() {

        AbstractFormulaParser lastFormula = getFormulaParser(mInputRatio.getText().toString());
        double ratio = lastFormula.getLastEntity().getValue();

        if (mInputP1.length() > 0 && mInputP2.length() == 0) {
            double p2Value;
            AbstractFormulaParser parser = getFormulaParser(mInputP1.getText().toString());
            // Units here are matched against the fixed texts "W", "dBW", "dBm", "dBV", "dBuV" and
            // "V". Any other unit takes the last branch, and the result is written without a unit.
            if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "W".equals(parser.getLastEntity().unit.text)) {
                // The W value goes to value2FromRatio as read from the parser, and the result is
                // divided by 1000 before W is appended. For example, a result of 2500 is written
                // as "2.5W" with the default three digits.
                p2Value = Conversions.value2FromRatio(ratio, parser.getLastEntity().getValue());
                mInputP2.setText(getDecimalFormat().format(p2Value / 1000) + "W");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "dBW".equals(parser.getLastEntity().unit.text)) {
                // A dBW input goes dBW to dBm to mW, the ratio is applied, and the result goes
                // back mW to dBm to dBW, so P2 is written in P1's own unit.
                p2Value = Conversions.value2FromRatio(ratio, Conversions.mWFromdBm(Conversions.dBMFromdBW(parser.getLastEntity().getValue())));
                p2Value = Conversions.dBmFrommW(p2Value);
                mInputP2.setText(getDecimalFormat().format(Conversions.dBWFromdBM(p2Value)) + "dBW");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "dBm".equals(parser.getLastEntity().unit.text)) {
                p2Value = Conversions.value2FromRatio(ratio, Conversions.mWFromdBm(parser.getLastEntity().getValue()));
                mInputP2.setText(getDecimalFormat().format(Conversions.dBmFrommW(p2Value)) + "dBm");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "dBV".equals(parser.getLastEntity().unit.text)) {
                p2Value = Conversions.value2FromRatio(ratio, Conversions.mVFromdBV(parser.getLastEntity().getValue()));
                mInputP2.setText(getDecimalFormat().format(Conversions.dBVFrommV(p2Value)) + "dBV");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "dBuV".equals(parser.getLastEntity().unit.text)) {
                p2Value = Conversions.value2FromRatio(ratio, Conversions.mVFromdBuV(parser.getLastEntity().getValue()));
                mInputP2.setText(getDecimalFormat().format(Conversions.dBuVFrommV(p2Value)) + "dBuV");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "V".equals(parser.getLastEntity().unit.text)) {
                p2Value = Conversions.value2FromRatio(ratio, parser.getLastEntity().getValue());
                mInputP2.setText(getDecimalFormat().format(p2Value / 1000) + "V");
            } else {
                // No known unit: the ratio is applied to the raw number, and P2 is written without
                // a unit.
                p2Value = Conversions.value2FromRatio(ratio, parser.getLastEntity().getValue());
                mInputP2.setText(getDecimalFormat().format(p2Value));
            }
        } else if (mInputP1.length() == 0 && mInputP2.length() > 0) {
            // Mirror of the branch above. value1FromRatio derives P1 from P2 with the same unit
            // round trip.
            double p1Value;
            AbstractFormulaParser parser = getFormulaParser(mInputP2.getText().toString());
            if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "W".equals(parser.getLastEntity().unit.text)) {
                p1Value = Conversions.value1FromRatio(ratio, parser.getLastEntity().getValue());
                mInputP1.setText(getDecimalFormat().format(p1Value / 1000) + "W");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "dBW".equals(parser.getLastEntity().unit.text)) {
                p1Value = Conversions.value1FromRatio(ratio, Conversions.mWFromdBm(Conversions.dBMFromdBW(parser.getLastEntity().getValue())));
                p1Value = Conversions.dBmFrommW(p1Value);
                mInputP1.setText(getDecimalFormat().format(Conversions.dBWFromdBM(p1Value)) + "dBW");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "dBm".equals(parser.getLastEntity().unit.text)) {
                p1Value = Conversions.value1FromRatio(ratio, Conversions.mWFromdBm(parser.getLastEntity().getValue()));
                mInputP1.setText(getDecimalFormat().format(Conversions.dBmFrommW(p1Value)) + "dBm");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "dBV".equals(parser.getLastEntity().unit.text)) {
                p1Value = Conversions.value1FromRatio(ratio, Conversions.mVFromdBV(parser.getLastEntity().getValue()));
                mInputP1.setText(getDecimalFormat().format(Conversions.dBVFrommV(p1Value)) + "dBV");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "dBuV".equals(parser.getLastEntity().unit.text)) {
                p1Value = Conversions.value1FromRatio(ratio, Conversions.mVFromdBuV(parser.getLastEntity().getValue()));
                mInputP1.setText(getDecimalFormat().format(Conversions.dBuVFrommV(p1Value)) + "dBuV");
            } else if (parser.getLastEntity() != null && parser.getLastEntity().unit != null && "V".equals(parser.getLastEntity().unit.text)) {
                p1Value = Conversions.value1FromRatio(ratio, parser.getLastEntity().getValue());
                mInputP1.setText(getDecimalFormat().format(p1Value / 1000) + "V");
            } else {
                p1Value = Conversions.value1FromRatio(ratio, parser.getLastEntity().getValue());
                mInputP1.setText(getDecimalFormat().format(p1Value));
            }
        } else {
            mInputP1.setText("");
            mInputP2.setText("");
        }
        // dB is derived from the ratio in every branch. The checked mode id is passed along, so
        // the same ratio can give different dB in power and voltage mode.
        double dB = Conversions.dBFromRatio(ratio, mSwitchMode.getCheckedRadioButtonId());
        mInputDb.setText(getDecimalFormat().format(dB));
    }

    /**
     * Has three cases. With both levels present, it computes ratio and dB. With P1 and ratio
     * present, it derives P2. With P2 and ratio present, it derives P1. With any other
     * combination, nothing changes.
     */
    private void P1OrP2Changed() {
        if (mInputP1.getText().toString().length() > 0 && mInputP2.getText().toString().length() > 0) {

            AbstractFormulaParser p1Parser = getFormulaParser(mInputP1.getText().toString());
            AbstractFormulaParser p2Parser = getFormulaParser(mInputP2.getText().toString());

            // Unit synchronisation follows the focused field. If the focused level has no unit,
            // the other loses its unit. If it has one and the other has none, the unit is copied
            // across. If both have units, both are kept. For example, editing P1 to "10dBm" while
            // P2 is "20" turns P2 into a dBm value.
            if (getCurrentFocus().getId() == R.id.input_p1) {
                if (p1Parser.getLastEntity().unit == null) {
                    p2Parser.getLastEntity().unit = null;
                } else if (p2Parser.getLastEntity().unit == null && p1Parser.getLastEntity().unit != null) {
                    p2Parser.getLastEntity().unit = p1Parser.getLastEntity().unit;
                }
            } else if (getCurrentFocus().getId() == R.id.input_p2) {
                if (p2Parser.getLastEntity().unit == null) {
                    p1Parser.getLastEntity().unit = null;
                } else if (p1Parser.getLastEntity().unit == null && p2Parser.getLastEntity().unit != null) {
                    p1Parser.getLastEntity().unit = p2Parser.getLastEntity().unit;
                }
            }

            // Both fields are rewritten from the parsers, so any unit change above becomes
            // visible. Each setText fires the ratio watcher.
            mInputP1.setText(p1Parser.toString());
            mInputP2.setText(p2Parser.toString());

            if (!"".equals(mInputP1.getText().toString()) && !"".equals(mInputP2.getText().toString())) {
                double p1Value = p1Parser.getLastEntity().getValue();
                double p2Value = p2Parser.getLastEntity().getValue();

                // Each level is brought to mW (dBW, W, dBm) or mV (dBV, V, dBuV) before the ratio
                // is taken. A value with an unknown unit or no unit keeps its parsed value.
                if (p1Parser.getLastEntity().unit != null) {
                    if (p1Parser.getLastEntity().unit.text.equals(getString(R.string.dbw))) {
                        p1Value = Conversions.mWFromdBm(Conversions.dBMFromdBW(p1Parser.getLastEntity().getValue()));
                    } else if (getString(R.string.watt).equals(p1Parser.getLastEntity().unit.text)) {
                        p1Value = p1Parser.getLastEntity().getValue();
                    } else if (getString(R.string.dbm).equals(p1Parser.getLastEntity().unit.text)) {
                        p1Value = Conversions.mWFromdBm(p1Parser.getLastEntity().getValue());
                    } else if (getString(R.string.dbv).equals(p1Parser.getLastEntity().unit.text)) {
                        p1Value = Conversions.mVFromdBV(p1Parser.getLastEntity().getValue());
                    } else if (getString(R.string.volt).equals(p1Parser.getLastEntity().unit.text)) {
                        p1Value = p1Parser.getLastEntity().getValue();
                    } else if (getString(R.string.dbuv).equals(p1Parser.getLastEntity().unit.text)) {
                        p1Value = Conversions.mVFromdBuV(p1Parser.getLastEntity().getValue());
                    }
                }
                if (p2Parser.getLastEntity().unit != null) {
                    if (getString(R.string.dbw).equals(p2Parser.getLastEntity().unit.text)) {
                        p2Value = Conversions.mWFromdBm(Conversions.dBMFromdBW(p2Parser.getLastEntity().getValue()));
                    } else if (getString(R.string.watt).equals(p2Parser.getLastEntity().unit.text)) {
                        p2Value = p2Parser.getLastEntity().getValue();
                    } else if (getString(R.string.dbm).equals(p2Parser.getLastEntity().unit.text)) {
                        p2Value = Conversions.mWFromdBm(p2Parser.getLastEntity().getValue());
                    } else if (getString(R.string.dbv).equals(p2Parser.getLastEntity().unit.text)) {
                        p2Value = Conversions.mVFromdBV(p2Parser.getLastEntity().getValue());
                    } else if (getString(R.string.volt).equals(p2Parser.getLastEntity().unit.text)) {
                        p2Value = p2Parser.getLastEntity().getValue();
                    } else if (getString(R.string.dbuv).equals(p2Parser.getLastEntity().unit.text)) {
                        p2Value = Conversions.mVFromdBuV(p2Parser.getLastEntity().getValue());
                    }
                }

                // The ratio comes from the two linear values, and dB comes from that ratio under
                // the current mode. Both are written through the shared formatter.
                double ratio = Conversions.ratioFromValue(p1Value, p2Value);
                double dB = Conversions.dBFromRatio(ratio, mSwitchMode.getCheckedRadioButtonId());
                mInputRatio.setText(getDecimalFormat().format(ratio));
                mInputDb.setText(getDecimalFormat().format(dB));
            } else if (((EditText) getCurrentFocus()).getText().toString().equals("")) {
                mInputDb.setText("");
                mInputRatio.setText("");
            }
        } else if (mInputP1.getText().toString().length() > 0 && mInputRatio.getText().toString().length() > 0) {
            AbstractFormulaParser ratioParser = getFormulaParser(mInputRatio.getText().toString());
            // The ratio field is parsed like any entry, so its last entity supplies the numeric
            // ratio.
            double ratioValue = ratioParser.getLastEntity().getValue();
            AbstractFormulaParser p1Parser = getFormulaParser(mInputP1.getText().toString());
            double p1Value = p1Parser.getLastEntity().getValue();
            String unitText = "";

            if (p1Parser.getLastEntity().unit != null) { // if P1 has a unit...
                if (getString(R.string.dbw).equals(p1Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.mWFromdBm(Conversions.dBMFromdBW(p1Value)); // convert to milliwatts
                } else if (getString(R.string.watt).equals(p1Parser.getLastEntity().unit.text)) {
                    // getValue already gives mW for W
                } else if (getString(R.string.dbm).equals(p1Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.mWFromdBm(p1Value); // convert to milliwatts
                } else if (getString(R.string.dbv).equals(p1Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.mVFromdBV(p1Value); // convert to millivolts
                } else if (getString(R.string.dbuv).equals(p1Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.mVFromdBuV(p1Value); // convert to millivolts
                }
            }

            // p1Value is in mW here for dBW, W and dBm, and in mV for dBV, V and dBuV; a unitless
            // value passes through unchanged.
            double p2Value = Conversions.value2FromRatio(ratioValue, p1Value);

            // The derived P2 is converted back to P1's unit, and that unit's text is appended. A
            // P1 without a known unit gives a P2 without a unit.
            if (p1Parser.getLastEntity().unit != null) {
                if (getString(R.string.dbw).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.dBWFromdBM(Conversions.dBmFrommW(p2Value));
                    unitText = getString(R.string.dbw);
                } else if (getString(R.string.watt).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.wfrommW(p2Value);
                    unitText = getString(R.string.watt);
                } else if (getString(R.string.dbm).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.dBmFrommW(p2Value);
                    unitText = getString(R.string.dbm);
                } else if (getString(R.string.dbv).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.dBVFrommV(p2Value);
                    unitText = getString(R.string.dbv);
                } else if (getString(R.string.dbuv).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.dBuVFrommV(p2Value);
                    unitText = getString(R.string.dbuv);
                } else if (getString(R.string.volt).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.vFrommV(p2Value);
                    unitText = getString(R.string.volt);
                }
            }

            mInputP2.setText(getDecimalFormat().format(p2Value) + unitText);
            // P2 is now filled, so with focus on P1 or P2 this convert() goes back into
            // P1OrP2Changed's first branch. There the ratio and dB are recomputed from the two
            // levels and written back in the current digit format.
            convert();

        } else if (mInputP2.getText().toString().length() > 0 && mInputRatio.getText().toString().length() > 0) {
            AbstractFormulaParser ratioParser = getFormulaParser(mInputRatio.getText().toString());
            double ratioValue = ratioParser.getLastEntity().getValue();
            AbstractFormulaParser p2Parser = getFormulaParser(mInputP2.getText().toString());
            double p2Value = p2Parser.getLastEntity().getValue();
            String unitText = "";

            if (p2Parser.getLastEntity().unit != null) { // if P2 has a unit...
                if (getString(R.string.dbw).equals(p2Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.mWFromdBm(Conversions.dBMFromdBW(p2Value)); // convert to milliwatts
                } else if (getString(R.string.watt).equals(p2Parser.getLastEntity().unit.text)) {
                    // getValue already gives mW for W
                } else if (getString(R.string.dbm).equals(p2Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.mWFromdBm(p2Value); // convert to milliwatts
                } else if (getString(R.string.dbv).equals(p2Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.mVFromdBV(p2Value); // convert to millivolts
                } else if (getString(R.string.dbuv).equals(p2Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.mVFromdBuV(p2Value); // convert to millivolts
                }
            }

            double p1Value = Conversions.value1FromRatio(ratioValue, p2Value);

            if (p2Parser.getLastEntity().unit != null) {
                if (getString(R.string.dbw).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.dBWFromdBM(Conversions.dBmFrommW(p1Value));
                    unitText = getString(R.string.dbw);
                } else if (getString(R.string.watt).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.wfrommW(p1Value);
                    unitText = getString(R.string.watt);
                } else if (getString(R.string.dbm).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.dBmFrommW(p1Value);
                    unitText = getString(R.string.dbm);
                } else if (getString(R.string.dbv).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.dBVFrommV(p1Value);
                    unitText = getString(R.string.dbv);
                } else if (getString(R.string.dbuv).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.dBuVFrommV(p1Value);
                    unitText = getString(R.string.dbuv);
                } else if (getString(R.string.volt).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.vFrommV(p1Value);
                    unitText = getString(R.string.volt);
                }
            }

            mInputP1.setText(getDecimalFormat().format(p1Value) + unitText);
            // Same re-entry as above: with both levels filled, ratio and dB are recomputed from
            // them.
            convert();
        }
    }

    /**
     * The entered dB is turned into a ratio under the current mode, and the ratio field is always
     * rewritten. The missing level is then derived as in ratioChanged, or both levels are cleared
     * when both or neither are filled.
     */
    private void dBChanged() {
        AbstractFormulaParser lastFormula = getFormulaParser(mInputDb.getText().toString());
        double dB = lastFormula.getLastEntity().getValue();
        double ratio = Conversions.ratioFromdB(dB, mSwitchMode.getCheckedRadioButtonId());
        mInputRatio.setText(getDecimalFormat().format(ratio));

        if (mInputP1.getText().toString().length() > 0 && mInputP2.getText().toString().length() == 0) {
            // getMwValue gives mW for power units, mV for voltage units and the plain number
            // otherwise.
            double p2Value = Conversions.value2FromRatio(ratio, getMwValue(mInputP1.getText().toString()));
            String unitText = "";
            // A second parse of P1 only reads its unit, so the linear result can be turned back
            // into that unit and labelled with it.
            AbstractFormulaParser p1Parser = getFormulaParser(mInputP1.getText().toString());
            if (p1Parser.getLastEntity().unit != null) {
                if (getString(R.string.dbw).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.dBWFromdBM(Conversions.dBmFrommW(p2Value));
                    unitText = getString(R.string.dbw);
                } else if (getString(R.string.dbm).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.dBmFrommW(p2Value);
                    unitText = getString(R.string.dbm);
                } else if (getString(R.string.watt).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.wfrommW(p2Value);
                    unitText = getString(R.string.watt);
                } else if (getString(R.string.dbv).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.dBVFrommV(p2Value);
                    unitText = getString(R.string.dbv);
                } else if (getString(R.string.dbuv).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.dBuVFrommV(p2Value);
                    unitText = getString(R.string.dbuv);
                } else if (getString(R.string.volt).equals(p1Parser.getLastEntity().unit.text)) {
                    p2Value = Conversions.vFrommV(p2Value);
                    unitText = getString(R.string.volt);
                }
            }
            mInputP2.setText(getDecimalFormat().format(p2Value) + unitText);
        } else if (mInputP1.getText().toString().length() == 0 && mInputP2.getText().toString().length() > 0) {
            double p1Value = Conversions.value1FromRatio(ratio, getMwValue(mInputP2.getText().toString()));
            String unitText = "";
            AbstractFormulaParser p2Parser = getFormulaParser(mInputP2.getText().toString());
            if (p2Parser.getLastEntity().unit != null) {
                if (getString(R.string.dbw).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.dBWFromdBM(Conversions.dBmFrommW(p1Value));
                    unitText = getString(R.string.dbw);
                } else if (getString(R.string.dbm).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.dBmFrommW(p1Value);
                    unitText = getString(R.string.dbm);
                } else if (getString(R.string.watt).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.wfrommW(p1Value);
                    unitText = getString(R.string.watt);
                } else if (getString(R.string.dbv).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.dBVFrommV(p1Value);
                    unitText = getString(R.string.dbv);
                } else if (getString(R.string.dbuv).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.dBuVFrommV(p1Value);
                    unitText = getString(R.string.dbuv);
                } else if (getString(R.string.volt).equals(p2Parser.getLastEntity().unit.text)) {
                    p1Value = Conversions.vFrommV(p1Value);
                    unitText = getString(R.string.volt);
                }
            }
            mInputP1.setText(getDecimalFormat().format(p1Value) + unitText);
        } else {
            mInputP1.setText("");
            mInputP2.setText("");
        }
    }

    @Override
    protected DecimalFormat getDecimalFormat() {
        DecimalFormat formatter = new DecimalFormat();
        // The maximum fraction digit count comes from the "ratio_conv_digits" preference, which
        // defaults to "3". With the default, 1234.56789 is written as "1234.568".
        formatter.setMaximumFractionDigits(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("ratio_conv_digits", "3")));
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        // The decimal separator is fixed to '.' whatever the locale, and grouping is off. 12345.5
        // is written as "12345.5", not with a thousands separator.
        symbols.setDecimalSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setGroupingUsed(false);
        return formatter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.settings:
                // The current fields and the mode are handed to the settings screen as extras.
                // Only the load-profile result is handled in onActivityResult above.
                startActivityForResult(new Intent(this, PreferenceRatioConvActivity.class)
                        .putExtra("input_p1", mInputP1.getText().toString())
                        .putExtra("input_p2", mInputP2.getText().toString())
                        .putExtra("input_ratio", mInputRatio.getText().toString())
                        .putExtra("input_db", mInputDb.getText().toString())
                        .putExtra("switch_mode", mSwitchMode.getCheckedRadioButtonId()), REQUEST_SETTINGS);
                return true;

            case R.id.formulas:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("filename", "formulas_Ratio.html"));
                return true;

            case R.id.load:
                // The profile list is opened for the ratio-converter table. The chosen name comes
                // back to onActivityResult under REQUEST_LOAD_PROFILE.
                startActivityForResult(new Intent(this, ProfileActivity.class).putExtra("table", "ratio_conv_profiles"), PreferenceRatioConvActivity.REQUEST_LOAD_PROFILE);
                return true;

            case R.id.save:
                PreferenceRatioConvActivity.showSaveProfileDialog(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void configureOtherButtons() {
        boolean en = false;
        if (getCurrentFocus() != null) {
            // The focused view is cast to TextView, so this expects focus to rest on a text view
            // whenever anything is focused.
            AbstractFormulaParser parser = getFormulaParser(((TextView) getCurrentFocus()).getText().toString());
            if (parser.getLastEntity() != null && parser.getLastEntity().unit == null) {
                en = true;
            }
        }

        mUnitDbm.setEnabled(en);
        mUnitDbw.setEnabled(en);
        mUnitW.setEnabled(en);
    }

    /**
     * Only the visible labels change here. onButtonClick picks the appended unit from the checked
     * mode, not from these texts.
     */
    private void switchButtonText(boolean voltages) {
        if (voltages) {
            mUnitDbw.setText(R.string.dbv);
            mUnitW.setText(R.string.volt);
            mUnitDbm.setText(R.string.dbuv);
        } else {
            mUnitDbw.setText(R.string.dbw);
            mUnitW.setText(R.string.watt);
            mUnitDbm.setText(R.string.dbm);
        }
    }

    @Override
    protected View[] getInputs() {
        return new View[]{findViewById(R.id.input_p1), findViewById(R.id.input_p2), findViewById(R.id.input_ratio), findViewById(R.id.input_db)};
    }

    @Override
    protected void resetResults() {
        // Clears the fields derived from the focused one. dB or ratio as source clears the other
        // of that pair and both levels. P1 or P2 as source clears ratio and dB but keeps the other
        // level. This expects a focused view, and any other id clears nothing.
        switch (getCurrentFocus().getId()) {
            case R.id.input_db:
                mInputRatio.setText("");
                mInputP1.setText("");
                mInputP2.setText("");
                break;
            case R.id.input_p1:
                mInputRatio.setText("");
                mInputDb.setText("");
                break;
            case R.id.input_p2:
                mInputRatio.setText("");
                mInputDb.setText("");
                break;
            case R.id.input_ratio:
                mInputDb.setText("");
                mInputP1.setText("");
                mInputP2.setText("");
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The base handling runs first, then the card animation. Animations run only on Lollipop
        // and later, lifting the card on focus gain and lowering it on loss.
        super.onFocusChange(view, hasFocus);
        switch (view.getId()) {
            case R.id.input_p1:
            case R.id.input_p2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A focused P1 or P2 lifts the ratio card, and a focused ratio or dB field
                    // lifts the dB card below. Each call inflates a new AnimatorSet from the
                    // application context.
                    AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), hasFocus ? R.animator.lift_up_on_focus : R.animator.lift_down_on_focus);
                    anim.setTarget(mCardRatio);
                    anim.start();
                }
                break;
            case R.id.input_ratio:
            case R.id.input_db:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), hasFocus ? R.animator.lift_up_on_focus : R.animator.lift_down_on_focus);
                    anim.setTarget(mCardDb);
                    anim.start();
                }
                break;
        }

    }
}
