/*
 * Keeps a log of downloaded data versions and their validity dates, one row per save, and reads
 * back the values of the newest row. saveData never sets ds_id, so SQLite gives each row a higher
 * id. The newest row is therefore the one with the highest ds_id, found by ordering descending
 * with limit 1.
 */
package com.fennetia.benefit.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennetia.benefit.models.ResponseInsuranceData;

public class DataStatsDB {

    public static final String _TABLE_DATA_STATS = "dataStats";

    private static final String _ID = "ds_id";
    private static final String _VALID_TO = "ds_validTo";
    private static final String _VERSION = "ds_version";

    private static final String[] dataStatsAllColumns = {_ID,
            _VALID_TO, _VERSION};

    public static final String CREATE_TABLE_DATA_STATS = "CREATE TABLE IF NOT EXISTS " + _TABLE_DATA_STATS + " (" + _ID + " integer primary key, " +
            _VALID_TO + " string," + _VERSION + " string" + ")";

    public static final String _DROP_TABLE = "DROP TABLE IF EXISTS " + _TABLE_DATA_STATS;


    public static Context _ctx;

    public DataStatsDB(Context context) {
        _ctx = context;
    }

    /**
     * Closes the handle it is given, unlike the two readers below.
     */
    public static void saveData(String version, String validTo, SQLiteDatabase database) {
        ContentValues values = new ContentValues();

        values.put(_VALID_TO, validTo);
        values.put(_VERSION, version);

        database.insertWithOnConflict(_TABLE_DATA_STATS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        database.close();
    }

    public static String getVersion(SQLiteDatabase database) {
        String version = null;

        // Returns null when the table has no rows.
        Cursor cursor = database.query(_TABLE_DATA_STATS, new String[]{_VERSION}, null, null, null, null, _ID + " DESC", "1");

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            version = cursor.getString(0);
        }
        cursor.close();

        return version;
    }

    public static String getValidTo(SQLiteDatabase database) {
        Cursor cursor = database.query(_TABLE_DATA_STATS, new String[]{_VALID_TO}, null, null, null, null, _ID + " DESC", "1");

        // Same newest-row query as getVersion. moveToFirst returns false on an empty result, which
        // yields null.
        String validTo = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();

        return validTo;
    }

    public ResponseInsuranceData getDataById() {
        return new ResponseInsuranceData();
    }
    public ResponseInsuranceData getNewest() {
        return new ResponseInsuranceData();
    }

}
