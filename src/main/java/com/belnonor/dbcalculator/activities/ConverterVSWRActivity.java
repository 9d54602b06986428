/*
 * Keeps five linked values of one mismatch (mismatch dB, return dB, reflected power, reflection
 * factor and VSWR) in step: the focused input is parsed, reduced to a reflection factor r, and the
 * other four fields are rewritten from r. The five field texts persist in default
 * SharedPreferences under the vswr_conv_input_* keys. onPause writes them and onResume reads them
 * back, focuses the VSWR field and runs convert. Loading a profile copies a database row into the
 * same keys and relaunches the screen, while the vswr_conv_digits key sets the fraction digits of
 * every output.
 */
package com.belnonor.dbcalculator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.data.ProfileVSWRConverter;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;
import com.belnonor.dbcalculator.helper.Conversions;
import com.belnonor.dbcalculator.helper.DatabaseHelper;
import com.belnonor.dbcalculator.helper.SingleEntityFormulaParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * This converter computes all possible expressions of the tuple {Ar, Am, P, r, VSWR} when one of them is given
 * 
 */
public class ConverterVSWRActivity extends BaseConverterActivity {
	/**
	 * Each of the five fields is both input and output: convert reads the focused one and
	 * overwrites the other four.
	 */
	private EditText mInputAmDb;
	private EditText mInputArDb;
	private EditText mInputPReflPercent;
	private EditText mInputRPercent;
	private EditText mInputVSWR;

	/**
	 * Only reacts to the profile-load request code with RESULT_OK; the returned intent must carry
	 * the chosen profile's name in its name extra, used for both the lookup and the toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * Gets profile by name if returned successful. Loads profile
		 * and saves it to SharedPreference and restarts activity
		 */
		if (requestCode == PreferenceVSWRConvActivity.REQUEST_LOAD_PROFILE && resultCode == RESULT_OK) {
			DatabaseHelper dh = new DatabaseHelper(this);
			SQLiteDatabase db = dh.getReadableDatabase();
			// Selects all columns of rows whose name equals the extra; only the first row is used,
			// and with no match the preferences stay unchanged and the activity keeps running.
			Cursor c = db.query("vswr_conv_profiles", null, "name = ?", new String[]{data.getStringExtra("name")}, null,
					null, null);
			if (c.moveToFirst()) {
				ProfileVSWRConverter profile = ProfileVSWRConverter.createFromCursor(c);
				// commit writes synchronously, so the values are stored before finish and the
				// relaunch below; digits is stored as a string because getDecimalFormat parses it
				// back with Integer.parseInt.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putString("vswr_conv_input_vswr", profile.inputVswr)
						.putString("vswr_conv_input_r", profile.inputR)
						.putString("vswr_conv_input_p", profile.inputP)
						.putString("vswr_conv_input_ar", profile.inputAr)
						.putString("vswr_conv_input_am", profile.inputAm)
						.putString("vswr_conv_digits", profile.digits + "").commit();
				Toast.makeText(this, data.getStringExtra("name") + " loaded.", Toast.LENGTH_LONG).show();
				finish();
				startActivity(new Intent(this, ConverterVSWRActivity.class));
			}
			// Cursor and database are closed on both the found and not-found paths.
			c.close();
			db.close();
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInputAmDb = (EditText) findViewById(R.id.input_amdb);
		mInputArDb = (EditText) findViewById(R.id.input_ardb);
		mInputPReflPercent = (EditText) findViewById(R.id.input_p_refl_percent);
		mInputRPercent = (EditText) findViewById(R.id.input_r_percent);
		mInputVSWR = (EditText) findViewById(R.id.input_vswr);
		
		// The activity becomes focus and text listener of each view from getInputs, so focusing or
		// editing any of the five fields reaches its handlers.
		for (View v : getInputs()) {
			v.setOnFocusChangeListener(this);
			((EditText) v).addTextChangedListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mInputAmDb.setText(pref.getString("vswr_conv_input_am", ""));
		mInputArDb.setText(pref.getString("vswr_conv_input_ar", ""));
		mInputPReflPercent.setText(pref.getString("vswr_conv_input_p", ""));
		mInputRPercent.setText(pref.getString("vswr_conv_input_r", ""));
		mInputVSWR.setText(pref.getString("vswr_conv_input_vswr", ""));
		// convert returns early without a focused view and takes its source from whichever field
		// has focus, so focusing VSWR here makes the restored VSWR text drive the first
		// computation.
		mInputVSWR.requestFocus();
		
		convert();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * save inputs to SharedPreference
		 */
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("vswr_conv_input_am", mInputAmDb.getText().toString())
				.putString("vswr_conv_input_ar", mInputArDb.getText().toString())
				.putString("vswr_conv_input_p", mInputPReflPercent.getText().toString())
				.putString("vswr_conv_input_r", mInputRPercent.getText().toString())
				.putString("vswr_conv_input_vswr", mInputVSWR.getText().toString()).commit();
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.converter_vswr);
	}

	@Override
	protected void reset() {
		mInputAmDb.setText("");
		mInputArDb.setText("");
		mInputPReflPercent.setText("");
		mInputRPercent.setText("");
		mInputVSWR.setText("");
		configureAllButtons();
	}

	/**
	 * Nothing to clear here: every result is shown in one of the five input fields, which reset
	 * empties.
	 */
	@Override
	protected void resetResults() {
	}

