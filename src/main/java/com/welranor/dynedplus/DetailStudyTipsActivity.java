/*
 * Shows one study tip: its title in a text view and its HTML content in a web view, both taken
 * from the Tips object passed as the ValueTips extra. The header back arrow and the back key both
 * close the screen with the same reverse animation.
 */
package com.welranor.dynedplus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welranor.dynedplus.model.tips.Tips;
import com.welranor.dynedplus.util.HeaderWelraNor;

public class DetailStudyTipsActivity extends HeaderWelraNor {

    private WebView wvStudyTips;
    private TextView txtTitle;
    private final String title="Study Tips";
    private Tips tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_detail_study_tips, false);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        wvStudyTips = (WebView) findViewById(R.id.wvStudytips);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        tips = (Tips) getIntent().getSerializableExtra("ValueTips");
        initToolBar();
        txtTitle.setText(tips.getTitle());
        // The content is loaded as HTML text with no base URL, so relative links in it have
        // nothing to resolve against.
        wvStudyTips.loadDataWithBaseURL(null, tips.getContent(), "text/html", "UTF-8", null);
    }

    private void initToolBar() {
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

    @Override
    public void onBackPressed() {
        // super already finishes the activity; the override then sets the scale-out exit
        // animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
