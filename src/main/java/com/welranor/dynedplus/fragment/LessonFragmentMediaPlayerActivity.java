/*
 * Shows one lesson as a page in the lesson pager: its picture, an audio player for its sound file,
 * a close button and a button that opens the script. onCreateView reads the page's position and
 * lesson from its arguments. getStatus then finds the furthest unlocked lesson, and the two are
 * compared. When they match and the stored preference says audio may not play yet, the Next
 * button, seek bar and script button stay disabled until the audio completes. State is shared
 * through static fields: HomeActivity.levels, LessonActivity.btnNext and this class's active flag.
 * Listening time and duration are copied into LessonManager's lesson package whenever the base
 * player records them.
 */
package com.welranor.dynedplus.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.dynedplus.HomeActivity;
import com.welranor.dynedplus.LessonActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.ViewScriptActivity;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.general.Display;
import com.welranor.dynedplus.model.levelcontent.DPLesson;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.model.levelstatus.LevelLesson;
import com.welranor.dynedplus.model.levelstatus.LevelUnit;
import com.welranor.dynedplus.util.PreferencesUtil;

import java.io.Serializable;

/**
 * Although it subclasses MusicPlayerFragmentActivity, it is used as a fragment: it inflates its
 * view in onCreateView and reads getArguments.
 */
public class LessonFragmentMediaPlayerActivity extends MusicPlayerFragmentActivity {

