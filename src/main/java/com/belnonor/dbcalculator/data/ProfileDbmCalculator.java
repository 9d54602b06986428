/*
 * Holds one saved dBm-calculator profile. createFromCursor copies the columns of the cursor's
 * current row into a new object. saveToSharedPreferences writes only the formula and output format
 * to the default preferences, so name, mode, digits and dbID stay in the object.
 */
package com.belnonor.dbcalculator.data;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.Serializable;

/**
 * Represents a profile of the dBm calculator stored in the DB.
 */
public class ProfileDbmCalculator implements Serializable {

    /**
     * A fixed serialization version; if it changes, instances serialized under the old value can
     * no longer be read back.
     */
    private static final long serialVersionUID = 1L;

    public String name;
    public int outputFormat;
    public int dbID;
    public String mode;
    public String formula;
    public int digits;

    /**
     * Creates a ProfileDbmCalculator-Object from a Cursor at the current cursor-position
     */
    public static ProfileDbmCalculator createFromCursor(Cursor c) {
        ProfileDbmCalculator p = new ProfileDbmCalculator();
        // Columns are looked up by name, so their order in the query does not matter, but the
        // cursor must already be positioned on a row.
        p.dbID = c.getInt(c.getColumnIndex("_id"));
        p.digits = c.getInt(c.getColumnIndex("digits"));
        p.mode = c.getString(c.getColumnIndex("mode"));
        p.name = c.getString(c.getColumnIndex("name"));
        p.outputFormat = c.getInt(c.getColumnIndex("outputFormat"));
        p.formula = c.getString(c.getColumnIndex("formula"));
        return p;
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveToSharedPreferences(Context c) {
        PreferenceManager.getDefaultSharedPreferences(c)
                .edit()
                .putString("dbm_calc_formula", formula)
                .putInt("dbm_calc_outputformat", outputFormat)
                .commit();
    }

}
