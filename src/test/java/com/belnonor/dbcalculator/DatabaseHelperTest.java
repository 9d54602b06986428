/*
 * Checks the profile database reached through DatabaseHelper, with a fresh writable connection
 * opened before each case and closed after. The first case reads the seeded Default row of each of
 * the five profile tables and checks its defaults. The second saves a profile to each table,
 * changes a field, updates the row by name and reads it back through that profile class's
 * createFromCursor.
 */
package com.belnonor.dbcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnonor.dbcalculator.data.ProfileDbmCalculator;
import com.belnonor.dbcalculator.data.ProfileRatioConverter;
import com.belnonor.dbcalculator.data.ProfileUnitConverter;
import com.belnonor.dbcalculator.data.ProfileVSWRConverter;
import com.belnonor.dbcalculator.data.ProfileVoltageCalculator;
import com.belnonor.dbcalculator.helper.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile store: seeding, save, update and load of each table. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private SQLiteDatabase db;

	@Before
	public void open() {
		db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Queries by name and moves the cursor to the first match, failing with the table and name if
	 * there is none. The cursor is handed back open, positioned for createFromCursor.
	 */
	private Cursor row(final String table, final String name) {
		final Cursor c = db.query(table, null, "name = ?", new String[] { name }, null, null, null);
		assertTrue(name + " in " + table, c.moveToFirst());
		return c;
	}

	@Test
	public void eachTableStartsWithItsDefaultProfile() {
		final ProfileVoltageCalculator voltage = ProfileVoltageCalculator
				.createFromCursor(row("voltage_calc_profiles", "Default"));
		// The voltage Default starts uncorrelated, at 90°, with the millivolt output format.
		assertEquals("uncorrelated", voltage.mode);
		assertEquals(90, voltage.phase);
		assertEquals(R.id.mode_milli_volt, voltage.outputFormat);
		assertEquals(R.id.mode_dbm, ProfileDbmCalculator.createFromCursor(row("dbm_calc_profiles", "Default")).outputFormat);
		final ProfileUnitConverter units = ProfileUnitConverter.createFromCursor(row("unit_conv_profiles", "Default"));
		// The unit converter's Default row stores POSITIVE_INFINITY as its mW value, compared here
		// with zero tolerance.
		assertEquals(Double.POSITIVE_INFINITY, units.mwValue, 0);
		assertEquals(50, units.impedance, 0);
		assertEquals(R.id.powers, ProfileRatioConverter.createFromCursor(row("ratio_conv_profiles", "Default")).switchMode);
		assertEquals(3, ProfileVSWRConverter.createFromCursor(row("vswr_conv_profiles", "Default")).digits);
	}

	@Test
	public void saveInsertsAndUpdateRewritesByName() {
		final ProfileDbmCalculator dbm = new ProfileDbmCalculator();
		dbm.name = "a";
		dbm.formula = "1dBm";
		dbm.mode = "coherent";
		dbm.digits = 2;
		dbm.outputFormat = R.id.mode_watt;
		DatabaseHelper.saveProfileDbmCalculator(db, dbm);
		dbm.formula = "2dBm";
		// Update finds the row by name, so the changed formula rewrites the row saved just before
		// instead of adding one.
		DatabaseHelper.updateProfileDbmCalculator(db, dbm);
		final ProfileDbmCalculator read = ProfileDbmCalculator.createFromCursor(row("dbm_calc_profiles", "a"));
		assertEquals("2dBm", read.formula);
		assertEquals("coherent", read.mode);
		assertEquals(2, read.digits);
		assertEquals(R.id.mode_watt, read.outputFormat);

		dbm.name = "missing";
		DatabaseHelper.updateProfileDbmCalculator(db, dbm);
		// Updating a name that has no row adds nothing: the table still holds only Default and
		// "a".
		assertEquals(2, db.query("dbm_calc_profiles", null, null, null, null, null, null).getCount());

		final ProfileRatioConverter ratio = new ProfileRatioConverter();
		ratio.name = "r";
		ratio.inputP1 = "1W";
		// An empty P2 string is saved as it is, then replaced by the update.
		ratio.inputP2 = "";
		ratio.inputRatio = "2";
		ratio.inputDb = "3";
		ratio.switchMode = R.id.voltages;
		DatabaseHelper.saveProfileRatioConverter(db, ratio);
		ratio.inputP2 = "0.5W";
		DatabaseHelper.updateProfileRatioConverter(db, ratio);
		final ProfileRatioConverter readRatio = ProfileRatioConverter.createFromCursor(row("ratio_conv_profiles", "r"));
		assertEquals("0.5W", readRatio.inputP2);
		assertEquals(R.id.voltages, readRatio.switchMode);

		final ProfileVSWRConverter vswr = new ProfileVSWRConverter();
		vswr.name = "s";
		vswr.inputVswr = "2";
		DatabaseHelper.saveProfileVSWRConverter(db, vswr);
		vswr.inputAr = "9.542";
		DatabaseHelper.updateProfileVSWRConverter(db, vswr);
		// inputAr, unset at save, is filled in by the later update.
		assertEquals("9.542", ProfileVSWRConverter.createFromCursor(row("vswr_conv_profiles", "s")).inputAr);

		final ProfileUnitConverter units = new ProfileUnitConverter();
		units.name = "u";
		units.mwValue = 2;
		units.impedance = 75;
		DatabaseHelper.saveProfileUnitConverter(db, units);
		units.mwValue = 3;
		DatabaseHelper.updateProfileUnitConverter(db, units);
		assertEquals(3, ProfileUnitConverter.createFromCursor(row("unit_conv_profiles", "u")).mwValue, 0);

		final ProfileVoltageCalculator voltage = new ProfileVoltageCalculator();
		voltage.name = "v";
		voltage.mode = "peak";
		voltage.phase = 45;
		DatabaseHelper.saveProfileVoltageCalculator(db, voltage);
		voltage.phase = 30;
		DatabaseHelper.updateProfileVoltageCalculator(db, voltage);
		assertEquals(30, ProfileVoltageCalculator.createFromCursor(row("voltage_calc_profiles", "v")).phase);
	}
}
