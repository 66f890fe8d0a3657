/*
 * Shows one unit of a level: the unit number, its description, and an arc menu with one round
 * image per lesson, each labelled with the lesson name. Images are read from the level's folder
 * under the content path and cropped to a circle with a ring; they are greyed and half-faded when
 * the lesson's lock value is 1. The menu is rebuilt on every resume and animated a second later.
 * Tapping an item starts LessonActivity for a result, and a returned isBonusActive flag shows a
 * bonus popup. Bitmaps made along the way are kept in fields and recycled on destroy.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.capricorn.ArcMenu2;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.levelcontent.DPLesson;
import com.welranor.dynedplus.model.levelcontent.DPUnit;
import com.welranor.dynedplus.model.levelstatus.LevelLesson;
import com.welranor.dynedplus.model.levelstatus.LevelUnit;
import com.welranor.dynedplus.util.HeaderWelraNor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetailLevelActivity extends HeaderWelraNor{

    /**
     * Static, so it holds the most recently created instance and is shared by every class in the
     * app.
     */
    public static Activity activity;
    private String title = "Level";
    private TextView txtDetail;
    private TextView txtUnit;
    private LinearLayout layout;
    private LinearLayout layout_arc;
    private LinearLayout layout_content;
    /**
     * Replaced in onCreate by a seventh of the device height, then handed to the arc menu as its
     * item size.
     */
    private int size = 200;
    private String levelCode;
    private DPUnit unit;
    private int sizeUnit;
    /**
     * Static like activity, so its lock values are shared and keep the last unit that was opened.
     */
    public static LevelUnit levelUnit;
    private ArcMenu2 arcMenu;
    private int position;
    private int positionLevel;
    private int maxLevel;
    private static final int REQ_LESSON = 1;
    public boolean isBonusActive=false;
    private boolean permit;
    private Dialog popup;
    private TextView txtUnits;
    private Button btnOk;
    public static String unitBonus="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_detail_level);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        this.activity = this;
        // For example, a 1920 px tall screen gives 1920/7 = 274 px.
        size = (int)getDeviceSize().getHeight()/7;
        txtDetail = (TextView) findViewById(R.id.txtDetail);
        txtUnit = (TextView) findViewById(R.id.txtUnit);
        layout_arc = (LinearLayout) findViewById(R.id.layout_arc);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        permit = true;
        Bundle extras = getIntent().getExtras();
        // The extras are read only when present; position is zero-based, so a value of 0 shows
        // Unit 1.
        if(extras!=null){
            position = extras.getInt("ValueUnitPosition");
            positionLevel = extras.getInt("ValuePositonLevel");
            maxLevel = extras.getInt("ValueMaxLevel");
            title = extras.getString("ValueLevelName");
            txtUnit.setText("Unit " + (position +1));
            sizeUnit = extras.getInt("ValueMaxUnit");
            levelCode = extras.getString("ValueLevelCode");
            unit = (DPUnit) extras.getSerializable("ValueLevelDPUnit");
            levelUnit = (LevelUnit) extras.getSerializable("ValueLevelUnit");
            initToolbar();
            txtDetail.setText(unit.getDesc());
        }
        arcMenu = (ArcMenu2)findViewById(R.id.arc_menu);
        arcMenu.setSizeOfLayout(size);
        initArcMenu(arcMenu);
        // The hint image is the unit picture for this position, loaded from the level folder.
        arcMenu.setmHintView(loadFileToDrawable(position));
        setSizeText();
        recycleBitmap();
        initPopUp();
    }

    public void testViewScript(View v){
        Toast.makeText(DetailLevelActivity.this,"tesst",Toast.LENGTH_SHORT).show();
        startActivity(new Intent(DetailLevelActivity.this,ViewScriptActivity.class));
    }

    private void initPopUp() {
        popup = new Dialog(this , android.R.style.Theme_Translucent);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key leaves it open and only the button below closes it.
        popup.setCancelable(false);
        popup.setContentView(R.layout.popup_bonus);
        txtUnits = (TextView) popup.findViewById(R.id.txt_lesson_unit);
        btnOk = (Button) popup.findViewById(R.id.share);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the isBonusActive field and the static unitBonus to their starting values
                // before closing.
                isBonusActive = false;
                unitBonus="";
                popup.dismiss();
            }
        });
    }

    private Bitmap temp=null;
    /**
     * Recycles each bitmap field that is set; it is called at the end of setup in onCreate and
     * again in onDestroy.
     */
    private void recycleBitmap(){
        if (temp!=null) {
            temp.recycle();
        }
        if(mBitmap!=null){
            mBitmap.recycle();
        }
        if(transBitmap!=null){
            transBitmap.recycle();
        }
        if(bmpGrayscale!=null){
            bmpGrayscale.recycle();
        }
        if(output!=null){
            output.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    private void setSizeText(){
        // Sizes are set in pixels from the device height, e.g. 1920 px gives 128 px for the unit
        // text and 96 px for the detail text.
        txtUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getDeviceSize().getHeight()) /15);
        txtDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getDeviceSize().getHeight()) /20);
    }

    private void setPlaceImage(){
        layout_content.getLayoutParams().height = (int) (getBodySize().getHeight() * 0.3);
        int difrent = (arcMenu.getHeightmArcLayout()/2) - (int)(size * 1.2);
        layout_arc.getLayoutParams().height = (int) (getBodySize().getHeight() * 0.7)+difrent;
    }

    /**
     * Returns image names in lesson order, so index i lines up with lesson i of unit and of
     * levelUnit in initArcMenu.
     */
    private List<String> getResourceImage(){
        List<String> strResource = new ArrayList<String>();
        for(int i=0;i<unit.getListLesson().size();i++) {
            if(unit.getListLesson().get(i).getCode().equalsIgnoreCase("LC")){
            }
            strResource.add(unit.getListLesson().get(i).getImage()); //getImage
        }
        return strResource;
    }


    private Drawable loadFileToDrawable(int position){

        // Position 2 becomes unit3.png in the level's folder; createFromPath returns null when the
        // file can't be decoded.
        String img = "unit" + (position+1);
        String pathName = Constant.CONTENT_FILE_PATH+"/"+levelCode+"/"+img+".png";
        Drawable d = Drawable.createFromPath(pathName);
        return d;
    }

    /**
     * Builds one menu item: the circle crop of the lesson image on a canvas half again as wide,
     * with the data text drawn beneath it in a fixed colour.
     */
    private Bitmap loadFileToBitmap(String src,String data){
        String pathName = Constant.CONTENT_FILE_PATH+"/"+levelCode+"/"+src;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap  b = BitmapFactory.decodeFile(pathName);
        int w = b.getWidth();
        int h = b.getHeight();

        // The crop side is the source width, so a 400x300 image becomes a 400 px circle.
        Bitmap result = getCroppedBitmap(b, w);
        int ImageWidth = result.getWidth();
        b.recycle();

        // For a 200 px circle the canvas is 300 px square, the image sits at x 50, and the label
        // baseline falls at about 200 + 200/3.8 = 252.6, just under the circle.
        mBitmap = Bitmap.createBitmap( ImageWidth+ImageWidth/2, ImageWidth+ImageWidth/2, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);

        mCanvas.drawBitmap(result, ImageWidth/4 , 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#3ba9e4"));
        // Sizes the label so its drawn width matches the circle's width.
        paint.setTextSize(getTextSizeForWidth(paint,ImageWidth,data));
        paint.setAntiAlias(true);
        mCanvas.drawText(data,ImageWidth/4,(ImageWidth+ImageWidth/3.8f),paint);

        result.recycle();
        return mBitmap;
    }

    /**
     * Text width grows in proportion to size, so one measurement is enough: a desired width of 200
     * with text 370 px wide at size 111 gives 200*111/370 = 60.
     */
    private int getTextSizeForWidth( Paint paint, int desiredWidth, String text ) {

        // Pick a reasonably large value for the test.
        final int testTextSize = 111;
        paint.setTextSize( testTextSize );
        Rect bounds = new Rect();
        paint.getTextBounds( text, 0, text.length(), bounds );

        // Calculate the desired size as a proportion of our testTextSize.
        int desiredTextSize = desiredWidth * testTextSize / bounds.width();

        // Return the result.
        return desiredTextSize;
    }

    private Bitmap output;
    /**
     * Scales bmp so its shorter side is radius, masks it to a circle and draws a 15 px ring on the
     * edge. Both bmp and the scaled copy are recycled, so callers must not reuse bmp.
     */
    public Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
        Bitmap sbmp;
        if(bmp.getWidth() != radius || bmp.getHeight() != radius) {
            // E.g. a 400x300 bitmap with radius 400: smallest is 300, factor 0.75, so it is scaled
            // to 533x400 and the 400 px square at the top left is kept.
            float smallest = Math.min(bmp.getWidth(), bmp.getHeight());
            float factor = smallest / radius;
            // Both sides are scaled by the same factor, so the image keeps its shape and the
            // circle below crops the longer side.
            sbmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() / factor), (int)(bmp.getHeight() / factor), false);
        } else {
            sbmp = bmp;
        }

        // Stored in the field output and replaced on each call, so recycleBitmap reaches only the
        // last one made.
        output = Bitmap.createBitmap(radius, radius,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Paint stroke = new Paint();

        final Rect rect =  new Rect(0, 0, radius, radius);

        paint.setAntiAlias(true);
        stroke.setAntiAlias(true);
        paint.setFilterBitmap(true);
        stroke.setFilterBitmap(true);
        paint.setDither(true);
        stroke.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        stroke.setColor(Color.parseColor("#eeefef"));
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(15);

        // Draw the circle
        canvas.drawCircle(radius / 2 + 0.7f, radius / 2 + 0.7f,
                radius / 2 + 0.1f, paint);

        // Draw the image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps image pixels only where the circle was already drawn, so the corners stay
        // transparent; rect takes the top-left radius-sized square of sbmp.
        canvas.drawBitmap(sbmp, rect, rect, paint);

        // Draw the stroke
        canvas.drawCircle(radius / 2 + 0.7f, radius / 2 + 0.7f,
                radius / 2 - stroke.getStrokeWidth()/2 + 0.1f, stroke);

        // When no scaling happened, sbmp and bmp are the same bitmap; either way only output
        // remains usable.
        sbmp.recycle();
        bmp.recycle();
        return output;
    }

    public void initToolbar(){
        layout = (LinearLayout) findViewById(R.id.layout);
        // Fills the full body height, with no status-bar adjustment.
        layout.getLayoutParams().height = (int) (getBodySize().getHeight());
        setTitle(title);
        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        setTitleInCenter();
    }


    private void initArcMenu(ArcMenu2 menu) {
        // Clearing first lets onCreate and every onResume rebuild the menu without duplicate
        // items.
        menu.clearItems();
        List<String> src = getResourceImage();
        for (int i = 0; i < src.size(); i++) {
            ImageView item = new ImageView(this);
            // A bonus lesson (code LBNS) whose lock is not 0 ends the whole build, so it and every
            // later lesson get no item.
            if(unit.getListLesson().get(i).getCode().equalsIgnoreCase("LBNS")){
                if(levelUnit.getLevelLessons().get(i).getLock()!=0){
                    return;
                }
                temp = loadFileToBitmap(src.get(i),unit.getListLesson().get(i).getName());
            }else {
                temp = loadFileToBitmap(src.get(i),unit.getListLesson().get(i).getName());
            }
            // Lock value 1 greys the image and sets alpha 127 of 255, about half opacity; the lock
            // value is also passed to addItem.
            if (levelUnit.getLevelLessons().get(i).getLock()==1) {
                temp = toGrayscale(temp);
                temp = makeTransparent(temp,127);
            }
            item.setImageBitmap(temp);
            // Copied to a final local so each click listener keeps its own lesson index.
            final int position = i;
            menu.addItem(item, new View.OnClickListener() {
                public void onClick(View v) {
                    // permit is set true in onCreate and gates every item click.
                    if(permit) {
                        goToAnimationLesson(position);
                    }
                }
            },levelUnit.getLevelLessons().get(i).getLock());
        }
    }

    private Bitmap mBitmap;
    private Bitmap transBitmap;
    /**
     * Draws src at the given alpha, from 0 (clear) to 255 (opaque), onto a new bitmap and recycles
     * src, so the returned bitmap replaces it.
     */
    public Bitmap makeTransparent(Bitmap src, int value) {
        int width =  src.getWidth();
        int height = src.getHeight();
        transBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        canvas.drawARGB(0,0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(value);
        canvas.drawBitmap(src, 0, 0, paint);
        src.recycle();
        return transBitmap;
    }

    private Bitmap bmpGrayscale;
    /**
     * Saturation 0 turns the colour matrix into a grey conversion; the original is recycled, so
     * only the returned copy is usable.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        bmpOriginal.recycle();
        return bmpGrayscale;
    }

    private void setAnimationLesson(){
        // Waits one second off the UI thread, then runs the arc menu animation on the UI thread,
        // after the menu has been rebuilt in onResume.
        Thread timer = new Thread()
        {
            public void run ()
            {
                try
                {
                    sleep(1000);
                    runOnUiThread(new Runnable() // start actions in UI thread
                    {

                        @Override
                        public void run() {
                            arcMenu.createAnimation();
                        }
                    });
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // thread has run its course
                    stopThread(this);
                }
            }
        };

        timer.start();

    }
    private synchronized void stopThread ( Thread theThread ) {

    }

    private void goToAnimationLesson(int position) {
        goToLessonActivityWelranor(position);
    }

    /**
     * The parameter position is the lesson index, while this.position is the unit index; both are
     * sent.
     */
    private void goToLessonActivityWelranor(final int position){
        Intent detail = new Intent(getApplicationContext(), LessonActivity.class);
        detail.putExtra("ValueLevel",title);
        detail.putExtra("ValueUnit",this.position);
        detail.putExtra("ValueDetailUnit",unit.getDesc());
        detail.putExtra("ValueLevelCode",levelCode);
        detail.putExtra("ValueUnitCode",unit.getCode());

        // The cast selects the Serializable overload of putExtra for the lesson object.
        detail.putExtra("ValueLesson",(Serializable) unit.getListLesson().get(position));

        detail.putExtra("ValueMaxUnit",sizeUnit);
        detail.putExtra("ValuePositonLevel",positionLevel);
        detail.putExtra("ValuePositonLesson",position);
        detail.putExtra("ValueMaxLevel",maxLevel);
        // REQ_LESSON lets onActivityResult pick out this screen's return.
        startActivityForResult(detail, REQ_LESSON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rereads levelUnit's lock values each time this screen comes back into
        // view.
        initArcMenu(arcMenu);
        setAnimationLesson();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQ_LESSON:
                    // Only a RESULT_OK return whose data carries isBonusActive true opens the
                    // popup; other results change nothing.
                    if(data.getBooleanExtra("isBonusActive",false)){
                        popup.show();
                    }
                    break;
            }
        }

    }


}
