/*
 * Tests the assessment: the full run from the start popup to the result screen, the answer manager
 * on its own, an offline device, failing connections and audio after a pause. Before each test the
 * manager, reached through getInstance, is cleared, and the raw assessment audio is given a 3000
 * ms duration. seed reads the test server's seed file, so expected questions, right answers and
 * recommendation bands come from the same data the server serves. Pages are fragments found by
 * their "Value" argument. next presses Next and then idles 1 s.
 */
package com.welranor.dynedplus;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranor.dynedplus.fragment.AssessmentFragmentMediaPlayerActivity;
import com.welranor.dynedplus.manager.AssessmentManager;
import com.welranor.dynedplus.model.assessment.Assessment;
import com.welranor.dynedplus.model.assessment.Options;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssessmentTest extends AppTest {
    /**
     * The Robolectric application of the running test, used for system services, strings and
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void audio() {
        // The manager keeps answers and page flags in one shared instance, so state an earlier
        // test left behind would otherwise carry over.
        AssessmentManager.getInstance().clearAll();
        // Registers media info for the raw audio's resource URI so the audio page can prepare it.
        // 3000 ms is shorter than the 4000 ms the full-run test idles after pressing play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.asses_audio),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The stand-in's seed lines split at "|": "q" lines (options from field 4, "*" = right) and "rule" lines. */
    private static List<String[]> seed(String kind) throws Exception {
        // Fields by index: a "q" line holds the question text in [3] and options from [4], one
        // ending in "*". A "rule" line holds the minimum correct count in [1], the level number in
        // [2] and the recommendation text in [3].
        List<String[]> lines = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                AssessmentTest.class.getResourceAsStream("/standin/server/assessment.txt"), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // Matching kind plus "|" keeps "q" from also matching other kinds that start with q.
            // split takes a regex, so the pipe is escaped; a bare "|" would split on the empty
            // string between every character.
            if (line.startsWith(kind + "|")) lines.add(line.split("\\|"));
        }
        return lines;
    }

    /**
     * Finds the page fragment whose "Value" argument equals the page index, skipping null slots in
     * the fragment list. If none matches, the AssertionError names the page.
     */
    private static Fragment fragment(AssessmentActivity run, int value) {
        for (Fragment f : run.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getArguments().getInt("Value") == value) return f;
        }
        throw new AssertionError("no page " + value);
    }

    private static View page(AssessmentActivity run, int value) {
        return fragment(run, value).getView();
    }

    /**
     * Taps the option row at index option on the page that is current now, not on a fixed page.
     */
    private static void tapOption(AssessmentActivity run, int option) {
        ((ViewGroup) page(run, run.getCurentItem()).findViewById(R.id.layout_answere)).getChildAt(option).performClick();
    }

    private static void next(AssessmentActivity run) {
        run.findViewById(R.id.btnNext).performClick();
        // The extra second of looper time lets the page change finish before the tests read the
        // current item.
        idleFor(1000);
    }

    @Test
    public void theWholeAssessmentIsScoredShownAndOpensTheRecommendedLevel() throws Exception {
        signedInUser();
        AssessmentHomeActivity home = start(AssessmentHomeActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Home fetches the questions and finishes once it has started the assessment, so finishing
        // marks the fetch as done.
        waitUntil(home::isFinishing);
        AssessmentActivity run = start(AssessmentActivity.class, nextStarted(home));

        next(run); // audio not heard yet: Next stays on page 0
        assertEquals(0, run.getCurentItem());
        page(run, 0).findViewById(R.id.playPauseButton).performClick();
        // Idling 4000 ms outlasts the 3000 ms audio, so playback completes and the audio page
        // counts as heard.
        idleFor(4000);
        next(run);

        List<String[]> questions = seed("q");
        int correct = 0, chosen = 0;
        for (int q = 0; q < questions.size(); q++) {
            // Page 0 is the audio page, so question q sits on page q + 1.
            assertEquals(q + 1, run.getCurentItem());
            assertEquals(questions.get(q)[3], ((TextView) page(run, q + 1).findViewById(R.id.txt_question)).getText().toString());
            next(run); // unanswered: stays
            assertEquals(q + 1, run.getCurentItem());
            int right = 0;
            while (!questions.get(q)[4 + right].endsWith("*")) right++;
            boolean answerRight = q % 3 != 2; // every third one wrong
            // The wrong pick is the next option around four. Example: right = 3 gives (3 + 1) % 4
            // = 0. chosen keeps the last question's pick, which is checked after re-check.
            chosen = answerRight ? right : (right + 1) % 4;
            // A wrong option is tapped first every time; for the questions that are meant to be
            // right, the second tap must replace it.
            tapOption(run, (right + 1) % 4);
            if (answerRight) {
                tapOption(run, right); // a second tap replaces the first answer
                correct++;
            }
            next(run);
        }
        // re-check: back to the audio page, the answers kept and shown
        ShadowDialog.getLatestDialog().findViewById(R.id.re_check).performClick();
        idleFor(1000);
        // After re-check the Next/Back action bar must be visible again.
        assertEquals(View.VISIBLE, run.findViewById(R.id.layout_action).getVisibility());
        // From page 0, N presses reach the last question page N, and one more press opens the
        // submit popup.
        for (int p = 0; p <= questions.size(); p++) next(run);
        View row = ((ViewGroup) page(run, questions.size()).findViewById(R.id.layout_answere)).getChildAt(chosen);
        // The answer dot is the first child of the row's first child; the green dot marks the kept
        // answer.
        ImageView dot = (ImageView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
        assertEquals(R.mipmap.answer_dot_green, shadowOf(dot.getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        waitUntil(run::isFinishing);

        String[] band = null;
        // Rules are read in file order, and the last one whose minimum is not above correct wins.
        // Example: minimums 0, 10, 20 with correct = 14 pick the 10 rule.
        for (String[] rule : seed("rule")) if (correct >= Integer.parseInt(rule[1])) band = rule;
        Intent shown = nextStarted(run);
        assertEquals(ResultAssessmentActivity.class.getName(), shown.getComponent().getClassName());
        ResultAssessmentActivity result = start(ResultAssessmentActivity.class, shown);
        assertEquals("Correct answers: " + correct, ((TextView) result.findViewById(R.id.txtTotalCorrect)).getText().toString());
        assertEquals(band[3], ((TextView) result.findViewById(R.id.txtRecommendation)).getText().toString());

        PreferencesUtil pref = pref();
        assertTrue(pref.isAssessmentDone());
        // band[2] is a 1-based level number, hence the - 1. A lock of 0 means the recommended
        // level was unlocked.
        assertEquals(0, Level.parseLevels(pref.getLevelInfoJson()).get(Integer.parseInt(band[2]) - 1).getLock());
        // A successful submit leaves the manager with no answers.
        assertEquals("", AssessmentManager.getInstance().getQuestionAnswerString());
    }

    @Test
    public void theManagerKeepsOneAnswerPerQuestionAndAFlagPerPage() {
        AssessmentManager manager = AssessmentManager.getInstance();
        // setOnOffS is called with 4 before any page flag is set or read.
        manager.setOnOffS(4);
        manager.addAnswer(1, 12);
        manager.addAnswer(2, 21);
        // Answering question 1 again replaces 12 with 14, and the string still lists question 1
        // before question 2.
        manager.addAnswer(1, 14);
        assertEquals("1:14,2:21", manager.getQuestionAnswerString());
        assertTrue(manager.isEqualsAID(1, 14));
        assertFalse(manager.isEqualsAID(1, 12));
        // Question 3 was never answered, so no answer id matches it.
        assertFalse(manager.isEqualsAID(3, 31));
        manager.setOnOff(2);
        assertFalse(manager.getOnOff(1));
        assertTrue(manager.getOnOff(2));
        // clear drops both the answers and the page flags.
        manager.clear();
        assertEquals("", manager.getQuestionAnswerString());
        assertFalse(manager.getOnOff(2));
    }

    @Test
    public void offlineTheStartAndTheSubmitSaySo() {
        // With no active network info the app's connectivity check fails before any HTTP call is
        // made, so only the offline toasts appear.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AssessmentHomeActivity home = start(AssessmentHomeActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("You must online to do Assessment", lastToast());
        assertFalse(home.isFinishing());

        AssessmentActivity run = oneAnsweredQuestion();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("You must online to finish assessment", lastToast());
        assertFalse(run.isFinishing());
    }

    @Test
    public void aFailedFetchOrSubmitHidesTheSpinnerAndSaysSo() throws Exception {
        // Unlike the no-network test, the device still reports a network here but every connection
        // fails. The app therefore tries the request and must recover from the error.
        offline();
        AssessmentHomeActivity home = start(AssessmentHomeActivity.class, new Intent());
        spinsThenSaysConnectionFailed(R.id.ok);
        assertFalse(home.isFinishing());
        AssessmentActivity run = oneAnsweredQuestion();
        spinsThenSaysConnectionFailed(R.id.submit);
        assertFalse(run.isFinishing());
    }

    /** The assessment with one question, answered, on its last page with the submit popup. */
    private AssessmentActivity oneAnsweredQuestion() {
        // One question with id 1 and two options with ids 11 and 12, passed as the Serializable
        // "value" extra.
        List<Assessment> one = new ArrayList<>(Arrays.asList(new Assessment(1, "", "Which?", "Part",
                new ArrayList<>(Arrays.asList(new Options(11, "a"), new Options(12, "b"))))));
        AssessmentActivity run = start(AssessmentActivity.class,
                new Intent(app, AssessmentActivity.class).putExtra("value", (Serializable) one));
        AssessmentManager.getInstance().setOnOff(0); // as if the audio was heard
        // Next from the audio page leads to the question page. After option 12 is tapped, Next on
        // the last page opens the submit popup.
        next(run);
        tapOption(run, 1);
        next(run);
        return run;
    }

    /** Taps the popup's button: the progress dialog shows, then goes with a connection error toast. */
    private void spinsThenSaysConnectionFailed(int button) {
        // Clears earlier toasts so lastToast reflects only this button's outcome.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Runs the looper's pending tasks so the progress dialog is showing before it is captured
        // as the latest dialog.
        idleFor(0);
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> !spinner.isShowing());
        assertEquals("Connection failed, " + app.getString(R.string.try_again_later), lastToast());
    }

    @Test
    public void theAudioPagePlaysOnTheFirstTapAfterTheScreenWasPaused() {
        // An empty question list leaves only the audio page to test.
        ActivityController<AssessmentActivity> screen = Robolectric.buildActivity(AssessmentActivity.class,
                new Intent(app, AssessmentActivity.class).putExtra("value", new ArrayList<Assessment>())).setup();
        // The pause and resume must not leave the player in a state where the first tap fails to
        // start playback.
        screen.pause().resume();
        page(screen.get(), 0).findViewById(R.id.playPauseButton).performClick();
        idleFor(100);
        assertTrue(((AssessmentFragmentMediaPlayerActivity) fragment(screen.get(), 0)).getMediaPlayer().isPlaying());
    }
}
