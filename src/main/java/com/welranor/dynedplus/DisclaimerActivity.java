package com.welranor.dynedplus;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welranor.dynedplus.util.HeaderWelraNor;

/**
 * Disclaimer page opened from the profile screen; the text is a string resource.
 */
public class DisclaimerActivity extends HeaderWelraNor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_disclaimer);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setTitle("Disclaimer");
        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitleInCenter();
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        layout.getLayoutParams().height = (int) getBodySize().getHeight() - getStatusBarHeight();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
