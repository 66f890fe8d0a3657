/*
 * Ties answer rows to AssessmentManager. A tap stores the chosen option id for the question,
 * passes curent to setOnOff, re-marks the dots and recolours the static
 * AssessmentActivity.btnNext. Initial dots reflect any answer already stored for the question.
 */
package com.welranor.dynedplus.component;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

import com.welranor.dynedplus.AssessmentActivity;
import com.welranor.dynedplus.manager.AssessmentManager;
import com.welranor.dynedplus.model.assessment.Options;

import java.util.List;

public class AnswereComponentForAssessment extends AnswereComponent {


    public AnswereComponentForAssessment(View v, List<Options> options, int currentNumberQuestion, float density, int curent) {
        super(v, options, currentNumberQuestion, density, curent);
    }

    @Override
    public OnClickListener addAction(final int _position) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                AssessmentManager.getInstance().addAnswer(getNumberQ(), getOptions_s().get(_position).getId());
                // curent is handed on unchanged from construction, so it reflects the value the
                // caller passed in.
                AssessmentManager.getInstance().setOnOff(getCurent());
                setImageView(_position);
                // btnNext is a static field, so it must already hold a view when a row is tapped,
                // or this throws NullPointerException.
                AssessmentActivity.btnNext.setTextColor(Color.parseColor("#3baae3"));

            }
        };
    }

    @Override
    public void setImageOptionColect(int currentNumberQuestion, int options_id, int currentPositionOption) {
        // The check compares the stored answer for the question with this option's id, and it runs
        // during construction for each row.
        if (AssessmentManager.getInstance().isEqualsAID(currentNumberQuestion, options_id)) {
            setImageOne(currentPositionOption);
        } else {
            setImageTwo(currentPositionOption);
        }
    }

}
