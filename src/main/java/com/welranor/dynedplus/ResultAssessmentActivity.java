/*
 * Shows the outcome of an assessment from a Result carried by the starting intent. The home button
 * and the back key both finish the screen with the same closing animation.
 */
package com.welranor.dynedplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welranor.dynedplus.model.assessment.Result;

/**
 * Result of the assessment sent by AssessmentActivity under "value": the number of right answers
 * and the recommendation; the button goes back to home.
 */
public class ResultAssessmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_assessment);

        // The intent must carry a Result under this key; with none, result is null and the two
        // text lines below cannot be filled.
        Result result = (Result) getIntent().getSerializableExtra("value");
        ((TextView) findViewById(R.id.txtTotalCorrect)).setText("Correct answers: " + result.getTotal_correct());
        ((TextView) findViewById(R.id.txtRecommendation)).setText(result.getReccomendation());

        ((Button) findViewById(R.id.btnBackHome)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing onBackPressed gives the button the same closing animation as the back
                // key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
