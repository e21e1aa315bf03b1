/*
 * Stores login accounts in one SQLite table in its own database file and reads back the newest
 * active one. addAccount always writes a row with status 1, and deactivatePin sets a given row's
 * status to 0. getAccountLst and getPin both pick the status-1 row with the highest id, so the
 * most recent insert that has not been deactivated wins. Every method opens the helper's writable
 * database and closes it before returning, so no call depends on an earlier one having opened
 * anything.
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

public class AccountDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AccountDb";
    private static final String TABLE_NAME = "account";

    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PIN = "pin";
    private static final String KEY_STATUS = "status";
    private static final String KEY_CREATED_DATE = "createdDate";

    public AccountDB(Context context
    ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes ids only grow and never reuses a deleted row's id, which is what
        // lets getAccountLst and getPin treat the largest id as the newest row.
        String CREATE_TB = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_USERNAME + " TEXT,"
                + KEY_PASSWORD + " TEXT,"
                + KEY_PIN + " TEXT,"
                + KEY_STATUS + " INTEGER,"
                + KEY_CREATED_DATE + " TEXT" + ")";

        db.execSQL(CREATE_TB);
        Log.d(DATABASE_NAME, "Created table: " + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so stored accounts are
        // discarded rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        onCreate(db);
        db.close();
    }

    public void addAccount(Account account) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, account.getUsername());
        values.put(KEY_PASSWORD, account.getPassword());
        values.put(KEY_PIN, account.getPin());
        // Status is set to 1 whatever the Account object holds, so every new row at once becomes
        // the active one that getPin returns.
        values.put(KEY_STATUS, 1);
        values.put(KEY_CREATED_DATE, account.getCreateDate());

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
        Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME);
    }

    public void deleteAllAccount() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NAME, null, null);
        db.close(); // Closing database connection

    }


    public List<Account> getAccountLst() {
        List<Account> mAccount = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // With LIMIT 1 the list holds at most one account, the newest row with status 1; an empty
        // list means no row has status 1.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_STATUS + " = 1 ORDER BY " + KEY_ID + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Account user = new Account();
                // The integer id is read through getString and parsed, which works because SQLite
                // hands back an integer as its decimal text.
                user.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                user.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
                user.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
                user.setPin(cursor.getString(cursor.getColumnIndex(KEY_PIN)));
                user.setCreateDate(cursor.getString(cursor.getColumnIndex(KEY_CREATED_DATE)));

                mAccount.add(user);
            } while (cursor.moveToNext());
        }

        db.close();

        return mAccount;
    }

    public String getPin() {
        // Stays the empty string when no active row exists, so callers get "" rather than null in
        // that case.
        String pin = "";

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT " + KEY_PIN + " FROM " + TABLE_NAME + " WHERE status = 1 ORDER BY id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // The query returns at most one row, so the loop body runs at most once and pin ends as
        // that row's value.
        if (cursor.moveToFirst()) {
            do {

                pin = cursor.getString(cursor.getColumnIndex(KEY_PIN));

            } while (cursor.moveToNext());
        }

        db.close();

        return pin;
    }

    public void deactivatePin(int id) {
        // Status 0 removes the row from getPin and getAccountLst, so the next-newest status-1 row,
        // if any, becomes active; an id with no row changes nothing.
        String strSQL = "UPDATE " + TABLE_NAME + " SET " + KEY_STATUS + " = 0 WHERE id = " + id;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSQL);

        db.close();

        Log.d(DATABASE_NAME, "Update PIN successed");
    }

    public boolean updatePassword(int id, String newPassword) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The password is bound as a parameter and the id is appended as a number; true only
            // means execSQL did not throw, so an id that matches no row still returns true.
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + KEY_PASSWORD + " = ? WHERE " + KEY_ID + " = " + id,
                    new Object[]{String.valueOf(newPassword)});
            db.close();

            Log.d(DATABASE_NAME, "Update PASSWORD successed");
            return true;
        }
        catch (Exception e){
            Log.e("error: ", e.toString());
            db.close();

            Log.d(DATABASE_NAME, "Update PASSWORD failed");
            return false;
        }
    }
}
