/*
 * Stores grammar answers in the LessonManager singleton. After a tap it re-marks the dots and then
 * notifies the ChoseListener. Initial dots show whether each option is already the stored grammar
 * answer.
 */
package com.welranor.dynedplus.component;

import android.view.View;
import android.view.View.OnClickListener;

import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.assessment.Options;

import java.util.List;

public class AnswereComponentForLessonGrammar extends AnswereComponent {

    private ChoseListener choseListener;
    public AnswereComponentForLessonGrammar(View view, List<Options> options, int numberQ, float density, int curent, ChoseListener choseListener) {
        super(view, options, numberQ, density, curent);
        // The listener is set after the base constructor has built the rows, so it is only
        // available to click handling.
        this.choseListener = choseListener;
    }

    @Override
    public OnClickListener addAction(final int _position) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grammar store takes the question number and option id as strings, while the
                // check in setImageOptionColect passes ints.
                LessonManager.getInstance().addAnswerGrammar(getNumberQ() + "", getOptions_s().get(_position).getId() + "");
                setImageView(_position);
                choseListener.onClick();

            }
        };
    }

    @Override
    public void setImageOptionColect(int currentNumberQuestion, int options_id, int currentPositionOption) {
        if (LessonManager.getInstance().isEqualsAIDGrammar(currentNumberQuestion, options_id)) {
            setImageOne(currentPositionOption);
        } else {
            setImageTwo(currentPositionOption);
        }
    }
}
