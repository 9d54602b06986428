/*
 * Stores saved settings profiles for five calculator screens in a SQLite database named "dbcalc",
 * with one table per screen. When the database is first created, onCreate builds all five tables
 * and seeds each with a default profile named from the defaultsettings string resource. Static
 * save methods insert a row copied from a profile object's public fields. Static update methods
 * rewrite every row whose name column equals the profile's name, so name acts as the lookup key
 * while _id is generated. On a version change every table is dropped and rebuilt, so stored rows
 * are replaced by the defaults.
 */
package com.belnonor.dbcalculator.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.data.ProfileDbmCalculator;
import com.belnonor.dbcalculator.data.ProfileRatioConverter;
import com.belnonor.dbcalculator.data.ProfileUnitConverter;
import com.belnonor.dbcalculator.data.ProfileVSWRConverter;
import com.belnonor.dbcalculator.data.ProfileVoltageCalculator;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept because onCreate runs later, on first open, and needs a Context to resolve the
     * localized default profile name.
     */
    private Context mContext;
    public DatabaseHelper(Context context) {
        // Version 9: raising this number makes SQLiteOpenHelper call onUpgrade on an existing
        // database, which here discards all stored profiles; the null factory selects the default
        // cursor type.
        super(context, "dbcalc", null, 9);
        mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column names in each CREATE statement must match the ContentValues keys used by the
        // matching save and update methods, or the insert or update for that table fails.
        String CREATE_TABLE = "CREATE TABLE voltage_calc_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mode TEXT, digits INTEGER, phase INTEGER, outputFormat INTEGER, formula TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);

        ProfileVoltageCalculator tmpProfile = new ProfileVoltageCalculator();
        tmpProfile.name = mContext.getString(R.string.defaultsettings);
        tmpProfile.digits = 3;
        tmpProfile.mode = "uncorrelated";
        tmpProfile.formula = "";
        tmpProfile.phase = 90;
        // Output format and similar choices are stored as the integer id of the selected view (a
        // mode_milli_volt button id here), not as text.
        tmpProfile.outputFormat = R.id.mode_milli_volt;

        // Uses the handle passed to onCreate because the helper is still opening the database at
        // this point, and opening it again from inside onCreate is not possible.
        DatabaseHelper.saveProfileVoltageCalculator(sqLiteDatabase, tmpProfile);



        CREATE_TABLE = "CREATE TABLE dbm_calc_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mode TEXT, digits INTEGER, outputFormat INTEGER, formula TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);

        ProfileDbmCalculator tmpProfileDbmCalculator = new ProfileDbmCalculator();
        tmpProfileDbmCalculator.digits=3;
        tmpProfileDbmCalculator.mode="numeric";
        tmpProfileDbmCalculator.formula="";
        tmpProfileDbmCalculator.name=mContext.getString(R.string.defaultsettings);
        tmpProfileDbmCalculator.outputFormat=R.id.mode_dbm;

        saveProfileDbmCalculator(sqLiteDatabase,tmpProfileDbmCalculator);

        // The switch_* columns are never written by saveProfileUnitConverter or
        // updateProfileUnitConverter, so they stay NULL in every row.
        CREATE_TABLE = "CREATE TABLE unit_conv_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, digits INTEGER, input_watt DOUBLE, impedance DOUBLE, switch_db INTEGER, switch_watt INTEGER, switch_volt INTEGER, switch_dbv INTEGER)";
        sqLiteDatabase.execSQL(CREATE_TABLE);

        ProfileUnitConverter tmpProfileUnitConverter=new ProfileUnitConverter();
        tmpProfileUnitConverter.digits=3;
        tmpProfileUnitConverter.name=mContext.getString(R.string.defaultsettings);
        // input_watt is seeded with positive infinity, stored through a Double put, with a 50.0
        // impedance.
        tmpProfileUnitConverter.mwValue=Double.POSITIVE_INFINITY;
        tmpProfileUnitConverter.impedance=50.0;

        saveProfileUnitConverter(sqLiteDatabase,tmpProfileUnitConverter);

        CREATE_TABLE = "CREATE TABLE ratio_conv_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, digits INTEGER, switch_mode INTEGER, input_db TEXT, input_p1 TEXT, input_p2 TEXT, input_ratio TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);

        ProfileRatioConverter tmpProfileRatioConverter = new ProfileRatioConverter();
        tmpProfileRatioConverter.digits=3;
        // The ratio converter's mode is likewise stored as a view id, here the powers option.
        tmpProfileRatioConverter.switchMode=R.id.powers;
        tmpProfileRatioConverter.inputDb="";
        tmpProfileRatioConverter.inputP1="";
        tmpProfileRatioConverter.inputP2="";
        tmpProfileRatioConverter.inputRatio="";
        tmpProfileRatioConverter.name=mContext.getString(R.string.defaultsettings);

        saveProfileRatioConverter(sqLiteDatabase,tmpProfileRatioConverter);

        CREATE_TABLE = "CREATE TABLE vswr_conv_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, digits INTEGER, input_vswr TEXT, input_p TEXT, input_r TEXT, input_ar TEXT, input_am TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);

        ProfileVSWRConverter tmpProfileVSWRConverter = new ProfileVSWRConverter();
        tmpProfileVSWRConverter.digits=3;
        tmpProfileVSWRConverter.inputVswr="";
        tmpProfileVSWRConverter.inputR="";
        tmpProfileVSWRConverter.inputP="";
        tmpProfileVSWRConverter.inputAr="";
        tmpProfileVSWRConverter.inputAm="";
        tmpProfileVSWRConverter.name=mContext.getString(R.string.defaultsettings);

        saveProfileVSWRConverter(sqLiteDatabase,tmpProfileVSWRConverter);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every table is dropped no matter what oldVersion and newVersion are. IF EXISTS lets a
        // drop succeed even when that table was never created in the older schema. The onCreate
        // call that follows recreates all five tables with only the default rows.
        String DROP_TABLE = "DROP TABLE IF EXISTS voltage_calc_profiles";
        sqLiteDatabase.execSQL(DROP_TABLE);

        DROP_TABLE = "DROP TABLE IF EXISTS dbm_calc_profiles";
        sqLiteDatabase.execSQL(DROP_TABLE);

        DROP_TABLE = "DROP TABLE IF EXISTS unit_conv_profiles";
        sqLiteDatabase.execSQL(DROP_TABLE);

        DROP_TABLE = "DROP TABLE IF EXISTS ratio_conv_profiles";
        sqLiteDatabase.execSQL(DROP_TABLE);

        DROP_TABLE = "DROP TABLE IF EXISTS vswr_conv_profiles";
        sqLiteDatabase.execSQL(DROP_TABLE);

        onCreate(sqLiteDatabase);
    }

    /**
     * Matches rows by name and rewrites every column, including name itself. If no row has that
     * name nothing changes, and if several rows share it all are overwritten. The affected-row
     * count that update returns is ignored. Because name+"" turns a null name into the text
     * "null", a null name only matches rows literally named "null".
     */
    public static void updateProfileVoltageCalculator(SQLiteDatabase db, ProfileVoltageCalculator profileVoltageCalculator){
        ContentValues values=new ContentValues();
        values.put("name",profileVoltageCalculator.name);
        values.put("mode",profileVoltageCalculator.mode);
        values.put("phase",profileVoltageCalculator.phase);
        values.put("digits",profileVoltageCalculator.digits);
        values.put("outputFormat",profileVoltageCalculator.outputFormat);
        values.put("formula",profileVoltageCalculator.formula);

        String[] whereArgs={profileVoltageCalculator.name+""};

        db.update("voltage_calc_profiles",values,"name = ?", whereArgs);
    }

    /**
     * Always inserts a new row, since name has no unique constraint; saving twice under one name
     * creates two rows that later updates both rewrite. The row id that insert returns, or -1 on
     * failure, is ignored.
     */
    public static void saveProfileVoltageCalculator(SQLiteDatabase db, ProfileVoltageCalculator profileVoltageCalculator){
        ContentValues values=new ContentValues();
        values.put("name",profileVoltageCalculator.name);
        values.put("mode",profileVoltageCalculator.mode);
        values.put("phase",profileVoltageCalculator.phase);
        values.put("digits",profileVoltageCalculator.digits);
        values.put("outputFormat",profileVoltageCalculator.outputFormat);
        values.put("formula",profileVoltageCalculator.formula);

        db.insert("voltage_calc_profiles",null,values);
    }

    /**
     * Same name-keyed rewrite as updateProfileVoltageCalculator, for the dBm table, which has no
     * phase column.
     */
    public static void updateProfileDbmCalculator(SQLiteDatabase db, ProfileDbmCalculator profileDbmCalculator){
        ContentValues values=new ContentValues();
        values.put("name",profileDbmCalculator.name);
        values.put("mode",profileDbmCalculator.mode);
        values.put("digits",profileDbmCalculator.digits);
        values.put("formula",profileDbmCalculator.formula);
        values.put("outputFormat",profileDbmCalculator.outputFormat);

        String[] whereArgs={profileDbmCalculator.name+""};

        db.update("dbm_calc_profiles",values,"name = ?",whereArgs);

    }

    /**
     * Inserts a dBm profile row; onCreate calls it for the seeded default.
     */
    public static void saveProfileDbmCalculator(SQLiteDatabase db, ProfileDbmCalculator profileDbmCalculator){
        ContentValues values=new ContentValues();
        values.put("name",profileDbmCalculator.name);
        values.put("mode",profileDbmCalculator.mode);
        values.put("digits",profileDbmCalculator.digits);
        values.put("formula",profileDbmCalculator.formula);
        values.put("outputFormat",profileDbmCalculator.outputFormat);

        db.insert("dbm_calc_profiles",null,values);

    }

    /**
     * Writes only name, digits, input_watt (taken from mwValue) and impedance, leaving the
     * switch_* columns as they were.
     */
    public static void updateProfileUnitConverter(SQLiteDatabase db, ProfileUnitConverter profileUnitConverter){
        ContentValues values=new ContentValues();
        values.put("name",profileUnitConverter.name);
        values.put("digits",profileUnitConverter.digits);
        values.put("input_watt",profileUnitConverter.mwValue);
        values.put("impedance",profileUnitConverter.impedance);
        String[] whereArgs={profileUnitConverter.name+""};

        db.update("unit_conv_profiles",values,"name = ?",whereArgs);

    }

    /**
     * Inserts only name, digits, input_watt and impedance, so a new row's switch_* columns are
     * NULL.
     */
    public static void saveProfileUnitConverter(SQLiteDatabase db, ProfileUnitConverter profileUnitConverter){
        ContentValues values=new ContentValues();
        values.put("name",profileUnitConverter.name);
        values.put("digits",profileUnitConverter.digits);
        values.put("input_watt",profileUnitConverter.mwValue);
        values.put("impedance",profileUnitConverter.impedance);

        db.insert("unit_conv_profiles",null,values);

    }

    /**
     * The ratio inputs are stored as text, so the raw entered strings are kept, empty ones
     * included, rather than parsed numbers.
     */
    public static void updateProfileRatioConverter(SQLiteDatabase db, ProfileRatioConverter profileRatioConverter){
        ContentValues values=new ContentValues();
        values.put("name",profileRatioConverter.name);
        values.put("digits",profileRatioConverter.digits);
        values.put("input_ratio",profileRatioConverter.inputRatio);
        values.put("input_p1",profileRatioConverter.inputP1);
        values.put("input_p2",profileRatioConverter.inputP2);
        values.put("input_db",profileRatioConverter.inputDb);
        values.put("switch_mode",profileRatioConverter.switchMode);
        String[] whereArgs={profileRatioConverter.name+""};

        db.update("ratio_conv_profiles",values,"name = ?",whereArgs);
    }

    public static void saveProfileRatioConverter(SQLiteDatabase db, ProfileRatioConverter profileRatioConverter){
        ContentValues values=new ContentValues();
        values.put("name",profileRatioConverter.name);
        values.put("digits",profileRatioConverter.digits);
        values.put("input_ratio",profileRatioConverter.inputRatio);
        values.put("input_p1",profileRatioConverter.inputP1);
        values.put("input_p2",profileRatioConverter.inputP2);
        values.put("input_db",profileRatioConverter.inputDb);
        values.put("switch_mode",profileRatioConverter.switchMode);
        db.insert("ratio_conv_profiles",null,values);
    }

    /**
     * VSWR inputs are also stored as text; rows are matched by name as in the other update
     * methods.
     */
    public static void updateProfileVSWRConverter(SQLiteDatabase db, ProfileVSWRConverter profileVSWRConverter){
        ContentValues values=new ContentValues();
        values.put("name",profileVSWRConverter.name);
        values.put("digits",profileVSWRConverter.digits);
        values.put("input_vswr",profileVSWRConverter.inputVswr);
        values.put("input_ar",profileVSWRConverter.inputAr);
        values.put("input_am",profileVSWRConverter.inputAm);
        values.put("input_r",profileVSWRConverter.inputR);
        values.put("input_p",profileVSWRConverter.inputP);
        String[] whereArgs={profileVSWRConverter.name+""};

        db.update("vswr_conv_profiles",values,"name = ?",whereArgs);
    }

    public static void saveProfileVSWRConverter(SQLiteDatabase db, ProfileVSWRConverter profileVSWRConverter){
        ContentValues values=new ContentValues();
        values.put("name",profileVSWRConverter.name);
        values.put("digits",profileVSWRConverter.digits);
        values.put("input_vswr",profileVSWRConverter.inputVswr);
        values.put("input_ar",profileVSWRConverter.inputAr);
        values.put("input_am",profileVSWRConverter.inputAm);
        values.put("input_r",profileVSWRConverter.inputR);
        values.put("input_p",profileVSWRConverter.inputP);
        db.insert("vswr_conv_profiles",null,values);
    }
}
