/*
 * Holds one saved unit-converter profile, with its input and impedance as doubles.
 * createFromCursor reads the input_watt and impedance columns of the cursor's current row.
 * saveToSharedPreferences turns both values back into strings and writes them asynchronously with
 * apply, unlike the other profile classes in this package.
 */
package com.belnonor.dbcalculator.data;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.Serializable;

/**
 * Represents a profile of the unit converter stored in the DB.
 */
public class ProfileUnitConverter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public int dbID;
    /**
     * Filled from the input_watt column and written back under unit_conv_input_watt.
     */
    public double mwValue;
    public double impedance;
    public int digits;

    /**
     * Creates a ProfileUnitConverter-Object from a Cursor at the current cursor-position
     */
    public static ProfileUnitConverter createFromCursor(Cursor c) {
        ProfileUnitConverter p = new ProfileUnitConverter();
        p.dbID = c.getInt(c.getColumnIndex("_id"));
        p.digits = c.getInt(c.getColumnIndex("digits"));
        p.name = c.getString(c.getColumnIndex("name"));
        p.mwValue = c.getDouble(c.getColumnIndex("input_watt"));
        p.impedance = c.getDouble(c.getColumnIndex("impedance"));
        return p;
    }

    public void saveToSharedPreferences(Context c) {
        PreferenceManager.getDefaultSharedPreferences(c)
                .edit()
                .putString("unit_conv_input_watt", mwValue + "")
                .putString("unit_conv_impedance", impedance + "")
                .apply();
    }

}
