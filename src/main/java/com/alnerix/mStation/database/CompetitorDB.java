/*
 * Caches competitor agents, plus one stored account name and one sync date, in three tables of a
 * single SQLite database file. addCompetitorAgents bulk-inserts agent rows. The read methods fetch
 * them all, one by agent id, by a contact substring, or by competitor, showroom and type with an
 * optional name keyword, and single rows are edited or removed by agent id. The two one-value
 * tables follow a read-then-write pattern: updateAccountSync and updateDailySync call the matching
 * getter, insert when it finds nothing and otherwise rewrite the old value in place. Each public
 * method opens the writable database and closes it before returning.
 */
package com.alnerix.mStation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.alnerix.mStation.bean.CompetitorAgent;

import java.util.ArrayList;
import java.util.List;

public class CompetitorDB extends SQLiteOpenHelper {
    private static final String TAG = CompetitorDB.class.getSimpleName();
    private static final String DATABASE_NAME = "CompetitorDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates all three tables.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String COMPETITOR_AGENT = "COMPETITOR_AGENT";
    private static final String ACCOUNT_SYNC = "ACCOUNT_SYNC";
    private static final String DAILY_SYNC = "DAILY_SYNC";

    /**
     * Column names of COMPETITOR_AGENT, shared by onCreate, the insert, the update and every
     * cursor reader. onCreate only runs on a fresh database, so a renamed constant leaves an
     * existing on-device table out of step until DATABASE_VERSION is raised.
     */
    private interface COMPETITOR_AGENT_COLUMN {
        String AGENT_ID = "agentId";
        String AGENT_NAME = "agentName";
        String ADDRESS = "address";
        String COMPETITOR_ID = "competitorId";
        String CONTACT = "contact";
        String BRANCH_CODE = "branchCode";
        String DISTRICT_CODE = "districtCode";
        String SHOWROOM_ID = "showroomID";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String PICTURE = "picture";
        String COMPETITOR_NAME = "competitorName";
        String MAKER_IMAGE = "makerImage";
        String TYPE = "type";
        String STAFF_CODE = "staffCode";
    }

    /**
     * Sole column of ACCOUNT_SYNC, which the methods below treat as a store for one account name.
     */
    private interface ACCOUNT_COLUMN {
        String ACCOUNT_NAME = "account_name";
    }

    /**
     * Sole column of DAILY_SYNC, read and written the same way as the account table.
     */
    private interface DAILY_SYNC_COLUMN {
        String DATE = "date";
    }

    public CompetitorDB(Context context
    ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // agentId is the primary key without AUTOINCREMENT, so ids come from the caller's data and
        // a second row with the same id is rejected. LONG is not a SQLite type name, so latitude
        // and longitude get NUMERIC affinity; fractional coordinates are kept as REAL and read
        // back with getDouble.
        String CREATE_COMPETITOR_TABLE = "CREATE TABLE " + COMPETITOR_AGENT + "("
                + COMPETITOR_AGENT_COLUMN.AGENT_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COMPETITOR_AGENT_COLUMN.AGENT_NAME + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.ADDRESS + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.COMPETITOR_ID + " INTEGER,"
                + COMPETITOR_AGENT_COLUMN.CONTACT + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.BRANCH_CODE + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.DISTRICT_CODE + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.SHOWROOM_ID + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.LATITUDE + " LONG,"
                + COMPETITOR_AGENT_COLUMN.LONGITUDE + " LONG,"
                + COMPETITOR_AGENT_COLUMN.PICTURE + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.COMPETITOR_NAME + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.MAKER_IMAGE + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.TYPE + " TEXT,"
                + COMPETITOR_AGENT_COLUMN.STAFF_CODE + " TEXT"
                + ")";

        // Neither one-value table has a key or constraint, so the schema allows several rows; only
        // the update methods hold them to one value.
        String CREATE_ACCOUNT_TABLE = "CREATE TABLE " + ACCOUNT_SYNC + "("
                + ACCOUNT_COLUMN.ACCOUNT_NAME + " TEXT"
                + ")";

        String CREATE_DAILY_TABLE = "CREATE TABLE " + DAILY_SYNC + "("
                + DAILY_SYNC_COLUMN.DATE + " TEXT"
                + ")";

        db.execSQL(CREATE_COMPETITOR_TABLE);
        db.execSQL(CREATE_ACCOUNT_TABLE);
        db.execSQL(CREATE_DAILY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three tables are dropped on any version change, so the cached agents, account name
        // and sync date all start empty after an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + COMPETITOR_AGENT);
        db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_SYNC);
        db.execSQL("DROP TABLE IF EXISTS " + DAILY_SYNC);

        onCreate(db);
    }

