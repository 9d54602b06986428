/*
 * Provides the unit converter's settings screen and a static dialog that saves the converter's
 * state as a named profile. onCreate loads the screen from XML, and onResume attaches this
 * activity as the digits listener and shows the stored digit count. The save dialog needs the
 * ConverterUnitsActivity itself. It reads the impedance from that activity's view and asks the
 * activity for a mW value derived from it. It then inserts or, after confirmation, updates a row
 * in unit_conv_profiles and writes the profile to shared preferences.
 */
package com.belnonor.dbcalculator.activities;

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
import com.belnonor.dbcalculator.data.ProfileUnitConverter;
import com.belnonor.dbcalculator.helper.DatabaseHelper;

public class PreferenceUnitConvActivity extends BasePreferenceActivityConfigured {
    /**
     * Request code with value 1, the same as the load-profile request code in the other preference
     * activities.
     */
    public static final int REQUEST_LOAD_PROFILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the preference hierarchy that onResume searches for the digits entry.
        addPreferencesFromResource(R.xml.settings_unit_conv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the summary tracks the stored value; "3" appears when the
        // key is unset.
        Preference digitsPref = findPreference("unit_conv_digits");
        digitsPref.setOnPreferenceChangeListener(this);
        digitsPref.setSummary(getPreferenceScreen().getSharedPreferences().getString("unit_conv_digits", "3"));
    }

    /**
     * Typed as ConverterUnitsActivity rather than Activity because getMwValue is called on it and
     * the impedance view is read from its layout.
     */
    public static void showSaveProfileDialog(final ConverterUnitsActivity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_profile);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismissing first and only logging a failure lets the save continue even if
                    // the dismiss throws.
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w(context.getPackageName(), "Error dismissing dialog", e);
                }

                String name = ((EditText) dialog.findViewById(R.id.edittext)).getText().toString();

                DatabaseHelper dbHelper = new DatabaseHelper(context);
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Looks up an existing profile with exactly this name; its row count later decides
                // between insert and update.
                Cursor cursor = db
                        .query("unit_conv_profiles", null,
                                "name=?", new String[] {name}, null,
                                null, null);

                try {

                    // An empty name reopens a new dialog; the return still passes through finally,
                    // so the cursor and database are closed.
                    if ("".equals(name)) {
                        Toast.makeText(context, R.string.invalid_profile_name, Toast.LENGTH_LONG).show();
                        showSaveProfileDialog(context);
                        return;
                    }
                    // Case-insensitive, so any spelling of "default" is refused with an error and
                    // no retry dialog.
                    if ("default".equalsIgnoreCase(name)) {
                        new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(R.string.override_default)
                                .setNeutralButton(R.string.ok, null).show();
                        return;
                    }

                    // create entry
                    final ProfileUnitConverter entry = new ProfileUnitConverter();
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    entry.name = name;
                    // The digits preference is stored as text, hence the parse; with no stored
                    // value it becomes 3.
                    entry.digits = Integer.parseInt(sharedPref.getString("unit_conv_digits", "3"));
                    // Empty or non-numeric impedance text counts as invalid input, as a zero value does.
                    try {
                        entry.impedance = Double.parseDouble(((TextView) context.findViewById(R.id.impedance)).getText()
                                .toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "invalid input.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The cast truncates toward zero, so an impedance of 50.9 is passed as 50.
                    entry.mwValue = context.getMwValue((int) entry.impedance);

                    // A zero result from getMwValue is treated as unusable, and the method stops
                    // before anything is written.
                    if (entry.mwValue == 0) {
                        // invalid number
                        Toast.makeText(context, "invalid input.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The confirmed overwrite runs after db is closed, so it opens its own
                    // database. Shared preferences are saved at once in both branches.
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
                                        DatabaseHelper.updateProfileUnitConverter(writeableDb, entry);
                                        writeableDb.close();
                                        Toast.makeText(context, entry.name + " saved.", Toast.LENGTH_LONG).show();
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                    } else {
                        // save into DB
                        entry.name = name;
                        // The insert uses the handle opened above, while it is still open.
                        DatabaseHelper.saveProfileUnitConverter(db, entry);
                        Toast.makeText(context, entry.name + " saved.", Toast.LENGTH_LONG).show();
                    }

                    // save into shared pref
                    entry.saveToSharedPreferences(context);

                } finally {
                    // Reached on every return, including the invalid-input returns above.
                    cursor.close();
                    db.close();
                }
            }
        });
        dialog.setTitle(R.string.settings_name);
        dialog.show();
    }
}
