/*
 * Stores the signed-in user's profile in a one-table SQLite database named ProfileDb and reads or
 * patches the newest row. addProfile appends a row, and deleteAllAccount empties the table.
 * getAllProfileLst and the three update methods all pick the row with the highest id, so the most
 * recently added profile is the one in effect even when older rows remain. Each method opens the
 * helper's writable database itself; no connection is kept in a field between calls.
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

/**
 * Android calls onCreate the first time the ProfileDb file is opened, and onUpgrade when
 * DATABASE_VERSION is higher than the version stored in that file.
 */
public class ProfileDB extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade on existing installs, which drops the profile table and with it
     * the stored profile.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ProfileDb";
    private static final String TABLE_NAME = "profile";

    /**
     * These names are shared by the create statement, the insert in addProfile and the cursor
     * lookups. Renaming one here changes all three, but a table already on a device keeps its old
     * column names until onUpgrade rebuilds it.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_DISTRICT = "district";
    private static final String KEY_NAME = "name";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_SHOP_CODE = "shopCode";
    private static final String KEY_SHOP_ID = "shopId";
    private static final String KEY_SHOP_TYPE = "shopType";
    private static final String KEY_STAFF_CODE = "staffCode";
    private static final String KEY_STAFF_ID = "staffId";
    private static final String KEY_TEL = "tel";
    private static final String KEY_TOKEN = "token";


    public ProfileDB(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every field except id is TEXT, so values such as shopId and shopType are stored and read
        // back as strings. AUTOINCREMENT means ids only grow and are not reused, and the ORDER BY
        // id DESC lookups rely on that to find the newest row.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE "+ TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TEXT,"
                + KEY_DISTRICT + " TEXT,"
                + KEY_NAME + " TEXT,"
                + KEY_PROVINCE + " TEXT,"
                + KEY_SHOP + " TEXT,"
                + KEY_SHOP_CODE + " TEXT,"
                + KEY_SHOP_ID + " TEXT,"
                + KEY_SHOP_TYPE + " TEXT,"
                + KEY_STAFF_CODE + " TEXT,"
                + KEY_STAFF_ID + " TEXT,"
                + KEY_TEL + " TEXT,"
                + KEY_TOKEN + " TEXT" +")" ;

        db.execSQL(CREATE_CONTACTS_TABLE);
        Log.d("ProfileDb", "Created table: profile");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop old table and create new table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The table is recreated with the current schema but no rows, so the profile has to be
        // added again after an upgrade.
        onCreate(db);
    }

    /**
     * Older rows are left in place. The new row gets the highest id, so it becomes the profile
     * that getAllProfileLst and the update methods see.
     */
    public void addProfile(Profile profile){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_DISTRICT, profile.getDistrict());
        values.put(KEY_NAME, profile.getName());
        values.put(KEY_PROVINCE, profile.getProvince());
        values.put(KEY_SHOP, profile.getShop());
        values.put(KEY_SHOP_CODE, profile.getShopCode());
        values.put(KEY_SHOP_ID, profile.getShopId());
        values.put(KEY_SHOP_TYPE, profile.getShopType());
        values.put(KEY_STAFF_CODE, profile.getStaffCode());
        values.put(KEY_STAFF_ID, profile.getStaffId());
        values.put(KEY_TEL, profile.getTel());
        values.put(KEY_TOKEN, profile.getToken());


        // insert returns -1 on failure instead of throwing, and the result is not checked here, so
        // a failed insert only shows up later as a missing row.
        db.insert(TABLE_NAME, null, values);
        db.close();

        Log.d("ProfileDb", "Inserted table: "+TABLE_NAME);

    }

    public void deleteAllAccount(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_NAME, null, null);
        database.close();
        Log.d("ProfileDb", "Deleted all data in table: "+TABLE_NAME);
    }

    /**
     * Because of LIMIT 1, the list holds at most one profile, the row with the highest id, and it
     * is empty when the table has no rows.
     */
    public ArrayList<Profile> getAllProfileLst() {
        ArrayList<Profile> stationLst = new ArrayList<Profile>();
        String selectQuery = "SELECT  * FROM profile ORDER BY id DESC LIMIT 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Profile profile = new Profile();

                // id is read as a string and parsed back to int. It is never null because it is
                // the NOT NULL primary key.
                profile.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));

                profile.setDistrict(cursor.getString(cursor.getColumnIndex(KEY_DISTRICT)));
                profile.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                profile.setProvince(cursor.getString(cursor.getColumnIndex(KEY_PROVINCE)));
                profile.setShop(cursor.getString(cursor.getColumnIndex(KEY_SHOP)));
                profile.setShopCode(cursor.getString(cursor.getColumnIndex(KEY_SHOP_CODE)));
                profile.setShopId(cursor.getString(cursor.getColumnIndex(KEY_SHOP_ID)));
                profile.setShopType(cursor.getString(cursor.getColumnIndex(KEY_SHOP_TYPE)));
                profile.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                profile.setStaffId(cursor.getString(cursor.getColumnIndex(KEY_STAFF_ID)));
                profile.setTel(cursor.getString(cursor.getColumnIndex(KEY_TEL)));
                profile.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));

                stationLst.add(profile);
            } while (cursor.moveToNext());
        }

        db.close();

        return stationLst;
    }

    /**
     * Looks up the id of the newest row, then sets its token on that row. Returns false when the
     * table is empty and true once the UPDATE has run.
     */
    public boolean updateToken(String token){
        String selectQuery = "SELECT id FROM profile ORDER BY id DESC LIMIT 1";
        SQLiteDatabase db1 = this.getWritableDatabase();
        SQLiteDatabase db2 = this.getWritableDatabase();
        Cursor cursor = db1.rawQuery(selectQuery, null);
        // The empty string means that no row was found. The loop runs at most once because the
        // query has LIMIT 1.
        String id = "" ;
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getString(cursor.getColumnIndex(KEY_ID));
            } while (cursor.moveToNext());
        }
        if(!id.equals("")){
            // The token is passed as a bound argument, so its text is stored exactly as given.
            // String.valueOf turns a null token into the four-letter string null, not SQL NULL.
            db2.execSQL("UPDATE profile SET token = ? WHERE id = " + id, new Object[]{String.valueOf(token)});
            return true;
        }
        db2.close();
        db1.close();

        return false;
    }

    /**
     * Uses the same newest-row lookup as updateToken, but writes the level into the shopType
     * column as a quoted literal. For example, level 3 is stored as the text 3.
     */
    public boolean updateLevel(int level){
        String selectQuery = "SELECT id FROM profile ORDER BY id DESC LIMIT 1";
        SQLiteDatabase db1 = this.getWritableDatabase();
        SQLiteDatabase db2 = this.getWritableDatabase();
        Cursor cursor = db1.rawQuery(selectQuery, null);
        String id = "" ;
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getString(cursor.getColumnIndex(KEY_ID));
            } while (cursor.moveToNext());
        }
        if(!id.equals("")){
            db2.execSQL("UPDATE profile SET shopType = '" + level+ "' WHERE id = " + id );
            return true;
        }
        db2.close();
        db1.close();

        return false;
    }

    /**
     * Uses the same newest-row lookup again. The long value is written into shopId as text, so
     * 1024 becomes the string 1024, matching the TEXT column that addProfile fills.
     */
    public boolean updateShopID(long shopID){
        String selectQuery = "SELECT id FROM profile ORDER BY id DESC LIMIT 1";
        SQLiteDatabase db1 = this.getWritableDatabase();
        SQLiteDatabase db2 = this.getWritableDatabase();
        Cursor cursor = db1.rawQuery(selectQuery, null);
        String id = "" ;
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getString(cursor.getColumnIndex(KEY_ID));
            } while (cursor.moveToNext());
        }
        if(!id.equals("")){
            db2.execSQL("UPDATE profile SET shopId = '" + shopID+ "' WHERE id = " + id );
            return true;
        }
        db2.close();
        db1.close();

        return false;
    }
}