    /**
     * Inserts one row per list element in list order; an empty list opens and closes the database
     * without writing anything.
     */
    public void addCompetitorAgents(List<CompetitorAgent> mAgentList) {
        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < mAgentList.size(); i++) {
            CompetitorAgent competitorAgent = mAgentList.get(i);
            ContentValues values = new ContentValues();
            // The caller's agentId becomes the primary key, so an element whose id is already
            // stored fails only its own insert. SQLiteDatabase.insert reports that by returning -1
            // and logging rather than throwing, and the loop moves on to the next element.
            values.put(COMPETITOR_AGENT_COLUMN.AGENT_ID, competitorAgent.getAgentId());
            values.put(COMPETITOR_AGENT_COLUMN.CONTACT, competitorAgent.getContact());
            values.put(COMPETITOR_AGENT_COLUMN.TYPE, competitorAgent.getType());
            values.put(COMPETITOR_AGENT_COLUMN.BRANCH_CODE, competitorAgent.getBranchCode());
            values.put(COMPETITOR_AGENT_COLUMN.DISTRICT_CODE, competitorAgent.getDistrictCode());
            values.put(COMPETITOR_AGENT_COLUMN.SHOWROOM_ID, competitorAgent.getShowroomId());
            values.put(COMPETITOR_AGENT_COLUMN.ADDRESS, competitorAgent.getAddress());
            values.put(COMPETITOR_AGENT_COLUMN.LATITUDE, competitorAgent.getLatitude());
            values.put(COMPETITOR_AGENT_COLUMN.LONGITUDE, competitorAgent.getLongitude());
            values.put(COMPETITOR_AGENT_COLUMN.COMPETITOR_ID, competitorAgent.getCompetitorId());
            values.put(COMPETITOR_AGENT_COLUMN.AGENT_NAME, competitorAgent.getAgentName());
            values.put(COMPETITOR_AGENT_COLUMN.STAFF_CODE, competitorAgent.getStaffCode());
            values.put(COMPETITOR_AGENT_COLUMN.PICTURE, competitorAgent.getPicture());
            values.put(COMPETITOR_AGENT_COLUMN.MAKER_IMAGE, competitorAgent.getMakerImage());
            values.put(COMPETITOR_AGENT_COLUMN.COMPETITOR_NAME, competitorAgent.getCompetitorName());

            // Inserting Row
            db.insert(COMPETITOR_AGENT, null, values);
            // Written for every element, including one whose insert returned -1, since the return
            // value is not read.
            Log.d(DATABASE_NAME, "Inserted table: " + COMPETITOR_AGENT + " data: " + values);
        }
        db.close(); // Closing database connection
    }


    public List<CompetitorAgent> getCompetitorAgent() {
        List<CompetitorAgent> mCompetitorAgent = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // DESC sorts agent names in reverse order, e.g. "Zeta" before "Alpha"; SQLite counts NULL
        // as the smallest value, so rows with no name come last.
        String selectQuery = "SELECT  * FROM " + COMPETITOR_AGENT + " ORDER BY " + COMPETITOR_AGENT_COLUMN.AGENT_NAME + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Each row is copied into a new CompetitorAgent by column name, so the table's column
        // order does not matter; an empty table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                CompetitorAgent competitorAgent = new CompetitorAgent();
                competitorAgent.setAddress(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.ADDRESS)));
                competitorAgent.setAgentName(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.AGENT_NAME)));
                competitorAgent.setBranchCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.BRANCH_CODE)));
                competitorAgent.setCompetitorId(cursor.getLong(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.COMPETITOR_ID)));
                competitorAgent.setContact(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.CONTACT)));
                competitorAgent.setCompetitorName(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.COMPETITOR_NAME)));
                competitorAgent.setDistrictCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.DISTRICT_CODE)));
                competitorAgent.setShowroomId(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.SHOWROOM_ID)));
                competitorAgent.setAgentId(cursor.getLong(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.AGENT_ID)));
                competitorAgent.setLatitude(cursor.getDouble(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.LATITUDE)));
                competitorAgent.setLongitude(cursor.getDouble(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.LONGITUDE)));
                competitorAgent.setPicture(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.PICTURE)));
                competitorAgent.setStaffCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.STAFF_CODE)));
                competitorAgent.setType(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.TYPE)));
                competitorAgent.setMakerImage(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.MAKER_IMAGE)));

                mCompetitorAgent.add(competitorAgent);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return mCompetitorAgent;
    }

    public CompetitorAgent getCompetitorAgentBytId(Long agentId) {
        // Created before the query and returned even when nothing matches, so an unknown id yields
        // an object with unset fields rather than null.
        CompetitorAgent competitorAgent = new CompetitorAgent();
        SQLiteDatabase db = this.getWritableDatabase();

        // agentId is the primary key, so at most one row comes back and the loop fills the object
        // once. A null agentId makes the clause "= null", which SQL evaluates as unknown, so no
        // row matches.
        String selectQuery = "SELECT  * FROM " + COMPETITOR_AGENT + " WHERE " + COMPETITOR_AGENT_COLUMN.AGENT_ID + " = " + agentId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                competitorAgent.setAddress(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.ADDRESS)));
                competitorAgent.setAgentName(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.AGENT_NAME)));
                competitorAgent.setBranchCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.BRANCH_CODE)));
                competitorAgent.setCompetitorId(cursor.getLong(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.COMPETITOR_ID)));
                competitorAgent.setContact(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.CONTACT)));
                competitorAgent.setCompetitorName(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.COMPETITOR_NAME)));
                competitorAgent.setDistrictCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.DISTRICT_CODE)));
                competitorAgent.setShowroomId(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.SHOWROOM_ID)));
                competitorAgent.setAgentId(cursor.getLong(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.AGENT_ID)));
                competitorAgent.setLatitude(cursor.getDouble(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.LATITUDE)));
                competitorAgent.setLongitude(cursor.getDouble(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.LONGITUDE)));
                competitorAgent.setPicture(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.PICTURE)));
                competitorAgent.setStaffCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.STAFF_CODE)));
                competitorAgent.setType(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.TYPE)));
                competitorAgent.setMakerImage(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.MAKER_IMAGE)));

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return competitorAgent;
    }

    public List<CompetitorAgent> getCompetitorAgentBytContact(String phone) {
        List<CompetitorAgent> mCompetitorAgent = new ArrayList<>();

        // The % on both sides match the phone anywhere in the contact, e.g. "123" matches
        // "0912345". A % or _ inside phone also acts as a wildcard, and an empty phone matches
        // every non-null contact.
        String selectQuery = "SELECT  * FROM " + COMPETITOR_AGENT + " WHERE " + COMPETITOR_AGENT_COLUMN.CONTACT + " LIKE ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The pattern is bound as a parameter rather than spliced into the SQL, so quotes inside
        // phone cannot alter the statement's shape.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + phone + "%"});

        if (cursor.moveToFirst()) {
            do {
                CompetitorAgent competitorAgent = new CompetitorAgent();
                competitorAgent.setAddress(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.ADDRESS)));
                competitorAgent.setAgentName(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.AGENT_NAME)));
                competitorAgent.setBranchCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.BRANCH_CODE)));
                competitorAgent.setCompetitorId(cursor.getLong(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.COMPETITOR_ID)));
                competitorAgent.setContact(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.CONTACT)));
                competitorAgent.setCompetitorName(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.COMPETITOR_NAME)));
                competitorAgent.setDistrictCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.DISTRICT_CODE)));
                competitorAgent.setShowroomId(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.SHOWROOM_ID)));
                competitorAgent.setAgentId(cursor.getLong(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.AGENT_ID)));
                competitorAgent.setLatitude(cursor.getDouble(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.LATITUDE)));
                competitorAgent.setLongitude(cursor.getDouble(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.LONGITUDE)));
                competitorAgent.setPicture(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.PICTURE)));
                competitorAgent.setStaffCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.STAFF_CODE)));
                competitorAgent.setType(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.TYPE)));
                competitorAgent.setMakerImage(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.MAKER_IMAGE)));

                mCompetitorAgent.add(competitorAgent);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return mCompetitorAgent;
    }

    public List<CompetitorAgent> searchCompetitorAgentBytId(Long competitorId, String staffCode, String showroomId, String keyword, String type) {

        List<CompetitorAgent> mCompetitorAgent = new ArrayList<>();

        String selectQuery = "";
        String[] selectionArgs;

        // TextUtils.isEmpty treats null and "" alike, so either one drops the name filter and
        // matches on competitor, showroom and type alone.
        if (TextUtils.isEmpty(keyword)) {
            selectQuery = "SELECT  * FROM " + COMPETITOR_AGENT + " WHERE " + COMPETITOR_AGENT_COLUMN.COMPETITOR_ID + " = ?" + " AND " + COMPETITOR_AGENT_COLUMN.SHOWROOM_ID + " = ?" + " AND " + COMPETITOR_AGENT_COLUMN.TYPE + " = ?";
            // Every value is bound as text. The competitorId test still matches because the
            // column's INTEGER affinity converts a bound "5" to 5 before comparing. A null
            // argument becomes the string "null" through String.valueOf.
            selectionArgs = new String[]{String.valueOf(competitorId), String.valueOf(showroomId), String.valueOf(type)};
        } else {
            selectQuery = "SELECT  * FROM " + COMPETITOR_AGENT + " WHERE " + COMPETITOR_AGENT_COLUMN.COMPETITOR_ID + " = ?" + " AND " + COMPETITOR_AGENT_COLUMN.SHOWROOM_ID + " = ?" + " AND " + COMPETITOR_AGENT_COLUMN.TYPE + " = ? AND " + COMPETITOR_AGENT_COLUMN.AGENT_NAME + " LIKE ?";
            // The keyword is wrapped in % so it can match any part of agentName, e.g. "an" finds
            // "Tan Store".
            selectionArgs = new String[]{String.valueOf(competitorId), String.valueOf(showroomId), String.valueOf(type), "%" + keyword + "%"};
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                CompetitorAgent competitorAgent = new CompetitorAgent();
                competitorAgent.setAddress(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.ADDRESS)));
                competitorAgent.setAgentName(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.AGENT_NAME)));
                competitorAgent.setBranchCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.BRANCH_CODE)));
                competitorAgent.setCompetitorId(cursor.getLong(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.COMPETITOR_ID)));
                competitorAgent.setContact(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.CONTACT)));
                competitorAgent.setCompetitorName(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.COMPETITOR_NAME)));
                competitorAgent.setDistrictCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.DISTRICT_CODE)));
                competitorAgent.setShowroomId(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.SHOWROOM_ID)));
                competitorAgent.setAgentId(cursor.getLong(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.AGENT_ID)));
                competitorAgent.setLatitude(cursor.getDouble(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.LATITUDE)));
                competitorAgent.setLongitude(cursor.getDouble(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.LONGITUDE)));
                competitorAgent.setPicture(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.PICTURE)));
                competitorAgent.setStaffCode(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.STAFF_CODE)));
                competitorAgent.setType(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.TYPE)));
                competitorAgent.setMakerImage(cursor.getString(cursor.getColumnIndex(COMPETITOR_AGENT_COLUMN.MAKER_IMAGE)));

                mCompetitorAgent.add(competitorAgent);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return mCompetitorAgent;
    }

    public void updateCompetitor(CompetitorAgent agent) {
        // Only these nine columns are rewritten; competitorId, competitorName, picture, makerImage
        // and staffCode keep their stored values. The row is chosen by agentId, and an id with no
        // row updates nothing and raises no error.
        String strSQL = "UPDATE " + COMPETITOR_AGENT + " SET " + COMPETITOR_AGENT_COLUMN.AGENT_NAME + " = ?," +
                COMPETITOR_AGENT_COLUMN.CONTACT + " = ?," +
                COMPETITOR_AGENT_COLUMN.TYPE + " = ?," +
                COMPETITOR_AGENT_COLUMN.BRANCH_CODE + " = ?," +
                COMPETITOR_AGENT_COLUMN.DISTRICT_CODE + " = ?," +
                COMPETITOR_AGENT_COLUMN.SHOWROOM_ID + " = ?," +
                COMPETITOR_AGENT_COLUMN.ADDRESS + " = ?," +
                COMPETITOR_AGENT_COLUMN.LONGITUDE + " = ?," +
                COMPETITOR_AGENT_COLUMN.LATITUDE + " = ?" +
                " WHERE " + COMPETITOR_AGENT_COLUMN.AGENT_ID + " = " + agent.getAgentId();
        SQLiteDatabase db = this.getWritableDatabase();
        // Arguments bind by position, so this array must follow the SET order above, including
        // longitude before latitude.
        db.execSQL(strSQL, new Object[]{
                agent.getAgentName(),
                agent.getContact(),
                agent.getType(),
                agent.getBranchCode(),
                agent.getDistrictCode(),
                agent.getShowroomId(),
                agent.getAddress(),
                agent.getLongitude(),
                agent.getLatitude()});
        db.close();
    }

    /**
     * Removes every agent row but leaves the account and daily tables untouched.
     */
    public void deleteAllCompetitor() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(COMPETITOR_AGENT, null, null);
        db.close(); // Closing database connection

    }

    /**
     * Empties the account table. An SQLException is caught and dropped and the database is still
     * closed, so the caller never sees a failure.
     */
    public void deleteAllAccount() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete(ACCOUNT_SYNC, null, null);
        } catch (SQLException ignored) {
        }
        db.close(); // Closing database connection
    }

    /**
     * Empties the daily table, with the same caught-and-dropped SQLException and the same
     * unconditional close as deleteAllAccount.
     */
    public void deleteAllDate() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete(DAILY_SYNC, null, null);
        } catch (SQLException ignored) {
        }
        db.close(); // Closing database connection
    }


    /**
     * Removes the one row with this primary key; an unknown id deletes nothing.
     */
    public void deleteCompetitorById(Long agentId) {
        String strSQL = "DELETE FROM " + COMPETITOR_AGENT + " WHERE " + COMPETITOR_AGENT_COLUMN.AGENT_ID + " = " + agentId;

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSQL);

        db.close();

    }


    /**
     * Appends a row without checking whether one is already there; updateAccountSync calls it only
     * after getAccountSync found no value.
     */
    public void addAccountSync(String account) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ACCOUNT_COLUMN.ACCOUNT_NAME, account);

        // Inserting Row
        db.insert(ACCOUNT_SYNC, null, values);
        Log.d(DATABASE_NAME, "Inserted table: " + ACCOUNT_SYNC + " data: " + values);
        db.close(); // Closing database connection
    }

    public String getAccountSync() {
        // Remains the empty string when the table has no rows.
        String account = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + ACCOUNT_SYNC;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Each pass overwrites account, so with several rows the last one the cursor yields wins;
        // with one row it is simply that value.
        if (cursor.moveToFirst()) {
            do {
                account = cursor.getString(cursor.getColumnIndex(ACCOUNT_COLUMN.ACCOUNT_NAME));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return account;
    }

    public void updateAccountSync(String account) {
        // Has to run before the writable handle below is obtained, because getAccountSync closes
        // the database as it returns.
        String oldAccount = getAccountSync();
        // An empty or null stored value counts as no row, so the new name is inserted. Otherwise
        // every row holding the old value is rewritten, e.g. stored "a" followed by
        // updateAccountSync("b") leaves one row "b".
        if (TextUtils.isEmpty(oldAccount)) {
            addAccountSync(account);
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("UPDATE " + ACCOUNT_SYNC + " SET " + ACCOUNT_COLUMN.ACCOUNT_NAME + " = ? WHERE " + ACCOUNT_COLUMN.ACCOUNT_NAME + " = ?",
                    new Object[]{String.valueOf(account), oldAccount});
            db.close();
        }
    }

    /**
     * Appends a date row unconditionally; updateDailySync only calls it when getDailySync returned
     * nothing.
     */
    public void addDailySync(String date) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DAILY_SYNC_COLUMN.DATE, date);

        // Inserting Row
        db.insert(DAILY_SYNC, null, values);
        Log.d(DATABASE_NAME, "Inserted table: " + DAILY_SYNC + " data: " + values);
        db.close(); // Closing database connection
    }

    public String getDailySync() {
        // Returned unchanged, as the empty string, when DAILY_SYNC has no rows.
        String dailySync = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + DAILY_SYNC;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // As in getAccountSync, the last row read decides the result when more than one
                // row exists.
                dailySync = cursor.getString(cursor.getColumnIndex(DAILY_SYNC_COLUMN.DATE));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return dailySync;
    }

    public void updateDailySync(String dailySync) {
        // Read first for the same reason as in updateAccountSync: the getter closes the database
        // on return.
        String oldDailySync = getDailySync();
        // Same insert-or-replace as updateAccountSync, e.g. stored "d1" then updateDailySync("d2")
        // rewrites every row whose date is "d1" to "d2".
        if (TextUtils.isEmpty(oldDailySync)) {
            addDailySync(dailySync);
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("UPDATE " + DAILY_SYNC + " SET " + DAILY_SYNC_COLUMN.DATE + " = ? WHERE " + DAILY_SYNC_COLUMN.DATE + " = ?",
                    new Object[]{String.valueOf(dailySync), oldDailySync});
            db.close();
        }
    }
}
