/*
 * Holds one saved ratio-converter profile. createFromCursor copies the cursor's current row into a
 * new object. saveToSharedPreferences stores the four input strings and the switch mode under the
 * ratio_conv_ keys in the default preferences, so name, digits and dbID are not written there. The
 * inputs are kept and stored as text without parsing.
 */
package com.belnonor.dbcalculator.data;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.Serializable;

/**
 * Represents a profile of the ratio converter stored in the DB.
 */
public class ProfileRatioConverter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    /**
     * Read from the switch_mode column and written back under ratio_conv_switch_mode.
     */
    public int switchMode;
    public int dbID;
    public String inputP1;
    public String inputP2;
    public String inputDb;
    public String inputRatio;
    public int digits;

    /**
     * Creates a ProfileRatioConverter-Object from a Cursor at the current cursor-position
     */
    public static ProfileRatioConverter createFromCursor(Cursor c) {
        ProfileRatioConverter p = new ProfileRatioConverter();
        // Each column is resolved by name and the cursor must be on a valid row; for a column the
        // query lacks, getColumnIndex returns -1.
        p.dbID = c.getInt(c.getColumnIndex("_id"));
        p.digits = c.getInt(c.getColumnIndex("digits"));
        p.name = c.getString(c.getColumnIndex("name"));
        p.switchMode = c.getInt(c.getColumnIndex("switch_mode"));
        p.inputDb = c.getString(c.getColumnIndex("input_db"));
        p.inputP1 = c.getString(c.getColumnIndex("input_p1"));
        p.inputP2 = c.getString(c.getColumnIndex("input_p2"));
        p.inputRatio = c.getString(c.getColumnIndex("input_ratio"));
        return p;
    }

    /**
     * Because commit is used, the write has finished by the time this method returns.
     */
    public void saveToSharedPreferences(Context c) {
        PreferenceManager.getDefaultSharedPreferences(c)
                .edit()
                .putString("ratio_conv_input_db", inputDb)
                .putString("ratio_conv_input_p1", inputP1)
                .putString("ratio_conv_input_p2", inputP2)
                .putString("ratio_conv_input_ratio", inputRatio)
                .putInt("ratio_conv_switch_mode", switchMode)
                .commit();
    }

}
