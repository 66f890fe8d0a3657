/*
 * Shows a plain text page inside the shared header screen, with the layout and title fixed by the
 * constructor. onCreate calls super.onCreate, then hands the layout to the base class, then adds
 * the back button and resizes the body. Opening and closing use mirrored slide and scale
 * animations.
 */
package com.welranor.dynedplus;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welranor.dynedplus.util.HeaderWelraNor;

/**
 * Privacy policy page opened from the profile screen; the text is a string resource.
 */
public class PrivacyPolicyActivity extends HeaderWelraNor {
    private final int page;
    private final String title;

    /**
     * Android creates activities through this no-argument constructor, so subclasses pass their
     * own layout and title through the protected one.
     */
    public PrivacyPolicyActivity() {
        this(R.layout.activity_privacy_policy, "Privacy Policy");
    }

    /** For the other plain text pages of the profile screen. */
    protected PrivacyPolicyActivity(int page, String title) {
        this.page = page;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chosen layout goes to the base class here, before the header button and view lookups
        // below that rely on it.
        super.init(page);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setTitle(title);
        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitleInCenter();
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        // The cast drops the fraction before the subtraction; a body height of 1920.6 and a status
        // bar of 75 give 1845.
        layout.getLayoutParams().height = (int) getBodySize().getHeight() - getStatusBarHeight();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that it applies to this exit, mirroring the pair used when
        // opening.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
