// Stand-in for the WheelView library: what a WheelView asks of its adapter.
package com.lukedeighton.wheelview.adapter;

import android.graphics.drawable.Drawable;

public interface WheelAdapter {

    /** The picture drawn for the item at this position. */
    Drawable getDrawable(int position);

    int getCount();
}
