package com.welranor.dynedplus.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops a loaded picture to a circle, e.g. for avatars: the centre square of the picture with
 * everything outside its inscribed circle transparent.
 */
public class PicassoCircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The shorter side, e.g. 300x200 gives 200.
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centres the square: (300 - 200) / 2 = 50 from the left and 0 from the top.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso wants the source recycled when a new bitmap is returned.
        if (squared != source) {
            source.recycle();
        }

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Centre and radius are both half the side, so the circle touches all four edges.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // The circle is already drawn into its own bitmap, so squared is no longer needed.
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key, so it must change if the output changes.
        return "circle";
    }
}
