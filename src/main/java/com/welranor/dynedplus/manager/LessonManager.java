/*
 * Keeps the user's comprehension and grammar answers, a running counter and one PaketLesson in
 * static fields shared by the whole process, reached through getInstance. Each answer is a
 * name/value pair whose name is the question id as text. Adding an answer first drops any pair
 * found for the same question, taking one off the counter per drop, then adds one, so answering
 * again leaves the counter as it was. getInstance must run before any other call, because the
 * lists and the PaketLesson stay null until it does.
 */
package com.welranor.dynedplus.manager;

import com.welranor.dynedplus.model.general.BasicNameValuePair;
import com.welranor.dynedplus.model.lesson.PaketLesson;

import java.util.ArrayList;
import java.util.List;

public class LessonManager {
    private static LessonManager instance;

    private static List<BasicNameValuePair> questionAnswersGrammar;//jika 1 berarti pertanyaan, 2 jawaban
    private static List<BasicNameValuePair> questionAnswersComprehension;//jika 1 berarti pertanyaan, 2 jawaban

    private static PaketLesson paketLesson;

    /**
     * Starts at 1 and follows the answers given: each add raises it by 1 and each removed pair
     * lowers it by 1.
     */
    private static int theNext;

    private LessonManager(){

    }

    /**
     * The static state is built only when instance is null, so calling this again after clearAll
     * gives new empty lists, a new PaketLesson and a counter of 1.
     */
    public static LessonManager getInstance(){
        if(instance == null){
            instance = new LessonManager();
            questionAnswersComprehension = new ArrayList<>();
            questionAnswersGrammar = new ArrayList<>();
            paketLesson = new PaketLesson();
            theNext = 1;
        }

        return instance;
    }

    /**
     * Example: answering question 7 with 2 moves the counter from 1 to 2, and answering it again
     * with 4 drops the old pair (2 to 1) then adds ("7","4") (1 to 2).
     */
    public void addAnswerComprehension(int questionID, int userAnswerID){
        for(int i = 0; i < questionAnswersComprehension.size(); i++){
            if(questionAnswersComprehension.get(i).getName().equals(""+questionID)){
                questionAnswersComprehension.remove(i); // should remove if any
                theNext--;
            }
        }

        toTheNext();
        questionAnswersComprehension.add(new BasicNameValuePair(""+questionID, ""+userAnswerID));
    }

    /**
     * Scans in order and parses the stored value, returning -1111 when the question has no pair.
     */
    public int getAIdComprehension(int questionID){
        int res = -1111;
        for(int i=0; i < questionAnswersComprehension.size(); i++){
            if(questionAnswersComprehension.get(i).getName().equals(""+questionID)) {
                res = Integer.parseInt(questionAnswersComprehension.get(i).getValue());
                break;
            }
        }

        return res;
    }

    public void addAnswerGrammar(String questionID, String userAnswer){
        for(int i = 0; i < questionAnswersGrammar.size(); i++){
            if(questionAnswersGrammar.get(i).getName().equals(""+questionID)){
                questionAnswersGrammar.remove(i); // should remove if any
                theNext--;
            }
        }
        toTheNext();
        questionAnswersGrammar.add(new BasicNameValuePair(""+questionID, ""+userAnswer));
    }

    /**
     * Stops at the first match, and leaves the counter alone when no pair has this id.
     */
    public void removeAnswerGrammar(String questionID){
        for(int i = 0; i < questionAnswersGrammar.size(); i++){
            if(questionAnswersGrammar.get(i).getName().equals(""+questionID)){
                questionAnswersGrammar.remove(i); // should remove if any
                theNext--;
                break;
            }
        }
    }

    /**
     * The value is parsed as an int, so a grammar answer stored as non-numeric text throws
     * NumberFormatException here, while getAIdGrammarToString returns it as stored.
     */
    public int getAIdGrammar(String questionID){
        int res = -1111;
        for(int i=0; i < questionAnswersGrammar.size(); i++){
            if(questionAnswersGrammar.get(i).getName().equals(""+questionID)) {
                res = Integer.parseInt(questionAnswersGrammar.get(i).getValue());
                break;
            }
        }
        return res;
    }

    public String getAIdGrammarToString(String questionID){
        String res = "UNKNOWN";
        for(int i=0; i < questionAnswersGrammar.size(); i++){
            if(questionAnswersGrammar.get(i).getName().equals(""+questionID)) {
                res = questionAnswersGrammar.get(i).getValue();
                break;
            }
        }

        return res;
    }

    /**
     * A question with no answer gives -1111, so it matches only when anwerId is also -1111.
     */
    public boolean isEqualsAIDComprehension(int questionID, int anwerId){
        if(getAIdComprehension(questionID) == anwerId)
            return true;
        else
            return false;
    }

    /**
     * The int id is turned into text so that it matches the names written by addAnswerGrammar.
     */
    public boolean isEqualsAIDGrammar(int questionID, int answerID){
        if(getAIdGrammar(""+questionID) == answerID)
            return true;
        else
            return false;
    }

    /**
     * Returns the manager's own list, so changes a caller makes to it skip the counter.
     */
    public List<BasicNameValuePair> getQuestionAnswersComprehension() {
        return questionAnswersComprehension;
    }

    public List<BasicNameValuePair> getQuestionAnswersGrammar() {
        return questionAnswersGrammar;
    }

    /**
     * theNext is not reset here; it goes back to 1 only when the next getInstance rebuilds the
     * state.
     */
    public void clearAll(){
        questionAnswersComprehension.clear();
        questionAnswersGrammar.clear();
        instance = null;
    }

    /**
     * Clears grammar answers as well, because grammar answers follow comprehension answers in the
     * counter.
     */
    public void clearComprehension(){
        theNext = 1;
        questionAnswersComprehension.clear();
        questionAnswersGrammar.clear();
    }

    /**
     * Example: with 3 comprehension answers kept, the counter becomes 5.
     */
    public void clearGrammar(){
        theNext = questionAnswersComprehension.size() + 2;
        questionAnswersGrammar.clear();
    }

    public int getTheNext() {
        return theNext;
    }

    public void toTheNext() {
        theNext++;
    }

    public void backFromTheNext(){
        theNext--;
    }

    /**
     * Static and read directly, so it returns null until getInstance has been called once.
     */
    public static PaketLesson getPaketLesson() {
        return paketLesson;
    }
}
