package com.welranor.dynedplus;

/**
 * Disclaimer page opened from the profile screen; the text is a string resource.
 */
public class DisclaimerActivity extends PrivacyPolicyActivity {

    public DisclaimerActivity() {
        // Reuses the privacy policy screen, giving it the disclaimer layout and title.
        super(R.layout.activity_disclaimer, "Disclaimer");
    }
}
