/*
 * Walks the learning path through the real screens. Home loads the course, a level row opens
 * LevelActivity with its unit wheel, tapping the centred unlocked unit opens DetailLevelActivity,
 * and its arc menu opens LessonActivity. Its pager runs: page 0 listening, pages 1..c
 * comprehension, page c+1 with no options, grammar pages after it, then the result. The tests
 * check points, lesson and unit locks, rows queued in SQLite and the server's level info. State is
 * shared through static fields (HomeActivity.levels, LevelActivity's text views,
 * DetailLevelActivity.activity) and the LessonManager singleton, which is cleared before each
 * test; reach edits HomeActivity.levels directly to simulate progress.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.capricorn.ArcMenu2;
import com.welranor.dynedplus.component.NonSwipeableViewPager;
import com.welranor.dynedplus.fragment.MusicPlayerFragmentActivity;
import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.levelcontent.DPGrammar;
import com.welranor.dynedplus.model.levelcontent.DPLesson;
import com.welranor.dynedplus.model.levelcontent.DPOption;
import com.welranor.dynedplus.model.levelcontent.DPUnit;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.model.levelstatus.LevelUnit;
import com.welranor.dynedplus.util.JSONRebuildUtil;
import com.welranor.dynedplus.util.PointParameter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPaint;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning path through the real screens: unit wheel, unit lessons, a lesson, its script, study tips. */
@Config(shadows = LearningPathTest.TextBounds.class)
public class LearningPathTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests switch the active network through this manager's shadow, to go offline for one step
     * and then back.
     */
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private HomeActivity home;

    /** Robolectric's legacy graphics measure no text bounds; here a text is as wide as measureText says. */
    @Implements(Paint.class)
    public static class TextBounds extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            // The width comes from measureText, and the cast truncates: a text measuring 42.7 px
            // gets bounds 0,0,42,1.
            bounds.set(0, 0, (int) measureText(text, start, end), 1);
        }
    }

    @Before
    public void audioAndNoLeftOverLesson() {
        // Every media source reports a 2000 ms duration with no preparation delay, so idling 2500
        // ms plays any audio to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Clears any lesson the singleton kept from an earlier test.
        LessonManager.getInstance().clearAll();
    }

    /** A fresh user on home; after home has loaded, progress sets how far the learner got. */
    private void signedInHome(Runnable progress) throws Exception {
        signedInUser();
        home = start(HomeActivity.class, new Intent());
        // Home has finished loading once the file server is saved and the point parameters are
        // read (10 per right answer); progress runs only then, because it edits the levels home
        // loaded.
        waitUntil(() -> !pref().getFileServer().isEmpty() && PointParameter.getInstance(app).getCorrect_answer() == 10);
        progress.run();
    }

    /** Opens a level from home (which downloads it); the wheel then centres the furthest unit. */
    private LevelActivity openLevel(int index, int furthestUnit) {
        ((ListView) home.findViewById(R.id.listLevel)).performItemClick(null, index, index);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        LevelActivity level = start(LevelActivity.class, nextStarted(home));
        // The wheel's label is 1-based: furthestUnit 3 is centred as "Unit 4".
        waitUntil(() -> ("Unit " + (furthestUnit + 1)).equals(LevelActivity.textOut.getText().toString()));
        return level;
    }

    /** Opens the furthest unit of a level and one of its lessons. */
    private LessonActivity openLesson(int level, int furthestUnit, int lesson) throws Exception {
        LevelActivity levelScreen = openLevel(level, furthestUnit);
        tapUnit(levelScreen, furthestUnit);
        return openLesson(start(DetailLevelActivity.class, nextStarted(levelScreen)), lesson);
    }

    private static LessonActivity openLesson(DetailLevelActivity detail, int lesson) {
        ((ArcMenu2) detail.findViewById(R.id.arc_menu)).getChildAt(lesson + 1).performClick();
        return start(LessonActivity.class, nextStarted(detail));
    }

    /** Opens the course in order up to level l, unit u, lesson k, as a learner who got that far has it. */
    private static void reach(int l, int u, int k) {
        // Only unlocks (lock 0), never locks. Levels before l get all 12 units and all lessons,
        // and level l gets units 0..u. Within unit u of level l, lessons up to k are opened, so
        // reach(0, 0, 2) opens lessons 0, 1 and 2 of level 1's first unit.
        for (int i = 0; i <= l; i++) {
            HomeActivity.levels.get(i).setLock(0);
            for (int j = 0; j < (i < l ? 12 : u + 1); j++) {
                LevelUnit unit = HomeActivity.levels.get(i).getLevelUnits().get(j);
                unit.setLock(0);
                for (int n = 0; n < unit.getLevelLessons().size() && (i < l || j < u || n <= k); n++) unit.getLevelLessons().get(n).setLock(0);
            }
        }
    }

    private static Fragment page(LessonActivity a, int page) {
        NonSwipeableViewPager pager = (NonSwipeableViewPager) a.findViewById(R.id.assessment_pager_lesson);
        // Asks the pager's adapter for the fragment at that position, so its view can be searched
        // and clicked.
        return (Fragment) pager.getAdapter().instantiateItem(pager, page);
    }

    /** Plays the lesson audio of page 0 to its end. */
    private static void listen(LessonActivity a) {
        page(a, 0).getView().findViewById(R.id.playPauseButton).performClick();
        // Idles past the 2000 ms duration set for every source.
        idleFor(2500);
    }

    /**
     * Depth-first search, in child order, for a TextView with exactly this text; gives null if
     * none matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    private static void choose(View page, String text) {
        TextView t = find(page, text);
        (t instanceof Button ? t : (View) t.getParent()).performClick();
    }

    /** Listens and answers right up to this page (-1: on to the grammar result and its points popup). */
    private static void answerRight(LessonActivity a, int last) {
        DPLesson lesson = (DPLesson) a.getIntent().getSerializableExtra("ValueLesson");
        NonSwipeableViewPager pager = (NonSwipeableViewPager) a.findViewById(R.id.assessment_pager_lesson);
        // With c comprehension and g grammar questions, -1 becomes c+g+2; for 3 and 3 that is 8,
        // so Next is pressed on pages 0..7 and the pager ends on page 8, the result.
        int c = lesson.getListComprehension().size();
        last = last < 0 ? c + lesson.getListGrammar().size() + 2 : last;
        listen(a);
        for (int p = 0; p < last; p++) {
            View view = page(a, p).getView();
            List<DPOption> options = new ArrayList<>();
            // Comprehension question p-1 is on page p; page c+1 has no options, and grammar
            // question i is on page c+2+i.
            if (p > 0 && p <= c) {
                options = lesson.getListComprehension().get(p - 1).getListOptions();
            } else if (p > c + 1) {
                DPGrammar g = lesson.getListGrammar().get(p - 2 - c);
                options = g.getListOptions();
                // A grammar question without a question text is answered by ordering: options are
                // sorted by where they occur in the answer and clicked in that order. The button
                // labels are lower-case and have no periods, so option "Anna." is clicked as
                // "anna".
                if (g.getQuestion().isEmpty()) {
                    options = new ArrayList<>(options);
                    options.sort((o1, o2) -> g.getAnswer().indexOf(o1.getOption()) - g.getAnswer().indexOf(o2.getOption()));
                    for (DPOption o : options) choose(view, o.getOption().toLowerCase().replace(".", ""));
                    // Clearing the list keeps the correct-option loop below from clicking again.
                    options.clear();
                }
            }
            for (DPOption o : options) if (o.getIsCorrect() == 1) choose(view, o.getOption());
            a.findViewById(R.id.btnNext).performClick();
            // a grammar page reflows its buttons 100 ms after it shows; other pages need no wait
            if (p + 1 > c + 1) idleFor(150); else shadowOf(Looper.getMainLooper()).idle();
            // The page must have advanced by exactly one, which shows the answers were accepted.
            assertEquals("page " + p, p + 1, pager.getCurrentItem());
        }
    }

    /** Answers all right and presses NEXT LESSON offline: the lesson ends and its row is queued. */
    private void finishOffline(LessonActivity lesson, int queued) {
        // The answers go in online; only the final Next press goes offline, so that submit cannot
        // reach the server.
        answerRight(lesson, -1);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        lesson.findViewById(R.id.btnNext).performClick();
        assertTrue(lesson.isFinishing());
        // The count is cumulative: a test that calls this three times expects 1, 2, then 3 queued
        // rows.
        assertEquals(queued, JSONRebuildUtil.getJSONFromSQLite(app).length());
        // The earlier network info is put back for the next step.
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    /**
     * Lock flag of lesson k in unit u of level l; 0 means unlocked.
     */
    private static int lock(List<Level> levels, int l, int u, int k) {
        return levels.get(l).getLevelUnits().get(u).getLevelLessons().get(k).getLock();
    }

    @Test
    public void wheelShowsTheUnitsAndOpensTheCentredUnlockedUnitWithItsExtras() throws Exception {
        signedInHome(() -> { });
        ListView list = (ListView) home.findViewById(R.id.listLevel);
        ListAdapter rows = list.getAdapter();
        View first = rows.getView(0, null, list);
        rows.getView(1, null, list);
        // The colour is the one the first level row's image background must show.
        assertEquals(0xffe57373, ((GradientDrawable) first.findViewById(R.id.linearImage).getBackground()).getColor().getDefaultColor());
        LevelActivity level = openLevel(0, 0);
        assertEquals("Saying hello, goodbye and who you are", LevelActivity.textOut2.getText().toString());
        assertEquals("Your points:\n0", LevelActivity.txtpoint.getText().toString());
        // The first tap on unit 1 only centres it, showing "Unit 2" and its unlock hint.
        tapUnit(level, 1);
        assertEquals("Unit 2", LevelActivity.textOut.getText().toString());
        assertEquals("Complete lesson A, B, C in Unit 1 to unlock", LevelActivity.textOut3.getText().toString());
        // Tapping the centred unit again opens nothing, because it is locked.
        tapUnit(level, 1);
        assertNull(shadowOf(level).peekNextStartedActivity());
        // Unit 0 is centred by the first tap and opened by the second.
        tapUnit(level, 0);
        tapUnit(level, 0);
        Intent detail = nextStarted(level);
        assertEquals(DetailLevelActivity.class.getName(), detail.getComponent().getClassName());
        // All the extras are joined in one string: unit position, level name, unit code, level
        // code, content unit code, unit count, level position and level count.
        assertEquals("0 Starter L1U1 L1 L1U1 12 0 6", detail.getIntExtra("ValueUnitPosition", -1) + " "
                + detail.getStringExtra("ValueLevelName") + " " + ((LevelUnit) detail.getSerializableExtra("ValueLevelUnit")).getCode()
                + " " + detail.getStringExtra("ValueLevelCode") + " " + ((DPUnit) detail.getSerializableExtra("ValueLevelDPUnit")).getCode()
                + " " + detail.getIntExtra("ValueMaxUnit", -1) + " " + detail.getIntExtra("ValuePositonLevel", -1)
                + " " + detail.getIntExtra("ValueMaxLevel", -1));
    }

    @Test
    public void unitLessonsOpenOnlyUnlockedLessonsAndShowTheBonusPopup() throws Exception {
        signedInHome(() -> { });
        LevelActivity level = openLevel(0, 0);
        tapUnit(level, 0);
        DetailLevelActivity detail = start(DetailLevelActivity.class, nextStarted(level));
        ArcMenu2 arc = (ArcMenu2) detail.findViewById(R.id.arc_menu);
        // Four children: the first is no lesson, then one per lesson.
        assertEquals(4, arc.getChildCount());
        // Child 2 is lesson B, still locked, so it starts nothing.
        arc.getChildAt(2).performClick();
        assertNull(shadowOf(detail).peekNextStartedActivity());
        arc.getChildAt(1).performClick();
        Intent lesson = nextStarted(detail);
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("LA", ((DPLesson) lesson.getSerializableExtra("ValueLesson")).getCode());
        assertEquals(0, lesson.getIntExtra("ValuePositonLesson", -1));
        // The result a lesson returns with isBonusActive set makes the unit screen show the bonus
        // popup.
        shadowOf(detail).receiveResult(lesson, Activity.RESULT_OK, new Intent().putExtra("isBonusActive", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLessonAnsweredRightPaysItsPointsUnlocksTheNextLessonAndSubmitsItsRow() throws Exception {
        signedInHome(() -> { });
        LessonActivity lesson = openLesson(0, 0, 0);
        answerRight(lesson, -1);
        // 6 right answers x 10, all right 20, one point per second listened (parameters of the stand-in)
        int expected = 80 + (int) LessonManager.getPaketLesson().getListening_time();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(expected, pref().getPoint());
        lesson.findViewById(R.id.btnNext).performClick();
        waitUntil(lesson::isFinishing);
        // The next lesson is unlocked both in memory and in the level JSON saved in preferences.
        assertEquals(0, lock(HomeActivity.levels, 0, 0, 1));
        assertEquals(0, lock(Level.parseLevels(pref().getLevelInfoJson()), 0, 0, 1));
        // The submit succeeded, so no row is left queued.
        assertEquals(0, JSONRebuildUtil.getJSONFromSQLite(app).length());
        JSONObject server = call("GET", "/level/info", pref().getAppKey());
        // The server's total matches the local one after the submit.
        assertEquals(expected, server.getInt("point"));
        assertEquals(expected, pref().getPoint());
        assertEquals(0, lock(Level.parseLevels(server.toString()), 0, 0, 1));
    }

    @Test
    public void offlineTheLessonRowStaysQueued() throws Exception {
        signedInHome(() -> { });
        finishOffline(openLesson(0, 0, 0), 1);
        // The queued row has lesson_id 1 for the first lesson.
        assertEquals(1, JSONRebuildUtil.getJSONFromSQLite(app).getJSONObject(0).getInt("lesson_id"));
        // The unlock happens locally even though the submit was queued.
        assertEquals(0, lock(HomeActivity.levels, 0, 0, 1));
        // The server never got the row, so its total stays 0.
        assertEquals(0, call("GET", "/level/info", pref().getAppKey()).getInt("point"));
    }

    @Test
    public void backOnTheLastPageWaitsForTheSubmitAndAFailedSubmitEndsTheLessonWithItsRowQueued() throws Exception {
        signedInHome(() -> { });
        LessonActivity lesson = openLesson(0, 0, 0);
        answerRight(lesson, -1);
        offline();
        // Back on the last page waits for the submit instead of finishing at once.
        lesson.onBackPressed();
        assertFalse(lesson.isFinishing());
        waitUntil(lesson::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The dialog shown during the submit cannot be cancelled and is dismissed once it fails.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals("Connection failed, please try again later.", lastToast());
        assertEquals(1, JSONRebuildUtil.getJSONFromSQLite(app).length());
    }

    @Test
    public void theLessonThatOpensTheNextUnitPaysTheUnitBonusInItsRow() throws Exception {
        signedInHome(() -> reach(0, 0, 2));
        // The saved total is set before the lesson that completes unit 1.
        pref().setPoint(200);
        finishOffline(openLesson(0, 0, 2), 1);
        JSONObject row = JSONRebuildUtil.getJSONFromSQLite(app).getJSONObject(0);
        // Finishing lesson C of unit 1 unlocks unit 2.
        assertEquals(0, HomeActivity.levels.get(0).getLevelUnits().get(1).getLock());
        assertEquals(1, row.getInt("unit_completed"));
        // 6 right answers x 10, all right 20, one point per second listened, unit completed 50
        assertEquals(130 + row.getInt("listening_time"), row.getInt("total_point"));
    }

    @Test
    public void aLessonOfAnEarlierBonusUnitFinishesWhileTheFurthestUnitHasNoBonus() throws Exception {
        signedInHome(() -> reach(0, 3, 0));
        // Unit 4 is the furthest, so the wheel centres it; the two taps then centre and open unit
        // 3 instead.
        LevelActivity level = openLevel(0, 3);
        tapUnit(level, 2);
        tapUnit(level, 2);
        finishOffline(openLesson(start(DetailLevelActivity.class, nextStarted(level)), 0), 1);
    }

    @Test
    public void lessonsOfTheLastUnitAndTheCoursesLastBonusLessonFinish() throws Exception {
        // replaying level 1's last unit once level 2 is open, then again while level 2 is still locked
        signedInHome(() -> reach(1, 0, 0));
        pref().setPoint(1200);
        // All of level 1's units are open, so its furthest is index 11 and the label reads "Unit
        // 12".
        LessonActivity lesson = openLesson(0, 11, 0);
        finishOffline(lesson, 1);
        // Level 2 is locked again while the same unit screen stays open.
        HomeActivity.levels.get(1).setLock(1);
        // The still open unit screen is reached through its static reference, to replay its first
        // lesson.
        DetailLevelActivity detail = (DetailLevelActivity) DetailLevelActivity.activity;
        finishOffline(openLesson(detail, 0), 2);
        // the bonus lesson of the last unit of the last level
        reach(5, 11, 3);
        finishOffline(openLesson(5, 11, 3), 3);
    }

    @Test
    public void aQuestionsAudioPlaysOnArrivalAndItsButtonPausesIt() throws Exception {
        signedInHome(() -> { });
        LessonActivity lesson = openLesson(0, 0, 0);
        int page = 1;
        while (((DPLesson) lesson.getIntent().getSerializableExtra("ValueLesson")).getListComprehension().get(page - 1).getAudio().isEmpty()) page++;
        // Stops on that page without pressing Next, so its audio has just started.
        answerRight(lesson, page);
        MusicPlayerFragmentActivity question = (MusicPlayerFragmentActivity) page(lesson, page);
        assertTrue(question.getMediaPlayer().isPlaying());
        question.getView().findViewById(R.id.playPauseButton).performClick();
        assertFalse(question.getMediaPlayer().isPlaying());
    }

    @Test
    public void theScriptButtonShowsTheScriptLines() throws Exception {
        signedInHome(() -> { });
        LessonActivity lesson = openLesson(0, 0, 0);
        // The script button is used only after the lesson audio has played to its end.
        listen(lesson);
        page(lesson, 0).getView().findViewById(R.id.img_script).performClick();
        ViewScriptActivity script = start(ViewScriptActivity.class, nextStarted(lesson));
        ViewGroup lines = (ViewGroup) script.findViewById(R.id.layout_content);
        // The script shows 5 lines, and each line's first child holds the speaker label.
        assertEquals(5, lines.getChildCount());
        assertEquals("Anna :", ((TextView) ((ViewGroup) lines.getChildAt(0)).getChildAt(0)).getText().toString());
        // Opening the script is recorded on the lesson being built.
        assertEquals(1, LessonManager.getPaketLesson().getView_script());
    }

    @Test
    public void studyTipsListTheLevelsTipsAndOpenOneAndNeedToBeOnline() throws Exception {
        signedInHome(() -> { });
        LevelActivity level = openLevel(0, 0);
        level.findViewById(R.id.img_study).performClick();
        StudyTipsActivity tips = start(StudyTipsActivity.class, nextStarted(level));
        ListView list = (ListView) tips.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // Level 1 has 4 tips, and the row at position 2 opens its detail.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        DetailStudyTipsActivity detail = start(DetailStudyTipsActivity.class, nextStarted(tips));
        assertEquals("Say it aloud", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        // With no network, the study button shows a toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        level.findViewById(R.id.img_study).performClick();
        assertNull(shadowOf(level).peekNextStartedActivity());
        assertEquals("You must online to open study tips.", lastToast());
    }

    @Test
    public void studyTipsThatFailToLoadHideTheSpinnerAndSaySo() throws Exception {
        signedInUser();
        offline();
        // Started directly for level id 1 while offline, without going through a level.
        start(StudyTipsActivity.class, new Intent(app, StudyTipsActivity.class).putExtra("ValueLevelId", 1));
        // Running the queued main-looper tasks brings up the spinner before it is read.
        idleFor(0);
        android.app.Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> !spinner.isShowing());
        // The toast joins a fixed prefix with the app's try_again_later string.
        assertEquals("Connection failed, " + app.getString(R.string.try_again_later), lastToast());
    }
}
