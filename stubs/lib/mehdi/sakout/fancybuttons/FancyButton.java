// Stand-in for the FancyButtons library: a rounded, coloured button (a LinearLayout) showing one line of text.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    private TextView textView;

    public FancyButton(Context context) {
        this(context, null);
    }

    /** Inflated from XML; the label is the layout's android:text. */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        setPadding(2 * padding, padding, 2 * padding, padding);

        GradientDrawable background = new GradientDrawable();
        // The colour and corner radius are fixed here. The library's FancyButton takes them from
        // its own fb_ layout attributes, which this stub does not read.
        background.setColor(Color.parseColor("#3ba9e4"));
        background.setCornerRadius(6 * density);
        setBackground(background);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                setText(text.toString());
            }
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
