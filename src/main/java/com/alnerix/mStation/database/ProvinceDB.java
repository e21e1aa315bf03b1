/*
 * Keeps a local lookup table of provinces, each with a name and a code, in its own SQLite database
 * named ProvinceDb. addStation appends rows one at a time, deleteAllProvince clears them, and rows
 * are read back either as a full list or by code to get a province name. Each method opens and
 * closes the writable database itself.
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

public class ProvinceDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ProvinceDb";
    private static final String TABLE_NAME = "province";

    private static final String KEY_ID = "id";
    private static final String KEY_PROVINCE_NAME = "province_name";
    private static final String KEY_PROVINCE_CODE = "province_code";


    public ProvinceDB(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // province_code has no uniqueness constraint, so adding the same province twice stores two
        // rows.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE "+ TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_PROVINCE_NAME + " TEXT,"
                + KEY_PROVINCE_CODE + " TEXT" +")" ;


        db.execSQL(CREATE_CONTACTS_TABLE);
        Log.d(DATABASE_NAME, "Created table"+TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop old table and create new table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Upgrading throws away every province, so the table must be filled again afterwards.
        onCreate(db);

    }

    public void addStation(Province station){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_PROVINCE_NAME, station.getProvince_name());
        values.put(KEY_PROVINCE_CODE, station.getProvince_code());

        db.insert(TABLE_NAME, null, values);
        db.close();

        Log.d(DATABASE_NAME, "Inserted table: "+TABLE_NAME+" data: " + values);

    }

    public void deleteAllProvince(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
        database.close();
    }

    /**
     * The query has no ORDER BY, so the list order is not guaranteed. The id column is not copied
     * into the Province objects.
     */
    public List<Province> getAllProvince() {
        List<Province> provinceLst = new ArrayList<Province>();
        String selectQuery = "SELECT * FROM province";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Province province = new Province();

                province.setProvince_code(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE_CODE)));
                province.setProvince_name(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE_NAME)));

                provinceLst.add(province);
            } while (cursor.moveToNext());
        }
        db.close();
        // return province list
        return provinceLst;
    }

    /**
     * Returns the empty string when no row matches, so an unknown code looks the same as a
     * province stored with an empty name. String.valueOf turns a null code into the text null
     * rather than passing null to the binding.
     */
    public String getProvinceByProvinceCode(String code) {
        String selectQuery = "SELECT  * FROM province WHERE province_code = ?";
        String prevince = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(code)});
        if (cursor.moveToFirst()) {
            do {
                // Each matching row overwrites the result, so with duplicate codes the name comes
                // from the last row the cursor visits.
                prevince = cursor.getString(cursor.getColumnIndex(KEY_PROVINCE_NAME));
            } while (cursor.moveToNext());
        }
        db.close();
        return prevince;
    }
}
