package com.welranor.dynedplus.manager;

import com.welranor.dynedplus.model.general.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the running assessment in static fields: one answer per question and, per
 * pager page, whether Next may leave it (page 0 once its audio has played, a question page once
 * it is answered). State lasts until clear() or clearAll().
 */
public class AssessmentManager {
    private static AssessmentManager instance;

    /**
     * Entries are keyed by the question ID as text (name) and hold the chosen option ID as text
     * (value), in the order the questions were first answered.
     */
    private static List<BasicNameValuePair> questionAnswers;

    /**
     * One flag per pager page; the length is the pager size given to setOnOffS.
     */
    private static boolean[] onOffs;

    private AssessmentManager(){

    }

    /**
     * Static fields are reset only when the instance is created, so after clearAll() this call
     * starts with no answers and no pages.
     */
    public static AssessmentManager getInstance(){
        if(instance == null){
            instance = new AssessmentManager();
            questionAnswers = new ArrayList<>();
            // Empty until setOnOffS, so getOnOff or setOnOff before it throws
            // ArrayIndexOutOfBoundsException.
            onOffs = new boolean[0];
        }

        return instance;
    }

    /**
     * Starts the page flags for a pager of the given size, all off.
     */
    public void setOnOffS(int pages){
        // Replaces only the flags; stored answers stay.
        onOffs = new boolean[pages];
    }

    public boolean getOnOff(int page){
        // page must be below the pager size given to setOnOffS.
        return onOffs[page];
    }

    /**
     * Marks the page as done, so Next may leave it.
     */
    public void setOnOff(int page){
        onOffs[page] = true;
    }

    /**
     * Re-answering a question replaces its entry in place, so the question order is kept.
     */
    public void addAnswer(int questionID, int optionID){
        // IDs are compared as decimal text, the same form they are stored in.
        for(int i = 0; i < questionAnswers.size(); i++){
            if(questionAnswers.get(i).getName().equals(""+questionID)){
                questionAnswers.set(i, new BasicNameValuePair(""+questionID, ""+optionID));
                return;
            }
        }

        questionAnswers.add(new BasicNameValuePair(""+questionID, ""+optionID));
    }

    /**
     * False when the question has no stored answer.
     */
    public boolean isEqualsAID(int questionID, int optionID){
        for(int i = 0; i < questionAnswers.size(); i++){
            if(questionAnswers.get(i).getName().equals(""+questionID)){
                // Only the first matching entry is checked; addAnswer keeps at most one per
                // question.
                return questionAnswers.get(i).getValue().equals(""+optionID);
            }
        }

        return false;
    }

    /**
     * The answers as the server reads them: "questionId:optionId" joined by ",", e.g.
     * "12:48,13:51".
     */
    public String getQuestionAnswerString(){
        StringBuilder answers = new StringBuilder();
        for(int i = 0; i < questionAnswers.size(); i++){
            // No comma before the first pair; with no answers the result is an empty string.
            if(i > 0){
                answers.append(",");
            }
            answers.append(questionAnswers.get(i).getName()).append(":").append(questionAnswers.get(i).getValue());
        }

        return answers.toString();
    }

    /**
     * Drops the answers and turns every page off, keeping the pager size and the instance.
     */
    public void clear(){
        questionAnswers.clear();
        // A fresh array of the same length, so page indexes used by the pager stay valid.
        onOffs = new boolean[onOffs.length];
    }

    /**
     * Same as clear(), and drops the instance too; the next getInstance() starts fresh.
     */
    public void clearAll(){
        clear();
        instance = null;
    }
}
