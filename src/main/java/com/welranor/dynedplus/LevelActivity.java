/*
 * Shows one level's units on a rotating wheel, each item a colored circle under the unit's image,
 * grayed and half transparent when the unit is locked. The level arrives in the intent extras, and
 * its texts are parsed from JSON saved in preferences. Lock states are read from both the passed
 * Level and HomeActivity.levels. Selecting or clicking a unit refreshes a popup with its number,
 * its description and, if locked, which lessons or how many points are still needed; clicking the
 * centered unlocked unit or the popup opens DetailLevelActivity. A second popup shows the user's
 * points, and shortly after create and each resume the wheel moves to the last unlocked unit.
 * Several views and values are static so the static adapter can read them, and onCreate sets them
 * before the wheel draws.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welranor.dynedplus.component.MaterialColor;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.levelcontent.DPLevel;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.util.AppUtil;
import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.InternetUtil;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.lukedeighton.wheelview.WheelView;
import com.lukedeighton.wheelview.adapter.WheelArrayAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LevelActivity extends HeaderWelraNor {
  /**
   * Starts at 5, but onCreate replaces it with the level's unit count whenever extras are present,
   * and setAdapterCarousel builds that many wheel items; being static, the value carries over to
   * the next instance.
   */
  private static int ITEM_COUNT = 5;

  private MaterialColorAdapter materialColorAdapter;
  private List<Map.Entry<String, Integer>> entries;
  private Animation animation;
  private Animation animationPoint;
  /**
   * Static so the static adapter's loadFileToDrawable can reach the level code and unit list; each
   * onCreate that gets extras replaces it.
   */
  private static DPLevel valueLevel;
  private static Context context;
  /**
   * Index of this level in HomeActivity.levels; showPopUp and loadFileToDrawable read lock states
   * through it.
   */
  private static int positionLevel;
  private LinearLayout layoutOut;
  private LinearLayout layoutOutPoint;
  private WheelView wheelView;

  private PopupWindow popupWindow;
  private PopupWindow popupPoint;
  private LinearLayout layout_detail_1;
  /**
   * Static so loadFileToDrawable can restyle the popup while the wheel builds drawables; set in
   * initPopUp.
   */
  public static TextView textOut;
  public static TextView textOut2;
  public static TextView textOut3;
  public static TextView txtpoint;

  private boolean show = false;
  private int sumUnlockUnit = 0;
  /**
   * Last position passed to actionOfWheelView; the touch listener recenters the wheel on it when
   * the finger lifts.
   */
  public int position = 0;
  /**
   * True from the first touch event until ACTION_UP, so the popup animation's end does not pull
   * the wheel away under the finger.
   */
  private boolean isTouch = false;
  private int positionBackWheelView = 0;
  public static Level level;
  private int maxLevel;
  public static Activity activity;
  private LinearLayout lyt_study;
  private TextView txt_study;
  private ImageView img_study;
  private View popupView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.init(R.layout.activity_level, true);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    initLayout();
    activity = this;

    Bundle extras = getIntent().getExtras();
    if(extras != null) {
      level = (Level) extras.getSerializable("ValueLevel");
      // Unit texts and images come from the JSON saved under the level's code, while lock states
      // come from the Level passed in; both lists are indexed by the same unit position.
      valueLevel = DPLevel.parseLevel(PreferencesUtil.getInstance(this).getJSONLevel(level.getCode()));
      ITEM_COUNT = valueLevel.getListUnit().size();
      positionLevel = extras.getInt("ValuePositonLevel");
      maxLevel = extras.getInt("ValueMaxLevel");
    }

    // Index of the last unlocked unit, which onRestart uses before the delayed task refreshes it.
    sumUnlockUnit = getSumUnlockUnit();

    initToolbar();
    // Must be set before setAdapterCarousel, which passes it to MaterialColor.random.
    context = this;
    setAdapterCarousel();
    // initPopUp must run before actionOfWheelView and showPopUp, which use layoutOut and the text
    // views it finds; initPopUpPoint likewise precedes the delayed showPoint.
    initPopUp();
    initActionToCarousell();
    actionOfWheelView(0);
    initPopUpPoint();
    initAnotherAction();
    setAnimationFinishMenu();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilding the adapter makes the wheel fetch fresh drawables, so units unlocked on a detail
    // screen lose their gray; the colors are drawn at random again.
    setAdapterCarousel();
    txtpoint.setText("Your points:\n" + PreferencesUtil.getInstance(this).getPoint());
    setAnimationFinishMenu();
  }

  private int getSumUnlockUnit(){
    // Counting from -1 yields the unlocked count minus one, which is the index of the last
    // unlocked unit when unlocked units form a prefix: locks 0, 0, 1, 1 give 1, the second unit;
    // none unlocked gives -1.
    int unlock = -1;
    for (int i = 0; i < level.getLevelUnits().size(); i++) {
      if(level.getLevelUnits().get(i).getLock() == 0){
        ++unlock;
      }
    }
    return unlock;
  }

  private void setAnimationFinishMenu(){
    // Waits 800 ms on a background thread, then switches to the UI thread. There it shows the
    // points popup, recounts unlocked units and moves the wheel and unit popup to that position.
    // It runs on both create and resume, so the wheel ends on the latest unlock after returning
    // from a detail screen. A screen closed in the meantime shows nothing, as its window is gone.
    Thread timer = new Thread() {
      public void run() {
        try {
          sleep(800);
          runOnUiThread(new Runnable() {
            public void run() {
              if (isFinishing()) {
                return;
              }
              showPoint();
              sumUnlockUnit = getSumUnlockUnit();
              wheelView.setSelected(sumUnlockUnit);
              showPopUp(sumUnlockUnit);
            }
          });
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

      }
    };
    timer.start();
  }

  private void setAdapterCarousel(){
    entries = new ArrayList<>(ITEM_COUNT);
    for (int i = 0; i < ITEM_COUNT; i++) {
      // Each item gets a random material color whose name matches \D*_50$, a run of non-digits
      // ending in _50.
      Map.Entry<String, Integer> entry = MaterialColor.random(context, "\\D*_50$");
      entries.add(entry);
    }
    materialColorAdapter = new MaterialColorAdapter(entries);
    wheelView.setAdapter(materialColorAdapter);
  }

  private void initActionToCarousell(){

    // Selection, by scrolling or setSelected, records the position for the popup click and the
    // touch listener, then refreshes the popup.
    wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {

      @Override
      public void onWheelItemSelected(WheelView parent, Drawable itemDrawable, int position) {
        actionOfWheelView(position);
        showPopUp(position);
      }
    });

    wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
      @Override
      public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {
        // A click on the centered item opens its detail if unlocked; a click on a locked or
        // off-center item only centers it and shows its popup, so a first click on another unit
        // never opens it directly.
        if(wheelView.getSelectedPosition() == position){
          if((level.getLevelUnits().get(position).getLock())!=1){
            goToDetailLevelActivity(position);
          }
          else {
            wheelView.setSelected(position);
            showPopUp(position);
          }
        }
        else {
          wheelView.setSelected(position);
          showPopUp(position);
        }
      }
    });

    wheelView.setVerticalScrollBarEnabled(false);
    wheelView.setScrollbarFadingEnabled(true);

    wheelView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Set for every event type, not only ACTION_DOWN.
        isTouch = true;
        if(event.getAction() == MotionEvent.ACTION_UP){
          //get current position, selected center wheel view
          wheelView.setSelected(position);
          wheelView.scrollBy(0, 0);
          isTouch = false;
        }
        // Returning false leaves the event to the wheel's own scroll and click handling.
        return false;
      }
    });
  }

  private void actionOfWheelView(int position){
    // Stored so the touch listener's ACTION_UP can recenter on this unit.
    this.position = position;


    // The listener is replaced on each call, so the popup always opens the unit most recently
    // passed in.
    layoutOut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        positionBackWheelView = position;
        goToDetailLevelActivity(position);
      }
    });

  }

  private void showPopUp(final int position){
    // Lock 1 means locked; this check reads HomeActivity.levels, while the hint below takes point
    // thresholds from the local level.
    if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position).getLock()==1) {
      textOut.setTextColor(Color.parseColor("#3ba9e4"));
      textOut2.setTextColor(Color.parseColor("#3ba9e4"));
      // The first unit has no previous unit, so no hint text is built for it.
      if(position != 0){
        // Points still missing: minPoint 300 with 120 earned gives 180; negative once the
        // threshold is passed.
        int morePointss = level.getLevelUnits().get(position).getMinPoint() - PreferencesUtil.getInstance(this).getPoint();
        // "Unit " + position names the previous unit in one-based form: at index 3 the popup shows
        // Unit 4 and the hint refers to Unit 3, index 2. Lessons are checked at index 1, then 2:
        // if the second is locked all three remain, if only the third, B and C remain.
        if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position - 1).getLock()==0) { // previous unit is unlocked
          if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position - 1).getLevelLessons().get(1).getLock()==1) {
            textOut3.setText("Complete lesson A, B, C in Unit " + position + " to unlock");
          }
          else if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position - 1).getLevelLessons().get(2).getLock()==1) {
            textOut3.setText("Complete lesson B, C in Unit " + position + " to unlock");
          }
          else if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position - 1).getLevelLessons().get(2).getLock()==0
              && !PreferencesUtil.getInstance(this).isCanPlayAudio()) {
            // When the previous unit's third lesson is open but audio cannot play, previous
            // indices 2, 5, 8 and 11 still ask for points; the others ask to complete lesson C.
            if (position-1==2 || position-1==5 || position-1==8 || position-1==11) {
              textOut3.setText(morePointss + " More Points to Unlock");
            } else {
              textOut3.setText("Complete lesson C in Unit " + position + " to unlock");
            }
          } else {
            textOut3.setText(morePointss + " More Points to Unlock");
          }
        } else { // previous unit is still locked
          int morePoints = level.getLevelUnits().get(position).getMinPoint() - PreferencesUtil.getInstance(this).getPoint();
          // The lesson hints here apply only when earned points strictly exceed the unit's
          // minimum; equal points fall to the More Points branch, which then shows 0.
          if(PreferencesUtil.getInstance(this).getPoint() > level.getLevelUnits().get(position).getMinPoint()) {
            if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position - 1).getLevelLessons().get(1).getLock()==1) {
              textOut3.setText("Complete lesson A, B, C in Unit " + position + " to unlock");
            }
            else if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position - 1).getLevelLessons().get(2).getLock()==1) {
              textOut3.setText("Complete lesson B, C in Unit " + position + " to unlock");
            }
            else if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position - 1).getLevelLessons().get(2).getLock()==0
                && !PreferencesUtil.getInstance(this).isCanPlayAudio()) {
              textOut3.setText("Complete lesson C in Unit " + position + " to unlock");
            } else {
              // Here the full threshold is shown, not the remaining difference.
              textOut3.setText(level.getLevelUnits().get(position).getMinPoint() + " Points to Unlock");
            }
          } else {
            textOut3.setText(morePoints + " More Points to Unlock");
          }
        }
      }
      // Hint height scales with body width: width 1080 gives x 16 and a height of 64; in landscape
      // x comes from getValueDynamic('w', 60) instead.
      int x = (int) getBodySize().getWidth()/65;
      if(getBodySize().getWidth() > getBodySize().getHeight()) {
        x = getValueDynamic('w', 60);
      }
      x = x*4;
      // Text over 25 characters gets 1.6 times the height so it can wrap, e.g. 64 becomes 102
      // after truncation.
      if(textOut3.getText().length()>25)
        textOut3.setHeight((int) (x*1.6f));
      else
        textOut3.setHeight(x);
    }
    else {
      textOut.setTextColor(Color.parseColor("#3ba9e4"));
      textOut2.setTextColor(Color.parseColor("#3ba9e4"));
      // Unlocked units need no hint, so the line is emptied and collapsed to zero height.
      textOut3.setText("");
      textOut3.setHeight(0);
    }
    int x = (int) getBodySize().getWidth()/65;
    if(getBodySize().getWidth() > getBodySize().getHeight()) {
      x = getValueDynamic('w', 60);
    }
    // Width 1080 gives 16 times 2.5 = 40, so the title and hint use 38 px and the description 45
    // px.
    x = (int) (x * 2.5f);
    textOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, x - 2);
    textOut2.setTextSize(TypedValue.COMPLEX_UNIT_PX, x + 5);
    textOut3.setTextSize(TypedValue.COMPLEX_UNIT_PX, x - 2);
    textOut.setText("Unit "+ (position + 1));
    textOut2.setText(valueLevel.getListUnit().get(position).getDesc());

    // A fresh bounce runs on each call; when it ends with no finger down, the wheel is reselected
    // on this unit so it stays centered under the shown popup.
    animation = AnimationUtils.loadAnimation(this, R.anim.scale_bounce);
    layoutOut.setAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }
      @Override
      public void onAnimationEnd(Animation animation) {
        if (!isTouch) {
          wheelView.setSelected(position);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    // Posting to the body defers placement until the layout has sizes for the header, footer and
    // status bar.
    findViewById(R.id.body).post(new Runnable() {
      public void run() {
        int additionalHeight = 0;

        // height taken by the on-screen navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          DisplayMetrics realMetrics = new DisplayMetrics();
          DisplayMetrics metrics = new DisplayMetrics();

          // getting 'real' and 'usable' size
          activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
          int usableHeight = metrics.heightPixels;

          activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
          int realHeight = realMetrics.heightPixels;

          // The navigation bar's height is the real minus the usable display height, 0 when the
          // usable area is not smaller or below API 17.
          additionalHeight = realHeight > usableHeight ? realHeight - usableHeight : 0;
        }
        // With CENTER gravity the offsets move the popup from the body's center: x is a fifth of
        // header width leftward, -216 for 1080; y is (72 + 168 - 120) / 2 = 60 for those status,
        // header and footer heights, less half the nav bar, so 144 gives -12.
        int x = (int) getHeaderSize().getWidth()/-5;
        int y = (getStatusBarHeight() + (int) getHeaderSize().getHeight() - (int) getFooterSize().getHeight()) / 2;

        Log.d(getClass().getSimpleName(), "x: " + x + " | y: " + y +  " | getStatusBarHeight: " + getStatusBarHeight() + " | getHeaderSize().getHeight(): " + getHeaderSize().getHeight() + " | getFooterSize().getHeight(): " + getFooterSize().getHeight() + " | additional height: " + additionalHeight);
        popupWindow.showAtLocation((View) findViewById(R.id.body), Gravity.CENTER, x, y - additionalHeight/2);
        animation.start();
      }
    });
  }

  private void goToDetailLevelActivity(int position){
    // Only units with lock 0 open; any other value does nothing here.
    if(level.getLevelUnits().get(position).getLock()==0) {
      Intent detail = new Intent(getApplicationContext(), DetailLevelActivity.class);
      // Both the lock-state unit and the content unit at this index are passed, along with the
      // level code, unit count and level indices.
      detail.putExtra("ValueUnitPosition", position);
      detail.putExtra("ValueLevelName", level.getName());
      detail.putExtra("ValueLevelUnit", (Serializable) level.getLevelUnits().get(position));
      detail.putExtra("ValueLevelCode", valueLevel.getCode());
      detail.putExtra("ValueLevelDPUnit", (Serializable) valueLevel.getListUnit().get(position));
      detail.putExtra("ValueMaxUnit", valueLevel.getListUnit().size());
      detail.putExtra("ValuePositonLevel", positionLevel);
      detail.putExtra("ValueMaxLevel", maxLevel);
      startActivity(detail);
    }
  }

  private void initLayout(){// sizes the views relative to the screen
    // Sizes below are multiples of x from getValueDynamic('w', 60): x 5 gives a 1000 px square
    // wheel box, a 500 px wheel radius that fills it, item radius 20 and padding 12, since 10 +
    // 5/2 truncates to 12.
    int x = getValueDynamic('w', 60);
    layout_detail_1 = (LinearLayout)findViewById(R.id.layout_detail_1);
    LinearLayout layout_detail_2 = (LinearLayout)findViewById(R.id.layout_detail_2);
    RelativeLayout layout_detail_3 = (RelativeLayout)findViewById(R.id.layout_detail_3);
    LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) layout_detail_1.getLayoutParams();
    LinearLayout.LayoutParams params_2 = (LinearLayout.LayoutParams) layout_detail_2.getLayoutParams();
    ViewGroup.LayoutParams params_3 = layout_detail_3.getLayoutParams();
    wheelView = (WheelView) findViewById(R.id.wheelview);
    params_1.height = 100*x;
    params_1.width = 70*x;
    params_2.setMargins(0, 0, x*4, 0);
    params_3.width = 200*x;
    params_3.height = 200*x;
    wheelView.setWheelRadius(100*x);
    wheelView.setWheelItemRadius(4*x);
    wheelView.setWheelPadding(2*x + x/2);

    lyt_study = (LinearLayout) findViewById(R.id.lyt_study);
    lyt_study.getLayoutParams().width = (int) (getBodySize().getWidth() * 0.5);
    lyt_study.getLayoutParams().height = (int) getBodySize().getHeight()-(6*x);
    txt_study = (TextView) findViewById(R.id.txt_study);
    txt_study.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2*x);
    img_study = (ImageView) findViewById(R.id.img_study);
    img_study.getLayoutParams().width = 7*x;
    img_study.getLayoutParams().height = 7*x;


    // The thread only posts to the UI thread, where the study icon pulses from its top-left
    // corner: anim grows it to 110% over 1 s after a 0.5 s delay, each repeat swaps in anim2 to
    // shrink it back over 1 s, and anim2's end restarts anim, so the two alternate.
    new Thread(new Runnable() {
      public void run() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Animation anim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f);

            img_study.setAnimation(anim);

            anim.setRepeatCount(Animation.INFINITE);

            anim.setDuration(1000);
            anim.setStartOffset(500);

            anim.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {

              }

              @Override
              public void onAnimationEnd(Animation animation) {

              }

              @Override
              public void onAnimationRepeat(Animation animation) {
                Animation anim2 = new ScaleAnimation(1.1f, 1f, 1.1f, 1f);
                anim2.setDuration(1000);
                img_study.setAnimation(anim2);
                anim2.setAnimationListener(new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {

                  }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                    img_study.setAnimation(anim);
                    anim.start();
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {

                  }
                });
                anim2.start();
              }
            });
            anim.start();
          }
        });
      }
    }).start();
  }

  private void initPopUp(){
    LinearLayout viewGroup = (LinearLayout) findViewById(R.id.popup);
    LayoutInflater layoutInflater
        = (LayoutInflater)getBaseContext()
        .getSystemService(LAYOUT_INFLATER_SERVICE);
    // The text views and layoutOut are looked up inside whatever inflate returns here.
    popupView = layoutInflater.inflate(R.layout.popup_welranor_level, viewGroup);
    layoutOut = (LinearLayout)popupView.findViewById(R.id.layoutout);
    // The popup body is half the device width.
    layoutOut.getLayoutParams().width = (int) (getDeviceSize().getWidth()/2);
    int x = getValueDynamic('w', 60);

    popupWindow = new PopupWindow(
        popupView,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT);

    textOut = (TextView)popupView.findViewById(R.id.textout);
    textOut2 = (TextView)popupView.findViewById(R.id.textout2);
    textOut3 = (TextView)popupView.findViewById(R.id.textout3);
    // Starting text sizes until showPopUp sets its own: width 1080 gives 1080/85 = 12, doubled to
    // 24, so the title gets 22 px and the others 24 px.
    x = (int) getBodySize().getWidth()/85;
    if(getBodySize().getWidth() > getBodySize().getHeight()) {
      x = getValueDynamic('w', 85);
    }
    x = x * 2;
    textOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, x - 2);
    textOut2.setTextSize(TypedValue.COMPLEX_UNIT_PX, x);
    textOut3.setTextSize(TypedValue.COMPLEX_UNIT_PX, x);
  }

  private void initPopUpPoint(){
    //popup point
    LinearLayout viewGroup = (LinearLayout) findViewById(R.id.popup_point);
    LayoutInflater layoutInflater
        = (LayoutInflater)getBaseContext()
        .getSystemService(LAYOUT_INFLATER_SERVICE);
    View popupViews = layoutInflater.inflate(R.layout.popup_welranor_point, viewGroup);
    layoutOutPoint = (LinearLayout) popupViews.findViewById(R.id.layoutoutpoint);
    int x = getValueDynamic('w', 60);
    popupPoint = new PopupWindow(
        popupViews,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT);

    popupPoint.setAnimationStyle(R.style.PopUpAnimation);
    txtpoint = (TextView) popupViews.findViewById(R.id.txtpoint);
    txtpoint.setText("Your points:\n"+PreferencesUtil.getInstance(this).getPoint());

    // Width 1080 gives 16 times 3 = 48 px for the points text.
    x = (int) getBodySize().getWidth()/65;
    if(getBodySize().getWidth() > getBodySize().getHeight()) {
      x = getValueDynamic('w', 60);
    }
    x = x * 3;
    txtpoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, x);
  }

  private void showPoint(){
    // Refreshed before showing so it reflects points earned on other screens.
    txtpoint.setText("Your points:\n"+PreferencesUtil.getInstance(this).getPoint());
    findViewById(R.id.body).post(new Runnable() {
      public void run() {
        // Anchored at the top, shifted right by half the header width and down by two thirds of
        // the status bar plus the header, e.g. 48 + 168 = 216 for a 72 px status bar.
        popupPoint.showAtLocation((View) findViewById(R.id.body), Gravity.TOP,
            (int) getHeaderSize().getWidth() / 2, (int)(getStatusBarHeight()/1.5) + (int) getHeaderSize().getHeight());
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // The settings item is consumed with no action.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private int getContrastColor(Map.Entry<String, Integer> entry) {// Get the 'contrast color' for the corresponding material color
    String colorName = MaterialColor.getColorName(entry);
    return MaterialColor.getContrastColor(colorName);
  }

  public static Drawable GetImage(String ImageName){
    // Resolves a mipmap by name at runtime through the static context; getIdentifier returns 0
    // when no mipmap has that name.
    return ContextCompat.getDrawable(context, context.getResources().getIdentifier(ImageName, "mipmap", context.getPackageName()));
  }

  public void initToolbar(){
    this.setTitle(level.getName());
    // Back reverses the opening transition set in onCreate.
    ImageView btnBack = addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          finish();
          overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
      }
    });
    // The points button toggles the points popup.
    ImageView btnPoint = addBtnActionHeader(R.mipmap.point_fill, null, null, 1);
    btnPoint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (popupPoint.isShowing()) {
          popupPoint.dismiss();
        }
        else {
          showPoint();
        }
      }
    });
  }

  private void goToLevelsActivity(){
    // Starts HomeActivity with no extras.
    Intent detail = new Intent(getApplicationContext(), HomeActivity.class);
    startActivity(detail);
  }

  @Override
  public void onBackPressed() {
      // Same exit as the header back arrow, without calling the superclass.
      finish();
      overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Rebinds the popup click to the last unlocked index from the latest count; the delayed task
    // started in onResume recounts it.
    actionOfWheelView(sumUnlockUnit);
  }

  /**
   * Static, so it has no activity instance; getDrawable depends on the activity's static fields.
   */
  static class MaterialColorAdapter extends WheelArrayAdapter<Map.Entry<String, Integer>> {

    MaterialColorAdapter(List<Map.Entry<String, Integer>> items) {
      super(items);
    }

    @Override
    public Drawable getDrawable(int position) {
      // Two layers: the entry's color as a filled oval below, the unit image drawn over it.
      final Drawable[] drawable = new Drawable[2];
      drawable[0] = createOvalDrawable(getItem(position).getValue());
      drawable[1] = loadFileToDrawable(position);
      return new LayerDrawable(drawable);
    }

    private Drawable createOvalDrawable(int color) {
      ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
      shapeDrawable.getPaint().setColor(color);

      return shapeDrawable;
    }

    Resources resources;
  }

  private String loadFile(Level level) {
    // Reads CONTENT_FILE_PATH/<code>/<code>.json for the given level.
    File mainPath = new File(Constant.CONTENT_FILE_PATH + "/" + level.getCode() + "/" + level.getCode() + ".json");

    return AppUtil.readTextFile(mainPath);
  }

  private static Drawable loadFileToDrawable(int position){
    // Images are numbered from one: position 0 loads unit1.png from the level's folder.
    String img = "unit"+(position+1);

    String pathName = Constant.CONTENT_FILE_PATH + "/" + valueLevel.getCode() + "/" + img + ".png";
    Drawable d = Drawable.createFromPath(pathName);
    // Locked units are grayed and drawn at alpha 127, about half of 255; this also resets the
    // shared popup text views, the way showPopUp does for an unlocked unit.
    if (HomeActivity.levels.get(positionLevel).getLevelUnits().get(position).getLock()==1) {
      d = convertToGrayscale(d);
      d.setAlpha(127);

      textOut.setTextColor(Color.parseColor("#3ba9e4"));
      textOut2.setTextColor(Color.parseColor("#3ba9e4"));
      textOut3.setText("");
      textOut3.setHeight(0);
    }

    return d;
  }

  private static Drawable convertToGrayscale(Drawable drawable) {
    ColorMatrix matrix = new ColorMatrix();
    // Saturation 0 removes all color; the filter is set on the given drawable itself, which is
    // then returned.
    matrix.setSaturation(0);

    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
    drawable.setColorFilter(filter);

    return drawable;
  }

  private void goToStudyActivity(){
    Intent detail = new Intent(getApplicationContext(), StudyTipsActivity.class);
    // Study tips get only the level id.
    detail.putExtra("ValueLevelId", level.getId());
    startActivity(detail);
  }

  private void initAnotherAction(){
    img_study.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tips open only when InternetUtil reports the device online; otherwise a long toast
        // explains why.
        if (InternetUtil.isOnline(LevelActivity.this)){
          goToStudyActivity();
        }
        else {
          Toast.makeText(LevelActivity.this,
              "You must online to open study tips.", Toast.LENGTH_LONG).show();
        }
      }
    });
  }
}
