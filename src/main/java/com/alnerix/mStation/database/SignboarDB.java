/*
 * Caches signboard records in a local SQLite database named SignboardDB, along with two small
 * bookkeeping tables: one for the account name and one for the date of the last daily sync.
 * addSignboard writes a batch of SignboardObject rows keyed by their own ids. The getters and
 * searchSignboardObject turn rows back into SignboardObject instances using one shared column
 * mapping. The account and date tables are each treated as holding a single value: the update
 * methods read the current value, insert when it is empty, and otherwise rewrite that value in
 * place. Each public method that opens the database closes it before returning normally.
 */
package com.alnerix.mStation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.alnerix.mStation.bean.SignboardObject;

import java.util.ArrayList;
import java.util.List;

public class SignboarDB extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "SignboardDB";
    private static final String TAG = SignboarDB.class.getSimpleName();
    /**
     * Interface fields are implicitly public static final, so these nested interfaces act as
     * per-table groups of string constants.
     */
    private interface ACCOUNT_COLUMN{
        final String ACCOUNT_NAME = "account_name";
    }

    private interface DAILY_SYNC_COLUMN{
        final String DATE = "date";
    }

    /**
     * The id column is filled from getsId instead of being generated, so inserting an id that
     * already exists breaks the primary key constraint.
     */
    private interface SIGNBOARD_COLUMN{
        final String SIGNBOARD_ID = "id";
        final String DISTANCE = "distanceToCompetitor";
        final String ADDRESS = "address";
        final String WIDTH = "widthSize";
        final String HEIGHT = "heightSize";
        final String BRANCH_CODE = "branchCode";
        final String DISTRICT_CODE = "districtCode";
        final String LATITUDE = "latitude";
        final String LONGITUDE = "longitude";
        final String PICTURE = "picture";
        final String BTS = "nearestBTSStationId";
        final String TYPE = "signBoardTypeId";
    }

    /**
     * Names of the three tables in this database. Every query and the upgrade drops build their
     * SQL from these.
     */
    private static final String SIGNBOARD = "Signboard";
    private static final String ACCOUNT_SYNC = "ACCOUNT_SYNC";
    private static final String DAILY_SYNC = "DAILY_SYNC";


    public SignboarDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite gives the declared type LONG numeric affinity. Whole values are stored as
        // integers and fractional ones as REAL, so a latitude of 11.56 keeps its fraction. A
        // fractional width read back through getLong is truncated: 2.5 comes back as 2 (the
        // detail screen's getSignboardById reads the sizes with getFloat).
        String CREATE_CONTACTS_TABLE = "CREATE TABLE "+SIGNBOARD+ "("
                + SIGNBOARD_COLUMN.SIGNBOARD_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + SIGNBOARD_COLUMN.DISTANCE + " LONG,"
                + SIGNBOARD_COLUMN.ADDRESS + " TEXT,"
                + SIGNBOARD_COLUMN.HEIGHT + " LONG,"
                + SIGNBOARD_COLUMN.WIDTH + " LONG,"
                + SIGNBOARD_COLUMN.BRANCH_CODE + " TEXT,"
                + SIGNBOARD_COLUMN.DISTRICT_CODE + " TEXT,"
                + SIGNBOARD_COLUMN.LATITUDE + " LONG,"
                + SIGNBOARD_COLUMN.LONGITUDE + " LONG,"
                + SIGNBOARD_COLUMN.PICTURE + " TEXT,"
                + SIGNBOARD_COLUMN.BTS + " TEXT,"
                + SIGNBOARD_COLUMN.TYPE + " LONG" +")" ;

        db.execSQL(CREATE_CONTACTS_TABLE);
        Log.d(TAG, "Created table"+SIGNBOARD);


        // ACCOUNT_SYNC and DAILY_SYNC have no key or constraint. Keeping each to one value depends
        // on updateAccountSync and updateDailySync.
        String CREATE_ACC_SYNC_TABLE = "CREATE TABLE "+ ACCOUNT_SYNC + "("
                + ACCOUNT_COLUMN.ACCOUNT_NAME + " TEXT" +")" ;

        db.execSQL(CREATE_ACC_SYNC_TABLE);
        Log.d(TAG, "Created table"+ACCOUNT_SYNC);

        String CREATE_DAILY_SYNC_TABLE = "CREATE TABLE "+ DAILY_SYNC + "("
                + DAILY_SYNC_COLUMN.DATE + " TEXT" +")" ;

        db.execSQL(CREATE_DAILY_SYNC_TABLE);
        Log.d(TAG, "Created table"+DAILY_SYNC);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three tables are dropped, so the cached signboards and both sync markers are lost.
        // After the rebuild, getAccountSync and getDailySync return the empty string until new
        // values are written.
        db.execSQL("DROP TABLE IF EXISTS "+ SIGNBOARD);
        db.execSQL("DROP TABLE IF EXISTS "+ ACCOUNT_SYNC);
        db.execSQL("DROP TABLE IF EXISTS "+ DAILY_SYNC);
        onCreate(db);
    }

    /**
     * All rows go through one open connection. There is no explicit transaction, so each insert is
     * committed on its own. A row whose id already exists makes insert return -1, and the loop
     * moves on to the next row. A null list throws NullPointerException at the loop.
     */
    public void addSignboard(List<SignboardObject> signboardObjectList){

        SQLiteDatabase db = this.getWritableDatabase();

        for (SignboardObject signboard : signboardObjectList){
            // A fresh ContentValues is made for each row, so no value from the previous signboard
            // carries over.
            ContentValues values = new ContentValues();
            values.put(SIGNBOARD_COLUMN.SIGNBOARD_ID, signboard.getsId());
            values.put(SIGNBOARD_COLUMN.ADDRESS, signboard.getAddress());
            values.put(SIGNBOARD_COLUMN.TYPE, signboard.getSignBoardTypeId());
            values.put(SIGNBOARD_COLUMN.BRANCH_CODE, signboard.getBranchCode());
            values.put(SIGNBOARD_COLUMN.DISTRICT_CODE, signboard.getDistrictCode());
            values.put(SIGNBOARD_COLUMN.DISTANCE, Float.valueOf(signboard.getDistanceToCompetitor()));
            values.put(SIGNBOARD_COLUMN.LATITUDE, signboard.getLatitude());
            values.put(SIGNBOARD_COLUMN.LONGITUDE, signboard.getLongitude());
            values.put(SIGNBOARD_COLUMN.BTS, signboard.getNearestBTSStationId());
            values.put(SIGNBOARD_COLUMN.HEIGHT, Float.valueOf(signboard.getHeightSize()));
            values.put(SIGNBOARD_COLUMN.WIDTH, Float.valueOf(signboard.getWidthSize()));
            values.put(SIGNBOARD_COLUMN.PICTURE, signboard.getPicId());

            // The logged data is the full ContentValues, so every field of every inserted row
            // appears in the debug log.
            db.insert(SIGNBOARD, null, values);
            Log.d(DATABASE_NAME, "Inserted table: "+SIGNBOARD+" data: " + values);
        }
        db.close();
    }

    /**
     * Rows come back newest-first by id. An empty table gives an empty list, never null.
     */
    public List<SignboardObject> getSignboardList() {
        List<SignboardObject> signboardLst = new ArrayList<SignboardObject>();
        String selectQuery = "SELECT  * FROM " + SIGNBOARD + " ORDER BY " + SIGNBOARD_COLUMN.SIGNBOARD_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                SignboardObject signboardObject = new SignboardObject();

                // The same twelve-field mapping from columns to setters is repeated in
                // getSignboardById, getSignboardByBts and searchSignboardObject, so a new column
                // has to be added to all four readers.
                signboardObject.setAddress(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.ADDRESS)));
                signboardObject.setsId(cursor.getLong(cursor.getColumnIndex(SIGNBOARD_COLUMN.SIGNBOARD_ID)));
                signboardObject.setBranchCode(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.BRANCH_CODE)));
                signboardObject.setWidthSize(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.WIDTH)));
                signboardObject.setHeightSize(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.HEIGHT)));
                signboardObject.setDistanceToCompetitor(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.DISTANCE)));
                signboardObject.setDistrictCode(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.DISTRICT_CODE)));
                signboardObject.setNearestBTSStationId(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.BTS)));
                // Latitude and longitude are read with getDouble, so REAL values keep full double
                // precision, while the sizes and distance above are narrowed to float.
                signboardObject.setLatitude(cursor.getDouble(cursor.getColumnIndex(SIGNBOARD_COLUMN.LATITUDE)));
                signboardObject.setLongitude(cursor.getDouble(cursor.getColumnIndex(SIGNBOARD_COLUMN.LONGITUDE)));
                signboardObject.setPicId(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.PICTURE)));
                signboardObject.setSignBoardTypeId(cursor.getLong(cursor.getColumnIndex(SIGNBOARD_COLUMN.TYPE)));

                signboardLst.add(signboardObject);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return signboardLst;
    }

    /**
     * The id is concatenated into the SQL. A null Long produces WHERE id = null, which matches no
     * row. When nothing matches, the method returns the blank SignboardObject created below rather
     * than null, so a miss can only be told apart by its unset fields.
     */
    public SignboardObject getSignboardById(Long signioard_id){

        SignboardObject signboardObject = new SignboardObject();
        String selectQuery = "SELECT  * FROM " + SIGNBOARD + " WHERE " + SIGNBOARD_COLUMN.SIGNBOARD_ID + " = " + signioard_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            // id is the primary key, so this loop runs at most once.
            do {

                signboardObject.setAddress(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.ADDRESS)));
                signboardObject.setsId(cursor.getLong(cursor.getColumnIndex(SIGNBOARD_COLUMN.SIGNBOARD_ID)));
                signboardObject.setBranchCode(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.BRANCH_CODE)));
                signboardObject.setWidthSize(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.WIDTH)));
                signboardObject.setHeightSize(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.HEIGHT)));
                signboardObject.setDistanceToCompetitor(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.DISTANCE)));
                signboardObject.setDistrictCode(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.DISTRICT_CODE)));
                signboardObject.setNearestBTSStationId(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.BTS)));
                signboardObject.setLatitude(cursor.getDouble(cursor.getColumnIndex(SIGNBOARD_COLUMN.LATITUDE)));
                signboardObject.setLongitude(cursor.getDouble(cursor.getColumnIndex(SIGNBOARD_COLUMN.LONGITUDE)));
                signboardObject.setPicId(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.PICTURE)));
                signboardObject.setSignBoardTypeId(cursor.getLong(cursor.getColumnIndex(SIGNBOARD_COLUMN.TYPE)));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return signboardObject;
    }

    /**
     * Matches by substring because the argument is wrapped in % signs. For example, bts 12 also
     * returns rows whose station id is 112 or 120. Any % or _ inside the argument also acts as a
     * LIKE wildcard.
     */
    public List<SignboardObject> getSignboardByBts(String bts){
        List<SignboardObject>signboardObjectList = new ArrayList<SignboardObject>();
        String selectQuery = "SELECT  * FROM " + SIGNBOARD + " WHERE " + SIGNBOARD_COLUMN.BTS +
                " LIKE ?" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + bts + "%"});

        if (cursor.moveToFirst()) {
            do {
                SignboardObject signboardObject = new SignboardObject();
                signboardObject.setAddress(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.ADDRESS)));
                signboardObject.setsId(cursor.getLong(cursor.getColumnIndex(SIGNBOARD_COLUMN.SIGNBOARD_ID)));
                signboardObject.setBranchCode(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.BRANCH_CODE)));
                signboardObject.setWidthSize(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.WIDTH)));
                signboardObject.setHeightSize(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.HEIGHT)));
                signboardObject.setDistanceToCompetitor(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.DISTANCE)));
                signboardObject.setDistrictCode(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.DISTRICT_CODE)));
                signboardObject.setNearestBTSStationId(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.BTS)));
                signboardObject.setLatitude(cursor.getDouble(cursor.getColumnIndex(SIGNBOARD_COLUMN.LATITUDE)));
                signboardObject.setLongitude(cursor.getDouble(cursor.getColumnIndex(SIGNBOARD_COLUMN.LONGITUDE)));
                signboardObject.setPicId(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.PICTURE)));
                signboardObject.setSignBoardTypeId(cursor.getLong(cursor.getColumnIndex(SIGNBOARD_COLUMN.TYPE)));

                signboardObjectList.add(signboardObject);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return signboardObjectList;


    }

    /**
     * Branch and district are always part of the filter. typeID and btsID each add an exact-match
     * condition only when they are not empty, which gives four query shapes. For example, typeID 2
     * with an empty btsID takes the third branch: branchCode = ? AND districtCode = ? AND
     * signBoardTypeId = ?. Unlike getSignboardByBts, the station id here must match exactly.
     */
    public List<SignboardObject> searchSignboardObject(String branchCode, String districtCode, String typeID, String btsID){
        List<SignboardObject>signboardObjectList = new ArrayList<SignboardObject>();
        String selectQuery;
        String[] selectionArgs;
        // TextUtils.isEmpty treats null and the empty string the same way, so either one leaves
        // that filter out.
        if(TextUtils.isEmpty(typeID) && TextUtils.isEmpty(btsID)) {
            selectQuery = "SELECT  * FROM " + SIGNBOARD + " WHERE "
                    + SIGNBOARD_COLUMN.BRANCH_CODE + " = ? AND " + SIGNBOARD_COLUMN.DISTRICT_CODE + " = ?";
            // rawQuery rejects a null bind value, so String.valueOf turns a null branch or
            // district into the text null. Such a search then returns only rows whose stored code
            // is literally that text.
            selectionArgs = new String[]{String.valueOf(branchCode), String.valueOf(districtCode)};
        } else if(TextUtils.isEmpty(typeID) && !TextUtils.isEmpty(btsID)) {
            selectQuery = "SELECT  * FROM " + SIGNBOARD + " WHERE "
                    + SIGNBOARD_COLUMN.BRANCH_CODE + " = ? AND " + SIGNBOARD_COLUMN.DISTRICT_CODE + " = ? AND "
                    + SIGNBOARD_COLUMN.BTS + " = ?";
            selectionArgs = new String[]{String.valueOf(branchCode), String.valueOf(districtCode), btsID};
        } else if(!TextUtils.isEmpty(typeID) && TextUtils.isEmpty(btsID)) {
            selectQuery = "SELECT  * FROM " + SIGNBOARD + " WHERE "
                    + SIGNBOARD_COLUMN.BRANCH_CODE + " = ? AND " + SIGNBOARD_COLUMN.DISTRICT_CODE + " = ? AND "
                    + SIGNBOARD_COLUMN.TYPE + " = ?";
            // typeID is bound as text but compared with the type column, which has numeric
            // affinity. SQLite converts a numeric string such as 2 before comparing, so it matches
            // a stored 2.
            selectionArgs = new String[]{String.valueOf(branchCode), String.valueOf(districtCode), typeID};
        } else {
            selectQuery = "SELECT  * FROM " + SIGNBOARD + " WHERE "
                    + SIGNBOARD_COLUMN.BRANCH_CODE + " = ? AND " + SIGNBOARD_COLUMN.DISTRICT_CODE + " = ? AND "
                    + SIGNBOARD_COLUMN.TYPE + " = ? AND " + SIGNBOARD_COLUMN.BTS + " = ?";
            selectionArgs = new String[]{String.valueOf(branchCode), String.valueOf(districtCode), typeID, btsID};
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                SignboardObject signboardObject = new SignboardObject();
                signboardObject.setAddress(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.ADDRESS)));
                signboardObject.setsId(cursor.getLong(cursor.getColumnIndex(SIGNBOARD_COLUMN.SIGNBOARD_ID)));
                signboardObject.setBranchCode(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.BRANCH_CODE)));
                signboardObject.setWidthSize(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.WIDTH)));
                signboardObject.setHeightSize(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.HEIGHT)));
                signboardObject.setDistanceToCompetitor(cursor.getFloat(cursor.getColumnIndex(SIGNBOARD_COLUMN.DISTANCE)));
                signboardObject.setDistrictCode(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.DISTRICT_CODE)));
                signboardObject.setNearestBTSStationId(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.BTS)));
                signboardObject.setLatitude(cursor.getDouble(cursor.getColumnIndex(SIGNBOARD_COLUMN.LATITUDE)));
                signboardObject.setLongitude(cursor.getDouble(cursor.getColumnIndex(SIGNBOARD_COLUMN.LONGITUDE)));
                signboardObject.setPicId(cursor.getString(cursor.getColumnIndex(SIGNBOARD_COLUMN.PICTURE)));
                signboardObject.setSignBoardTypeId(cursor.getLong(cursor.getColumnIndex(SIGNBOARD_COLUMN.TYPE)));

                signboardObjectList.add(signboardObject);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return signboardObjectList;
    }

    /**
     * Clears only the cached signboards. The account and date markers are kept.
     */
    public void deleteAllSignboard(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(SIGNBOARD, null, null);
        database.close();
    }

    /**
     * After this, getAccountSync returns the empty string, so the next updateAccountSync inserts a
     * row instead of updating one.
     */
    public void deleteAllAccount(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(ACCOUNT_SYNC, null, null);
        database.close();
    }

    /**
     * After this, getDailySync returns the empty string, so the next updateDailySync inserts a row
     * instead of updating one.
     */
    public void deleteAllDate(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(DAILY_SYNC, null, null);
        database.close();
    }

    /**
     * Deletes the signboard row with this id. The value is concatenated into the SQL, so a null id
     * becomes = null and deletes nothing.
     */
    public void deleteCompetitorById(Long competitor_id){
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("DELETE FROM "+ SIGNBOARD+" WHERE "+ SIGNBOARD_COLUMN.SIGNBOARD_ID +" = "+competitor_id);
        database.close();
    }

    /**
     * Appends a row without checking what is already there. Only updateAccountSync keeps the table
     * to a single value.
     */
    public void addAccountSync(String account){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_COLUMN.ACCOUNT_NAME, account);

        db.insert(ACCOUNT_SYNC, null, values);
        Log.d(DATABASE_NAME, "Inserted table: "+ACCOUNT_SYNC+" data: " + values);
        db.close();
    }

    /**
     * Returns the value from the last row the cursor visits, or the empty string when the table is
     * empty. A stored SQL NULL comes back as null.
     */
    public String getAccountSync(){
        String account = "";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + ACCOUNT_SYNC , null);

        if (cursor.moveToFirst()) {
            do {
                account = cursor.getString(cursor.getColumnIndex(ACCOUNT_COLUMN.ACCOUNT_NAME));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return account;
    }

    /**
     * getAccountSync opens and closes its own connection before this method opens another one for
     * the update. Example: with a stored and a call with b, the read gives a and the UPDATE
     * changes a to b. If the stored value is empty, isEmpty is true, so a second row is appended;
     * that row is read afterwards because it is visited last.
     */
    public void updateAccountSync(String account){
        String updateQuery;
        String dbAccount = getAccountSync();
        if(TextUtils.isEmpty(dbAccount)){
            addAccountSync(account);
        }else {
            SQLiteDatabase database;
            // The WHERE clause matches on the old value, so if several rows hold it, all of them
            // are rewritten together.
            updateQuery = "UPDATE " + ACCOUNT_SYNC + " SET " + ACCOUNT_COLUMN.ACCOUNT_NAME + " = ? WHERE " + ACCOUNT_COLUMN.ACCOUNT_NAME + " = ?";
            database = this.getWritableDatabase();
            database.execSQL(updateQuery, new Object[]{String.valueOf(account), dbAccount});
            database.close();
        }

    }

    /**
     * Appends a row without checking what is already there. Only updateDailySync keeps the table
     * to a single date.
     */
    public void addDailySync(String date){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DAILY_SYNC_COLUMN.DATE, date);

        db.insert(DAILY_SYNC, null, values);
        Log.d(DATABASE_NAME, "Inserted table: "+DAILY_SYNC+" data: " + values);
        db.close();
    }

    /**
     * Returns the date from the last row the cursor visits, or the empty string when the table is
     * empty. The caller compares this against the current day to decide whether a daily sync is
     * due.
     */
    public String getDailySync(){
        String date = "";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + DAILY_SYNC, null);

        if (cursor.moveToFirst()) {
            do {
                date = cursor.getString(cursor.getColumnIndex(DAILY_SYNC_COLUMN.DATE));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return date;
    }

    /**
     * Follows the same read, then insert-or-update, pattern as updateAccountSync. The date is
     * stored and matched only as plain text; nothing here parses it, so any format compares only
     * by exact equality.
     */
    public void updateDailySync(String date){
        String updateQuery;
        String dbDate = getDailySync();

        if(TextUtils.isEmpty(dbDate)){
            addDailySync(date);
        }else {
            SQLiteDatabase database;
            updateQuery = "UPDATE " + DAILY_SYNC + " SET " + DAILY_SYNC_COLUMN.DATE + " = ? WHERE " + DAILY_SYNC_COLUMN.DATE + " = ?";
            database = this.getWritableDatabase();
            database.execSQL(updateQuery, new Object[]{String.valueOf(date), dbDate});
            database.close();
        }
    }
}
