/*
 * Holds per-driver token and sync settings, filled field by field or from a cursor row, and
 * serializes itself to JSON with Gson.
 */
package com.fennetia.benefit.models;

import android.database.Cursor;

import com.google.gson.Gson;

public class UserDataObject {
    public int token_id;
    public int driver_id;
    public String vehicle_reg_number;
    public int gps_point_per;
    public int synchronization_per;
    public String access;
    public String refresh;
    public String lifetime;
    public String timestamp;

    public UserDataObject() {
    }

    /**
     * Reads columns 0 to 3 of the cursor's current row, so the query must return them in this
     * order. All other fields keep their defaults.
     */
    public UserDataObject(Cursor data) {
        driver_id = data.getInt(0);
        vehicle_reg_number = data.getString(1);
        gps_point_per = data.getInt(2);
        synchronization_per = data.getInt(3);
    }

    public String toString() {
        return new Gson().toJson(this);
    }

    public int getPointPer() {
        // A zero or negative value becomes 1 (for example, 0 gives 1).
        return gps_point_per > 0 ? gps_point_per : 1;
    }
}
