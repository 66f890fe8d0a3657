package com.welranor.dynedplus.model;

import java.io.Serializable;

/**
 * Base of the answer options (level content and assessment); Serializable because options travel
 * inside lessons and assessments through Bundles.
 */
public class ModelOption implements Serializable {
    /**
     * Both default to 0, so an option whose correct flag is never set reads as wrong.
     */
    private int id = 0, isCorrect = 0;
    /**
     * Starts as "" rather than null, so unset option text needs no null check.
     */
    private String option = "";

    public ModelOption() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * 1 marks a right option, 0 a wrong one; assessment options never set it.
     */
    public int getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(int isCorrect) {
        this.isCorrect = isCorrect;
    }
}
