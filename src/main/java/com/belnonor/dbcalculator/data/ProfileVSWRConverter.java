/*
 * Holds one saved VSWR-converter profile whose five inputs are kept as strings. createFromCursor
 * fills a new object from the cursor's current row, mapping input_vswr, input_r, input_ar,
 * input_am and input_p to the matching fields. saveToSharedPreferences writes the same five
 * strings under vswr_conv_ keys and commits synchronously. Name, digits and dbID stay only in the
 * object.
 */
package com.belnonor.dbcalculator.data;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.Serializable;

/**
 * Represents a profile of the VSWR converter stored in the DB.
 */

public class ProfileVSWRConverter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public int dbID;
    public String inputVswr;
    public String inputR;
    public String inputAr;
    public String inputAm;
    public String inputP;
    public int digits;

    /**
     * Creates a ProfileVSWRConverter-Object from a Cursor at the current cursor-position
     */
    public static ProfileVSWRConverter createFromCursor(Cursor c) {
        ProfileVSWRConverter p = new ProfileVSWRConverter();
        // Columns are found by name, so their order in the query is irrelevant; the cursor must
        // point at a row.
        p.dbID = c.getInt(c.getColumnIndex("_id"));
        p.digits = c.getInt(c.getColumnIndex("digits"));
        p.name = c.getString(c.getColumnIndex("name"));
        p.inputAm = c.getString(c.getColumnIndex("input_am"));
        p.inputAr = c.getString(c.getColumnIndex("input_ar"));
        p.inputVswr = c.getString(c.getColumnIndex("input_vswr"));
        p.inputP = c.getString(c.getColumnIndex("input_p"));
        p.inputR = c.getString(c.getColumnIndex("input_r"));
        return p;
    }

    /**
     * All five inputs go through a single editor, so they are committed together; commit blocks
     * until the write is done.
     */
    public void saveToSharedPreferences(Context c) {
        PreferenceManager.getDefaultSharedPreferences(c)
                .edit()
                .putString("vswr_conv_input_ar", inputAr)
                .putString("vswr_conv_input_am", inputAm)
                .putString("vswr_conv_input_vswr", inputVswr)
                .putString("vswr_conv_input_p", inputP)
                .putString("vswr_conv_input_r", inputR)
                .commit();
    }
}