	@Override
	protected AbstractFormulaParser getFormulaParser(String formula) {
		return new SingleEntityFormulaParser(formula);
	}

	@Override
	protected void convert() {
		// With no focused view there is no source field, so nothing is computed.
		if (getCurrentFocus() == null)
			return;
		double r = 0;
		// An empty focused field is skipped and the other fields keep their text; each branch
		// takes the last entity the parser finds in the focused text and maps it to r, while the
		// reflection-factor field's value is used as r unchanged.
		if (getCurrentFocus() instanceof TextView && ((TextView) getCurrentFocus()).length() > 0) {
			/**
			 * Every Input is converted to a reflection factor value. It's enough to define one converted value and from here
			 * every expression can be calculated
			 */
			if (getCurrentFocus().getId() == R.id.input_vswr)
				r = Conversions
						.reflectionFromVSWR(getFormulaParser(mInputVSWR.getText().toString()).getLastEntity().getValue());
			else if (getCurrentFocus().getId() == R.id.input_r_percent)
				r = getFormulaParser(mInputRPercent.getText().toString()).getLastEntity().getValue();
			else if (getCurrentFocus().getId() == R.id.input_p_refl_percent)
				r = Conversions.reflectionFromPower(getFormulaParser(mInputPReflPercent.getText().toString()).getLastEntity()
						.getValue());
			else if (getCurrentFocus().getId() == R.id.input_amdb)
				r = Conversions.reflectionFromMismatch(getFormulaParser(mInputAmDb.getText().toString()).getLastEntity()
						.getValue());
			else if (getCurrentFocus().getId() == R.id.input_ardb)
				r = Conversions
						.reflectionFromReturnLoss(getFormulaParser(mInputArDb.getText().toString()).getLastEntity().getValue());
			// The focused field is never rewritten, so the text being typed stays as entered while
			// the other four are regenerated from r through getDecimalFormat.
			if (getCurrentFocus().getId() != mInputAmDb.getId())
				mInputAmDb.setText(getDecimalFormat().format(Conversions.mismatchFromReflection(r)));
			if (getCurrentFocus().getId() != mInputArDb.getId())
				mInputArDb.setText(getDecimalFormat().format(Conversions.returnLossFromReflection(r)));
			if (getCurrentFocus().getId() != mInputPReflPercent.getId())
				mInputPReflPercent.setText(getDecimalFormat().format(Conversions.powerFromReflection(r)));
			if (getCurrentFocus().getId() != mInputRPercent.getId())
				mInputRPercent.setText(getDecimalFormat().format(r));
			if (getCurrentFocus().getId() != mInputVSWR.getId())
				mInputVSWR.setText(getDecimalFormat().format(Conversions.vswrFromReflection(r)));
			
		}
	}

	@Override
	protected DecimalFormat getDecimalFormat() {
		// Built anew on each call so a changed digits preference applies at once; the stored value
		// must parse as an integer, default 3. With 3 digits, 1234.56789 becomes "1234.568" and
		// 2.5 stays "2.5", since only a maximum is set; the separator is always '.' and grouping
		// is off, whatever the locale.
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
				"vswr_conv_digits", "3")));
		DecimalFormatSymbols formatSymbols = format.getDecimalFormatSymbols();
		formatSymbols.setDecimalSeparator('.');
		format.setDecimalFormatSymbols(formatSymbols);
		format.setGroupingUsed(false);
		return format;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_converter_vswr;
	}

	@Override
	protected void configureOtherButtons() {
		// no further buttons to configure
	}

	@Override
	protected View[] getInputs() {
		// Builds a fresh array by view id on each call; the ids are the same five bound to the
		// fields in onCreate.
		return new View[]{findViewById(R.id.input_amdb), findViewById(R.id.input_ardb),
				findViewById(R.id.input_p_refl_percent), findViewById(R.id.input_r_percent), findViewById(R.id.input_vswr)};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.formulas:
				startActivity(new Intent(this, WebViewActivity.class).putExtra("filename", "formulas_vswr.html"));
				return true;
			case R.id.load:
				// Passes the table name vswr_conv_profiles; the chosen name returns under
				// REQUEST_LOAD_PROFILE and is handled in onActivityResult.
				startActivityForResult(new Intent(this, ProfileActivity.class).putExtra("table",
						"vswr_conv_profiles"), PreferenceVSWRConvActivity.REQUEST_LOAD_PROFILE);
				return true;
			case R.id.save:
				PreferenceVSWRConvActivity.showSaveProfileDialog(this);
				return true;
			case R.id.settings:
				// Hands the current field texts to the settings screen as extras; this class's
				// onActivityResult only reacts to the load request, so the reply under
				// REQUEST_SETTINGS is not processed here.
				startActivityForResult(new Intent(this, PreferenceVSWRConvActivity.class)
						.putExtra("input_ar", mInputArDb.getText().toString())
						.putExtra("input_am", mInputAmDb.getText().toString())
						.putExtra("input_r", mInputRPercent.getText().toString())
						.putExtra("input_p", mInputPReflPercent.getText().toString())
						.putExtra("input_vswr", mInputVSWR.getText().toString()),
						REQUEST_SETTINGS);
				return true;
		}
		// Items not matched above fall through to the base class.
		return super.onOptionsItemSelected(item);
	}
}
