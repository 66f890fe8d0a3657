/*
 * Mutable record of one lesson session: listening time and duration, script views, grammar and
 * comprehension correct and attempt counts, lesson, unit and level codes, completion counts, total
 * points and a share flag. Counters start at 0 and codes start at "NOTHING", so an unset code can
 * be told apart from a real one. Only addView_script changes a value on its own; every other field
 * is written through its setter. LessonManager holds the shared instance.
 */
package com.welranor.dynedplus.model.lesson;

public class PaketLesson {
    /**
     * A long, while listening_duretion is an int; the two fields are set separately and neither is
     * worked out from the other.
     */
    private long listening_time;
    private int view_script = 0;

    private int grammar_correct = 0;
    private int grammar_attempt = 0;

    private int comprehension_correct = 0;
    private int comprehension_attempt = 0;

    private int listening_duretion;

    /**
     * "NOTHING" is the value a code keeps until its setter is called.
     */
    private String lesson_code = "NOTHING";
    private String unit_code = "NOTHING";
    private String level_code = "NOTHING";

    private int unit_competed = 0;
    private int level_completed = 0;
    private int total_point = 0;

    /**
     * Defaults to false, as it has no initializer.
     */
    private boolean share;

    public int getTotal_point() {
        return total_point;
    }

    public void setTotal_point(int total_point) {
        this.total_point = total_point;
    }

    public int getLevel_completed() {
        return level_completed;
    }

    public void setLevel_completed(int level_completed) {
        this.level_completed = level_completed;
    }

    public int getUnit_competed() {
        return unit_competed;
    }

    public void setUnit_competed(int unit_competed) {
        this.unit_competed = unit_competed;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * Every default comes from the field initializers, so this constructor sets nothing.
     */
    public PaketLesson(){

    }

    public long getListening_time() {
        return listening_time;
    }

    public void setListening_time(long listening_time) {
        this.listening_time = listening_time;
    }

    public int getView_script() {
        return view_script;
    }

    public void setView_script(int view_script) {
        this.view_script = view_script;
    }

    /**
     * Adds one each time it is called, on top of whatever setView_script last stored.
     */
    public void addView_script(){
        this.view_script++;
    }

    public int getGrammar_correct() {
        return grammar_correct;
    }

    public void setGrammar_correct(int grammar_correct) {
        this.grammar_correct = grammar_correct;
    }

    public int getGrammar_attempt() {
        return grammar_attempt;
    }

    public void setGrammar_attempt(int grammar_attempt) {
        this.grammar_attempt = grammar_attempt;
    }

    public int getComprehension_correct() {
        return comprehension_correct;
    }

    public void setComprehension_correct(int comprehension_correct) {
        this.comprehension_correct = comprehension_correct;
    }

    public int getComprehension_attempt() {
        return comprehension_attempt;
    }

    public void setComprehension_attempt(int comprehension_attempt) {
        this.comprehension_attempt = comprehension_attempt;
    }

    public int getListening_duretion() {
        return listening_duretion;
    }

    public void setListening_duretion(int listening_duretion) {
        this.listening_duretion = listening_duretion;
    }

    public String getLesson_code() {
        return lesson_code;
    }

    public void setLesson_code(String lesson_code) {
        this.lesson_code = lesson_code;
    }

    public String getUnit_code() {
        return unit_code;
    }

    public void setUnit_code(String unit_code) {
        this.unit_code = unit_code;
    }

    public String getLevel_code() {
        return level_code;
    }

    public void setLevel_code(String level_code) {
        this.level_code = level_code;
    }

    /**
     * Lists the timing, counter and code fields one per line; unit_competed, level_completed,
     * total_point and share are not included.
     */
    @Override
    public String toString() {
        return "\nlistening_time : " + listening_time + "\nview_script : " + view_script +
                "\ngrammar_correct : " + grammar_correct + "\ngrammar_attempt : " + grammar_attempt +
                "\ncomprehension_correct : " + comprehension_correct + "\ncomprehension_attempt : " +
                comprehension_attempt + "\nlistening_duretion : " + listening_duretion +
                "\nlesson_code : " + lesson_code + "\nunit_code : " + unit_code +
                "\nlevel_code : " + level_code;
    }
}
