/*
 * Stores station records in a local SQLite table and reads them back as lists of Station or
 * StationDetail objects. Rows come in one Station at a time through addStation or as a whole list
 * of StationInfo through addStationByBatch. Most reads return rows with the highest id first, and
 * searches match on station code or on province and district. Each data method gets the writable
 * database itself and closes it before returning, so callers need no open or close step. Raising
 * the version wipes the table through onUpgrade.
 */
package com.alnerix.mStation.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.ws.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row keeps an autoincrement id, which the readers copy into the objects they build; the
 * insert methods never write it.
 */
public class StationDB extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "StationDb";

    // Stations table name
    private static final String TABLE_NAME = "station";

    // Stations Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Column names are shared by the table definition, the insert values and the cursor lookups,
     * so renaming one here renames it everywhere at once.
     */
    private static final String KEY_STATION_CODE = "stationCode";
    /**
     * Latitude and longitude are stored as TEXT, so they are written and read back as strings, not
     * numbers.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_DISTRICT = "district";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_COLOR = "color";

    public StationDB(Context context) {

        // A database file that already exists with a lower version is passed to onUpgrade on open,
        // which drops and recreates the table.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override

    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT. The id is AUTOINCREMENT, so SQLite never reuses an id,
        // even after rows are deleted.
        String CREATE_STATIONS_TABLE = "CREATE TABLE " + TABLE_NAME + "("

                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

                + KEY_STATION_CODE + " TEXT," + KEY_LATITUDE + " TEXT,"

                + KEY_LONGITUDE + " TEXT," + KEY_DISTRICT + " TEXT," + KEY_PROVINCE + " TEXT," + KEY_COLOR + " TEXT)";

        db.execSQL(CREATE_STATIONS_TABLE);
        Log.d(DATABASE_NAME, "Created table" + TABLE_NAME);
    }

    /**
     * No migration is done: every stored station is lost, and the table must be filled again by
     * the inserts.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again

        onCreate(db);
    }

    /**
     * Inserts one row outside any transaction. The id is left to SQLite, so any id already set on
     * the Station is ignored.
     */
    public void addStation(Station stations) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put(KEY_STATION_CODE, stations.getStationCode());
        cvs.put(KEY_LATITUDE, stations.getLatitude());
        cvs.put(KEY_LONGITUDE, stations.getLongitude());
        cvs.put(KEY_DISTRICT, stations.getDistrict());
        cvs.put(KEY_PROVINCE, stations.getProvince());
        cvs.put(KEY_COLOR, stations.getColor());
        db.insert(TABLE_NAME, null, cvs);
        db.close(); // Closing database connection

        Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME + " data: " + cvs);
    }

    /**
     * All inserts share one transaction, so the rows become visible together. The X value goes
     * into the latitude column and Y into longitude.
     */
    public boolean addStationByBatch(List<StationInfo> stationInfos) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty list commits no rows and still returns true.
            for (int i = 0; i<stationInfos.size(); i++) {
                ContentValues cvs = new ContentValues();
                cvs.put(KEY_PROVINCE, stationInfos.get(i).getProvince());
                cvs.put(KEY_DISTRICT, stationInfos.get(i).getDistrict());
                cvs.put(KEY_COLOR, stationInfos.get(i).getColor());
                cvs.put(KEY_LATITUDE, stationInfos.get(i).getX());
                cvs.put(KEY_LONGITUDE, stationInfos.get(i).getY());
                cvs.put(KEY_STATION_CODE, stationInfos.get(i).getStationCode());
                db.insert(TABLE_NAME, null, cvs);
            }
            // Marking success before endTransaction is what commits the rows. An exception thrown
            // before this point leaves the transaction unmarked, so all rows of the batch are
            // rolled back.
            db.setTransactionSuccessful();
            Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME + ": done ");
        }catch (Exception e){
            Log.e(DATABASE_NAME, "Error in transaction");
            // The finally block still runs after this return, so the transaction is ended (rolled
            // back) and the database closed.
            return false;
        } finally {
            db.endTransaction();
            Log.d(DATABASE_NAME, "End the transaction");
            db.close();
        }
        return true;
    }

    /**
     * Null arguments delete every row. Because of AUTOINCREMENT, new rows keep counting up from
     * the highest id ever used.
     */
    public void deleteAllStation() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        Log.d(DATABASE_NAME, "Deleted data of table: " + TABLE_NAME );
        db.close();
    }

    /**
     * The result is ordered by id descending: rows 1, 2 and 3 come back as 3, 2, 1. An empty table
     * gives an empty list.
     */
    public List<Station> getAllStation() {
        List<Station> bookslist = new ArrayList<Station>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {

            do {

                Station books = new Station();

                // The integer id is read through getString and parsed back to an int.
                books.setId(Integer.parseInt(cursor.getString(cursor

                        .getColumnIndex(KEY_ID))));

                books.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));

                books.setLatitude(cursor.getString(cursor

                        .getColumnIndex(KEY_LATITUDE)));

                books.setLongitude(cursor.getString(cursor

                        .getColumnIndex(KEY_LONGITUDE)));

                books.setDistrict(cursor.getString(cursor

                        .getColumnIndex(KEY_DISTRICT)));

                books.setProvince(cursor.getString(cursor

                        .getColumnIndex(KEY_PROVINCE)));

                books.setColor(cursor.getString(cursor

                        .getColumnIndex(KEY_COLOR)));

                // Adding station to list

                bookslist.add(books);

            } while (cursor.moveToNext());

        }

        db.close();
        // return station list

        return bookslist;

    }

    /**
     * Builds StationDetail objects from every row, newest id first, which is the same set and
     * order that getAllStation returns as Station objects.
     */
    public List<StationDetail> getNearestStation(Activity activity, LatLng centerPoint) {
        List<StationDetail> bookslist = new ArrayList<StationDetail>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {

            do {

                StationDetail books = new StationDetail();

                books.setId(Integer.parseInt(cursor.getString(cursor

                        .getColumnIndex(KEY_ID))));

                books.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));

                books.setLatitude(cursor.getString(cursor

                        .getColumnIndex(KEY_LATITUDE)));

                books.setLongitude(cursor.getString(cursor

                        .getColumnIndex(KEY_LONGITUDE)));

                books.setDistrict(cursor.getString(cursor

                        .getColumnIndex(KEY_DISTRICT)));

                books.setProvince(cursor.getString(cursor

                        .getColumnIndex(KEY_PROVINCE)));

                books.setColor(cursor.getString(cursor

                        .getColumnIndex(KEY_COLOR)));

                // Adding station to list

                bookslist.add(books);

            } while (cursor.moveToNext());

        }

        db.close();
        // return station list

        return bookslist;

    }

    /**
     * Returns true when the table holds at least one row and false when it is empty. The query
     * fetches at most one id, so only its presence is tested.
     */
    public boolean checkStationEmpty() {
        List<Station> bookslist = new ArrayList<Station>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT " + KEY_ID + " FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            db.close();
            return true;
        } else {
            db.close();
            return false;
        }
    }

    /**
     * The station code column is not unique, so more than one row can match. No match gives an
     * empty list.
     */
    public List<Station> getStationByStationCode(String stationCode) {
        List<Station> bookslist = new ArrayList<Station>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_STATION_CODE + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        // The code is bound as an argument, not spliced into the SQL. A null code becomes the
        // string "null" through String.valueOf, so it matches only a stored literal "null".
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(stationCode)});

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {

            do {

                Station books = new Station();

                books.setId(Integer.parseInt(cursor.getString(cursor

                        .getColumnIndex(KEY_ID))));

                books.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));

                books.setLatitude(cursor.getString(cursor

                        .getColumnIndex(KEY_LATITUDE)));

                books.setLongitude(cursor.getString(cursor

                        .getColumnIndex(KEY_LONGITUDE)));

                books.setDistrict(cursor.getString(cursor

                        .getColumnIndex(KEY_DISTRICT)));

                books.setProvince(cursor.getString(cursor

                        .getColumnIndex(KEY_PROVINCE)));

                books.setColor(cursor.getString(cursor

                        .getColumnIndex(KEY_COLOR)));

                // Adding station to list

                bookslist.add(books);

            } while (cursor.moveToNext());

        }

        db.close();
        // return station list

        return bookslist;

    }

    /**
     * The province is always matched. The district filter is added only when district is
     * non-empty, and district must not be null because equals is called on it.
     */
    public List<Station> searchStation(String province, String district) {
        List<Station> bookslist = new ArrayList<Station>();

        String searchQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_PROVINCE + " = ?";
        String[] searchArgs = new String[]{String.valueOf(province)};

        if(!district.equals("")){
            // district values are matched with the province prefixed
            searchQuery = searchQuery + " AND " + KEY_DISTRICT + " = ?";
            // The district column is compared with the province and district joined: province "A"
            // and district "B" match only rows whose district is "AB".
            searchArgs = new String[]{String.valueOf(province), province + district};
        }

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(searchQuery, searchArgs);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {

            do {

                Station books = new Station();

                books.setId(Integer.parseInt(cursor.getString(cursor

                        .getColumnIndex(KEY_ID))));

                books.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));

                books.setLatitude(cursor.getString(cursor

                        .getColumnIndex(KEY_LATITUDE)));

                books.setLongitude(cursor.getString(cursor

                        .getColumnIndex(KEY_LONGITUDE)));

                books.setDistrict(cursor.getString(cursor

                        .getColumnIndex(KEY_DISTRICT)));

                books.setProvince(cursor.getString(cursor

                        .getColumnIndex(KEY_PROVINCE)));

                books.setColor(cursor.getString(cursor

                        .getColumnIndex(KEY_COLOR)));

                // Adding station to list

                bookslist.add(books);

            } while (cursor.moveToNext());

        }

        db.close();
        // return station list

        return bookslist;

    }
}
