package com.welranor.dynedplus.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transform that shrinks and fades the pages moving out of the centre, so the next page
 * seems to come from behind.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    /**
     * position is 0 for the centred page, -1 for the page one screen to the left and 1 for the
     * one to the right; pages further away are hidden.
     */
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1 || position > 1) {
            // Far pages are only hidden; their scale and translation stay as last set.
            view.setAlpha(0);
        } else {
            // Scale goes from 1 at the centre down to 0.85 one page away, and the margins keep the
            // shrunken page next to its neighbour.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pages left of centre shift right and pages right of centre shift left, e.g. a 1080 x
            // 1920 page at scale 0.85 has margins 81 and 144 and moves 81 - 72 = 9 px.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            // Scale and alpha move together: scale 0.925 gives alpha 0.5 + 0.5 * 0.5 = 0.75.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Alpha follows the scale, from 1 at full size down to 0.5 at the smallest.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
