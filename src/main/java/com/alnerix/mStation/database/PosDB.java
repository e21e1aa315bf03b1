/*
 * Caches sale-point rows in a local SQLite table named pos and returns them as Pos objects or as
 * yes/no flags. Rows come in two ways: one at a time from a PosNoLocationBean, or in bulk from a
 * JSON array inside a single transaction. They are read back through SELECTs filtered on province,
 * district, station code, staff code, staff id or status, and most ordered readers return the
 * newest id first. Most methods open the database with getWritableDatabase, run one statement,
 * copy cursor values into new objects and close the database before returning, so nothing but the
 * file itself carries over between calls. Schema version 2 adds the isdn column, and onUpgrade
 * adds it to files created before it existed.
 */
package com.alnerix.mStation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.bean.PosNoLocationBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each Pos read back mirrors one row of the pos table. Every column except id is TEXT, so counts
 * and coordinates are stored and returned as strings.
 */
public class PosDB extends SQLiteOpenHelper {
    /**
     * When this number is higher than the version stored in the file, SQLiteOpenHelper calls
     * onUpgrade. Fresh installs go through onCreate, which already includes every column, so
     * onUpgrade never runs for them.
     */
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "PosDb";

    // Table Name
    private static final String TABLE_NAME = "pos";

    // Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_NAME = "name";
    private static final String KEY_DISTRICT = "district";
    private static final String KEY_STAFF_CODE = "staffCode";
    private static final String KEY_STAFF_ID = "staffId";
    /**
     * Stored as text, but the full-row readers read it back through Integer.parseInt. A row whose
     * value is NULL or not a whole number makes those readers throw.
     */
    private static final String KEY_NUM_VISIT = "numVisit";
    private static final String KEY_COLOR = "color";
    /**
     * Rows from addSalePointByBatch always get "1". checkPOSHaveLocation looks for 1 and
     * checkPOSNoLocation looks for 0.
     */
    private static final String KEY_STATUS = "status";
    /**
     * The batch import fills this from the JSON key "x" and longitude from "y".
     * updateSalePointLocation writes Double.toString text into both columns.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_STATION_CODE = "stationCode";
    /**
     * addPosNoLocation never sets this, so its rows keep NULL here. Batch rows get an empty string
     * when the JSON element has no isdn key.
     */
    private static final String KEY_ISDN = "isdn";

