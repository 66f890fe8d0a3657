package com.welranor.dynedplus.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for sharing to WeChat.
 */
public class Util {

    /**
     * The bitmap as PNG bytes, e.g. a share thumbnail; needRecycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect on the bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // After this call the caller must not draw or compress bmp again.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
