/*
 * Settings screen for the dBm calculator, holding the output digits and calculation mode
 * preferences, plus a static helper that saves the calling activity's current state as a named
 * profile. onResume registers this activity as change listener and shows each preference's stored
 * value as its summary. The save dialog checks the name and builds a profile from preferences and
 * the caller's views. It then inserts the profile or, after confirmation, updates an existing row,
 * and copies the profile into SharedPreferences.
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
import com.belnonor.dbcalculator.data.ProfileDbmCalculator;
import com.belnonor.dbcalculator.helper.DatabaseHelper;

/**
 * This is the Settings Activity for the dBm Calculator. It also provides the
 * dialog for saving the current calculator state as a profile.
 * 
 */
public class PreferenceDbmCalcActivity extends BasePreferenceActivityConfigured {
	/**
	 * Public request code so other activities can start a profile load with it.
	 */
	public static final int REQUEST_LOAD_PROFILE = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_dbm_calc);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Summaries show stored values, falling back to 3 digits and the numeric_calc string when
		// nothing is stored; changes go to this activity's preference change listener.
		Preference digits = findPreference("dbm_calc_digits");
		digits.setOnPreferenceChangeListener(this);
		digits.setSummary(getPreferenceScreen().getSharedPreferences().getString("dbm_calc_digits", "3"));
		
		/**
		 * Choose mode
		 */
		Preference modePref = findPreference("dbm_calc_mode");
		modePref.setOnPreferenceChangeListener(this);
		modePref.setSummary(getPreferenceScreen().getSharedPreferences().getString("dbm_calc_mode",
				getString(R.string.numeric_calc)));
	}

	/**
	 * On click button for save a profile in saveProfileDialog
	 */
	public static void showSaveProfileDialog(final Activity context) {
		// Dialog without a title bar; context must be an activity whose layout holds the input
		// TextView and the mode RadioGroup read below.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_save_profile);
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Dismissed first; a failure is only logged, so saving still goes ahead.
					dialog.dismiss();
				} catch (Exception e) {
					Log.w(context.getPackageName(), "Error dismissing dialog", e);
				}
				final String name = ((EditText) dialog.findViewById(R.id.edittext)).getText().toString();
				SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();

				// Looks up rows with the same name before the checks; a nonzero count later
				// selects update instead of insert.
				Cursor c = db.query("dbm_calc_profiles", null, "name=?",
						new String[]{name}, null, null, null);
				try {
					/*
					 * Check data
					 */
					if ("".equals(name)) {
						// On an empty name a fresh dialog opens so the user can retry, since the
						// current one is already dismissed.
						Toast.makeText(context, R.string.invalid_profile_name, Toast.LENGTH_LONG).show();
						showSaveProfileDialog(context);
					} else if ("default".equalsIgnoreCase(name)) {
						// A name equal to default in any letter case is refused and nothing is
						// saved.
						new AlertDialog.Builder(context).setTitle(R.string.error).setMessage(R.string.override_default)
								.setNeutralButton(R.string.ok, null).show();
					} else {
						final ProfileDbmCalculator profile = new ProfileDbmCalculator();
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						profile.name = name;
						// Digits and mode come from preferences with defaults 3 and numeric; the
						// formula and output format come from the caller's views, the latter as
						// the checked radio button id.
						profile.digits = Integer.parseInt(pref.getString("dbm_calc_digits", "3"));
						profile.mode = pref.getString("dbm_calc_mode", "numeric");
						profile.formula = ((TextView) context.findViewById(R.id.input)).getText().toString();
						profile.outputFormat = ((RadioGroup) context.findViewById(R.id.mode)).getCheckedRadioButtonId();
						if (c.getCount() > 0) {
							// Overwriting needs confirmation; the OK handler opens its own
							// database connection because the outer one is closed in the finally
							// block before the user answers.
							final AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(R.string.warning).setMessage(R.string.override_profile)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
											DatabaseHelper.updateProfileDbmCalculator(db, profile);
											db.close();
											/*
											 * User feedback
											 */
											Toast.makeText(context, profile.name + " saved.", Toast.LENGTH_LONG).show();
										}
									}).setNegativeButton(R.string.cancel, null).show();
						} else {
							profile.name = name;
							DatabaseHelper.saveProfileDbmCalculator(db, profile);
							/*
							 * User feedback
							 */
							Toast.makeText(context, profile.name + " saved.", Toast.LENGTH_LONG).show();
						}
						// Runs right away in both branches, without waiting for the answer to the
						// overwrite prompt.
						profile.saveToSharedPreferences(context);
					}
				} finally {
					// Cursor and database are closed on every branch, including the invalid-name
					// ones.
					c.close();
					db.close();
				}
			}
		});
		dialog.setTitle(R.string.settings_name);
		dialog.show();
	}

}
