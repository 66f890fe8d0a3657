/*
 * Shows a script as a stack of name-and-line blocks built in code. Each string from the ViewScript
 * extra is split at its first colon: the text before it becomes a larger name line ending in " :",
 * and the rest becomes the content line below it.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ViewScriptActivity extends Activity{
    private List<String> listScript;

    private LinearLayout layout_content;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_script);
        overridePendingTransition(R.anim.slide_out, R.anim.activity_stay);

        // The extra must be present and hold a List of strings; getExtras() returns null when the
        // intent has no extras, and this line would then throw.
        listScript = (List) getIntent().getExtras().getSerializable("ViewScript");

        layout_content = (LinearLayout) findViewById(R.id.layout_content);

        addLayoutTipsToLayoutParent();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handled = false;
        // The menu key is consumed and ignored; every other key gets the default handling.
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                handled = true;
                break;

            default:
                handled = super.onKeyDown(keycode, event);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed()  {
        // Finishing without calling super still closes the screen; the exit uses a slide-up
        // animation with no entering animation.
        finish();
        overridePendingTransition(0, R.anim.slide_up);
    }

    private void addLayoutTipsToLayoutParent() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Each entry gets its own vertical block, appended to layout_content in list order.
        for (int i = 0; i < listScript.size(); i++) {
            LinearLayout layoutScript = new LinearLayout(ViewScriptActivity.this);
            layoutScript.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutScript.setLayoutParams(LLParams);

            listScript.get(i).split(":");

            TextView txt_content = new TextView(ViewScriptActivity.this);
            TextView txt_name    = new TextView(ViewScriptActivity.this);

            txt_content.setTextColor(Color.parseColor("#ffffff"));
            txt_name.setTextColor(Color.parseColor("#ffffff"));

            // Sizes are raw pixels taken from screen height with integer division, so a 1920 px
            // tall screen gives 48 px names and 38 px content (1920/50 = 38.4, truncated).
            txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, displaymetrics.heightPixels / 40);
            txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, displaymetrics.heightPixels / 50);

            // Each entry must contain a colon, since indexOf returns -1 otherwise and substring(0,
            // -1) throws. For "Tom:Hi: there" the name shows "Tom :" and the content "Hi: there",
            // because only the first colon splits.
            txt_name.setText(listScript.get(i).substring(0, listScript.get(i).indexOf(":")) +" :");
            txt_content.setText(""+listScript.get(i).substring(listScript.get(i).indexOf(":") + 1, listScript.get(i).length()));

            layoutScript.addView(txt_name);
            layoutScript.addView(txt_content);

            // Padding is 10 raw pixels on each side and is not scaled for density.
            layoutScript.setPadding(10,10,10,10);

            layout_content.addView(layoutScript);
        }
    }
}
