/*
 * Runs one lesson as a pager of pages: an intro page, the comprehension questions, a comprehension
 * result page, the grammar questions and a grammar result page, with Prev and Next buttons whose
 * labels, widths and colour follow the current page. Moving forward is gated by the step counter
 * in the LessonManager singleton, and Next moves on only while that counter is ahead of the
 * current page; the scoring methods here advance it only when every answer in a section is right.
 * Leaving the last page with the counter ahead runs controlData, which unlocks the next lesson,
 * unit or level in the shared static level lists and may award badges. saveData then stores a
 * result row in SQLite and, when online, submits all stored rows before the screen closes. A
 * result popup shows the points and a badge image, and can be drawn to a bitmap and shared through
 * Facebook, WeChat or a system share intent, with a returned share posted to the server for bonus
 * points.
 */
package com.welranor.dynedplus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.adapter.fragment.LessonFragmentPagerAdapter;
import com.welranor.dynedplus.animation.ZoomOutPageTransformer;
import com.welranor.dynedplus.component.NonSwipeableViewPager;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.fragment.LessonComprehensionActivity;
import com.welranor.dynedplus.fragment.LessonGrammarActivity;
import com.welranor.dynedplus.fragment.ResultLessonFragmentActivity;
import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.levelcontent.DPLesson;
import com.welranor.dynedplus.model.levelcontent.DPOption;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.model.levelstatus.LevelLesson;
import com.welranor.dynedplus.model.levelstatus.LevelUnit;
import com.welranor.dynedplus.sqlite.DBAdapter;
import com.welranor.dynedplus.sqlite.ResultLesson;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.AppUtil;
import com.welranor.dynedplus.util.InternetUtil;
import com.welranor.dynedplus.util.JSONRebuildUtil;
import com.welranor.dynedplus.util.PointParameter;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.welranor.dynedplus.util.URLAddress;
import com.welranor.dynedplus.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.welranor.dynedplus.HomeActivity.levels;

/**
 * Lock state lives in lists held by other screens: HomeActivity.levels (statically imported),
 * LevelActivity.level and DetailLevelActivity.levelUnit. This activity changes them in place and
 * closes those screens through their static activity fields.
 */
public class LessonActivity extends ActionBarActivity {

    /*
    * this class is for action lesson for all kind lesson except ResultActivity
     */
    private Button btnPrev;
    /**
     * Static, so it can be reached without a reference to this activity; initInstansiasi sets it
     * again on every onCreate.
     */
    public static Button btnNext;
    private DPLesson lesson;
    private LessonFragmentPagerAdapter mPagerAdapter;
    private NonSwipeableViewPager mViewPager;
    /**
     * Total pages in the pager: comprehension questions plus grammar questions plus three (intro,
     * comprehension result, grammar result), set in getData.
     */
    private int count;
    private LinearLayout layout_action;
    private LinearLayout root_layout;
    private String levelCode, unitCode, level, unit, detailUnit;

    private ACProgressFlower dialog,dialogShare;
    private Dialog popup,popupFinish;
    private int sizeUnit;
    private int maxLevel;
    private TextView txt_lesson_result, txt_lesson_unit,txtTitle;
    /**
     * Point total read when the object is built; onNext adds this lesson's earned points to it, so
     * repeated visits to the last page do not add them twice.
     */
    int tempPoint = PreferencesUtil.getInstance(this).getPoint();
    //initial popup share button
    private Button btnShare;
    //popup_share
    private Dialog popupShare;
    /**
     * Furthest unlocked level, unit and lesson, filled by getStatus; compare these with
     * positionLevel, unit_position and positionLesson, which name the lesson being played.
     */
    private int levelPosition = 0;
    private int unitPosition = 0;
    private int lessonPosition = 0;
    private LinearLayout layoutViewPopup;
    /**
     * handlers shows the share progress dialog and handler the submit progress dialog; both are
     * created during construction on the main thread and post there.
     */
    private Handler handlers = new Handler();
    private Handler handler = new Handler();
    private DBAdapter dbAdapter;
    /**
     * Positions of the lesson being played, taken from the launching intent and used as indexes
     * into the static level lists.
     */
    private int positionLevel;
    private int positionLesson;
    private int unit_position;
    private ImageView imgViewPopUp;
    private Bitmap bitmap,image;
    private IWXAPI api;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        // Sets the entry animation; finish and the close-out paths set the matching exit
        // animation.
        overridePendingTransition(R.anim.slide_out, R.anim.activity_close_scale);
        dbAdapter = new DBAdapter(this);
        dbAdapter.open();

