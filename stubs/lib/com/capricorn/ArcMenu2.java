// Stand-in for the ArcMenu library (the app's ArcMenu2 variant): items on an arc over a centre hint image; a locked item (lock 1) does not open.
package com.capricorn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ArcMenu2 extends ViewGroup {

    private final ImageView mHintView;
    /** Width and height of the hint and of each item. */
    private int childSize;

    public ArcMenu2(Context context) {
        this(context, null);
    }

    public ArcMenu2(Context context, AttributeSet attrs) {
        super(context, attrs);
        childSize = (int) (64 * getResources().getDisplayMetrics().density);
        mHintView = new ImageView(context);
        addView(mHintView);
    }

    /** Size of the hint and of each item; the arc grows with it. */
    public void setSizeOfLayout(int size) {
        childSize = size;
        requestLayout();
    }

    /** The centre image; null leaves the centre empty. */
    public void setmHintView(Drawable drawable) {
        mHintView.setImageDrawable(drawable);
    }

    /** Adds an item at the end of the arc. With lock 1 a tap on it does nothing. */
    public void addItem(View item, final OnClickListener listener, final int lock) {
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lock != 1) {
                    listener.onClick(v);
                }
            }
        });
        addView(item);
    }

    public void clearItems() {
        removeViews(1, getChildCount() - 1);
    }

    /** Distance of the items from the hint: one and a half children, less if the view is too narrow for that. */
    private int arcRadius() {
        int radius = childSize * 3 / 2;
        if (getWidth() > 0) {
            radius = Math.max(childSize, Math.min(radius, (getWidth() - childSize) / 2));
        }
        return radius;
    }

    /** Height the arc and its hint take: the arc's radius plus one child. */
    public int getHeightmArcLayout() {
        return arcRadius() + childSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int radius = childSize * 3 / 2;
        setMeasuredDimension(resolveSize(2 * radius + childSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(radius + childSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private int centreX() {
        return getWidth() / 2;
    }

    /** The arc and hint are centred in the view; the hint sits at the bottom of that block. */
    private int centreY() {
        return (getHeight() - getHeightmArcLayout()) / 2 + arcRadius() + childSize / 2;
    }

    /** Items spread from the left of the hint, over the top, to its right. */
    private double itemAngle(int index, int count) {
        return count == 1 ? Math.PI * 1.5 : Math.PI + index * Math.PI / (count - 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int half = childSize / 2;
        int cx = centreX();
        int cy = centreY();
        mHintView.layout(cx - half, cy - half, cx + half, cy + half);
        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            double angle = itemAngle(i, count);
            int x = cx + (int) (arcRadius() * Math.cos(angle));
            int y = cy + (int) (arcRadius() * Math.sin(angle));
            getChildAt(i + 1).layout(x - half, y - half, x + half, y + half);
        }
    }

    /** The items fly out from the hint to their places on the arc, one after another. */
    public void createAnimation() {
        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i + 1);
            double angle = itemAngle(i, count);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new TranslateAnimation((float) (-arcRadius() * Math.cos(angle)), 0,
                    (float) (-arcRadius() * Math.sin(angle)), 0));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(400);
            set.setStartOffset(i * 80);
            set.setInterpolator(new OvershootInterpolator());
            item.startAnimation(set);
        }
    }
}
