/*
 * Keeps a local SQLite log of TransLog records and reads them back newest first. insertLog writes
 * a record only when its ws code appears in the function_write_log string array resource, and it
 * then starts the SendLog service. getLastLog and getAllLog turn rows back into TransLog objects,
 * and two delete helpers clear the whole table or its newest row. Each method gets the writable
 * database itself and closes it before returning. The stored context is needed both for reading
 * the allow-list and for starting the service.
 */
package com.alnerix.mStation.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alnerix.mStation.R;
import com.alnerix.mStation.foregroundservice.SendLog;

import java.util.ArrayList;

public class TransLogDB extends SQLiteOpenHelper {
    /**
     * Set in the constructor and used by insertLog to read the allow-list resource and to start
     * SendLog.
     */
    Context context;
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "TransLogDb";

    // Log table name
    private static final String TABLE_NAME = "translog";

    // Log Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Column names are shared by the table definition, the insert values and the cursor lookups in
     * both readers.
     */
    private static final String KEY_TOKEN_VALUE = "token_value";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_WS_CODE = "ws_code";
    private static final String KEY_CLASS_NAME = "class_name";
    private static final String KEY_METHOD_NAME = "method_name";
    private static final String KEY_WS_REQUEST = "ws_request";
    private static final String KEY_WS_RESPONSE = "ws_response";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OS_SYSTEM = "os_system";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SIGNAL = "signal";

    private String token_value;
    private String start_time;
    private String end_time;
    private String ws_code;
    private String class_name;
    private String method_name;
    private String ws_request;
    private String ws_response;
    private String error_code;
    private String message;
    private String os_system;
    private String status;

    public TransLogDB(Context context) {

        // A file that already exists with a lower version is passed to onUpgrade, which wipes the
        // log.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    @Override

    public void onCreate(SQLiteDatabase db) {
        // All log columns are TEXT, and the signal column is part of the table.
        String CREATE_STATIONS_TABLE = "CREATE TABLE " + TABLE_NAME + "("

                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

                + KEY_TOKEN_VALUE + " TEXT," + KEY_START_TIME + " TEXT,"

                + KEY_END_TIME + " TEXT," + KEY_WS_CODE + " TEXT," + KEY_CLASS_NAME + " TEXT," + KEY_METHOD_NAME + " TEXT," +
                KEY_WS_REQUEST + " TEXT," + KEY_WS_RESPONSE + " TEXT," + KEY_ERROR_CODE + " TEXT," + KEY_MESSAGE + " TEXT," +
                KEY_SIGNAL + " TEXT," + KEY_OS_SYSTEM + " TEXT)";

        db.execSQL(CREATE_STATIONS_TABLE);
        Log.d(DATABASE_NAME, "Created table" + TABLE_NAME);
    }

    /**
     * No migration is done: every stored log row is dropped before the table is recreated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again

        onCreate(db);
    }

    /**
     * A record is stored only if its ws code equals an entry of function_write_log. If the array
     * is empty or nothing matches, the method returns without touching the database or starting
     * the service.
     */
    public void insertLog(TransLog transLog) {
        //check log to permission the codeword is allowed or not
        String[] listAllow;
        boolean permission = false;
        listAllow = context.getResources().getStringArray(R.array.function_write_log);
        if(listAllow.length > 0){
            for (int i = 0; i<listAllow.length; i++){
                // The match is exact and case-sensitive. A null ws code never matches, because
                // equals is called on the array entry, not on the code.
                if(listAllow[i].equals(transLog.getWsCode())){
                    permission = true;
                    break;
                }
            }

            if (permission){
                //insert LOg
                SQLiteDatabase db = this.getWritableDatabase();
                db.beginTransaction();
                try {
                    ContentValues cvs = new ContentValues();
                    cvs.put(KEY_TOKEN_VALUE, transLog.getToken());
                    cvs.put(KEY_START_TIME, transLog.getStartTime());
                    cvs.put(KEY_END_TIME, transLog.getEndTime());
                    // The non-short-circuit | evaluates all three comparisons. A record whose code
                    // is "Debug", "error_by_phone" or "error_by_user" and passes the allow-list is
                    // stored with an empty ws code, while other codes are stored as given.
                    if(transLog.getWsCode().equals("Debug")|transLog.getWsCode().equals("error_by_phone")|transLog.getWsCode().equals("error_by_user")){
                        cvs.put(KEY_WS_CODE, "");
                    }
                    else {
                        cvs.put(KEY_WS_CODE, transLog.getWsCode());
                    }

                    cvs.put(KEY_CLASS_NAME, transLog.getClassName());
                    cvs.put(KEY_METHOD_NAME, transLog.getMethodName());
                    cvs.put(KEY_WS_REQUEST, transLog.getRequest());
                    cvs.put(KEY_WS_RESPONSE, transLog.getResponse());
                    cvs.put(KEY_ERROR_CODE, transLog.getErrorCode());
                    cvs.put(KEY_MESSAGE, transLog.getMessage());
                    cvs.put(KEY_OS_SYSTEM, transLog.getOsSystem());
                    cvs.put(KEY_SIGNAL, transLog.getSignal());

                    db.insert(TABLE_NAME, null, cvs);
                    // The one-row transaction commits only if every put and the insert finish
                    // without throwing. Otherwise the catch logs the error and nothing is
                    // committed.
                    db.setTransactionSuccessful();
                    Log.d(DATABASE_NAME, "Inserted table: " + TABLE_NAME);
                }catch (Exception e){
                    Log.e(DATABASE_NAME, "Error in transaction" + e.toString());
                } finally {
                    db.endTransaction();
                    Log.d(DATABASE_NAME, "End the transaction");

                    // Starting the service is in the finally block, so SendLog is started after
                    // every permitted attempt, even one whose insert threw. It starts before the
                    // database is closed.
                    Intent intent = new Intent(context, SendLog.class);
                    context.startService(intent);

                    db.close();
                }
            }
        }
    }

    public void deleteAllLog() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        Log.d(DATABASE_NAME, "Deleted data of table: " + TABLE_NAME );
        db.close();
    }

