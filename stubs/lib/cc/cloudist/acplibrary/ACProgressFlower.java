// Stand-in for the ACProgress library: a small progress dialog drawing a turning flower of petals.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ACProgressFlower extends Dialog {

    private static final int PETALS = 12;
    /** Time each petal stays the bright one. */
    private static final int PETAL_MILLIS = 80;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int size = (int) (100 * builder.context.getResources().getDisplayMetrics().density);
        setContentView(new FlowerView(builder), new ViewGroup.LayoutParams(size, size));
    }

    public static class Builder {

        private final Context context;
        private int direction = ACProgressConstant.DIRECT_CLOCKWISE;
        private int themeColor = Color.WHITE;
        private int fadeColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        /** Colour of the bright petal. */
        public Builder themeColor(int color) {
            this.themeColor = color;
            return this;
        }

        /** Colour of the other petals. */
        public Builder fadeColor(int color) {
            this.fadeColor = color;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }

    private static class FlowerView extends View {

        private final Builder builder;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        FlowerView(Builder builder) {
            super(builder.context);
            this.builder = builder;
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float c = Math.min(w, h) / 2;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setAlpha(160);
            rect.set(w / 2 - c, h / 2 - c, w / 2 + c, h / 2 + c);
            canvas.drawRoundRect(rect, c / 4, c / 4, paint);

            int bright = (int) (SystemClock.uptimeMillis() / PETAL_MILLIS % PETALS);
            if (builder.direction != ACProgressConstant.DIRECT_CLOCKWISE) {
                bright = PETALS - 1 - bright;
            }
            paint.setStrokeWidth(c / 7);
            for (int i = 0; i < PETALS; i++) {
                paint.setColor(i == bright ? builder.themeColor : builder.fadeColor);
                double angle = 2 * Math.PI * i / PETALS - Math.PI / 2;
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                canvas.drawLine(w / 2 + cos * c * 0.3f, h / 2 + sin * c * 0.3f,
                        w / 2 + cos * c * 0.65f, h / 2 + sin * c * 0.65f, paint);
            }
            postInvalidateDelayed(PETAL_MILLIS);
        }
    }
}
