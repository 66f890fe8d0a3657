/*
 * Checks the lesson rules behind a lesson screen. PointParameter computes points from the
 * parameters served at /point/parameter and the counts held on the shared PaketLesson.
 * LessonManager keeps the answers and a step counter that rises and falls with them.
 * JSONRebuildUtil writes the static HomeActivity.levels tree back to JSON and exports stored
 * ResultLesson rows. LessonManager is a singleton, so each test starts from a cleared instance.
 */
package com.welranor.dynedplus;

import android.content.Context;

import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.lesson.PaketLesson;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.sqlite.DBAdapter;
import com.welranor.dynedplus.sqlite.ResultLesson;
import com.welranor.dynedplus.util.JSONRebuildUtil;
import com.welranor.dynedplus.util.PointParameter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules a lesson rests on: its points, its answers and step counter, the lock tree and the result rows. */
public class LessonRulesTest extends AppTest {
    /**
     * The Robolectric application context, passed to the point, preference and database helpers.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshLesson() {
        // Without this, answers and lesson counts set by an earlier test would remain in the
        // singleton and change the counters and points here.
        LessonManager.getInstance().clearAll();
    }

    @Test
    public void aLessonsPointsFollowTheServersParameters() throws Exception {
        // The parameters have to be parsed before any getPointUpdate call, because the point rules
        // come only from this response.
        PointParameter.getInstance(app).parseLevels(call("GET", "/point/parameter", null).toString());
        // This is the lesson the point computation reads, so the setters below change its result
        // directly.
        PaketLesson lesson = LessonManager.getInstance().getPaketLesson();
        lesson.setComprehension_correct(3);
        lesson.setComprehension_attempt(3);
        lesson.setGrammar_correct(3);
        lesson.setGrammar_attempt(3);
        lesson.setListening_time(42);
        lesson.setView_script(1);
        // 6 right x 10, all right 20, 42 s x 1, script 5
        assertEquals(127, PointParameter.getInstancePreference(app).getPointUpdate());
        // one wrong try loses the all-right bonus; a finished unit adds 50; getInstance starts from the stored points
        lesson.setGrammar_attempt(4);
        lesson.setUnit_competed(1);
        pref().setPoint(100);
        // Worked sum: stored 100, plus 6 correct x 10 = 60, plus 42 s x 1 = 42, plus script 5,
        // plus unit 50, which gives 257; the 20 bonus is gone because grammar is 3 of 4.
        assertEquals(100 + 60 + 42 + 5 + 50, PointParameter.getInstance(app).getPointUpdate());
    }

    @Test
    public void answersMoveTheStepCounterAndATryAgainStartsTheLessonAfresh() {
        // one comprehension question (page 1, its result page 2) and a grammar page 3
        LessonManager m = LessonManager.getInstance();
        // Both answers are for question 7, so the second replaces the first: the counter rises
        // only once, to 2, and 72 is the answer kept.
        m.addAnswerComprehension(7, 71);
        m.addAnswerComprehension(7, 72);
        assertEquals(2, m.getTheNext());
        assertEquals(72, m.getAIdComprehension(7));
        // Moves past the comprehension result page, so the grammar answer then brings the counter
        // from 3 to 4.
        m.toTheNext();
        m.addAnswerGrammar("9", "Anna and Ben practise English");
        assertEquals(4, m.getTheNext());
        // Removing the only grammar answer takes the counter back to 3, and the lookup for that
        // question falls back to "UNKNOWN".
        m.removeAnswerGrammar("9");
        assertEquals(3, m.getTheNext());
        assertEquals("UNKNOWN", m.getAIdGrammarToString("9"));
        m.addAnswerGrammar("9", "12");
        // Clearing the grammar answers has the same effect on the counter as removing the single
        // answer.
        m.clearGrammar();
        assertEquals(3, m.getTheNext());
        // TRY AGAIN on the comprehension result after the grammar page was answered, then the lesson again
        m.addAnswerGrammar("9", "12");
        // Clearing comprehension sends the counter back to 1 even with a grammar answer present;
        // the replay below has to reach 4 again from the start.
        m.clearComprehension();
        assertEquals(1, m.getTheNext());
        m.addAnswerComprehension(7, 71);
        m.toTheNext();
        m.addAnswerGrammar("9", "12");
        assertEquals(4, m.getTheNext());
    }

    @Test
    public void theLockTreeIsRebuiltInTheShapeItWasReadAndResultRowsGoOutByColumn() throws Exception {
        // After sign-in the prefs hold the level info JSON that is parsed into the static tree
        // read by getJSON.
        signedInUser();
        String stored = pref().getLevelInfoJson();
        HomeActivity.levels = Level.parseLevels(stored);
        // The stored text is passed through JSONObject first, so the comparison ignores its
        // original spacing.
        assertEquals(new JSONObject(stored).toString(), JSONRebuildUtil.getJSON());
        // Unlocks one lesson in the static tree. Reparsing the rebuilt JSON shows that change,
        // leaves the next lesson locked at 1 and keeps the third unit's 4 lessons.
        HomeActivity.levels.get(0).getLevelUnits().get(0).getLevelLessons().get(1).setLock(0);
        Level level = Level.parseLevels(JSONRebuildUtil.getJSON()).get(0);
        assertEquals(0, level.getLevelUnits().get(0).getLevelLessons().get(1).getLock());
        assertEquals(1, level.getLevelUnits().get(0).getLevelLessons().get(2).getLock());
        assertEquals(4, level.getLevelUnits().get(2).getLevelLessons().size());

        // The adapter is closed before the export reads the rows back.
        DBAdapter db = new DBAdapter(app).open();
        // The thirteen values follow the column order asserted below, from level_id through
        // total_point.
        db.insert(new ResultLesson(1, 2, 3, 30, 1, 3, 3, 4, 5, 60, 0, 1, 115));
        db.close();
        JSONArray rows = JSONRebuildUtil.getJSONFromSQLite(app);
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        // The row's database key is left out of the export.
        assertFalse(row.has("_id"));
        assertEquals("1 2 3 30 1 3 3 4 5 60 0 1 115", row.getInt("level_id") + " " + row.getInt("unit_id") + " "
                + row.getInt("lesson_id") + " " + row.getInt("listening_time") + " " + row.getInt("view_script") + " "
                + row.getInt("grammar_correct") + " " + row.getInt("grammar_attempt") + " " + row.getInt("comprehension_correct")
                + " " + row.getInt("comprehension_attempt") + " " + row.getInt("listening_duration") + " "
                + row.getInt("level_completed") + " " + row.getInt("unit_completed") + " " + row.getInt("total_point"));
    }
}
