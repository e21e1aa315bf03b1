/*
 * Keeps a list of districts, each with a code and a name, in its own SQLite database file.
 * addDistrict appends rows one at a time, deleteAllDistrict wipes them and getAllDistrict reads
 * them all back. Each method opens the writable database and closes it before returning.
 */
package com.alnerix.mStation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DistrictDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DistrictDb";
    private static final String TABLE_NAME = "district";

    private static final String KEY_ID = "id";
    private static final String KEY_DISTRICT = "district";
    private static final String KEY_DISTRICT_NAME = "name";

    public DistrictDB(Context context
    ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is generated on insert and never read back, so it only keys the row; duplicate
        // codes or names are allowed.
        String CREATE_TB = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_DISTRICT + " TEXT,"
                + KEY_DISTRICT_NAME + " TEXT"
                + ")";
        db.execSQL(CREATE_TB);
        Log.d(DATABASE_NAME, "Created table" + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and recreates it empty, so the districts have to be
        // loaded again afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        onCreate(db);
    }

    /**
     * Nothing checks for an existing row, so adding the same district twice stores two rows and
     * getAllDistrict returns both.
     */
    public void addDistrict(District district) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DISTRICT, district.getDistrict());
        values.put(KEY_DISTRICT_NAME, district.getName());

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
        Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME + " data: " + values);
    }

    public void deleteAllDistrict() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NAME, null, null);
        db.close(); // Closing database connection

    }


    public List<District> getAllDistrict() {
        List<District> mDistrict = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them. An empty
        // table yields an empty list, and the id column is not copied into the District objects.
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                District district = new District();
                district.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                district.setName(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT_NAME)));
                mDistrict.add(district);
            } while (cursor.moveToNext());
        }

        db.close();

        return mDistrict;
    }
}
