package com.welranor.dynedplus.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a lesson result page: a right/wrong icon, then the question with the chosen answer
 * under it.
 */
public class ResultComponent extends LinearLayout {
    private ImageView img;
    private TextView question;
    private TextView answere;

    /**
     * All three sizes are in px: the square icon side, the question text size (the answer is drawn
     * a little smaller) and the space around the row and between icon and text.
     */
    public ResultComponent(Context context, int iconSize, int textSize, int padding) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Full padding at the sides and half above and below, e.g. 20 gives 20, 10, 20, 10.
        setPadding(padding, padding / 2, padding, padding / 2);

        img = new ImageView(context);
        img.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 gives the text column all the width left after the icon, so long
        // questions wrap instead of pushing the icon out.
        texts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        question = new TextView(context);
        question.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Result pages have a white background, so the text is dark.
        question.setTextColor(Color.parseColor("#333333"));

        answere = new TextView(context);
        // e.g. a 40 px question gives a 32 px answer.
        answere.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.8f);
        answere.setTextColor(Color.GRAY);

        texts.addView(question);
        texts.addView(answere);
        addView(img);
        addView(texts);
    }

    public void setImg(int resId) {
        img.setImageResource(resId);
    }

    public void setQuestion(String text) {
        question.setText(text);
    }

    public void setAnswere(String text) {
        answere.setText(text);
    }
}
