/*
 * Provides the VSWR converter's settings screen and a static dialog that saves the converter's
 * five text inputs and digit count as a named profile. All preference keys are built from PREFIX.
 * onCreate loads the screen from XML, and onResume attaches this activity as the digits listener
 * and shows the stored value. On OK the dialog looks the name up in vswr_conv_profiles. It then
 * inserts the profile or, once the user confirms, updates it, and it writes the profile to shared
 * preferences.
 */
package com.belnonor.dbcalculator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.data.ProfileVSWRConverter;
import com.belnonor.dbcalculator.helper.DatabaseHelper;

/**
 * Settings Activity.
 * 
 */
public class PreferenceVSWRConvActivity extends BasePreferenceActivityConfigured {
    /**
     * Request code with value 1, the same as the load-profile request code in the other preference
     * activities.
     */
    public static final int REQUEST_LOAD_PROFILE = 1;
    /**
     * Key prefix; PREFIX + "digits" gives "vswr_conv_digits", which is used both for the
     * preference and for the digit count stored in a profile.
     */
    public static final String PREFIX = "vswr_conv_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the preference hierarchy that onResume searches for the digits entry.
        addPreferencesFromResource(R.xml.settings_vswr_conv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume so the summary shows the current stored value, or "3" when none is
        // stored.
        Preference digitsPref = findPreference(PREFIX + "digits");
        digitsPref.setOnPreferenceChangeListener(this);
        digitsPref.setSummary(getPreferenceScreen().getSharedPreferences().getString(PREFIX + "digits", "3"));
    }

    /**
     * context must be the VSWR converter activity, since the five inputs are read from its views
     * by id.
     */
    public static void showSaveProfileDialog(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_profile);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismiss failures are logged and ignored so the save continues.
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w(context.getPackageName(), "Error dismissing dialog", e);
                }

                String name = ((EditText) dialog.findViewById(R.id.edittext)).getText().toString();

                DatabaseHelper dbHelper = new DatabaseHelper(context);
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Exact, parameterised name match; a count above zero later routes the save to an
                // update after confirmation.
                Cursor cursor = db
                        .query("vswr_conv_profiles", null,
                                "name=?", new String[] {name}, null,
                                null, null);

                try {
                    // An if/else chain rather than early returns: only the last branch builds and
                    // saves a profile, and finally closes the cursor and database in every case.
                    if ("".equals(name)) {
                        Toast.makeText(context, R.string.invalid_profile_name, Toast.LENGTH_LONG).show();
                        // Opens a new dialog so the user can enter a name again.
                        showSaveProfileDialog(context);
                    } else if ("default".equalsIgnoreCase(name)) {
                        // Reached for any capitalisation of "default", which cannot be saved
                        // under.
                        new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(R.string.override_default)
                                .setNeutralButton(R.string.ok, null).show();
                    } else {
                        // create entry
                        final ProfileVSWRConverter entry = new ProfileVSWRConverter();
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        entry.name = name;
                        // Digits are stored as text by the preference and parsed here; with no
                        // stored value this gives 3.
                        entry.digits = Integer.parseInt(sharedPref.getString(PREFIX + "digits", "3"));
                        // Inputs are copied as raw text without parsing, so empty or partial
                        // fields are saved as they are.
                        entry.inputAm = ((TextView) context.findViewById(R.id.input_amdb)).getText().toString();
                        entry.inputAr = ((TextView) context.findViewById(R.id.input_ardb)).getText().toString();
                        entry.inputP = ((TextView) context.findViewById(R.id.input_p_refl_percent)).getText()
                                .toString();
                        entry.inputR = ((TextView) context.findViewById(R.id.input_r_percent)).getText().toString();
                        entry.inputVswr = ((TextView) context.findViewById(R.id.input_vswr)).getText().toString();

                        // The overwrite runs only after confirmation, when db is already
                        // closed, so it opens its own database. The shared preferences save below
                        // runs at once in both branches.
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
                                            DatabaseHelper.updateProfileVSWRConverter(writeableDb, entry);
                                            writeableDb.close();
                                            Toast.makeText(context, entry.name + " saved.", Toast.LENGTH_LONG).show();
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                        } else {
                            // save into DB
                            entry.name = name;
                            // Inserts through the handle opened above, before finally closes it.
                            DatabaseHelper.saveProfileVSWRConverter(db, entry);
                            Toast.makeText(context, entry.name + " saved.", Toast.LENGTH_LONG).show();
                        }

                        // save into shared pref
                        entry.saveToSharedPreferences(context);
                    }
                } finally {
                    // Runs for all three branches of the name check.
                    cursor.close();
                    db.close();
                }
            }
        });
        dialog.setTitle(R.string.settings_name);
        dialog.show();
    }
}
