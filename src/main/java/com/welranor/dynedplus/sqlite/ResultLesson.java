/*
 * Carries one lesson's result values, which DBAdapter reads through the getters to fill a table
 * row on insert or update. The values sit in public fields that also have getters and setters, so
 * callers can change them either way.
 */
package com.welranor.dynedplus.sqlite;

public class ResultLesson {
    /**
     * The = 0 initializers never show, because the only constructor assigns every field.
     */
    public int ID_LEVEL = 0;
    public int ID_UNIT = 0;
    public int ID_LESSON = 0;
    /**
     * This is the only long value. DBAdapter writes it to an integer column, which SQLite stores
     * as up to 64 bits.
     */
    public long LISTENING_TIME = 0;
    public int VIEW_SCRIPT = 0;
    public int GRAMMAR_CORRECT = 0;
    public int GRAMMAR_ATTEMPT = 0;
    public int COMPREHENSION_CORRECT = 0;
    public int COMPREHENSION_ATTEMPT = 0;
    public int LISTENING_DURATION = 0;
    public int LEVEL_COMPLETED = 0;
    public int TOTAL_POINT = 0;
    public int UNIT_COMPLETED = 0;

    /**
     * Arguments are positional, and their order differs from the field order. LISTENING_DURATION
     * comes tenth, then LEVEL_COMPLETED, UNIT_COMPLETED and TOTAL_POINT, while the fields declare
     * TOTAL_POINT before UNIT_COMPLETED. For example, new ResultLesson(1, 2, 3, 5000L, 1, 4, 5, 6,
     * 7, 90, 0, 1, 80) sets LISTENING_DURATION to 90, UNIT_COMPLETED to 1 and TOTAL_POINT to 80.
     */
    public ResultLesson(int ID_LEVEL, int ID_UNIT, int ID_LESSON,
                        long LISTENING_TIME, int VIEW_SCRIPT,
                        int GRAMMAR_CORRECT, int GRAMMAR_ATTEMPT,
                        int COMPREHENSION_CORRECT, int COMPREHENSION_ATTEMPT,
                        int LISTENING_DURATION, int LEVEL_COMPLETED,
                        int UNIT_COMPLETED, int TOTAL_POINT) {
        this.ID_LEVEL = ID_LEVEL;
        this.ID_UNIT = ID_UNIT;
        this.ID_LESSON = ID_LESSON;
        this.LISTENING_TIME = LISTENING_TIME;
        this.VIEW_SCRIPT = VIEW_SCRIPT;
        this.GRAMMAR_CORRECT = GRAMMAR_CORRECT;
        this.GRAMMAR_ATTEMPT = GRAMMAR_ATTEMPT;
        this.COMPREHENSION_CORRECT = COMPREHENSION_CORRECT;
        this.COMPREHENSION_ATTEMPT = COMPREHENSION_ATTEMPT;
        this.LEVEL_COMPLETED = LEVEL_COMPLETED;
        this.UNIT_COMPLETED = UNIT_COMPLETED;
        this.TOTAL_POINT = TOTAL_POINT;
        this.LISTENING_DURATION = LISTENING_DURATION;
    }

    /**
     * DBAdapter.insert and updateSingleData read every value through these getters, so a value
     * changed by its setter reaches the next write.
     */
    public int getID_LEVEL() {
        return ID_LEVEL;
    }

    public void setID_LEVEL(int ID_LEVEL) {
        this.ID_LEVEL = ID_LEVEL;
    }

    public int getID_UNIT() {
        return ID_UNIT;
    }

    public void setID_UNIT(int ID_UNIT) {
        this.ID_UNIT = ID_UNIT;
    }

    public int getID_LESSON() {
        return ID_LESSON;
    }

    public void setID_LESSON(int ID_LESSON) {
        this.ID_LESSON = ID_LESSON;
    }

    /**
     * Returns the full long value that DBAdapter puts into the listening_time column.
     */
    public long getLISTENING_TIME() {
        return LISTENING_TIME;
    }

    public void setLISTENING_TIME(long LISTENING_TIME) {
        this.LISTENING_TIME = LISTENING_TIME;
    }

    public int getVIEW_SCRIPT() {
        return VIEW_SCRIPT;
    }

    public void setVIEW_SCRIPT(int VIEW_SCRIPT) {
        this.VIEW_SCRIPT = VIEW_SCRIPT;
    }

    public int getGRAMMAR_CORRECT() {
        return GRAMMAR_CORRECT;
    }

    public void setGRAMMAR_CORRECT(int GRAMMAR_CORRECT) {
        this.GRAMMAR_CORRECT = GRAMMAR_CORRECT;
    }

    public int getGRAMMAR_ATTEMPT() {
        return GRAMMAR_ATTEMPT;
    }

    public void setGRAMMAR_ATTEMPT(int GRAMMAR_ATTEMPT) {
        this.GRAMMAR_ATTEMPT = GRAMMAR_ATTEMPT;
    }

    public int getCOMPREHENSION_CORRECT() {
        return COMPREHENSION_CORRECT;
    }

    public void setCOMPREHENSION_CORRECT(int COMPREHENSION_CORRECT) {
        this.COMPREHENSION_CORRECT = COMPREHENSION_CORRECT;
    }

    public int getCOMPREHENSION_ATTEMPT() {
        return COMPREHENSION_ATTEMPT;
    }

    public void setCOMPREHENSION_ATTEMPT(int COMPREHENSION_ATTEMPT) {
        this.COMPREHENSION_ATTEMPT = COMPREHENSION_ATTEMPT;
    }

    public int getLEVEL_COMPLETED() {
        return LEVEL_COMPLETED;
    }

    public void setLEVEL_COMPLETED(int LEVEL_COMPLETED) {
        this.LEVEL_COMPLETED = LEVEL_COMPLETED;
    }

    public int getUNIT_COMPLETED() {
        return UNIT_COMPLETED;
    }

    public void setUNIT_COMPLETED(int UNIT_COMPLETED) {
        this.UNIT_COMPLETED = UNIT_COMPLETED;
    }

    /**
     * Filled from the thirteenth constructor argument, not the twelfth.
     */
    public int getTOTAL_POINT() {
        return TOTAL_POINT;
    }

    public void setTOTAL_POINT(int TOTAL_POINT) {
        this.TOTAL_POINT = TOTAL_POINT;
    }

    /**
     * Filled from the tenth constructor argument. DBAdapter writes it last, to the
     * listening_duration column.
     */
    public int getLISTENING_DURATION() {
        return LISTENING_DURATION;
    }

    public void setLISTENING_DURATION(int LISTENING_DURATION) {
        this.LISTENING_DURATION = LISTENING_DURATION;
    }
}
