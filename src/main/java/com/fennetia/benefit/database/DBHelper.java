/*
 * Opens the app's SQLite database through one shared helper and links the downloaded insurance
 * response to the two table classes. saveData parses each response string into models, replaces
 * the data table through DataDB, then records the version and validity date through DataStatsDB.
 * The getters forward lookups to those classes. Several DataDB calls close the handle they are
 * given, so each call here requests a handle again rather than keeping one.
 */
package com.fennetia.benefit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fennetia.benefit.database.tables.DataDB;
import com.fennetia.benefit.database.tables.DataStatsDB;
import com.fennetia.benefit.models.DataContentModel;
import com.fennetia.benefit.models.ResponseInsuranceData;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "hestia.db";
    public static final int DATABASE_VERSION = 4;
    private static final String TAG = "DBHelper";

    private static DBHelper instance = null;

    /**
     * Synchronized so that concurrent first calls create only one helper.
     */
    public static synchronized DBHelper getHelper(Context context) {
        if (instance == null)
            instance = new DBHelper(context);

        return instance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DataDB.CREATE_TABLE_DATA);
        db.execSQL(DataStatsDB.CREATE_TABLE_DATA_STATS);

        Log.d(TAG, "DBHelper onCreate");
    }

    /**
     * Any version change drops both tables and rebuilds them empty, so the stored rows are gone
     * until saveData runs again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS data");
        db.execSQL(DataStatsDB._DROP_TABLE);

        Log.d(TAG, "DBHelper onUpgrade");

        onCreate(db);
    }

    public void saveData(ResponseInsuranceData data) {
        List<DataContentModel> dataModelsList = new ArrayList<>();


        // Each entry: four '>'-separated fields, then '|'-separated values
        for (String d : data.data) {
            // An entry with no '|' makes indexOf return -1, and substring then throws. A
            // non-numeric field makes parseInt throw NumberFormatException.
            String p = d.substring(0, d.indexOf("|"));
            // The suffix keeps its leading '|', so splitting it yields an empty first element and
            // the values sit at indexes 1 to 4: "30>1000>10>5|100|200|300|400" gives second = ["",
            // "100", "200", "300", "400"].
            String dr = d.substring(d.indexOf("|"), d.length());

            String[] first = p.split(">");
            String[] second = dr.split("\\|");


            // The first two prefix fields are passed in swapped order, first[1] before first[0].
            DataContentModel dcm = new DataContentModel(Integer.parseInt(first[1]), Integer.parseInt(first[0]),
                    Integer.parseInt(first[2]), Integer.parseInt(first[3]), Integer.parseInt(second[1]),
                    Integer.parseInt(second[2]), Integer.parseInt(second[3]), Integer.parseInt(second[4]));

            dataModelsList.add(dcm);

        }

        DataDB.saveData(dataModelsList, 0, getWritableDatabase());

        // DataDB.saveData has already closed the earlier handle, so a writable one is requested
        // again here.
        DataStatsDB.saveData(data.ver, data.validto, getWritableDatabase());
    }

    public String getVersion() {
        return DataStatsDB.getVersion(getReadableDatabase());
    }

    public String getValidTo() {
        return DataStatsDB.getValidTo(getReadableDatabase());
    }

    public List<Integer> getAllPossibleAges() {
        return DataDB.getAllPossibleAges(getReadableDatabase());
    }

    public List<Integer> getAllPossiblePayments(Integer age) {
        return DataDB.getAllPossiblePayments(getReadableDatabase(), age);
    }

    public List<Integer> getAllPossiblePeriods(Integer age, Integer payment) {
        return DataDB.getAllPossiblePeriods(getReadableDatabase(), age, payment);
    }

    public DataContentModel getContentByProperties(DataContentModel data) {
        return DataDB.getContentsByAgePayPeriod(data, getWritableDatabase());
    }

}
