package com.welranor.dynedplus.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a picture URL (e.g. a Facebook friend's photo) into an ImageView. The position is the
 * list row the view was bound to; it is kept as the view's tag, so a picture arriving after the
 * view was bound to another row is dropped.
 */
public class DownloadImageFB extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private Integer position;

    public DownloadImageFB(ImageView imageView, Integer position) {
        this.imageView = imageView;
        this.position = position;
        // A newer task for the same view overwrites this tag, so only the latest task's picture is
        // shown.
        this.imageView.setTag(position);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            // Only the first URL is used; any others are ignored.
            InputStream in = new URL(urls[0]).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result, from a failed download or undecodable data, leaves the view's current
        // picture.
        if (result != null && position.equals(imageView.getTag())) {
            imageView.setImageBitmap(result);
        }
    }
}
