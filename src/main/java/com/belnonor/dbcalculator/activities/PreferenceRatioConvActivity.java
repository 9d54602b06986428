/*
 * Provides the ratio converter's settings screen and a static dialog that saves the converter's
 * current inputs as a named profile. onCreate builds the screen from an XML preference resource.
 * onResume attaches this activity as the change listener for the digits preference and shows its
 * stored value. showSaveProfileDialog takes the converter activity whose views hold the inputs. On
 * OK it checks the typed name against the ratio_conv_profiles table, then inserts the profile or,
 * after the user confirms, updates it, and also writes the profile to shared preferences.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.data.ProfileRatioConverter;
import com.belnonor.dbcalculator.helper.DatabaseHelper;

/**
 * Settings Activity.
 * 
 */
public class PreferenceRatioConvActivity extends BasePreferenceActivityConfigured {
    /**
     * Request code with value 1, the same as the load-profile request code in the other preference
     * activities.
     */
    public static final int REQUEST_LOAD_PROFILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the preference hierarchy from XML; onResume looks up the digits preference
        // created here.
        addPreferencesFromResource(R.xml.settings_ratio_conv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the summary matches the stored digit count whenever the screen
        // comes back; "3" is shown when the key was never written.
        Preference digitsPref = findPreference("ratio_conv_digits");
        digitsPref.setOnPreferenceChangeListener(this);
        digitsPref.setSummary(getPreferenceScreen().getSharedPreferences().getString("ratio_conv_digits", "3"));
    }

    /**
     * context must be the activity that shows the ratio converter layout, because the profile's
     * inputs are read from its views by id, not from this preference screen.
     */
    public static void showSaveProfileDialog(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_profile);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is dismissed first; a failure to dismiss is only logged, so the
                    // save still goes ahead.
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w(context.getPackageName(), "Error dismissing dialog", e);
                }

                String name = ((EditText) dialog.findViewById(R.id.edittext)).getText().toString();

                DatabaseHelper dbHelper = new DatabaseHelper(context);
                // Opened writable, because a new profile is inserted through this handle.
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Exact, parameterised match on the name; later, a row count above zero means the
                // profile already exists and is updated rather than inserted.
                Cursor cursor = db.query("ratio_conv_profiles", null,
                        "name=?", new String[] {name}, null, null,
                        null);

                try {
                    // An empty name opens a fresh dialog so the user can try again; the return
                    // still runs the finally block, which closes the cursor and database.
                    if ("".equals(name)) {
                        Toast.makeText(context, R.string.invalid_profile_name, Toast.LENGTH_LONG).show();
                        showSaveProfileDialog(context);
                        return;
                    }

                    // The comparison ignores case, so "Default" or "DEFAULT" is refused as well;
                    // the user sees an error and no new dialog opens.
                    if ("default".equalsIgnoreCase(name)) {
                        new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(R.string.override_default)
                                .setNeutralButton(R.string.ok, null).show();
                        return;
                    }

                    // create entry
                    final ProfileRatioConverter entry = new ProfileRatioConverter();
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    entry.name = name;
                    // The preference stores digits as a string, so the value is parsed back; when
                    // nothing is stored, "3" gives 3.
                    entry.digits = Integer.parseInt(sharedPref.getString("ratio_conv_digits", "3"));
                    entry.inputDb = ((TextView) context.findViewById(R.id.input_db)).getText().toString();
                    entry.inputP1 = ((TextView) context.findViewById(R.id.input_p1)).getText().toString();
                    entry.inputP2 = ((TextView) context.findViewById(R.id.input_p2)).getText().toString();
                    entry.inputRatio = ((TextView) context.findViewById(R.id.input_ratio)).getText().toString();
                    // Stores the id of the checked radio button, not its position; RadioGroup
                    // reports -1 when no button is checked.
                    entry.switchMode = ((RadioGroup) context.findViewById(R.id.mode)).getCheckedRadioButtonId();

                    // The overwrite runs only after the user confirms, when db is already
                    // closed, so the handler opens its own database. Shared preferences are
                    // written at once in both branches.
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
                                        DatabaseHelper.updateProfileRatioConverter(writeableDb, entry);
                                        writeableDb.close();
                                        Toast.makeText(context, entry.name + " saved.", Toast.LENGTH_LONG).show();
                                    }
                                }).setNegativeButton(R.string.cancel, null).show();
                    } else {
                        // save into DB
                        entry.name = name;
                        // Inserts through the handle opened above, before the finally block closes
                        // it.
                        DatabaseHelper.saveProfileRatioConverter(db, entry);
                        Toast.makeText(context, entry.name + " saved.", Toast.LENGTH_LONG).show();
                    }

                    // save into shared pref
                    entry.saveToSharedPreferences(context);

                } finally {
                    // Runs on every exit path, including the early returns for empty and reserved
                    // names.
                    cursor.close();
                    db.close();
                }

            }
        });
        dialog.setTitle(R.string.settings_name);
        dialog.show();
    }
}
