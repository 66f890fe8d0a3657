// Stand-in for the WheelView library: the adapter's items drawn round a circle that turns by touch; the item at the top is the selected one.
package com.lukedeighton.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.lukedeighton.wheelview.adapter.WheelAdapter;

public class WheelView extends View {

    public interface OnWheelItemSelectListener {
        void onWheelItemSelected(WheelView parent, Drawable itemDrawable, int position);
    }

    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView parent, int position, boolean isSelected);
    }

    /** Where the selected item sits: the top of the wheel (degrees, 0 = right, clockwise). */
    private static final float SELECTION_ANGLE = -90f;
    /** A fling loses this share of its speed per second. */
    private static final float FLING_FRICTION = 0.95f;
    /** Below this speed (degrees per second) a fling ends and the wheel settles on an item. */
    private static final float MIN_FLING_SPEED = 20f;

    private WheelAdapter adapter;
    private Drawable[] drawables;
    private int wheelRadius;
    private int itemRadius;
    private int wheelPadding;

    /** How far the wheel has turned, in degrees; item i is at SELECTION_ANGLE + i * step + turn. */
    private float turn;
    private int selectedPosition;

    private OnWheelItemSelectListener selectListener;
    private OnWheelItemClickListener clickListener;

    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastTouchAngle;
    private boolean dragging;
    private float flingSpeed;
    private long lastFlingTime;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs are handed to View only, so layout settings have no effect on this wheel. Its
        // radius, item radius and padding start at fixed 120, 20 and 4 dp, and the selected item
        // is always the one at the top. The library's WheelView reads its wheel radius, item
        // radius, padding and selection angle from layout attributes.
        float density = getResources().getDisplayMetrics().density;
        wheelRadius = (int) (120 * density);
        itemRadius = (int) (20 * density);
        wheelPadding = (int) (4 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setWheelRadius(int radius) {
        wheelRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setWheelItemRadius(int radius) {
        itemRadius = radius;
        invalidate();
    }

    public void setWheelPadding(int padding) {
        wheelPadding = padding;
        invalidate();
    }

    /** The item pictures are asked for when the wheel first draws them. The wheel keeps its turn. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        drawables = new Drawable[adapter.getCount()];
        if (adapter.getCount() > 0) {
            selectedPosition = positionAtTop();
        }
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectListener listener) {
        selectListener = listener;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        clickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Turns the wheel so the item at this position is at the top, and selects it. */
    public void setSelected(int position) {
        flingSpeed = 0;
        turn = -position * step();
        updateSelection();
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private float step() {
        return count() == 0 ? 0 : 360f / count();
    }

    private int positionAtTop() {
        int n = count();
        int p = Math.round(-turn / step()) % n;
        return p < 0 ? p + n : p;
    }

    private Drawable drawableAt(int position) {
        if (drawables[position] == null) {
            drawables[position] = adapter.getDrawable(position);
        }
        return drawables[position];
    }

    private void updateSelection() {
        if (count() == 0) {
            return;
        }
        int position = positionAtTop();
        if (position != selectedPosition) {
            selectedPosition = position;
            if (selectListener != null) {
                selectListener.onWheelItemSelected(this, drawableAt(position), position);
            }
        }
    }

    private float itemOrbit() {
        return wheelRadius - wheelPadding - itemRadius;
    }

    private float itemX(int position) {
        double angle = Math.toRadians(SELECTION_ANGLE + position * step() + turn);
        return getWidth() / 2f + (float) (itemOrbit() * Math.cos(angle));
    }

    private float itemY(int position) {
        double angle = Math.toRadians(SELECTION_ANGLE + position * step() + turn);
        return getHeight() / 2f + (float) (itemOrbit() * Math.sin(angle));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(2 * wheelRadius + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * wheelRadius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the item pictures are drawn. The library's WheelView can also draw a wheel
        // background and a selection mark, which it takes from its layout attributes.
        for (int i = 0; i < count(); i++) {
            Drawable d = drawableAt(i);
            if (d == null) {
                continue;
            }
            int x = (int) itemX(i);
            int y = (int) itemY(i);
            d.setBounds(x - itemRadius, y - itemRadius, x + itemRadius, y + itemRadius);
            d.draw(canvas);
        }
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                flingSpeed = 0;
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = touchAngle(downX, downY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    float angle = touchAngle(event.getX(), event.getY());
                    float delta = angle - lastTouchAngle;
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        delta += 360;
                    }
                    lastTouchAngle = angle;
                    turn = (turn + delta) % 360;
                    updateSelection();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    startFling(event.getX(), event.getY(), velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                } else {
                    performClick();
                    clickItemAt(event.getX(), event.getY());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                setSelected(selectedPosition);
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void clickItemAt(float x, float y) {
        for (int i = 0; i < count(); i++) {
            if (Math.hypot(x - itemX(i), y - itemY(i)) <= itemRadius) {
                if (clickListener != null) {
                    clickListener.onWheelItemClick(this, i, i == selectedPosition);
                }
                return;
            }
        }
    }

    /** Turns on with the finger's speed round the centre, slowing down, then settles on the top item. */
    private void startFling(float x, float y, float vx, float vy) {
        float rx = x - getWidth() / 2f;
        float ry = y - getHeight() / 2f;
        float r2 = rx * rx + ry * ry;
        flingSpeed = r2 == 0 ? 0 : (float) Math.toDegrees((rx * vy - ry * vx) / r2);
        if (Math.abs(flingSpeed) < MIN_FLING_SPEED) {
            setSelected(selectedPosition);
            return;
        }
        lastFlingTime = SystemClock.uptimeMillis();
        removeCallbacks(flingStep);
        postOnAnimation(flingStep);
    }

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (flingSpeed == 0) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            float seconds = (now - lastFlingTime) / 1000f;
            lastFlingTime = now;
            turn = (turn + flingSpeed * seconds) % 360;
            flingSpeed *= (float) Math.pow(1 - FLING_FRICTION, seconds);
            updateSelection();
            if (Math.abs(flingSpeed) < MIN_FLING_SPEED) {
                setSelected(selectedPosition);
            } else {
                invalidate();
                postOnAnimation(this);
            }
        }
    };
}
