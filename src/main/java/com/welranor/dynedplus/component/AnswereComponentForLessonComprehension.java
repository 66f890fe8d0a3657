/*
 * Stores comprehension answers in the LessonManager singleton. After a tap it re-marks the dots
 * and then notifies the ChoseListener. Initial dots show whether each option is already the stored
 * answer for the question.
 */
package com.welranor.dynedplus.component;

import android.view.View;
import android.view.View.OnClickListener;

import com.welranor.dynedplus.manager.LessonManager;
import com.welranor.dynedplus.model.assessment.Options;

import java.util.List;

public class AnswereComponentForLessonComprehension extends AnswereComponent {
    private ChoseListener chose;
    /**
     * chose is assigned after super returns, so it is still null while the base class builds the
     * rows; it is used only later, on tap.
     */
    public AnswereComponentForLessonComprehension(View view, List<Options> options, int numberQ, float density, int curent, ChoseListener chose) {
        super(view, options, numberQ, density, curent);
        this.chose = chose;
    }

    @Override
    public OnClickListener addAction(final int _position) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonManager.getInstance().addAnswerComprehension(getNumberQ(), getOptions_s().get(_position).getId());
                setImageView(_position);
                // The listener fires after the answer is stored and the dots are updated, so it
                // sees the new selection.
                chose.onClick();

            }
        };
    }

    @Override
    public void setImageOptionColect(int currentNumberQuestion, int options_id, int currentPositionOption) {
        if (LessonManager.getInstance().isEqualsAIDComprehension(currentNumberQuestion, options_id)) {
            setImageOne(currentPositionOption);
        } else {
            setImageTwo(currentPositionOption);
        }
    }
}