    /**
     * The context is only passed to SQLiteOpenHelper. The file is created or opened on the first
     * getWritableDatabase call, not here.
     */
    public PosDB(Context onSaleActivity) {
        super(onSaleActivity, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file does not exist yet. id is the only
     * value the database assigns itself, and it is the only column used for ordering.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Create Table
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                KEY_PROVINCE + " TEXT," +
                KEY_NAME + " TEXT," +
                KEY_DISTRICT + " TEXT," +
                KEY_STAFF_CODE + " TEXT," +
                KEY_STAFF_ID + " TEXT," +
                KEY_NUM_VISIT + " TEXT," +
                KEY_COLOR + " TEXT," +
                KEY_STATUS + " TEXT," +
                KEY_LATITUDE + " TEXT," +
                KEY_LONGITUDE + " TEXT," +
                KEY_STATION_CODE + " TEXT," +
                KEY_ISDN + " TEXT" +
                ")";

        sqLiteDatabase.execSQL(CREATE_USER_TABLE);
        Log.d("PosDb", "Created table" + TABLE_NAME);
    }
    /**
     * Called on open when the stored version is lower than DATABASE_VERSION. It ignores oldVersion
     * and newVersion and only checks for isdn, so running it against a file that already has the
     * column leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Checking first avoids the duplicate-column error that ALTER TABLE ADD COLUMN raises
            // when isdn is already present.
            if (!columnExistsInTable(db, TABLE_NAME, KEY_ISDN)){
                db.execSQL("ALTER TABLE pos ADD COLUMN isdn TEXT");
            }

            Log.d("PosDb", "ALTER TABLE " + TABLE_NAME);
        } catch (Exception ex) {
            // The exception is only logged and the method returns normally. SQLiteOpenHelper
            // therefore still records the new version, and the ALTER is not attempted again on
            // later opens.
            Log.e("Error database", ex.toString());
        }
    }

    /**
     * Returns at most one Pos: the row with the highest id for the given staff code, with only
     * latitude, longitude, staffId, isdn and name copied. Other setters are not called. The list
     * is empty when no row matches.
     */
    public List<Pos> getListUpdateLocation_StaffCode(String staffCode) {
        List<Pos> ListPos = new ArrayList<>();
        String KEY_latitude =  "latitude";
        String KEY_longtitude = "longitude";
        String KEY_staffId = "staffId";
        String KEY_isdn = "isdn";
        String KEY_name = "name";
        // ORDER BY id DESC with LIMIT 1 picks the most recently inserted row. For example, rows
        // with ids 4, 9 and 12 for the same staff code yield only row 12.
        String COPY_CONTENT = "SELECT " + KEY_latitude + "," + KEY_longtitude + "," +KEY_staffId + "," + KEY_isdn + "," + KEY_name + " FROM " + TABLE_NAME
                + " WHERE " + "staffCode" + " = ?" + " order by id DESC LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();

        // The staff code is bound as an argument rather than concatenated into the SQL.
        // String.valueOf turns a null argument into the text "null", which matches only rows
        // storing that literal text.
        Cursor cursor = db.rawQuery(COPY_CONTENT, new String[]{String.valueOf(staffCode)});

        // With LIMIT 1 this do-while loop runs at most once. It has the same shape as the loops in
        // the multi-row readers.
        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_latitude)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_longtitude)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_staffId)));
                sale.setIsdn(cursor.getString(cursor.getColumnIndex(KEY_isdn)));
                sale.setName(cursor.getString(cursor.getColumnIndex(KEY_name)));
                // Adding Sale to list
                ListPos.add(sale);
            } while (cursor.moveToNext());
        }

        // Closing here closes the helper's cached connection. The next getWritableDatabase call
        // opens it again.
        db.close();

        return ListPos;
    }
    /**
     * Reports whether a column exists by reading the column names of an empty result. LIMIT 0
     * fetches no rows, but the cursor still lists every column of the table.
     */
    public static boolean columnExistsInTable(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM "
                    + tableName + " LIMIT 0", null);
            int index = cursor.getColumnIndex(columnName);
            // getColumnIndex returns -1 when no column has that name.
            if (index != -1) {
                return true;
            }
            return false;
        } catch (SQLiteException e) {
            return false;
        } finally {
            // The finally block runs on all three return paths, so the cursor is closed whichever
            // way the method exits.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Inserts one row copied field by field from the bean. id comes from AUTOINCREMENT and isdn is
     * left unset.
     */
    public void addPosNoLocation(PosNoLocationBean sale) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, sale.getName());
        values.put(KEY_PROVINCE, sale.getProvince());
        values.put(KEY_DISTRICT, sale.getDistrict());
        values.put(KEY_STAFF_CODE, sale.getStaffCode());
        values.put(KEY_STAFF_ID, sale.getStaffId());
        values.put(KEY_NUM_VISIT, sale.getNum_visit());
        values.put(KEY_COLOR, sale.getColor());
        values.put(KEY_STATUS, sale.getStatus());
        values.put(KEY_LATITUDE, sale.getLatitude());
        values.put(KEY_LONGITUDE, sale.getLongitude());
        values.put(KEY_STATION_CODE, sale.getStationCode());
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        Log.d("PosDb", "Inserted table: " + TABLE_NAME + " data: "+ values);
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }

        // Runs after both a successful insert and a logged exception.
        db.close(); // Closing database connection
    }

    /**
     * Inserts one row per JSON array element inside a single transaction, so either all rows of
     * the call are kept or none are. The keys are mapped as follows: numPerchase to numVisit, x to
     * latitude, y to longitude. Returns true on every path, including after a rollback.
     */
    public boolean addSalePointByBatch(JSONArray listSale) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            try {
                // An empty array commits an empty transaction and inserts nothing.
                for (int i = 0; i < listSale.length(); i++) {
                    JSONObject object = listSale.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    // getString throws JSONException when a key is missing. For example, an
                    // element without "color" ends the loop before setTransactionSuccessful is
                    // reached.
                    values.put(KEY_NAME, object.getString("name"));
                    values.put(KEY_PROVINCE, object.getString("province"));
                    values.put(KEY_DISTRICT, object.getString("district"));
                    values.put(KEY_STAFF_CODE, object.getString("staffCode"));
                    values.put(KEY_STAFF_ID, object.getString("staffId"));
                    values.put(KEY_NUM_VISIT, object.getString("numPerchase"));
                    values.put(KEY_COLOR, object.getString("color"));
                    // Every imported row is marked status "1", so checkPOSHaveLocation reports
                    // true after any non-empty import that commits.
                    values.put(KEY_STATUS, "1");
                    values.put(KEY_LATITUDE, object.getString("x"));
                    values.put(KEY_LONGITUDE, object.getString("y"));
                    values.put(KEY_STATION_CODE, object.getString("stationCode"));
                    // isdn is the only optional key. Every other key listed here must be present
                    // in each element.
                    values.put(KEY_ISDN, object.has("isdn") ? object.getString("isdn") : "");
                    // Inserting Row
                    db.insert(TABLE_NAME, null, values);
                }
                // Reached only after every insert in the loop has run. Without this call,
                // endTransaction rolls back all rows inserted by this method.
                db.setTransactionSuccessful();
                Log.d("PosDb", "Inserted table: " + TABLE_NAME +": done ");
            } catch (Exception ex) {
                Log.e("PosDb", "Error in transaction" +ex.toString());
            }
        } catch (Throwable ignored) {
            // Any other failure is ignored; the transaction is still ended below
        }
        // Commits if setTransactionSuccessful ran and otherwise discards every row from this call.
        // It must run before close, which expects no open transaction.
        db.endTransaction();

        Log.d("PosDb", "End the transaction");
        db.close();// Closing database connection

        return true;
    }

    /**
     * A null where clause deletes every row. AUTOINCREMENT keeps counting from the previous
     * highest id, so new rows do not restart at 1.
     */
    public void deleteAllPOS(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        Log.d("PosDb", "Delete All sale point");
        db.close();
    }

    //Check pos have location in database
    public boolean checkPOSHaveLocation(){
        // Returns true when at least one row has status 1. The row contents are never read.
        SQLiteDatabase db = this.getWritableDatabase();

        // status has TEXT affinity, so SQLite compares the literal 1 as the text '1'. That matches
        // the value written by the batch import, while a stored '01' would not match.
        String selectQuery = "SELECT * FROM" + " " + TABLE_NAME + " " + "WHERE" + " " +  KEY_STATUS + " = 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()){
            return true;
        }
        db.close();
        return false;
    }

    // Have list POS no location or not
    public boolean checkPOSNoLocation() {
        // Returns true when at least one row has status 0. Only addPosNoLocation can write such
        // rows, through the bean's status.
        SQLiteDatabase db = this.getWritableDatabase();

        String countQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_STATUS + " = 0";

        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            return true;
        }
        db.close();
        return false;
    }

    // check database empty or not
    public boolean checkSalePointEmpty() {
        // Returns true when the table holds at least one row and false when it is empty. ORDER BY
        // id DESC LIMIT 1 fetches at most the newest row, only to test whether any row exists.
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC" + " LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()){
            db.close();
            return true;
        }
        db.close();

        return false;
    }

    /**
     * Filters on exact status and province, and also on district and station code when those are
     * non-empty. Results come back in the database's own row order, because there is no ORDER BY.
     */
    public List<Pos> search(String province, String district, String station, String statusPOS) {
        List<Pos> listPos = new ArrayList<>();
        List<String> args = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_STATUS + " = ? AND " + KEY_PROVINCE + " = ?";
        // String.valueOf turns a null status or province into the text "null". Such a call then
        // matches only rows that literally store that text.
        args.add(String.valueOf(statusPOS));
        args.add(String.valueOf(province));
        // Example: district "" and station "S1" give "... status = ? AND province = ? AND
        // stationCode = ?" with arguments [status, province, "S1"].
        if (district != null && !district.equals("")) {
            selectQuery += " AND " + KEY_DISTRICT + " = ?";
            args.add(district);
        }

        if (station != null && !station.equals("")) {
            selectQuery += " AND " + KEY_STATION_CODE + " = ?";
            args.add(station);
        }

        SQLiteDatabase db = this.getWritableDatabase();
        // Placeholders and arguments are appended in the same order, and the binding depends on
        // that matching order.
        Cursor cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                sale.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
                sale.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                sale.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_STAFF_ID)));
                // Integer.parseInt throws NumberFormatException on NULL or non-numeric text, which
                // ends the whole read without returning a list.
                sale.setNum_visit(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_NUM_VISIT))));
                sale.setColor(cursor.getString(cursor.getColumnIndex(KEY_COLOR)));
                sale.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                // Unlike the other full-row readers, this one does not copy isdn.
                sale.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));
                // Adding Sale to list
                listPos.add(sale);
            } while (cursor.moveToNext());
        }

        // return list
        db.close();
        return listPos;
    }

    /**
     * Uses the same optional district and station filters as search but has no status condition,
     * and it also copies isdn.
     */
    public List<Pos> getSalePointBy(String province, String district, String station) {
        List<Pos> listPos = new ArrayList<>();
        List<String> args = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_PROVINCE + " = ?";
        args.add(String.valueOf(province));
        if (district != null && !district.equals("")) {
            selectQuery += " AND " + KEY_DISTRICT + " = ?";
            args.add(district);
        }

        if (station != null && !station.equals("")) {
            selectQuery += " AND " + KEY_STATION_CODE + " = ?";
            args.add(station);
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                sale.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
                sale.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                sale.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_STAFF_ID)));
                sale.setNum_visit(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_NUM_VISIT))));
                sale.setColor(cursor.getString(cursor.getColumnIndex(KEY_COLOR)));
                sale.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                sale.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));
                sale.setIsdn(cursor.getString(cursor.getColumnIndex(KEY_ISDN)));
                // Adding Sale to list
                listPos.add(sale);
            } while (cursor.moveToNext());
        }

        // return list
        db.close();
        return listPos;
    }
    // Get All sale point in database
    public List<Pos> getAllSalePoint() {
        // Returns every row, newest id first, or an empty list when the table is empty.
        List<Pos> listSale = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                sale.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
                sale.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                sale.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_STAFF_ID)));
                sale.setNum_visit(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_NUM_VISIT))));
                sale.setColor(cursor.getString(cursor.getColumnIndex(KEY_COLOR)));
                sale.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                sale.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));
                sale.setIsdn(cursor.getString(cursor.getColumnIndex(KEY_ISDN)));
                // Adding Sale to list
                listSale.add(sale);
            } while (cursor.moveToNext());
        }

        // return list
        db.close();
        return listSale;
    }
    //Get all sale point in province code
    public List<Pos> getAllSalePointByProvinceCode(String provinceCode) {
        // Exact match on province only, newest id first. Unlike getSalePointBy, it has no district
        // or station filter.
        List<Pos> listSale = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_PROVINCE + " = ? ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(provinceCode)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                sale.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
                sale.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                sale.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_STAFF_ID)));
                sale.setNum_visit(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_NUM_VISIT))));
                sale.setColor(cursor.getString(cursor.getColumnIndex(KEY_COLOR)));
                sale.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                sale.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));
                sale.setIsdn(cursor.getString(cursor.getColumnIndex(KEY_ISDN)));
                // Adding Sale to list
                listSale.add(sale);
            } while (cursor.moveToNext());
        }

        // return list
        db.close();
        return listSale;
    }

    public List<Pos> getAllSalePointByStaffCode(String staffCode) {
        // Rows whose staffCode equals the argument, newest id first.
        List<Pos> listSale = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_STAFF_CODE + " = ? ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(staffCode)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                sale.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
                sale.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                sale.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_STAFF_ID)));
                sale.setNum_visit(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_NUM_VISIT))));
                sale.setColor(cursor.getString(cursor.getColumnIndex(KEY_COLOR)));
                sale.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                sale.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));
                sale.setIsdn(cursor.getString(cursor.getColumnIndex(KEY_ISDN)));
                // Adding Sale to list
                listSale.add(sale);
            } while (cursor.moveToNext());
        }

        // return list
        db.close();
        return listSale;
    }

    //    Get all sale point with station code
    public List<Pos> getAllSalePointByStationCode(String stationCode) {
        // Rows whose stationCode equals the argument, newest id first.
        List<Pos> listSale = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_STATION_CODE + " = ? ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(stationCode)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                sale.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
                sale.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                sale.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_STAFF_ID)));
                sale.setNum_visit(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_NUM_VISIT))));
                sale.setColor(cursor.getString(cursor.getColumnIndex(KEY_COLOR)));
                sale.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                sale.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));
                sale.setIsdn(cursor.getString(cursor.getColumnIndex(KEY_ISDN)));
                // Adding Sale to list
                listSale.add(sale);
            } while (cursor.moveToNext());
        }

        // return list
        db.close();
        return listSale;
    }
    // Get all Sale point by sale point
    public List<Pos> getAllSalePointBySalePoint(String saleId) {
        // Matches the argument against the staffCode column, so it returns the same rows as
        // getAllSalePointByStaffCode for the same string.
        List<Pos> listSale = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_STAFF_CODE + " = ? ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(saleId)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                sale.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
                sale.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                sale.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_STAFF_ID)));
                sale.setNum_visit(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_NUM_VISIT))));
                sale.setColor(cursor.getString(cursor.getColumnIndex(KEY_COLOR)));
                sale.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
                sale.setStationCode(cursor.getString(cursor.getColumnIndex(KEY_STATION_CODE)));
                sale.setIsdn(cursor.getString(cursor.getColumnIndex(KEY_ISDN)));
                // Adding Sale to list
                listSale.add(sale);
            } while (cursor.moveToNext());
        }

        // return list
        db.close();
        return listSale;
    }

    /**
     * Matches the argument against the staffId column and returns at most the newest matching row,
     * with only latitude and longitude set.
     */
    public List<Pos> getListUpdateLocation(String staffCode) {
        List<Pos> ListPos = new ArrayList<>();
        String KEY_latitude =  "latitude";
        String KEY_longtitude = "longitude";
        String COPY_CONTENT = "SELECT " + KEY_latitude + "," + KEY_longtitude + " FROM " + TABLE_NAME
                + " WHERE " + "staffId" + " = ?" + " order by id DESC LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(COPY_CONTENT, new String[]{String.valueOf(staffCode)});

        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_latitude)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_longtitude)));
                // Adding Sale to list
                ListPos.add(sale);
            } while (cursor.moveToNext());
        }

        db.close();

        return ListPos;
    }

    /**
     * Returns at most the newest row for the staff code, with latitude, longitude and staffId set.
     * It is the same query as getListUpdateLocation_StaffCode without isdn and name.
     */
    public List<Pos> getStaffCodeDB(String staffCode) {
        List<Pos> ListPos = new ArrayList<>();
        String KEY_latitude =  "latitude";
        String KEY_longtitude = "longitude";
        String KEY_staffId = "staffId";
        String COPY_CONTENT = "SELECT " + KEY_latitude + "," + KEY_longtitude + "," +KEY_staffId +" FROM " + TABLE_NAME
                + " WHERE " + "staffCode" + " = ?" + " order by id DESC LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(COPY_CONTENT, new String[]{String.valueOf(staffCode)});

        if (cursor.moveToFirst()) {
            do {
                Pos sale = new Pos();
                sale.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_latitude)));
                sale.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_longtitude)));
                sale.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_staffId)));
                // Adding Sale to list
                ListPos.add(sale);
            } while (cursor.moveToNext());
        }

        db.close();

        return ListPos;
    }
    //Update Latitude, longitude of the sale point with the given staff id
    public boolean updateSalePointLocation(String staffId, LatLng location) {
        // Overwrites latitude and longitude on every row with the given staff id. Returns true
        // when at least one such row existed before the update.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // This existence check decides the return value, because execSQL itself reports no
            // count of changed rows.
            String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_STAFF_ID + " = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(staffId)});

            if (cursor.moveToFirst()) {
                // The coordinates are concatenated in as quoted Double.toString text, and only the
                // staff id is bound. For example, LatLng(21.0285, 105.8542) stores '21.0285' and
                // '105.8542', while very small magnitudes come out in exponent form such as
                // '1.0E-4'.
                String updateQuery = "UPDATE " + TABLE_NAME
                        + " SET " + KEY_LATITUDE + " = " + "'" + location.latitude + "'" + ", " + KEY_LONGITUDE
                        + " = " + "'" + location.longitude + "'" + " WHERE " + KEY_STAFF_ID + " = ?";
                db.execSQL(updateQuery, new Object[]{String.valueOf(staffId)});
                db.close();
                Log.d("PosDb", "Update Location successed");
                return true;
            }
            db.close();
            return false;
        } catch(Exception ex) {
            Log.e("error: " ,ex.toString());
        }
        db.close();
        Log.d("PosDb", "Update Location failed");
        return false;
    }
}
