/*
 * Holds one saved voltage-calculator profile. createFromCursor copies the cursor's current row,
 * including mode, phase and formula, into a new object. saveToSharedPreferences stores only the
 * output format and formula under the voltage_calc_ keys and commits synchronously. Mode, phase,
 * digits, name and dbID are not written to preferences.
 */
package com.belnonor.dbcalculator.data;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.Serializable;

/**
 * Represents a profile of the voltage calculator stored in the DB.
 */
public class ProfileVoltageCalculator implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public int digits;
    public String mode;
    /**
     * An integer read from the phase column; saveToSharedPreferences does not persist it.
     */
    public int phase;
    public int outputFormat;
    public String formula;
    public int dbID;

    /**
     * Creates a ProfileVoltageCalculator-Object from a Cursor at the current cursor-position
     */
    public static ProfileVoltageCalculator createFromCursor(Cursor c) {
        ProfileVoltageCalculator p = new ProfileVoltageCalculator();
        // Each getColumnIndex call looks its column up by name, and the cursor must already be
        // positioned on a row.
        p.dbID = c.getInt(c.getColumnIndex("_id"));
        p.digits = c.getInt(c.getColumnIndex("digits"));
        p.mode = c.getString(c.getColumnIndex("mode"));
        p.name = c.getString(c.getColumnIndex("name"));
        p.phase = c.getInt(c.getColumnIndex("phase"));
        p.outputFormat = c.getInt(c.getColumnIndex("outputFormat"));
        p.formula = c.getString(c.getColumnIndex("formula"));
        return p;
    }

    public void saveToSharedPreferences(Context c) {
        PreferenceManager.getDefaultSharedPreferences(c)
                .edit()
                .putInt("voltage_calc_outputformat", outputFormat)
                .putString("voltage_calc_formula", formula)
                .commit();
    }

}
