package com.welranor.dynedplus.constanta;

/**
 * Fixed strings shared by the screens.
 */
public class ValueString {
    /**
     * Card colour of each level, "#rrggbb" for Color.parseColor; index 0 is level 1.
     */
    public static final String[] colorImgBckGrnd = {"#e57373", "#64b5f6", "#81c784", "#ffb74d", "#ba68c8", "#4db6ac"};
}
