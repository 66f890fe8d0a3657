/*
 * Builds one tappable row per answer option, holding a status dot and the option text, in arrays
 * indexed by option position. The constructor builds all rows at once, and while doing so calls
 * the subclass hooks addAction and setImageOptionColect. Those hooks run before any subclass
 * constructor body, so subclass fields are still unset at that point. Rows are not attached
 * anywhere here: callers fetch them with getOuterLinearLayouts. Selecting a row marks its dot
 * green and every other dot red.
 */
package com.welranor.dynedplus.component;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.dynedplus.R;
import com.welranor.dynedplus.model.assessment.Options;

import java.util.List;

public abstract class AnswereComponent {
    private View view;
    private List<Options> options_s;
    private int numberQ;
    private LinearLayout[] outerLinearLayouts, innerLinearLayouts;
    private ImageView[] imageViews;
    private TextView[] textViews;
    private float density;
    private int curent;


    /**
     * view is used only for its Context. numberQ and curent are kept for the subclasses' answer
     * bookkeeping.
     */
    public AnswereComponent(View view, List<Options> options, int numberQ, float density, int curent) {
        this.view = view;
        this.options_s = options;
        this.numberQ = numberQ;
        this.density = density;
        this.curent = curent;
        init();
    }

    private void init() {
        // All four arrays share the options' size and index, so an empty list yields no rows.
        outerLinearLayouts = new LinearLayout[options_s.size()];
        innerLinearLayouts = new LinearLayout[options_s.size()];
        imageViews = new ImageView[options_s.size()];
        textViews = new TextView[options_s.size()];
        for (int i = 0; i < options_s.size(); i++) {
            addAnswere(i);
        }
    }

    private void addAnswere(int position) {
        int color = Color.parseColor("#FFFFFF");
        outerLinearLayouts[position] = new LinearLayout(view.getContext());
        innerLinearLayouts[position] = new LinearLayout(view.getContext());
        imageViews[position] = new ImageView(view.getContext());

        LinearLayout.LayoutParams params_inner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params_image = new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density));

        imageViews[position].setLayoutParams(params_image);
        imageViews[position].setScaleType(ImageView.ScaleType.FIT_XY);
        // The initial dot colour comes from the subclass, which checks whether this option id is
        // already stored as the answer for question numberQ.
        setImageOptionColect(numberQ, options_s.get(position).getId(), position);

        innerLinearLayouts[position].addView(imageViews[position]);

        textViews[position] = new TextView(view.getContext());
        // The weighted params are set on the text view here, but they finally serve as the outer
        // row's params.
        LinearLayout.LayoutParams textviewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        textViews[position].setLayoutParams(textviewParam);
        textViews[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        textViews[position].setText(options_s.get(position).getOption());
        // This replaces the weighted params set just above, so the text view ends up wrapping its
        // content.
        textViews[position].setLayoutParams(params_inner);
        // The left gap is 30 dp, which is 60 px at density 2.
        textViews[position].setPadding((int) (30 * density), 0, 0, 0);
        textViews[position].setTextColor(color);

        outerLinearLayouts[position].setLayoutParams(textviewParam);
        outerLinearLayouts[position].addView(innerLinearLayouts[position]);
        outerLinearLayouts[position].addView(textViews[position]);
        outerLinearLayouts[position].setGravity(Gravity.CENTER_VERTICAL);
        // Each row is separated by a 35 dp top gap. With density 2, that is 70 px.
        outerLinearLayouts[position].setPadding(0, (int) (35 * density), 0, 0);
        // The whole row, not just the dot, receives the subclass's click listener for this
        // position.
        outerLinearLayouts[position].setOnClickListener(addAction(position));

    }

    /**
     * Only the matching index turns green. A position outside 0 to size-1 leaves every dot red.
     */
    public void setImageView(int _position) {
        for (int i = 0; i < getSize(); i++) {
            if (i == _position) {
                setImageOne(i);
            } else {
                setImageTwo(i);
            }
        }
    }

    public void setImageOne(int position) {
        imageViews[position].setImageResource(R.mipmap.answer_dot_green);
    }

    public void setImageTwo(int position) {
        imageViews[position].setImageResource(R.mipmap.answer_dot_red);
    }

    public abstract OnClickListener addAction(int _position);

    public abstract void setImageOptionColect(int currentNumberQuestion, int options_id, int currentPositionOption);

    public LinearLayout getOuterLinearLayouts(int position) {
        return outerLinearLayouts[position];
    }

    public int getSize() {
        return options_s.size();
    }

    public int getNumberQ() {
        return numberQ;
    }

    public int getCurent() {
        return curent;
    }

    public List<Options> getOptions_s() {
        return options_s;
    }

    /**
     * The size is in pixels here, while construction used 16 dip.
     */
    public void setSizeTexts(float value) {
        for (int i = 0; i < textViews.length; i ++) {
            textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        }
    }

    /**
     * A fresh params object is made for each image, replacing the 20 dp size set at construction.
     */
    public void setSizeImageView(int value) {
        for (int i = 0; i < imageViews.length; i ++) {
            LinearLayout.LayoutParams params_image = new LinearLayout.LayoutParams(value, value);
            imageViews[i].setLayoutParams(params_image);
        }
    }

}