    /**
     * Index of this page in the host pager; startPlayProgressUpdater compares it with
     * LessonActivity.getCurentItem to detect that the user has swiped away.
     */
    private int position;
    private ImageView img, img_script;
    private LinearLayout toolbar_left, toolbar_right, header, body;
    private TextView toolbar_title;
    private String levelCode;
    private DPLesson lesson;
    private Display deviceSize;
    /**
     * Indices of the furthest unlocked level, unit and lesson, filled by getStatus; they stay 0 if
     * nothing is unlocked.
     */
    private int levelPosition = 0, unitPosition = 0, lessonPosition = 0;
    /**
     * Indices of the lesson this page shows, taken from the arguments; a missing key reads as 0.
     */
    private int lPosition = 0, uPosition = 0, lePosition = 0;
    private Level level,levelNow;
    private LevelUnit levelUnit,levelUnitNow;
    private LevelLesson levelLesson,levelLessonNow;
    /**
     * Static, so it is shared by every instance; set true when the script screen is opened and
     * false in onDestroy.
     */
    public static boolean active = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_lesson_fragment_media_player, container, false);
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("ValuePosition");
            levelCode = args.getString("ValueLevelCode");
            lesson = (DPLesson) args.getSerializable("ValueLesson");
            lPosition = args.getInt("LevelPosition");
            uPosition = args.getInt("UnitPosition");
            lePosition = args.getInt("LessonPosition");
        }
        // Must run before the lookups below, which index HomeActivity.levels with the positions it
        // sets.
        getStatus();
        Log.d("Position", "" + levelPosition);
        Log.d("Position", "" + unitPosition);
        Log.d("Position", "" + lessonPosition);
        //get data from homeActivity
        level = HomeActivity.levels.get(levelPosition);
        levelUnit = HomeActivity.levels.get(levelPosition).getLevelUnits().get(unitPosition);
        levelLesson = HomeActivity.levels.get(levelPosition).getLevelUnits().get(unitPosition).getLevelLessons().get(lessonPosition);
        //get data when event at activity
        levelNow = HomeActivity.levels.get(lPosition);
        levelUnitNow = HomeActivity.levels.get(lPosition).getLevelUnits().get(uPosition);
        levelLessonNow = HomeActivity.levels.get(lPosition).getLevelUnits().get(uPosition).getLevelLessons().get(lePosition);




        // initViewsExtend must come first, because initSizeLayout and actionActivity use the views
        // that initLayout finds.
        initViewsExtend(view);
        initSizeLayout(view);
        actionActivity();

        //sesuaikan result perbandingan data
        if (level.getCode().equalsIgnoreCase(levelNow.getCode()) && levelUnit.getCode().equalsIgnoreCase(levelUnitNow.getCode())
                && levelLesson.getCode().equalsIgnoreCase(levelLessonNow.getCode())) {
            if (!PreferencesUtil.getInstance(getActivity().getBaseContext()).isCanPlayAudio()) {
                LessonActivity.btnNext.setEnabled(false);
                LessonActivity.btnNext.setTextColor(Color.parseColor("#cfcdcd"));
                getMediaSeekBar().setEnabled(false);
                img_script.setImageResource(R.mipmap.view_script_off);
                img_script.setEnabled(false);
            }
        }
        else {
            LessonActivity.btnNext.setTextColor(Color.parseColor("#2a89b9"));
            LessonActivity.btnNext.setEnabled(true);
            getMediaSeekBar().setEnabled(true);
            img_script.setImageResource(R.mipmap.view_script);
            img_script.setEnabled(true);
        }

        // Glow icon shown until the pulse animation below finishes.
        getPlayPauseButton().setBackgroundResource(R.mipmap.iconplayglow);

        // The worker thread only posts back to the UI thread, so the animation is built and
        // attached on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // add animation
                        final Animation anim = new ScaleAnimation(
                                1f, 1.1f, // Start and end values for the X axis
                                // scaling
                                1f, 1.1f);
                        getPlayPauseButton().setAnimation(anim);
                        // A repeat count of 3 means four runs of 750 ms, about three seconds of
                        // pulsing.
                        anim.setRepeatCount(3);
                        anim.setDuration(750);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation a) {
                            }

                            public void onAnimationRepeat(Animation a) {
                            }

                            public void onAnimationEnd(Animation a) {
                                Log.d("ANIMS", "" + a.getRepeatCount());
                                // getRepeatCount returns the configured 3, not the number of runs
                                // done, so this branch runs whenever the animation ends and swaps
                                // the glow for the normal play/pause background.
                                if (a.getRepeatCount() == 3) {
                                    getPlayPauseButton().setBackgroundResource(R.drawable.play_pause);
                                    getPlayPauseButton().clearAnimation();
                                }
                            }
                        });
                    }
                });
            }
        }).start();


        getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The lesson is unlocked only when the seek bar's max equals the track duration.
                // The flag is then stored in preferences so later visits skip the lock, and the
                // Next and script buttons are re-enabled.
                if (getMediaSeekBar().getMax() == getMediaPlayer().getDuration()) {
                    PreferencesUtil.getInstance(getActivity().getBaseContext()).setCanPlayAudio(true);
                    LessonActivity.btnNext.setTextColor(Color.parseColor("#2a89b9"));
                    LessonActivity.btnNext.setEnabled(true);
                    getMediaSeekBar().setEnabled(true);
                    img_script.setImageResource(R.mipmap.view_script);
                    img_script.setEnabled(true);
                }
                // Records the play time into the lesson package, then resets the time label to 0.
                setPlayTime();

                getTime().setText(getDurationString(0));
            }
        });
        return view;
    }

    // finds the last unlocked level, unit and lesson, stopping at the first locked one
    private void getStatus() {
        for (int levels = 0; levels < HomeActivity.levels.size(); levels++) {
            if (HomeActivity.levels.get(levels).getLock() == 0) {
                levelPosition = levels;
                for (int units = 0; units < HomeActivity.levels.get(levels).getLevelUnits().size(); units++) {
                    if (HomeActivity.levels.get(levels).getLevelUnits().get(units).getLock() == 0) {
                        unitPosition = units;
                        for (int lessons = 0; lessons < HomeActivity.levels.get(levels).getLevelUnits().get(units).getLevelLessons().size(); lessons++) {
                            if (HomeActivity.levels.get(levels).getLevelUnits().get(units).getLevelLessons().get(lessons).getLock() == 0) {
                                lessonPosition = lessons;
                            } else {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                }
            } else {
                break;
            }
        }
    }

    public void initViewsExtend(View view) {
        initViews(view);
        initLayout(view);

        // Drawable.createFromPath returns null when the file can't be decoded, which leaves the
        // image view empty.
        img.setImageDrawable(loadFileToDrawable());
    }

    private Drawable loadFileToDrawable() {
        // The image sits in the level's folder under the content path, beside the audio file used
        // by getLinkMusic.
        String pathName = Constant.CONTENT_FILE_PATH + levelCode + "/" + lesson.getImage();
        return Drawable.createFromPath(pathName);
    }

    @Override
    public MediaPlayer getMediaPlayer(View view) {
        // MediaPlayer.create returns null if the file at getLinkMusic can't be prepared.
        return MediaPlayer.create(view.getContext(), Uri.parse(getLinkMusic()));
    }

    @Override
    public void setPlayTime() {
        super.setPlayTime();
        // getInstance is called before the static getPaketLesson accessor and its result is
        // discarded; the value written is the one the superclass just recorded.
        LessonManager.getInstance();
        LessonManager.getPaketLesson().setListening_time(super.getPlayTime());
    }

    @Override
    public void setListening_duration() {
        super.setListening_duration();
        LessonManager.getInstance();
        LessonManager.getPaketLesson().setListening_duretion(super.getListening_duration());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setOnOff(false);
        // Clears the shared flag that goToViewScript sets.
        active = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        setOnOff(false);

    }

    Runnable notification;

    @Override
    public void startPlayProgressUpdater() {
        if(((LessonActivity)getActivity()).getCurentItem() != position){
            getMediaPlayer().pause();
            setOnOff(false);
            getPlayPauseButton().setChecked(false);
            getMediaPlayer().seekTo(0);
            getMediaSeekBar().setProgress(0);
            getTime().setText(getDurationString(0));
        }
        getMediaSeekBar().setProgress(getMediaPlayer().getCurrentPosition());
        // The label takes whole seconds, for example 65300 ms becomes 65.
        getTime().setText(getDurationString(getMediaPlayer().getCurrentPosition() / 1000));

        if (getMediaPlayer().isPlaying()) {
            // A new Runnable is made each tick and kept in the field, so removeCallbacks cancels
            // the one most recently posted.
            notification = new Runnable() {
                @Override
                public void run() {
                    startPlayProgressUpdater();
                }
            };

            getHandler().postDelayed(notification, 1000);
        } else {
            // Playback has ended or was paused, so the player, button, seek bar and label are all
            // reset to position 0.
            getHandler().removeCallbacks(notification);
            getMediaPlayer().pause();
            setOnOff(false);
            getPlayPauseButton().setChecked(false);
            getMediaPlayer().seekTo(0);
            getMediaSeekBar().setProgress(0);
            getTime().setText(getDurationString(0));
        }
    }

    @Override
    public String getLinkMusic() {
        return Constant.CONTENT_FILE_PATH + levelCode + "/" + lesson.getAudio();
    }

    private void initLayout(View view) {
        img = (ImageView) view.findViewById(R.id.img);
        header = (LinearLayout) view.findViewById(R.id.header);
        toolbar_left = (LinearLayout) view.findViewById(R.id.toolbar_left);
        toolbar_right = (LinearLayout) view.findViewById(R.id.toolbar_right);
        body = (LinearLayout) view.findViewById(R.id.body);
        img_script = (ImageView) view.findViewById(R.id.img_script);
        toolbar_title = (TextView) view.findViewById(R.id.toolbar_title);
    }

    private void initSizeLayout(View view) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        deviceSize = new Display(width, height);

        int h_header;
        if (deviceSize.getHeight() > deviceSize.getWidth()) {
            // Portrait uses 7% of the height, landscape 8% of the width. For 1080×1920 portrait:
            // header 134 px, body 1786 px, picture 535 px square, script button 142 px square.
            h_header = (int) (deviceSize.getHeight() * (0.07));
        } else {
            h_header = (int) (deviceSize.getWidth() * (0.08));
        }
        header.getLayoutParams().height = h_header;
        header.getLayoutParams().width = width;
        int h_body = (int) (deviceSize.getHeight() - h_header);
        body.getLayoutParams().height = h_body;
        body.getLayoutParams().width = width;

        img.getLayoutParams().width = (int) (h_body * 0.3);
        img.getLayoutParams().height = (int) (h_body * 0.3);
        img_script.getLayoutParams().width = (int) (h_body * 0.08);
        img_script.getLayoutParams().height = (int) (h_body * 0.08);
        //header
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h_header / 2);
        // The close button finishes the host LessonActivity.
        addBtnActionHeader(R.mipmap.close_dropdown, view, h_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ((LessonActivity) getActivity()).finish();
            }
        });


    }

    /**
     * The resource must be a bitmap, or the BitmapDrawable cast fails. The icon is scaled to 80%
     * of the header height, for example 134 becomes 107 px. The right toolbar is given the same
     * width as the square button added on the left.
     */
    public ImageButton addBtnActionHeader(int img, View view, int height) {
        ImageButton imgBtn = imgButton(view, height);
        Drawable dr = getResources().getDrawable(img);
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int) (height * 0.8), (int) (height * 0.8), true));
        imgBtn.setImageDrawable(d);

        toolbar_left.addView(imgBtn);
        toolbar_right.getLayoutParams().width = height;
        return imgBtn;
    }

    private ImageButton imgButton(View view, int height) {
        ImageButton imgBtn = new ImageButton(view.getContext());
        imgBtn.setBackgroundColor(Color.TRANSPARENT);
        imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The button is square, sized height by height.
        imgBtn.setLayoutParams(new LinearLayout.LayoutParams(height, height));
        return imgBtn;
    }

    private void actionActivity() {
        img_script.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToViewScript(v);
            }
        });
    }

    private void goToViewScript(View v) {
        // Opening the script sets the shared active flag and marks view_script as 1 in the lesson
        // package before the script screen starts.
        active = true;
        LessonManager.getInstance();
        LessonManager.getPaketLesson().setView_script(1);

        Intent i = new Intent(getContext(), ViewScriptActivity.class);
        // getListScript's object must be Serializable, or the cast throws ClassCastException.
        i.putExtra("ViewScript", (Serializable) lesson.getListScript());
        startActivity(i);
    }


}
