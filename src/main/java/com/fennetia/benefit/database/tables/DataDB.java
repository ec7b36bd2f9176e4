/*
 * Defines the data table and its queries. Choices narrow step by step: the distinct ages, then the
 * payments for an age, then the periods for an age and payment. It can also look up the stored
 * values for one age, payment and period, and replace the whole table. Every method takes an open
 * database from the caller and closes it before returning.
 */
package com.fennetia.benefit.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennetia.benefit.models.DataContentModel;

import java.util.ArrayList;
import java.util.List;

public class DataDB {

    public static final String _TABLE_DATA = "data";

    private static final String _ID = "d_id";
    private static final String _ID_STATS = "d_version_stats";
    private static final String _PAYMENT = "d_payment";
    private static final String _AGE = "d_age";
    private static final String _INSURANCE_PERIOD = "d_period";
    private static final String _SAVING_VALUE = "d_saving";
    private static final String _INSURANCE_VALUE = "d_insuranceValue";
    private static final String _OTHER_REASONS_PROVISION = "d_insuranceProvision";
    private static final String _INCOME_INSURANCE_GUARANTEED = "d_income_insurance_guaranteed";
    private static final String _INCOME_INSURANCE_INVESTMENT = "d_income_insurance_investment";

    /**
     * The order matters: getContentsByAgePayPeriod reads the result values by position, at indexes
     * 5 to 9 of this array.
     */
    private static final String[] allDataColumns = {_ID, _ID_STATS,
            _PAYMENT, _AGE, _INSURANCE_PERIOD, _SAVING_VALUE, _INSURANCE_VALUE, _OTHER_REASONS_PROVISION,
            _INCOME_INSURANCE_GUARANTEED, _INCOME_INSURANCE_INVESTMENT};

    /**
     * d_id is an integer primary key, so SQLite assigns it on insert when saveData leaves it out.
     */
    public static final String CREATE_TABLE_DATA = "CREATE TABLE IF NOT EXISTS " + _TABLE_DATA + " (" + _ID + " integer primary key, " +
            _ID_STATS + " integer," + _PAYMENT + " integer," + _AGE + " integer," + _INSURANCE_PERIOD + " integer," + _SAVING_VALUE + " integer," + _INSURANCE_VALUE + " integer," +
            _OTHER_REASONS_PROVISION + " integer, " + _INCOME_INSURANCE_GUARANTEED + " integer, " + _INCOME_INSURANCE_INVESTMENT + " integer" + ")";


    public static Context _ctx;

    public DataDB(Context context) {
        _ctx = context;
    }

    public static List getAllPossibleAges(SQLiteDatabase database) {
        return getAllDistinctValues(database, _AGE, null, null);
    }

    public static List<Integer> getAllPossiblePayments(SQLiteDatabase database, Integer age) {
        return getAllDistinctValues(database, _PAYMENT, age, null);
    }

    public static List<Integer> getAllPossiblePeriods(SQLiteDatabase database, Integer age, Integer payment) {
        return getAllDistinctValues(database, _INSURANCE_PERIOD, age, payment);
    }

    /**
     * Builds the filter from whichever of age and payment is given and returns each distinct value
     * of the column under it. With age 30 and payment 1000 the filter is "d_age=? AND d_payment=?"
     * with arguments ["30", "1000"]. With neither, the filter is empty and the whole table is
     * read.
     */
    private static List getAllDistinctValues(SQLiteDatabase database, String column, Integer age, Integer payment) {
        String where = "";
        int size = (age == null ? 0 : 1) + (payment == null ? 0 : 1);
        String[] queryArgs = new String[size];

        if (age != null) {
            where = _AGE + "=?";
            queryArgs[0] = "" + age;
        }
        if (payment != null) {
            where += " AND " + _PAYMENT + "=?";
            queryArgs[1] = "" + payment;
        }


        // The distinct flag, plus grouping by the same column, makes each value appear once.
        Cursor cursor = database.query(true, _TABLE_DATA, new String[]{column}, where, queryArgs, column, null, null, null);

        List distinctValues = new ArrayList<Integer>();

        if (cursor.moveToFirst()) {
            do {
                distinctValues.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The caller's handle is closed here, so it cannot be used again after this call.
        database.close();

        return distinctValues;
    }

    /**
     * Fills the result fields of the given model in place and returns the same object. When no row
     * matches, those fields keep their earlier values. When several rows match, the last row read
     * wins.
     */
    public static DataContentModel getContentsByAgePayPeriod(DataContentModel dataContentByAgePayPeriod, SQLiteDatabase database) {
        Cursor cursor = database.query(_TABLE_DATA, allDataColumns, _AGE + "=? AND " +
                _PAYMENT + "=? AND " + _INSURANCE_PERIOD + "=?", new String[]{"" + dataContentByAgePayPeriod.age,
                "" + dataContentByAgePayPeriod.payment, "" + dataContentByAgePayPeriod.period}, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                dataContentByAgePayPeriod.savingValue = cursor.getInt(5);
                dataContentByAgePayPeriod.insuranceValue = cursor.getInt(6);
                dataContentByAgePayPeriod.otherReasonsProvision = cursor.getInt(7);
                dataContentByAgePayPeriod.incomeInsuranceGuaranteed = cursor.getInt(8);
                dataContentByAgePayPeriod.incomeInsuranceInvestment = cursor.getInt(9);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return dataContentByAgePayPeriod;
    }

    public static void saveData(List<DataContentModel> data, int id_stats, SQLiteDatabase database) {


        // The delete runs before and outside the transaction below, so afterwards the table holds
        // only the rows from this call.
        database.delete(_TABLE_DATA, null, null);

        // One ContentValues object is reused. Each pass overwrites all nine keys it sets, so no
        // value carries over from the previous model.
        ContentValues values = new ContentValues();

        // The inserts are batched in one transaction and commit together at endTransaction, after
        // setTransactionSuccessful.
        database.beginTransaction();

        for (DataContentModel dataContent : data) {
            values.put(_ID_STATS, id_stats);
            values.put(_PAYMENT, dataContent.payment);
            values.put(_AGE, dataContent.age);
            values.put(_INSURANCE_PERIOD, dataContent.period);
            values.put(_SAVING_VALUE, dataContent.savingValue);
            values.put(_INSURANCE_VALUE, dataContent.insuranceValue);
            values.put(_OTHER_REASONS_PROVISION, dataContent.otherReasonsProvision);
            values.put(_INCOME_INSURANCE_GUARANTEED, dataContent.incomeInsuranceGuaranteed);
            values.put(_INCOME_INSURANCE_INVESTMENT, dataContent.incomeInsuranceInvestment);

            database.insertWithOnConflict(_TABLE_DATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }

}
