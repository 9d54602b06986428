/*
 * Provides the voltage calculator's settings screen for digits, mode and phase, and a dialog that
 * saves these settings together with the calculator's formula and output format as a named
 * profile. onResume attaches this activity as the listener for all three preferences and shows
 * their stored values. When a profile picker returns under REQUEST_LOAD_PROFILE, onActivityResult
 * reads that profile from voltage_calc_profiles. It pushes the profile's values into the
 * preferences and shared preferences, then restarts the screen so every field shows them.
 * showSaveProfileDialog writes the profile the other way, from preferences and the calculator's
 * views into the same table.
 */
package com.belnonor.dbcalculator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.data.ProfileVoltageCalculator;
import com.belnonor.dbcalculator.helper.DatabaseHelper;

/**
 * Settings Activity.
 * 
 */
@SuppressWarnings("deprecation")
public class PreferenceVoltageCalcActivity extends BasePreferenceActivityConfigured {
    /**
     * Request code that onActivityResult checks before treating a result as a chosen profile.
     */
    public static final int REQUEST_LOAD_PROFILE = 1;
    /**
     * Kept after onResume so onActivityResult can set the phase text without looking the
     * preference up again.
     */
    private Preference mPhasePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_voltage_calc);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three summaries are refreshed on each resume, so they show stored values whenever
        // the screen returns.
        Preference digitsPref = findPreference("voltage_calc_digits");
        digitsPref.setOnPreferenceChangeListener(this);
        digitsPref.setSummary(getPreferenceScreen().getSharedPreferences().getString("voltage_calc_digits", "3"));
        Preference modePref = findPreference("voltage_calc_mode");
        modePref.setOnPreferenceChangeListener(this);
        // The mode summary falls back to the localized uncorrelated_voltages string when no mode
        // is stored.
        modePref.setSummary(getPreferenceScreen().getSharedPreferences().getString("voltage_calc_mode",
                getString(R.string.uncorrelated_voltages)));
        mPhasePreference = findPreference("voltage_calc_phase");
        mPhasePreference.setOnPreferenceChangeListener(this);
        // Phase is shown as stored text, defaulting to "90".
        mPhasePreference.setSummary(getPreferenceScreen().getSharedPreferences().getString("voltage_calc_phase", "90"));
    }

    /**
     * Acts only when the request code matches and the result is RESULT_OK; a cancelled pick leaves
     * everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // back from loading profiles...
        if (requestCode == REQUEST_LOAD_PROFILE && resultCode == RESULT_OK) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            SQLiteDatabase readableDb = dbHelper.getReadableDatabase();
            // Looks up the profile by the "name" extra returned by the picker.
            Cursor cursor = readableDb.query("voltage_calc_profiles", null,
                    "name = ?",
                    new String[] {data.getStringExtra("name")}, null, null, null);
            // If no row matches, nothing is changed; the cursor and database are closed below
            // either way.
            if (cursor.moveToFirst()) {
                // The values are set through the preference objects, which store them, so phase
                // and digits are first turned into strings with "" +.
                ProfileVoltageCalculator newProf = ProfileVoltageCalculator.createFromCursor(cursor);
                ((ListPreference) findPreference("voltage_calc_mode")).setValue(newProf.mode);
                ((EditTextPreference) mPhasePreference).setText("" + newProf.phase);
                ((ListPreference) findPreference("voltage_calc_digits")).setValue("" + newProf.digits);
                // Formula and output format are not preferences on this screen, so they are
                // written directly; commit stores them synchronously, before the restart below.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("voltage_calc_formula", newProf.formula)
                        .putInt("voltage_calc_outputformat", newProf.outputFormat).commit();

                // refresh content. little tricky way
                finish();
                // Finishing and starting a new instance rebuilds the screen, so every preference
                // displays the loaded values.
                startActivity(new Intent(this, PreferenceVoltageCalcActivity.class));
            }

            // Closed only after the restart is requested; this runs whether or not a row was
            // found.
            cursor.close();
            readableDb.close();
        }
    }

    /**
     * context must be the voltage calculator activity, since the formula and output format are
     * read from its views.
     */
    public static void showSaveProfileDialog(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_profile);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failure to dismiss is only logged, so the save continues.
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w(context.getPackageName(), "Error dismissing dialog", e);
                }

                String name = ((EditText) dialog.findViewById(R.id.edittext)).getText().toString();

                DatabaseHelper dbHelper = new DatabaseHelper(context);
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Exact, parameterised name match; a count above zero later means update after
                // confirmation instead of insert.
                Cursor cursor = db.query("voltage_calc_profiles", null,
                        "name=?", new String[] {name}, null,
                        null, null);

                try {
                    // An empty name reopens the dialog, and "default" in any capitalisation is
                    // refused; only the final branch saves. finally closes the cursor and database
                    // in all three cases.
                    if ("".equals(name)) {
                        Toast.makeText(context, R.string.invalid_profile_name, Toast.LENGTH_LONG).show();
                        showSaveProfileDialog(context);
                    } else if ("default".equalsIgnoreCase(name)) {
                        new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(R.string.override_default)
                                .setNeutralButton(R.string.ok, null).show();
                    } else {
                        // create entry
                        final ProfileVoltageCalculator entry = new ProfileVoltageCalculator();
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        entry.name = name;
                        entry.digits = Integer.parseInt(sharedPref.getString("voltage_calc_digits", "3"));
                        // When no mode is stored, the profile gets the literal "uncorrelated".
                        entry.mode = sharedPref.getString("voltage_calc_mode", "uncorrelated");
                        // Phase is stored as text by the preference and parsed here; when it is
                        // unset, "90" becomes 90.
                        entry.phase = Integer.parseInt(sharedPref.getString("voltage_calc_phase", "90"));
                        entry.formula = ((TextView) context.findViewById(R.id.input)).getText().toString();
                        // Stores the checked radio button's id, which onActivityResult later
                        // writes back as voltage_calc_outputformat.
                        entry.outputFormat = ((RadioGroup) context.findViewById(R.id.mode)).getCheckedRadioButtonId();

                        // The confirmed overwrite runs after db is closed, so it opens its
                        // own database. Shared preferences are saved at once in both branches.
                        if (cursor.getCount() > 0) {

                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.override_profile)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // override profile.
                                            DatabaseHelper dbHelper = new DatabaseHelper(context);
                                            SQLiteDatabase writeableDb = dbHelper.getWritableDatabase();
                                            DatabaseHelper.updateProfileVoltageCalculator(writeableDb, entry);
                                            writeableDb.close();
                                            Toast.makeText(context, entry.name + " saved.", Toast.LENGTH_LONG).show();
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                        } else {
                            // save into DB
                            entry.name = name;
                            // Inserts through the handle opened above while it is still open.
                            DatabaseHelper.saveProfileVoltageCalculator(db, entry);
                            Toast.makeText(context, entry.name + " saved.", Toast.LENGTH_LONG).show();
                        }

                        // save into shared pref
                        entry.saveToSharedPreferences(context);

                    }
                } finally {
                    // Runs after whichever of the three name branches was taken.
                    cursor.close();
                    db.close();
                }
            }
        });
        dialog.setTitle(R.string.settings_name);
        dialog.show();
    }
}