        // permitAll lifts every StrictMode thread-policy check for this thread, so disk or network
        // work on the main thread raises no violation.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //membuat status bar berwarna hitam di lesson
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }

        // getData must run first, since the pager, buttons and popup all read lesson, count and
        // the positions it sets; the position 0 passed to anotherAction does nothing.
        getData();
        initInstansiasi();
        initViewPager();
        initPopUp();
        initAction();
        toVisibleButton();
        anotherAction(getCurentItem());
        Log.d("Lesson", "" + getUnitId());
        Log.d("Lesson", "" + getLessonId());
        Log.d("Lesson", "" + (levelPosition + 1));

        //untuk share
        shareDialog();
        //wechat
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Feeds results back to the Facebook callbackManager so the ShareDialog callback in
        // facebookShare fires; callbackManager is created in shareDialog during onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one sharePackage uses, so only intent shares that return RESULT_OK
        // earn the share bonus here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            LessonManager.getInstance().getPaketLesson().setShare(true);
            Log.d("SHARE", "" + resultCode);
            doSubmitShare();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share button click swaps in other texts for the screenshot; coming back to the
        // screen puts the original texts back.
        btnShare.setText("Share!");
        txtTitle.setText("Congratulations!");
    }

    private void getData() {
        Bundle extras = getIntent().getExtras();
        // Every key read here must be supplied by the caller; without ValueLesson, lesson is null
        // and the count line below fails.
        levelCode = extras.getString("ValueLevelCode");
        unitCode = extras.getString("ValueUnitCode");
        lesson = (DPLesson) extras.getSerializable("ValueLesson");
        level = extras.getString("ValueLevel");
        unit_position = extras.getInt("ValueUnit");
        // The label is one-based, so unit position 0 shows as "Unit 1".
        unit = "Unit " + (unit_position + 1);
        detailUnit = extras.getString("ValueDetailUnit");
        // For 3 comprehension and 4 grammar questions, count is 10: page 0 intro, pages 1 to 3
        // comprehension, 4 comprehension result, 5 to 8 grammar, 9 grammar result.
        count = lesson.getListComprehension().size() + lesson.getListGrammar().size() + 3;
        sizeUnit = extras.getInt("ValueMaxUnit");
        positionLevel = extras.getInt("ValuePositonLevel");
        positionLesson = extras.getInt("ValuePositonLesson");
        maxLevel = extras.getInt("ValueMaxLevel");

        setDataToLEssonManager();
        Log.d("levelposition", "" + positionLevel);
        Log.d("unitposition", "" + unit_position);
        Log.d("lessonposition", "" + positionLesson);
        // The lesson count is only logged; the lookup also fails early if the passed positions do
        // not exist in levels.
        int size = levels.get(positionLevel).getLevelUnits().get(unit_position).getLevelLessons().size();
        Log.d("lessonsizeposition", "" + size);

    }

    /**
     * Stamps this lesson's level, unit and lesson codes on the LessonManager's result package,
     * which collects the scores for the lesson.
     */
    private void setDataToLEssonManager() {
        LessonManager.getInstance().getPaketLesson().setLevel_code(levelCode);
        LessonManager.getInstance().getPaketLesson().setUnit_code(unitCode);
        LessonManager.getInstance().getPaketLesson().setLesson_code(lesson.getCode());
    }

    private void initInstansiasi() {
        btnPrev = (Button) findViewById(R.id.btnPrev);
        btnNext = (Button) findViewById(R.id.btnNext);
        layout_action = (LinearLayout) findViewById(R.id.layout_action);
        root_layout = (LinearLayout) findViewById(R.id.root_layout);
    }

    private void initViewPager() {
        // The adapter gets the page count and the lesson's positions to build one fragment per
        // page.
        mPagerAdapter = new LessonFragmentPagerAdapter(getSupportFragmentManager(), lesson, levelCode, count,positionLevel,unit_position,positionLesson);
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.assessment_pager_lesson);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setAdapter(mPagerAdapter);
    }

    private boolean isMax() {
        // True on the grammar result page, the last page.
        return mViewPager.getCurrentItem() == count - 1;
    }

    private boolean isMin() {
        return mViewPager.getCurrentItem() == 0;
    }

    /**
     * Sets the bottom bar for the current page. On page 0 Prev gets weight 0 and Next fills the
     * bar as QUESTIONS; on the comprehension result page the labels are GRAMMAR and TRY AGAIN; on
     * the last page NEXT LESSON and TRY AGAIN; anywhere else NEXT and BACK at 50/50.
     */
    private void toVisibleButton() {
        String STR_NEXT = "",STR_PREV = "";

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        String STR_COLOR = "#3baae3";
        int color = Color.parseColor(STR_COLOR);
        // Both result pages get a white background and every other page blue; with 3 comprehension
        // questions page 4 is white.
        if (getCurentItem() == lesson.getListComprehension().size() + 1 || isMax()) {
            STR_COLOR = "#ffffff";
            color = Color.parseColor(STR_COLOR);
            root_layout.setBackgroundColor(color);
        } else {
            root_layout.setBackgroundColor(color);
        }
        if (isMin()) {
            STR_NEXT = "QUESTIONS";
            layout_action.setVisibility(View.VISIBLE);
            lp.weight = 0;
            btnPrev.setLayoutParams(lp);
            lp2.weight = 100;
            btnNext.setLayoutParams(lp2);
            btnNext.setText(STR_NEXT);
            root_layout.setBackgroundColor(color);
        } else {
            if (mViewPager.getCurrentItem() == lesson.getListComprehension().size() + 1) {
                STR_NEXT = "GRAMMAR";
                STR_PREV = "TRY AGAIN";
            } else if (mViewPager.getCurrentItem() == count - 1) {
                STR_NEXT = "NEXT LESSON";
                STR_PREV = "TRY AGAIN";
            } else {
                STR_NEXT = "NEXT";
                STR_PREV = "BACK";
            }
            layout_action.setVisibility(View.VISIBLE);
            lp.weight = 50;
            btnPrev.setLayoutParams(lp);
            lp2.weight = 50;
            btnNext.setLayoutParams(lp2);
            btnNext.setText(STR_NEXT);
            btnPrev.setText(STR_PREV);
        }
    }

    /**
     * Applies progress after a lesson ends: compares the played lesson with the furthest reached
     * one, unlocks what comes next and may award badges and completion flags, then persists the
     * level JSON.
     */
    private void controlData() {
        // Refreshes levelPosition, unitPosition and lessonPosition before they are used as indexes
        // below.
        getStatus();
        Level levelReached = levels.get(levelPosition);
        LevelUnit unitReached = levels.get(levelPosition).getLevelUnits().get(unitPosition);
        LevelLesson lessonReached = levels.get(levelPosition).getLevelUnits().get(unitPosition).getLevelLessons().get(lessonPosition);
        Level levelNow = levels.get(positionLevel);
        LevelUnit unitNow = levels.get(positionLevel).getLevelUnits().get(unit_position);
        LevelLesson lessonNow = levels.get(positionLevel).getLevelUnits().get(unit_position).getLevelLessons().get(positionLesson);

        //periksa untuk varibel audio jika audio bisa di play kondisi
        if (levelReached.getCode().equalsIgnoreCase(levelNow.getCode()) && unitReached.getCode().equalsIgnoreCase(unitNow.getCode()) && lessonReached.getCode().equalsIgnoreCase(lessonNow.getCode())) {
            if (DetailLevelActivity.levelUnit.getLevelLessons().size() - 1 == positionLesson) {
                PreferencesUtil.getInstance(this).setCanPlayAudio(true);
            } else {
                PreferencesUtil.getInstance(this).setCanPlayAudio(false);
            }
        }

        // Ordinary lessons; closing lessons with code LC or LBNS are handled in the two branches
        // further down.
        if (!unitNow.getLevelLessons().get(positionLesson).getCode().equalsIgnoreCase("LC")
                && !unitNow.getLevelLessons().get(positionLesson).getCode().equalsIgnoreCase("LBNS")) {

            // Index 5 is treated as the last level and 11 as the last unit, and && stops before
            // get(positionLevel + 1) or get(unit_position + 1) would run on them.
            if (positionLevel != 5 && levels.get(positionLevel + 1).getLock() == 1
                    && levels.get(positionLevel + 1).getMinPoint() <= PreferencesUtil.getInstance(this).getPoint()
                    && unitNow.getLevelLessons().get(0).getLock() == 0
                    && unitNow.getLevelLessons().get(1).getLock() == 0
                    && unitNow.getLevelLessons().get(2).getLock() == 0
                    && unit_position != 11 && levelNow.getLevelUnits().get(unit_position + 1).getLock() == 0) {

                // Unlocks the next level together with its first unit and first lesson, so the
                // learner can enter it straight away.
                levels.get(positionLevel + 1).setLock(0);
                levels.get(positionLevel + 1).getLevelUnits().get(0).setLock(0);
                levels.get(positionLevel + 1).getLevelUnits().get(0).getLevelLessons().get(0).setLock(0);

                PreferencesUtil.getInstance(this).setCanPlayAudio(false);
                DetailLevelActivity.activity.finish();
                LevelActivity.activity.finish();
            }

            // Both unit indexes must be below 11, since the next unit after each is read.
            if (unitPosition != 11 && unit_position != 11) {
                Log.d(getClass().getSimpleName(), "unitPencapaian: " + unitPosition + " | unitSekarang: " + unit_position
                        + " | Lessson C locked? : " + unitReached.getLevelLessons().get(2).getLock()
                        + " | Can play audio: " + PreferencesUtil.getInstance(this).isCanPlayAudio()
                        + " | Next unit point: " + levelNow.getLevelUnits().get(unit_position + 1).getMinPoint()
                        + " | Our point now: " + PreferencesUtil.getInstance(this).getPoint());

                // Opens the next unit when the third lesson of the reached unit is unlocked, audio
                // may play and the points meet that unit's minimum. It awards one badge. The second
                // branch does the same from a unit with a bonus lesson once the reached unit's bonus
                // lesson is unlocked; a reached unit without a bonus lesson has no fourth lesson.
                if (unitReached.getLevelLessons().get(2).getLock() == 0
                        && PreferencesUtil.getInstance(this).isCanPlayAudio()
                        && levelNow.getLevelUnits().get(unit_position + 1).getMinPoint() <= PreferencesUtil.getInstance(this).getPoint()) {
                    LevelActivity.level.getLevelUnits().get(unitPosition + 1).setLock(0);
                    levels.get(levelPosition).getLevelUnits().get(unitPosition + 1).setLock(0);

                    LevelActivity.level.getLevelUnits().get(unitPosition + 1).getLevelLessons().get(0).setLock(0);
                    levels.get(levelPosition).getLevelUnits().get(unitPosition + 1).getLevelLessons().get(0).setLock(0);

                    PreferencesUtil.getInstance(this).setTotalBadge(PreferencesUtil.getInstance(this).getTotalBadge() + 1);
                    LessonManager.getInstance().getPaketLesson().setUnit_competed(1);

                    PreferencesUtil.getInstance(this).setCanPlayAudio(false);
                    DetailLevelActivity.activity.finish();
                } else if ((unit_position == 2 || unit_position == 5 || unit_position == 8 || unit_position == 11)
                        && unitReached.getLevelLessons().size() > 3 && unitReached.getLevelLessons().get(3).getLock() == 0
                        && levelNow.getLevelUnits().get(unit_position + 1).getMinPoint() <= PreferencesUtil.getInstance(this).getPoint()) {
                    LevelActivity.level.getLevelUnits().get(unitPosition + 1).setLock(0);
                    levels.get(levelPosition).getLevelUnits().get(unitPosition + 1).setLock(0);

                    LevelActivity.level.getLevelUnits().get(unitPosition + 1).getLevelLessons().get(0).setLock(0);
                    levels.get(levelPosition).getLevelUnits().get(unitPosition + 1).getLevelLessons().get(0).setLock(0);

                    PreferencesUtil.getInstance(this).setTotalBadge(PreferencesUtil.getInstance(this).getTotalBadge() + 1);
                    LessonManager.getInstance().getPaketLesson().setUnit_competed(1);

                    PreferencesUtil.getInstance(this).setCanPlayAudio(false);
                    DetailLevelActivity.activity.finish();
                }
            }

            // Unlocks the next lesson of this unit in all three lists so each screen sees the same
            // lock state; this branch needs a lesson after positionLesson, since LC and LBNS are
            // excluded.
            if (unitNow.getLevelLessons().get(positionLesson + 1).getLock() == 1) {
                LevelActivity.level.getLevelUnits().get(unit_position).getLevelLessons().get(positionLesson + 1).setLock(0);
                DetailLevelActivity.levelUnit.getLevelLessons().get(positionLesson + 1).setLock(0);
                levels.get(positionLevel).getLevelUnits().get(unit_position).getLevelLessons().get(positionLesson + 1).setLock(0);
            }

        } else if (unit_position != 2 && unit_position != 5 && unit_position != 8 && unit_position != 11) {
            if (levelNow.getLevelUnits().get(unit_position + 1).getMinPoint() <= PreferencesUtil.getInstance(this).getPoint()
                    && levelNow.getLevelUnits().get(unit_position + 1).getLock() == 1) {
                LevelActivity.level.getLevelUnits().get(unit_position + 1).setLock(0);
                levels.get(positionLevel).getLevelUnits().get(unit_position + 1).setLock(0);

                LevelActivity.level.getLevelUnits().get(unit_position + 1).getLevelLessons().get(0).setLock(0);
                levels.get(positionLevel).getLevelUnits().get(unit_position + 1).getLevelLessons().get(0).setLock(0);

                PreferencesUtil.getInstance(this).setTotalBadge(PreferencesUtil.getInstance(this).getTotalBadge() + 1);
                LessonManager.getInstance().getPaketLesson().setUnit_competed(1);

                PreferencesUtil.getInstance(this).setCanPlayAudio(false);
                DetailLevelActivity.activity.finish();
            }
        } else {
            // The closing lesson of the last unit of the last level: if the lesson after it is
            // still locked, the whole course counts as completed, with a badge, the
            // level-completed flag and HomeActivity.levelCompleted.
            if (unit_position == 11 && positionLevel == 5
                    && unitNow.getLevelLessons().get(positionLesson).getCode().equalsIgnoreCase("LC")) {
                if (unitNow.getLevelLessons().get(positionLesson + 1).getLock() == 1) {
                    PreferencesUtil.getInstance(this).setTotalBadge(PreferencesUtil.getInstance(this).getTotalBadge() + 1);
                    LessonManager.getInstance().getPaketLesson().setLevel_completed(1);
                    HomeActivity.levelCompleted = true;
                    DetailLevelActivity.activity.finish();
                    LevelActivity.activity.finish();
                }
            } else if (unit_position == 11) {
                //badge all level
                if (positionLevel != 5 && levels.get(positionLevel + 1).getLock() == 1
                        && unitNow.getLevelLessons().get(3).getLock() == 1
                        && unitNow.getLevelLessons().get(positionLesson).getCode().equalsIgnoreCase("LC")) {
                    // Level badge when the next level is still locked, lesson index 3 of this unit
                    // is still locked and the played lesson is LC, so the badge is given on the
                    // first LC completion.
                    PreferencesUtil.getInstance(this).setTotalBadge(PreferencesUtil.getInstance(this).getTotalBadge() + 1);
                    LessonManager.getInstance().getPaketLesson().setLevel_completed(1);
                }

                // Opens the next level with its first unit and lesson once its minimum points are
                // reached.
                if (positionLevel != 5 && levels.get(positionLevel + 1).getMinPoint() <= PreferencesUtil.getInstance(this).getPoint()
                        && levels.get(positionLevel + 1).getLock() == 1) {

                    levels.get(positionLevel + 1).setLock(0);
                    levels.get(positionLevel + 1).getLevelUnits().get(0).setLock(0);
                    levels.get(positionLevel + 1).getLevelUnits().get(0).getLevelLessons().get(0).setLock(0);

                    PreferencesUtil.getInstance(this).setCanPlayAudio(false);
                    DetailLevelActivity.activity.finish();
                    LevelActivity.activity.finish();
                }
            } else {
                //badge
                if (levelNow.getLevelUnits().get(unit_position + 1).getLevelLessons().get(1).getLock() == 1
                        && unitNow.getLevelLessons().get(3).getLock() == 1
                        && unitNow.getLevelLessons().get(positionLesson).getCode().equalsIgnoreCase("LC")) {
                    // Unit badge for units 2, 5 and 8 under the same first-completion test: LC
                    // played, this unit's fourth lesson still locked and the next unit's second
                    // lesson still locked.
                    PreferencesUtil.getInstance(this).setTotalBadge(PreferencesUtil.getInstance(this).getTotalBadge() + 1);
                    LessonManager.getInstance().getPaketLesson().setUnit_competed(1);
                }

                // Opens the next unit and its first lesson once its minimum points are met; no
                // badge here, since the badge step above handles it.
                if (levelNow.getLevelUnits().get(unit_position + 1).getMinPoint() <= PreferencesUtil.getInstance(this).getPoint()
                        && levelNow.getLevelUnits().get(unit_position + 1).getLock() == 1) {
                    LevelActivity.level.getLevelUnits().get(unit_position + 1).setLock(0);
                    levels.get(positionLevel).getLevelUnits().get(unit_position + 1).setLock(0);

                    LevelActivity.level.getLevelUnits().get(unit_position + 1).getLevelLessons().get(0).setLock(0);
                    levels.get(positionLevel).getLevelUnits().get(unit_position + 1).getLevelLessons().get(0).setLock(0);
                    PreferencesUtil.getInstance(this).setCanPlayAudio(false);
                    DetailLevelActivity.activity.finish();
                }
            }

            // Opens the next level once lesson index 3 of unit 11 in this level is unlocked and
            // the points are met.
            if (positionLevel != 5 && levels.get(positionLevel + 1).getLock() == 1
                    && levels.get(positionLevel).getLevelUnits().get(11).getLevelLessons().get(3).getLock() == 0
                    && levels.get(positionLevel + 1).getMinPoint() <= PreferencesUtil.getInstance(this).getPoint()) {
                levels.get(positionLevel + 1).setLock(0);
                levels.get(positionLevel + 1).getLevelUnits().get(0).setLock(0);
                levels.get(positionLevel + 1).getLevelUnits().get(0).getLevelLessons().get(0).setLock(0);

                PreferencesUtil.getInstance(this).setCanPlayAudio(false);
                DetailLevelActivity.activity.finish();
                LevelActivity.activity.finish();
            }

            // Finishing LC unlocks the lesson after it in all three lists and returns RESULT_OK
            // with isBonusActive to the caller.
            if (unitNow.getLevelLessons().get(positionLesson).getCode().equalsIgnoreCase("LC")
                    && unitNow.getLevelLessons().get(positionLesson + 1).getLock() == 1) {
                LevelActivity.level.getLevelUnits().get(unit_position).getLevelLessons().get(positionLesson + 1).setLock(0);
                DetailLevelActivity.levelUnit.getLevelLessons().get(positionLesson + 1).setLock(0);
                levels.get(positionLevel).getLevelUnits().get(unit_position).getLevelLessons().get(positionLesson + 1).setLock(0);
                Intent mIntent = getIntent();
                mIntent.putExtra("isBonusActive", true);
                setResult(RESULT_OK, mIntent);
            }
        }

        // Runs last, after every lock change above, so the stored level JSON is written once per
        // close-out.
        PreferencesUtil.getInstance(this).setLevelInfoJson(JSONRebuildUtil.getJSON());
    }

    /**
     * Builds one ResultLesson row from the LessonManager package and inserts it into SQLite, then
     * closes the database. Online, doSubmit sends the stored rows and closes the screen when it
     * returns; offline, the screen closes at once and the row waits for a later submit.
     */
    private void saveData(){
        if(InternetUtil.isOnline(this)){
            LessonManager.getInstance().
                    getPaketLesson().setTotal_point(PointParameter.getInstance().getPointUpdate());

            // The level id is one-based; unit and lesson ids are ordinals among unlocked entries
            // from getUnitId and getLessonId. controlData runs first, so the unit and level
            // completion flags it sets are in the row.
            int level_code = positionLevel + 1;
            int unit_code = getUnitId();

            int lesson_code = getLessonId();
            long listening_time = LessonManager.getInstance().getPaketLesson().getListening_time();
            int view_script = LessonManager.getInstance().getPaketLesson().getView_script();
            int grammar_correct = LessonManager.getInstance().getPaketLesson().getGrammar_correct();
            int grammar_attempt = LessonManager.getInstance().getPaketLesson().getGrammar_attempt();
            int comprehension_correct = LessonManager.getInstance().getPaketLesson().getComprehension_correct();
            int comprehension_attempt = LessonManager.getInstance().getPaketLesson().getComprehension_attempt();
            int listening_duretion = LessonManager.getInstance().getPaketLesson().getListening_duretion();
            int level_completed = LessonManager.getInstance().getPaketLesson().getLevel_completed();
            int unit_competed = LessonManager.getInstance().getPaketLesson().getUnit_competed();
            int total_point = LessonManager.getInstance().getPaketLesson().getTotal_point();

            ResultLesson mResultLesson = new ResultLesson(
                    level_code,
                    unit_code,
                    lesson_code,
                    listening_time,
                    view_script,
                    grammar_correct,
                    grammar_attempt,
                    comprehension_correct,
                    comprehension_attempt,
                    listening_duretion,
                    level_completed,
                    unit_competed,
                    total_point);

            dbAdapter.insert(mResultLesson);
            dbAdapter.close();

            // dbAdapter is closed just above; doSubmit reopens it only to delete rows after a
            // successful response.
            doSubmit();
        }else{
            LessonManager.getInstance().
                    getPaketLesson().setTotal_point(PointParameter.getInstance().getPointUpdate());

            int level_code = positionLevel + 1;
            int unit_code = getUnitId();

            int lesson_code = getLessonId();
            long listening_time = LessonManager.getInstance().getPaketLesson().getListening_time();
            int view_script = LessonManager.getInstance().getPaketLesson().getView_script();
            int grammar_correct = LessonManager.getInstance().getPaketLesson().getGrammar_correct();
            int grammar_attempt = LessonManager.getInstance().getPaketLesson().getGrammar_attempt();
            int comprehension_correct = LessonManager.getInstance().getPaketLesson().getComprehension_correct();
            int comprehension_attempt = LessonManager.getInstance().getPaketLesson().getComprehension_attempt();
            int listening_duretion = LessonManager.getInstance().getPaketLesson().getListening_duretion();
            int level_completed = LessonManager.getInstance().getPaketLesson().getLevel_completed();
            int unit_competed = LessonManager.getInstance().getPaketLesson().getUnit_competed();
            int total_point = LessonManager.getInstance().getPaketLesson().getTotal_point();

            ResultLesson mResultLesson = new ResultLesson(
                    level_code,
                    unit_code,
                    lesson_code,
                    listening_time,
                    view_script,
                    grammar_correct,
                    grammar_attempt,
                    comprehension_correct,
                    comprehension_attempt,
                    listening_duretion,
                    level_completed,
                    unit_competed,
                    total_point);

            dbAdapter.insert(mResultLesson);
            dbAdapter.close();
            // Offline: the row stays in SQLite for a later online submit.
            finish();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.slide_in);
        }
    }

    /**
     * Handles a Next click. On the last page with the counter ahead it closes out the lesson; on
     * the last comprehension or last grammar page it scores that section; otherwise it steps one
     * page forward when the counter allows it and, on reaching the last page, shows the result
     * popup.
     */
    public void onNext() {
        // Greys Next first; it is turned blue again only if the counter stays ahead of the page
        // reached, and the grey colour makes the click listener ignore further clicks.
        canNotToNextBottonColor();
        if (isMax()) {
            if(isActiveToNext()){
                popup.dismiss();
                mViewPager.removeAllViews();
                controlData();
                saveData();

            }
        }

        // Scoring runs before the gate check below, so any counter change that toTheNext makes
        // when every answer is right is seen by this same click.
        if (mViewPager.getCurrentItem() == lesson.getListComprehension().size()) {
            toSavePaketLessonComphrehension();
        }

        // count - 2 is the last grammar question page; with count 10 that is page 8.
        if (mViewPager.getCurrentItem() == count - 2) {
            toSavePaketLessonGrammar();
        }

        if (!isMax()) {
            if(isActiveToNext()){
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                toVisibleButton();
                if (LessonManager.getInstance().getTheNext() > mViewPager.getCurrentItem()) {
                    setChangeColorBottonNext();
                }
                if (isMax()) {
                    if(isActiveToNext()){
                        // New total is tempPoint plus the earned points from PointParameter; with
                        // tempPoint 120 and 15 earned, the popup shows 135.
                        PreferencesUtil.getInstance(this).
                                setPoint(tempPoint + PointParameter.getInstancePreference(this).getPointUpdate());

                        txt_lesson_result.setText(PreferencesUtil.getInstance(this).getPoint() + "");
                        txt_lesson_unit.setText(getStringPopUp());

                        popup.show();

                    }
                }
            }
        }
    }

    /**
     * Walks levels, then units, then lessons in order, keeping the last unlocked index at each
     * depth, and returns at the first locked entry. With level 0 open, units 0 and 1 open, every
     * lesson of unit 0 open and only lessons 0 and 1 of unit 1 open, the result is level 0, unit
     * 1, lesson 1. If the first level is locked, the fields keep their earlier values.
     */
    private void getStatus(){
        for(int i = 0 ; i < levels.size() ;i++){
            if(levels.get(i).getLock() == 0){
                levelPosition = i;
                for(int j = 0 ; j < levels.get(i).getLevelUnits().size() ;j++){
                    if(levels.get(i).getLevelUnits().get(j).getLock() == 0 ){
                        unitPosition = j;
                        for(int k = 0 ; k < levels.get(i).getLevelUnits().get(j).getLevelLessons().size() ;k++){
                            if(levels.get(i).getLevelUnits().get(j).getLevelLessons().get(k).getLock() == 0 ){
                                lessonPosition = k;
                            }else {
                               return;
                            }
                        }
                    }else {
                        return;
                    }
                }

            }else {
                return;
            }
        }
    }


    /**
     * Counts unlocked units across all levels in order and returns the count on reaching the
     * current unit. With all 12 units of level 0 unlocked, the third unit of level 1 gets id 15.
     */
    private int getUnitId() {
        LevelUnit levelUnitNow = levels.get(positionLevel).getLevelUnits().get(unit_position);
        int unitId = 0;

        for(int i = 0 ; i < levels.size() ;i++){
            for(int j = 0 ; j < levels.get(i).getLevelUnits().size() ;j++){
                if(levels.get(i).getLevelUnits().get(j).getLock() == 0){
                    unitId++;
                    // Matched by object identity, so the unit must be the same instance held in
                    // levels.
                    if(levels.get(i).getLevelUnits().get(j) == levelUnitNow){
                       return unitId;
                    }
                }
            }
        }
        // Reached only when the current unit is not found among the unlocked units; the result is
        // then the total of unlocked units.
        return unitId;
    }

    /**
     * Same count as getUnitId but over unlocked lessons, giving a running id across every level
     * and unit up to the current lesson.
     */
    private int getLessonId(){
        LevelLesson levelLessonNow = levels.get(positionLevel).getLevelUnits().get(unit_position).getLevelLessons().get(positionLesson);
        int lessonId = 0;

        for(int i = 0 ; i < levels.size() ;i++){
            for( int j = 0 ; j < levels.get(i).getLevelUnits().size() ;j++) {
                for (int k = 0; k < levels.get(i).getLevelUnits().get(j).getLevelLessons().size(); k++) {
                    if (levels.get(i).getLevelUnits().get(j).getLevelLessons().get(k).getLock() == 0
                            && levels.get(i).getLevelUnits().get(j).getLevelLessons().get(k).getLock() == 0) {
                        lessonId++;
                        if (levels.get(i).getLevelUnits().get(j).getLevelLessons().get(k) == levelLessonNow) {
                            return lessonId;
                        }
                    }
                }
            }
        }
        return lessonId;
    }


    /**
     * Handles a Prev click; page 0 ignores it.
     */
    public void onPrev() {
        if (isMin()) {
        } else {
            // TRY AGAIN on the comprehension result page clears the comprehension answers and
            // restarts the lesson from page 0.
            if (isResultOne()) {
                LessonManager.getInstance().clearComprehension();
                mViewPager.setCurrentItem(0);
                setChangeColorBottonNext();
            } else if (isResultTwo()) {
                // TRY AGAIN on the grammar result page clears the grammar answers and jumps to the
                // first grammar page; with 3 comprehension questions that is page 5.
                LessonManager.getInstance().clearGrammar();
                mViewPager.setCurrentItem(lesson.getListComprehension().size() + 2);
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                setChangeColorBottonNext();
            }
            toVisibleButton();
        }
    }

    private boolean isResultOne() {
        return mViewPager.getCurrentItem() == lesson.getListComprehension().size() + 1;
    }

    private boolean isResultTwo() {
        return isMax();
    }

    /**
     * True while LessonManager's step counter is ahead of the current page; with the counter at 4,
     * pages 0 to 3 can move on but page 4 cannot.
     */
    private boolean isActiveToNext() {
        boolean active = false;
        Log.d("Test data", "cek lesson : " + LessonManager.getInstance().getTheNext() + " current : "
                + mViewPager.getCurrentItem());
        if (LessonManager.getInstance().getTheNext() > mViewPager.getCurrentItem()) {
            active = true;
            Log.d("Succes", "Lesson : " + LessonManager.getInstance().getTheNext() + " current : "
                    + mViewPager.getCurrentItem());
        }
        return active;
    }

    /**
     * Each click updates the pager first and then runs the page action for the page reached.
     */
    private void initAction() {
        btnPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPrev();
                anotherAction(getCurentItem());
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            int colorOff = 0xffcfcdcd;
            @Override
            public void onClick(View v) {

                // toHexString(0xffcfcdcd) is "ffcfcdcd"; dropping the alpha gives "#cfcdcd", the
                // grey canNotToNextBottonColor sets, so a grey Next does nothing.
                if(btnNext.getTextColors().getDefaultColor() == Color.parseColor("#"+Integer.toHexString(colorOff).substring(2))){
                }else {
                    onNext();
                    anotherAction(getCurentItem());
                }
            }
        });

    }

    public int getCurentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Runs the page action on the fragment at position: result pages learn which section they
     * show, comprehension pages start playback and grammar pages build their answer buttons.
     */
    private void anotherAction(final int position) {
        if (position == 0) {
        } else if (position == count - 1 || position == lesson.getListComprehension().size() + 1) {
            ResultLessonFragmentActivity frag1;
            // instantiateItem is called only to get the fragment for that position; the cast holds
            // only if the adapter puts a ResultLessonFragmentActivity there.
            frag1 = (ResultLessonFragmentActivity) mViewPager.getAdapter().instantiateItem(mViewPager, position);
            if (position == count - 1) {
                frag1.setValueResult("Grammar");
            } else {
                frag1.setValueResult("Comprehension");
            }
        } else if (position <= lesson.getListComprehension().size()) {
            LessonComprehensionActivity frag1;
            // Positions 1 up to the comprehension count are comprehension question pages.
            frag1 = (LessonComprehensionActivity) mViewPager.getAdapter().instantiateItem(mViewPager, position);
            frag1.getPlay();
        } else {
            // Grammar pages get the call 100 ms later through a new main-thread Handler rather
            // than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LessonGrammarActivity frag1;
                    frag1 = (LessonGrammarActivity) mViewPager.getAdapter().instantiateItem(mViewPager, position);
                    frag1.dynamicalButtonAnswer();
                }
            }, 100);
        }
    }

    /**
     * Counts right comprehension answers, adds them and the number answered to the package totals
     * and moves the counter on only when every question is right. With 4 questions and 3 right,
     * correct rises by 3, attempts by 4, and the counter stays put.
     */
    public void toSavePaketLessonComphrehension() {
        int result = 0;
        // Loops over the recorded answers while indexing the lesson's question list, so answers
        // are matched to questions by position.
        for (int i = 0; i < LessonManager.getInstance().getQuestionAnswersComprehension().size(); i++) {
            DPOption op = getOptions(
                    lesson.getListComprehension().get(i).getListOptions(),
                    LessonManager.getInstance().getAIdComprehension(lesson.getListComprehension().get(i).getId()));
            if (op != null) {
                if (op.getIsCorrect() == 1)
                    result++;
            }
        }
        LessonManager.getInstance().
                getPaketLesson().
                setComprehension_correct(LessonManager
                        .getInstance()
                        .getPaketLesson()
                        .getComprehension_correct() + result);

        LessonManager.getInstance().
                getPaketLesson().
                setComprehension_attempt(LessonManager
                        .getInstance()
                        .getPaketLesson()
                        .getComprehension_attempt() + LessonManager
                        .getInstance()
                        .getQuestionAnswersComprehension()
                        .size());
        // Compared with all questions in the lesson, not only the answered ones.
        if (result == lesson.getListComprehension().size()) {
            LessonManager
                    .getInstance().toTheNext();
            setChangeColorBottonNext();
        }
    }

    /**
     * Same scoring for grammar. A question with empty text is checked by comparing its answer
     * string with the stored answer string; any other question is checked through the chosen
     * option's correct flag.
     */
    public void toSavePaketLessonGrammar() {
        int result = 0;
        for (int i = 0; i < LessonManager
                .getInstance().getQuestionAnswersGrammar().size(); i++) {
            String question = lesson.getListGrammar().get(i).getQuestion();
            if (question.equals("") || question.isEmpty() || question.equals(null)) {
                if (lesson.getListGrammar().get(i).getAnswer()
                        .equals(LessonManager.getInstance()
                                .getAIdGrammarToString(lesson.getListGrammar().get(i).getId() + ""))) {
                    result++;
                }
            } else {
                DPOption op = getOptions(
                        lesson.getListGrammar().get(i).getListOptions(),
                        LessonManager.getInstance().getAIdGrammar(lesson.getListGrammar().get(i).getId() + ""));
                if (op != null) {
                    if (op.getIsCorrect() == 1)
                        result++;
                }
            }
        }

        LessonManager.getInstance().
                getPaketLesson().
                setGrammar_correct(LessonManager
                        .getInstance()
                        .getPaketLesson()
                        .getGrammar_correct() + result);

        LessonManager.getInstance().
                getPaketLesson().
                setGrammar_attempt(LessonManager
                        .getInstance().getPaketLesson()
                        .getGrammar_attempt() + LessonManager
                        .getInstance().getQuestionAnswersGrammar().size());

        if (result == lesson.getListGrammar().size()) {
            LessonManager
                    .getInstance().toTheNext();
            setChangeColorBottonNext();
        }
    }

    /**
     * Linear search by option id; returns null when nothing matches, which the scoring loops count
     * as wrong.
     */
    private DPOption getOptions(List<DPOption> options, int id) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getId() == id) {
                return options.get(i);
            }
        }
        return null;
    }

    /**
     * Builds the result popup once in onCreate; onNext fills its point and title texts just before
     * showing it.
     */
    private void initPopUp() {
        popup = new Dialog(this, android.R.style.Theme_Translucent);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back does not close the popup; a tap on its outer layout or a share action does.
        popup.setCancelable(false);
        popup.setContentView(R.layout.popup_welranor_lesson);

        txt_lesson_result = (TextView) popup.findViewById(R.id.txt_lesson_result);
        txt_lesson_unit = (TextView) popup.findViewById(R.id.txt_lesson_unit);
        txtTitle = (TextView) popup.findViewById(R.id.txtTitle);

        imgViewPopUp = (ImageView) popup.findViewById(R.id.imgViewPopUp);

        layoutViewPopup = (LinearLayout) popup.findViewById(R.id.layout_view_popup);

        btnShare = (Button) popup.findViewById(R.id.share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a connection because a returned share is posted to the server for
                // bonus points.
                if(InternetUtil.isOnline(LessonActivity.this)){
                    Log.d("PHOTOSHARE","OK");
                    // The texts change before the bitmap is taken for sharing; onResume and the
                    // share dialog's Cancel put the originals back.
                    btnShare.setText("mobile.studyhub.example");
                    txtTitle.setText("StudyHub");
                    popupShare.show();
                }else {
                    Toast.makeText(LessonActivity.this, "You must online to share this result.", Toast.LENGTH_LONG).show();
                }
            }
        });


        // The badge image depends only on the lesson code and positions, so it is set once here.
        imgViewPopUp.setImageDrawable(getImagePopUp());

        final LinearLayout layout_parent_popup = (LinearLayout) popup.findViewById(R.id.layout_parent_popup);
        layout_parent_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size; a view that has not
     * been laid out has zero size and createBitmap throws.
     */
    public Bitmap layoutToBitmap(View view) {
        Bitmap returnedBitmap =
                Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
        // Kept in the bitmap field so onDestroy can recycle it.
        bitmap = returnedBitmap;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Sizes the popup content to 80% of the screen width, rounded down to twentieths, 18 units
     * wide and 20 high. For a 1080-pixel screen: 864 / 20 = 43, so 774 by 860.
     */
    private void setLayoutPopUpSize(){
        final LinearLayout layout_view_popup = (LinearLayout) popup.findViewById(R.id.layout_view_popup);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;

        int finishWidth = (int) (width * 0.8);
        int max = 20;
        int result = finishWidth/max;
        int finishWidthWishChange = result * 18;
        int finishHeightWishChange = result * 20;

        layout_view_popup.getLayoutParams().width = finishWidthWishChange;
        layout_view_popup.getLayoutParams().height = finishHeightWishChange;

    }

    /**
     * Posts the share for this lesson to the social-media points endpoint. A JSON null in errors,
     * which org.json's getString returns as "null", means success: the returned point total is
     * stored and level info is reloaded.
     */
    public void doSubmitShare() {
        PostInternetTask post = new PostInternetTask(this, new InternetConnectionListener() {

            @Override
            public void onStart() {
                // The dialog is built and shown through the main-thread handler.
                handlers.post(new Runnable() {
                    @Override
                    public void run() {
                        dialogShare = new ACProgressFlower.Builder(LessonActivity.this)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialogShare.show();
                    }
                });
            }

            @Override
            public void onDone(String response) {
                System.out.println("SHARE " + response);
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    // If errors is missing entirely, getString throws and the catch shows the
                    // generic try-again toast.
                    if (!jObj.getString("errors").equals("null")) {
                        Toast.makeText(LessonActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LessonActivity.this, "Share Success. You got bonus points.", Toast.LENGTH_LONG).show();
                        PreferencesUtil.getInstance(LessonActivity.this).setPoint(jObj.getInt("point"));
                        loadLevelInfo();
                    }
                    dialogShare.dismiss();
                } catch (JSONException e) {

                    dialogShare.dismiss();
                    Toast.makeText(LessonActivity.this, "Sorry, try again later.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onConnectionError(String errorMessage) {
                dialogShare.dismiss();
            }
        });
        // The lesson id is the running id from getLessonId.
        post.addPair("lesson_id", "" + getLessonId());
        post.addPair("type", "share");
        post.addPair("media", "any");

        post.execute(new String[]{URLAddress.POINT_SOCMED});
    }

    /**
     * Refreshes file server, points, total badges and the raw level JSON from the server; the
     * stored level JSON is replaced by the server's copy.
     */
    private void loadLevelInfo() {
        InternetTask internet = new InternetTask(this, new InternetConnectionListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onDone(String response) {
                System.out.println("response level info: " + response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    PreferencesUtil.getInstance(LessonActivity.this).setFileServer(json.getString("file_server"));
                    PreferencesUtil.getInstance(LessonActivity.this).setPoint(json.getInt("point"));
                    PreferencesUtil.getInstance(LessonActivity.this).setTotalBadge(json.getInt("total_badge"));
                    PreferencesUtil.getInstance(LessonActivity.this).setLevelInfoJson(response);

                } catch (JSONException e) {

                    Toast toast = Toast.makeText(LessonActivity.this, R.string.sorry_try_again_later, Toast.LENGTH_SHORT);
                    toast.show();
                }

            }

            @Override
            public void onConnectionError(String errorMessage) {
                Toast.makeText(LessonActivity.this, errorMessage + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT)
                        .show();
            }
        });
        internet.execute(new String[]{URLAddress.URL_LEVEL_INFO});
    }

    /**
     * Sends every stored SQLite row at once. Any "errors" key means failure and leaves the rows
     * for a later send. On success the rows are deleted and the server point total is stored. The
     * activity finishes in both cases, and also when the connection fails, which leaves the rows
     * too. The progress dialog cannot be cancelled, so a back press cannot close the lesson out a
     * second time while the rows are on their way.
     */
    public void doSubmit() {
        PostInternetTask post = new PostInternetTask(this, new InternetConnectionListener() {

            @Override
            public void onStart() {
                // The dialog is built and shown through the main-thread handler; the response
                // handlers dismiss it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new ACProgressFlower.Builder(LessonActivity.this)
                                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                .themeColor(Color.WHITE)
                                .fadeColor(Color.DKGRAY).build();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }

            @Override
            public void onDone(String response) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    // Unlike doSubmitShare, the mere presence of an errors key counts as failure
                    // here.
                    if (jObj.has("errors")) {
                        Toast.makeText(LessonActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        dbAdapter.open();
                        dbAdapter.deleteAll();
                        dbAdapter.close();
                        // The server returns the point total as a string, so it is parsed with
                        // Integer.parseInt.
                        PreferencesUtil.getInstance(LessonActivity.this).setPoint(Integer.parseInt(jObj.getString("point")));
                    }
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.slide_in);
                } catch (JSONException e) {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.slide_in);
                    Toast.makeText(LessonActivity.this, "Server Maintenance. Turn off Internet Connections to Offline Mode", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(String errorMessage) {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.slide_in);
                Toast.makeText(LessonActivity.this, errorMessage + ", " + getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT)
                        .show();
            }
        });
        post.addPair("data", JSONRebuildUtil.getJSONFromSQLite(this).toString());
        post.execute(new String[]{URLAddress.MULTIPLE_SUBMIT});
    }


    /**
     * Clears the LessonManager singleton on every exit path, so the next lesson starts with no
     * answers, counter or totals.
     */
    @Override
    public void finish() {
        LessonManager.getInstance().clearAll();
        super.finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.slide_in);
    }

    /**
     * Blue Next text marks the button as active.
     */
    public void setChangeColorBottonNext() {
        btnNext.setTextColor(Color.parseColor("#2a89b9"));
    }

    /**
     * This grey is the colour the Next click listener treats as disabled.
     */
    public void canNotToNextBottonColor() {
        btnNext.setTextColor(Color.parseColor("#cfcdcd"));
    }

    public String getLevel() {
        return level;
    }

    public String getUnit() {
        return unit;
    }

    public String getDetailUnit() {
        return detailUnit;
    }

    /**
     * Returns the activity itself.
     */
    public Context getContext() {
        return this;
    }


    /**
     * LA and LB lessons show the points badge. LC shows the unit image for every unit but the
     * last, the level badge for the last unit of every level but the last, and the finish badge at
     * the very end. Any other code shows the points badge.
     */
    private Drawable getImagePopUp(){
        Drawable drawable = null;
        if(lesson.getCode().equals("LA") || lesson.getCode().equals("LB")){
            drawable = gerFromResource("badge_points");
        }else if(lesson.getCode().equals("LC")){
            // sizeUnit and maxLevel come from the intent, so the last unit is sizeUnit - 1 and the
            // last level maxLevel - 1.
            if(unit_position < sizeUnit - 1){
                drawable = loadFileToDrawable(unit_position);
            }else {
                if(positionLevel < maxLevel - 1){
                    drawable = gerFromResource("badge_level");
                }else {
                    drawable = gerFromResource("badge_finish");
                }
            }
        }else {
            drawable = gerFromResource("badge_points");
        }

        return drawable;
    }


    /**
     * Popup title chosen by the same cases as the image. For an LC lesson at level position 1 and
     * unit position 3 of 12 units it reads "Level 2 Unit 4"; for LA or LB it adds the unit and
     * lesson name.
     */
    private String getStringPopUp(){
        String value ="";
        if(lesson.getCode().equals("LA") || lesson.getCode().equals("LB")){
            value = "Level " + (positionLevel + 1 ) +" "+unit+" "+lesson.getName();
        }else if(lesson.getCode().equals("LC")){
            if(unit_position < sizeUnit - 1){
                value = "Level " + (positionLevel + 1)+" "+unit;
            }else {
                if(positionLevel < maxLevel -1){
                    value = "Level " + (positionLevel + 1);
                }else {
                    value = "All Level";
                }
            }
        }else {
            value = unit+" "+lesson.getName();
        }

        return value;
    }

    /**
     * Looks a mipmap up by name; an unknown name makes getIdentifier return 0 and getDrawable
     * throw Resources.NotFoundException.
     */
    private Drawable gerFromResource(String img){
        return getResources().getDrawable(getResources().getIdentifier(img,"mipmap", getPackageName()));
    }

    /**
     * Builds CONTENT_FILE_PATH/levelCode/unitN.png with N one-based, so unit position 3 loads
     * unit4.png; createFromPath returns null if the file cannot be decoded, leaving the popup
     * image empty.
     */
    private Drawable loadFileToDrawable(int position) {
        String namaFile = "unit" + (position + 1);
        String filepath = Constant.CONTENT_FILE_PATH + "/" + levelCode + "/" + namaFile + ".png";
        Drawable d = Drawable.createFromPath(filepath);
        return d;
    }

    /**
     * Same close-out as onBackPressed: on the last page, with the step counter ahead, the lesson
     * is unlocked onward and saved, and saveData closes the screen (online, once the submit has
     * returned).
     */
    public void UpdateDataToOldActivity(){
        if(isMax()){
            if(isActiveToNext()){
                popup.dismiss();
                mViewPager.removeAllViews();
                controlData();
                saveData();
                return;
            }
        }
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.slide_in);
    }

    /**
     * Back on the last page with the counter ahead closes out the lesson just as Next would;
     * anywhere else the lesson is left with nothing saved.
     */
    @Override
    public void onBackPressed() {
        if(isMax()){
            if(isActiveToNext()){
                popup.dismiss();
                mViewPager.removeAllViews();
                controlData();
                saveData();
                return;
            }
        }
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.slide_in);
    }

    /**
     * Recycles the two share bitmaps and closes the database, which saveData may already have
     * closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(bitmap != null){
            bitmap.recycle();
        }

        if(image != null){
            image.recycle();
        }

        dbAdapter.close();
    }

    /**
     * Initialises the Facebook SDK, creates the callbackManager that onActivityResult forwards to
     * and builds the share-target popup.
     */
    private void shareDialog() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        popupShare = new Dialog(this, android.R.style.Theme_Translucent);
        popupShare.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        popupShare.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupShare.setCancelable(false);
        popupShare.setContentView(R.layout.popup_share);

        ImageView btnFacebook = (ImageView) popupShare.findViewById(R.id.btnFacebook);
        ImageView btnTwitter = (ImageView) popupShare.findViewById(R.id.btnTwitter);
        ImageView btnWechat = (ImageView) popupShare.findViewById(R.id.btnWechat);
        ImageView btnMore = (ImageView) popupShare.findViewById(R.id.btnMore);
        Button btnCancel = (Button) popupShare.findViewById(R.id.btnCancel);

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each target is used only if its app package is installed; otherwise a toast
                // explains why.
                if (AppUtil.isAppInstalled(LessonActivity.this, "com.facebook.katana")) {
                    facebookShare();
                } else {
                    Toast.makeText(LessonActivity.this, "You must install Facebook to share.", Toast.LENGTH_LONG).show();
                }
                // The result popup is dismissed whether or not the share went ahead.
                popup.dismiss();
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isAppInstalled(LessonActivity.this, "com.twitter.android")) {
                    sharePackage("com.twitter.android");
                } else {
                    Toast.makeText(LessonActivity.this, "You must install Twitter to share.", Toast.LENGTH_LONG).show();
                }
                popup.dismiss();
            }
        });

        btnWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isAppInstalled(LessonActivity.this, "com.tencent.mm")) {
                    wechatShare();
                } else {
                    Toast.makeText(LessonActivity.this, "You must install WeChat to share.", Toast.LENGTH_LONG).show();
                }
                popup.dismiss();
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty package name makes sharePackage show the system chooser.
                sharePackage("");
                popup.dismiss();
            }
        });

        // Cancel puts back the texts that the share button swapped in.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShare.setText("Share!");
                txtTitle.setText("Congratulations!");
                popupShare.dismiss();
            }
        });
    }

    /**
     * Renders the popup content to a bitmap, inserts it into MediaStore and sends its URI as a PNG
     * ACTION_SEND. With a package the intent goes straight to that app; with an empty one a
     * chooser is shown. Request code 1 makes a RESULT_OK return submit the share bonus.
     */
    private void sharePackage(String packages) {
        image = layoutToBitmap(layoutViewPopup);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // insertImage stores the image in the device's media store and returns its content URI as
        // a string.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), image, "StudyHub Badge", null);
        Uri pathImage = Uri.parse(pathofBmp);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_SUBJECT, "StudyHub");
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_STREAM, pathImage);

        if (!packages.isEmpty()) {
            share.setPackage(packages);
        }
        if (!packages.isEmpty()) {
            startActivityForResult(share, 1);
        } else {
            //no package given, let the user pick the target app
            startActivityForResult(Intent.createChooser(share, "Share via"), 1);
        }

        popupShare.dismiss();
    }

    /**
     * A share that comes back with a post id earns the share bonus, as on the badges screen.
     */
    private void facebookShare() {
        image = layoutToBitmap(layoutViewPopup);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // The callback is registered on callbackManager, so it fires only because onActivityResult
        // forwards results to it.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (result.getPostId() != null) {
                    doSubmitShare();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        shareDialog.show(content);
        popupShare.dismiss();
    }

    /**
     * Posts the popup image to the WeChat timeline with a 150 by 150 thumbnail.
     */
    private void wechatShare() {
        image = layoutToBitmap(layoutViewPopup);
        WXImageObject imageObject = new WXImageObject(image);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        int THUMB_SIZE = 150;
        // The thumbnail is scaled before the full image is recycled, since it is drawn from that
        // image.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true);
        image.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBitmap, true);  // 设置缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneTimeline sends the image to the timeline rather than to a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        popupShare.dismiss();
    }

    /**
     * Tags the request with the type plus the current time in milliseconds, giving for example
     * "img" followed by the digits; a null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