    /**
     * Removes the row holding the highest id. On an empty table, MAX gives NULL, no row matches,
     * and the method still returns true. It returns false only when execSQL throws.
     */
    public boolean deleteLogLastRecord() {
        // deleting the most recent row
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = (SELECT MAX(" + KEY_ID + ") FROM " + TABLE_NAME + ")");
            Log.d(DATABASE_NAME, "Deleted data of table: " + TABLE_NAME );
            return true;
        }catch (Exception e){
            Log.d(DATABASE_NAME, "Delete data of table: " + TABLE_NAME + " Failed" );
            return false;
        }
        finally {
            // Runs after either return, so the database is closed on both success and failure.
            db.close();
        }
    }

    /**
     * LIMIT 1 after the descending sort gives a list holding at most the newest row, and an empty
     * table gives an empty list. The id column is not copied into the TransLog.
     */
    public ArrayList<TransLog> getLastLog() {
        ArrayList<TransLog> LogList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            do {

                TransLog transLog = new TransLog();

                transLog.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN_VALUE)));

                transLog.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));

                transLog.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));

                transLog.setWsCode(cursor.getString(cursor.getColumnIndex(KEY_WS_CODE)));

                transLog.setClassName(cursor.getString(cursor.getColumnIndex(KEY_CLASS_NAME)));

                transLog.setMethodName(cursor.getString(cursor.getColumnIndex(KEY_METHOD_NAME)));

                transLog.setRequest(cursor.getString(cursor.getColumnIndex(KEY_WS_REQUEST)));

                transLog.setResponse(cursor.getString(cursor.getColumnIndex(KEY_WS_RESPONSE)));

                transLog.setErrorCode(cursor.getString(cursor.getColumnIndex(KEY_ERROR_CODE)));

                transLog.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));

                transLog.setOsSystem(cursor.getString(cursor.getColumnIndex(KEY_OS_SYSTEM)));

                transLog.setSignal(cursor.getString(cursor.getColumnIndex(KEY_SIGNAL)));

                // Adding log to list
                LogList.add(transLog);

            } while (cursor.moveToNext());

        }

        // The cursor is closed before the database that owns it.
        cursor.close();
        db.close();
        // return log list

        return LogList;

    }

    /**
     * Returns every row as a TransLog, highest id first. With ids 1 to 3 the order is 3, 2, 1, and
     * an empty table gives an empty list.
     */
    public ArrayList<TransLog> getAllLog() {
        ArrayList<TransLog> LogList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            do {

                TransLog transLog = new TransLog();

                transLog.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN_VALUE)));

                transLog.setStartTime(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)));

                transLog.setEndTime(cursor.getString(cursor.getColumnIndex(KEY_END_TIME)));

                transLog.setWsCode(cursor.getString(cursor.getColumnIndex(KEY_WS_CODE)));

                transLog.setClassName(cursor.getString(cursor.getColumnIndex(KEY_CLASS_NAME)));

                transLog.setMethodName(cursor.getString(cursor.getColumnIndex(KEY_METHOD_NAME)));

                transLog.setRequest(cursor.getString(cursor.getColumnIndex(KEY_WS_REQUEST)));

                transLog.setResponse(cursor.getString(cursor.getColumnIndex(KEY_WS_RESPONSE)));

                transLog.setErrorCode(cursor.getString(cursor.getColumnIndex(KEY_ERROR_CODE)));

                transLog.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));

                transLog.setOsSystem(cursor.getString(cursor.getColumnIndex(KEY_OS_SYSTEM)));

                transLog.setSignal(cursor.getString(cursor.getColumnIndex(KEY_SIGNAL)));

                // Adding log to list
                LogList.add(transLog);

            } while (cursor.moveToNext());

        }

        cursor.close();
        db.close();
        // return log list

        return LogList;

    }
}
