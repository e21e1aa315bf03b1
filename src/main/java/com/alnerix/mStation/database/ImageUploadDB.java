/*
 * Keeps a local SQLite table of image upload records (user, sale point, object, image URL,
 * coordinates, staff code) and maps rows to and from ImageUpload objects. Each public method opens
 * the database through SQLiteOpenHelper, runs one insert, delete or query, and then closes it, so
 * the calls need no particular order. Usernames are stored upper-cased on insert, while deletes
 * and lookups by username compare the given string exactly. The list queries read every column
 * back by name into a new ImageUpload per row.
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

public class ImageUploadDB extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * the table and every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ImageUploadDb";

    private static final String TABLE_NAME = "imageUpload";

    /**
     * These column names are shared by onCreate, the insert, the deletes and the cursor reads, so
     * a rename must keep all of them in step; onCreate does not rerun on an existing database
     * file.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_USER_NAME = "username";
    private static final String KEY_SALE_POINT = "salePointId";
    private static final String KEY_URL_IMAGE = "urlImage";
    private static final String KEY_OBJ_TYPE = "objType";
    private static final String KEY_OBJ_NAME = "objName";
    private static final String KEY_LAT = "latitude";
    private static final String KEY_LNG = "longitude";
    private static final String KEY_STAFF_CODE = "staffCode";

    /**
     * The null argument selects the default cursor factory; the database file is only opened or
     * created when a get*Database call is first made.
     */
    public ImageUploadDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // khoi tao table
        String createTable = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_SALE_POINT + " TEXT,"
                + KEY_OBJ_TYPE + " TEXT,"
                + KEY_URL_IMAGE + " TEXT,"
                + KEY_LAT + " TEXT,"
                + KEY_LNG + " TEXT,"
                + KEY_STAFF_CODE + " TEXT,"
                + KEY_OBJ_NAME + " TEXT,"
                + KEY_USER_NAME + " TEXT" + ")";
        db.execSQL(createTable);
        Log.d(DATABASE_NAME, "Created table" + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // The upgrade recreates the table empty rather than migrating, so pending records are lost
        // whatever the old and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addImageUpload(ImageUpload imageUpload) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        // Names are stored upper-cased, e.g. "nam01" becomes "NAM01"; a null username throws here
        // before anything is written.
        values.put(KEY_USER_NAME, imageUpload.getUsername().toUpperCase());
        values.put(KEY_SALE_POINT, imageUpload.getSalePointId());
        values.put(KEY_URL_IMAGE, imageUpload.getUrlImage());
        values.put(KEY_OBJ_TYPE, imageUpload.getObjType());
        values.put(KEY_OBJ_NAME, imageUpload.getObjectName());
        values.put(KEY_LAT, imageUpload.getLatitude());
        values.put(KEY_LNG, imageUpload.getLongitude());
        values.put(KEY_STAFF_CODE, imageUpload.getStaffCode());

        // The id column is left out so AUTOINCREMENT assigns it; the row id returned by insert is
        // not used.
        db.insert(TABLE_NAME, null, values);
        db.close();

        Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME + " data: " + values);
    }

    public void deleteAllImage() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row in the table.
        db.delete(TABLE_NAME, null, null);
        Log.d(DATABASE_NAME, "Deleted data of table: " + TABLE_NAME);
        db.close();
    }

    public void deleteImageByUser(String userName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The name is bound as a parameter and matched exactly and case-sensitively, so callers
        // must pass the upper-cased form to hit stored rows; String.valueOf turns a null name into
        // the text "null".
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + KEY_USER_NAME + "=?",
                new Object[]{String.valueOf(userName)});
        db.close();
    }
    public void deleteImageByID(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The column has INTEGER affinity, so the quoted id such as '5' is converted and compared
        // as the number 5.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + KEY_ID + "='" + id + "'");
        db.close();
    }
    public List<ImageUpload> getImageUpload() {
        List<ImageUpload> imageUploadList = new ArrayList<>();

        // AUTOINCREMENT ids only grow, so descending id order lists the most recently inserted
        // record first.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                ImageUpload imageUpload = new ImageUpload();
                // The id is read as a string and parsed back to int; columns are looked up by
                // name, so their order in the table does not matter.
                imageUpload.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                imageUpload.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
                imageUpload.setSalePointId(cursor.getString(cursor.getColumnIndex(KEY_SALE_POINT)));
                imageUpload.setObjType(cursor.getString(cursor.getColumnIndex(KEY_OBJ_TYPE)));
                imageUpload.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LAT)));
                imageUpload.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LNG)));
                imageUpload.setUrlImage(cursor.getString(cursor.getColumnIndex(KEY_URL_IMAGE)));
                imageUpload.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                imageUpload.setObjectName(cursor.getString(cursor.getColumnIndex(KEY_OBJ_NAME)));

                imageUploadList.add(imageUpload);
            } while (cursor.moveToNext());
        }
        db.close();
        return imageUploadList;
    }

    public List<ImageUpload> getImageByUserName(String userName) {
        List<ImageUpload> list = new ArrayList<>();

        // No ORDER BY is given, so the row order of this list is not defined.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_USER_NAME + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // As with deleteImageByUser, the argument must be upper-cased to match names stored by
        // addImageUpload.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userName)});

        if (cursor.moveToFirst()) {
            do {
                ImageUpload imageUpload = new ImageUpload();
                imageUpload.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                imageUpload.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
                imageUpload.setSalePointId(cursor.getString(cursor.getColumnIndex(KEY_SALE_POINT)));
                imageUpload.setObjType(cursor.getString(cursor.getColumnIndex(KEY_OBJ_TYPE)));
                imageUpload.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LAT)));
                imageUpload.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LNG)));
                imageUpload.setUrlImage(cursor.getString(cursor.getColumnIndex(KEY_URL_IMAGE)));
                imageUpload.setStaffCode(cursor.getString(cursor.getColumnIndex(KEY_STAFF_CODE)));
                imageUpload.setObjectName(cursor.getString(cursor.getColumnIndex(KEY_OBJ_NAME)));

                list.add(imageUpload);
            } while (cursor.moveToNext());
        }
        db.close();
        return list;
    }

}
