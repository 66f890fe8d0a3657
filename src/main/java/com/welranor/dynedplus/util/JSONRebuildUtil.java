package com.welranor.dynedplus.util;

import android.content.Context;
import android.database.Cursor;

import com.welranor.dynedplus.HomeActivity;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.model.levelstatus.LevelLesson;
import com.welranor.dynedplus.model.levelstatus.LevelUnit;
import com.welranor.dynedplus.sqlite.DBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the app's current state back into the JSON the server sends or expects.
 */
public class JSONRebuildUtil {

    /**
     * The stored level info with its "level_info" replaced by the current lock tree of
     * HomeActivity.levels, in the shape Level.parseLevels reads. Other keys (file_server, point,
     * total_badge) are kept as stored.
     */
    public static String getJSON() {
        JSONObject obj;
        try {
            // No context here: the preferences are already bound by the screen that calls this.
            obj = new JSONObject(PreferencesUtil.getInstance(null).getLevelInfoJson());
        } catch (JSONException e) {
            // Unreadable stored info starts from an empty object, so the result then holds only
            // "level_info".
            obj = new JSONObject();
        }

        try {
            JSONArray arrLevel = new JSONArray();
            // HomeActivity.levels is read as it is now, so the output shows the locks at the time
            // of the call.
            for (Level level : HomeActivity.levels) {
                JSONObject objLevel = new JSONObject();
                objLevel.put("id", level.getId());
                objLevel.put("code", level.getCode());
                objLevel.put("name", level.getName());
                objLevel.put("file", level.getFileName());
                objLevel.put("lock", level.getLock());
                objLevel.put("min_point", level.getMinPoint());
                objLevel.put("lock_point", level.getLockPoint());
                objLevel.put("badge_completed", level.getBadgeCompleted());

                JSONArray arrUnit = new JSONArray();
                for (LevelUnit unit : level.getLevelUnits()) {
                    JSONObject objUnit = new JSONObject();
                    objUnit.put("code", unit.getCode());
                    objUnit.put("lock", unit.getLock());
                    objUnit.put("min_point", unit.getMinPoint());
                    objUnit.put("lock_point", unit.getLockPoint());

                    JSONArray arrLesson = new JSONArray();
                    for (LevelLesson lesson : unit.getLevelLessons()) {
                        JSONObject objLesson = new JSONObject();
                        objLesson.put("code", lesson.getCode());
                        objLesson.put("lock", lesson.getLock());
                        arrLesson.put(objLesson);
                    }
                    objUnit.put("lessons", arrLesson);
                    arrUnit.put(objUnit);
                }
                objLevel.put("units", arrUnit);
                arrLevel.put(objLevel);
            }
            // put replaces any stored "level_info" array.
            obj.put("level_info", arrLevel);
        } catch (JSONException e) {
            // A failing put skips the replacement above, so obj keeps whatever "level_info" was
            // stored.
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Every row of the results table as an object keyed by its column names (the row id left
     * out), e.g. [{"level_id":1,"unit_id":1,"lesson_id":1,"listening_time":30,...}].
     */
    public static JSONArray getJSONFromSQLite(Context context) {
        // An empty table gives "[]".
        JSONArray arrRow = new JSONArray();
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        Cursor cursor = dbAdapter.getAll();
        try {
            while (cursor.moveToNext()) {
                JSONObject objRow = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // The row id is skipped by its column name, DBAdapter.ID.
                    if (!cursor.getColumnName(i).equals(DBAdapter.ID)) {
                        // Every column is read with getLong, so the output holds only whole
                        // numbers.
                        objRow.put(cursor.getColumnName(i), cursor.getLong(i));
                    }
                }
                arrRow.put(objRow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached also when a put fails, since the catch falls through to here.
        cursor.close();
        dbAdapter.close();
        return arrRow;
    }
}
