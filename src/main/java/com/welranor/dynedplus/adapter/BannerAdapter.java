package com.welranor.dynedplus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * One banner slide of the footer slider: just the banner image, filling the slide, with the
 * click listener set through setOnSliderClickListener.
 */
public class BannerAdapter extends BaseSliderView {

    public BannerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView img = new ImageView(getContext());
        // Each call builds a new view that fills the slide; the same view is both the image target
        // and the click target.
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Loads the image given to image(...) with the chosen scale type and passes clicks on.
        bindEventAndShow(img, img);
        return img;
    }
}
