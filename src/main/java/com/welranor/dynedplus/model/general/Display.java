package com.welranor.dynedplus.model.general;

/**
 * A width and height in pixels, e.g. the device, header, footer or body size.
 */
public class Display {
    /**
     * Stored as float from int arguments, so dividing by a getter keeps the fraction, e.g. 1080 /
     * 1920 = 0.5625.
     */
    private float width, height;

    public Display(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
