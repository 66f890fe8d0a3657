/*
 * Stores per-lesson result rows in one SQLite table through Android's SQLiteOpenHelper. A caller
 * builds the adapter with a Context and calls open before any other method, then inserts, reads,
 * updates or deletes rows, and finally calls close. Each write copies the thirteen values of a
 * ResultLesson into ContentValues keyed by the column constants. Each read returns a Cursor over
 * those columns plus the generated _id.
 */
package com.welranor.dynedplus.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
    public static final String DB_NAME = "dynedplusdb";
    public static final String TABLE_NAME = "resulttb";

    private static final String TAG = "WelranorPlusDBAdapter";
    /**
     * Raising this makes onUpgrade drop and recreate the table on existing installs, which deletes
     * every stored row.
     */
    private static final int DB_VER = 1;

    public static final String ID = "_id";
    public static final String ID_LEVEL = "level_id";
    public static final String ID_UNIT = "unit_id";
    public static final String ID_LESSON = "lesson_id";
    public static final String LISTENING_TIME = "listening_time";
    public static final String VIEW_SCRIPT = "view_script";
    public static final String GRAMMAR_CORRECT = "grammar_correct";
    public static final String GRAMMAR_ATTEMPT = "grammar_attempt";
    public static final String COMPREHENSION_CORRECT = "comprehension_correct";
    public static final String COMPREHENSION_ATTEMPT = "comprehension_attempt";
    public static final String LEVEL_COMPLETED = "level_completed";
    public static final String UNIT_COMPLETED = "unit_completed";
    public static final String TOTAL_POINT = "total_point";
    public static final String LISTENING_DURATION = "listening_duration";

    private DatabaseHelper dbHelper;
    /**
     * Only open assigns this, so every table method needs open to have run first.
     */
    private SQLiteDatabase db;
    private final Context context;

    /**
     * Every column is a non-null integer, so each insert must supply all thirteen values. SQLite
     * fills _id, and AUTOINCREMENT keeps ids of deleted rows from being reused.
     */
    private static final String DB_CREATE =
            "create table " + TABLE_NAME + " ("
                    + ID + " integer " + "primary key AUTOINCREMENT NOT NULL,"
                    + ID_LEVEL + " integer not null,"
                    + ID_UNIT + " integer not null,"
                    + ID_LESSON + " integer not null,"
                    + LISTENING_TIME + " integer not null,"
                    + VIEW_SCRIPT + " integer not null,"
                    + GRAMMAR_CORRECT + " integer not null,"
                    + GRAMMAR_ATTEMPT + " integer not null,"
                    + COMPREHENSION_CORRECT + " integer not null,"
                    + COMPREHENSION_ATTEMPT + " integer not null,"
                    + LEVEL_COMPLETED + " integer not null,"
                    + UNIT_COMPLETED + " integer not null,"
                    + TOTAL_POINT + " integer not null,"
                    + LISTENING_DURATION + " integer not null);";

    public DBAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Creates a new helper on each call and gets a writable database, running onCreate or
     * onUpgrade if needed. Throws SQLException when the file can't be opened. Returns this, so new
     * DBAdapter(ctx).open() works in one expression.
     */
    public DBAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Needs open to have run first, because dbHelper stays null until then.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Adds a new row. SQLite assigns its _id, and this method does not return it.
     */
    public void insert(ResultLesson resultLesson) {
        ContentValues val = new ContentValues();
        val.put(ID_LEVEL, resultLesson.getID_LEVEL());
        val.put(ID_UNIT, resultLesson.getID_UNIT());
        val.put(ID_LESSON, resultLesson.getID_LESSON());
        val.put(LISTENING_TIME, resultLesson.getLISTENING_TIME());
        val.put(VIEW_SCRIPT, resultLesson.getVIEW_SCRIPT());
        val.put(GRAMMAR_CORRECT, resultLesson.getGRAMMAR_CORRECT());
        val.put(GRAMMAR_ATTEMPT, resultLesson.getGRAMMAR_ATTEMPT());
        val.put(COMPREHENSION_CORRECT, resultLesson.getCOMPREHENSION_CORRECT());
        val.put(COMPREHENSION_ATTEMPT, resultLesson.getCOMPREHENSION_ATTEMPT());
        val.put(LEVEL_COMPLETED, resultLesson.getLEVEL_COMPLETED());
        val.put(UNIT_COMPLETED, resultLesson.getUNIT_COMPLETED());
        val.put(TOTAL_POINT, resultLesson.getTOTAL_POINT());
        val.put(LISTENING_DURATION, resultLesson.getLISTENING_DURATION());

        db.insert(TABLE_NAME, null, val);
    }

    /**
     * Returns true only if a row with this _id was removed, so an unknown id gives false.
     */
    public boolean delete(int id) {
        return db.delete(TABLE_NAME, ID + "=" + id, null) > 0;
    }

    /**
     * A null where clause removes every row. Returns false when the table was already empty.
     */
    public boolean deleteAll() {
        return db.delete(TABLE_NAME, null, null) > 0;
    }

    /**
     * Columns come back in the listed order, so index 0 is _id and index 13 is listening_duration.
     * No ordering is requested. The caller must close the cursor.
     */
    public Cursor getAll() {
        return db.query(TABLE_NAME, new String[]{
                ID,
                ID_LEVEL,
                ID_UNIT,
                ID_LESSON,
                LISTENING_TIME,
                VIEW_SCRIPT,
                GRAMMAR_CORRECT,
                GRAMMAR_ATTEMPT,
                COMPREHENSION_CORRECT,
                COMPREHENSION_ATTEMPT,
                LEVEL_COMPLETED,
                UNIT_COMPLETED,
                TOTAL_POINT,
                LISTENING_DURATION
        }, null, null, null, null, null);
    }

    /**
     * Counts by fetching every row and reading the cursor size, then closes the cursor before
     * returning.
     */
    public int getRowCount() {
        String countQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(countQuery, null);

        int cnt = cursor.getCount();

        cursor.close();
        return cnt;
    }

    /**
     * When no row has this _id the cursor is empty and moveToFirst does not land on a row. Callers
     * should check getCount before reading columns, and must close the cursor.
     */
    public Cursor getSingleData(int id) {
        Cursor cursor = db.query(TABLE_NAME, new String[]{
                ID,
                ID_LEVEL,
                ID_UNIT,
                ID_LESSON,
                LISTENING_TIME,
                VIEW_SCRIPT,
                GRAMMAR_CORRECT,
                GRAMMAR_ATTEMPT,
                COMPREHENSION_CORRECT,
                COMPREHENSION_ATTEMPT,
                LEVEL_COMPLETED,
                UNIT_COMPLETED,
                TOTAL_POINT,
                LISTENING_DURATION
        }, ID + "=" + id, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Rewrites all thirteen value columns of the row whose _id equals positionID, leaving _id
     * unchanged. Returns false when no such row exists.
     */
    public boolean updateSingleData(ResultLesson resultLesson, int positionID) {
        ContentValues val = new ContentValues();
        val.put(ID_LEVEL, resultLesson.getID_LEVEL());
        val.put(ID_UNIT, resultLesson.getID_UNIT());
        val.put(ID_LESSON, resultLesson.getID_LESSON());
        val.put(LISTENING_TIME, resultLesson.getLISTENING_TIME());
        val.put(VIEW_SCRIPT, resultLesson.getVIEW_SCRIPT());
        val.put(GRAMMAR_CORRECT, resultLesson.getGRAMMAR_CORRECT());
        val.put(GRAMMAR_ATTEMPT, resultLesson.getGRAMMAR_ATTEMPT());
        val.put(COMPREHENSION_CORRECT, resultLesson.getCOMPREHENSION_CORRECT());
        val.put(COMPREHENSION_ATTEMPT, resultLesson.getCOMPREHENSION_ATTEMPT());
        val.put(LEVEL_COMPLETED, resultLesson.getLEVEL_COMPLETED());
        val.put(UNIT_COMPLETED, resultLesson.getUNIT_COMPLETED());
        val.put(TOTAL_POINT, resultLesson.getTOTAL_POINT());
        val.put(LISTENING_DURATION, resultLesson.getLISTENING_DURATION());

        return db.update(TABLE_NAME, val, ID + "=" + positionID, null) > 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VER);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "upgrade DB");
            // Results stored under the old version are discarded, not migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
