/*
 * Sends a POST form through InternetTask's request path. The pairs collected with addPair are
 * URL-encoded and written as the body in the sendRequest hook, so the connection setup, the
 * callbacks and the reply reading stay those of the parent.
 */
package com.welranor.dynedplus.tools;

import android.content.Context;

import com.welranor.dynedplus.model.general.BasicNameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * POST of the pairs added with addPair, as an application/x-www-form-urlencoded form in UTF-8;
 * otherwise the same as InternetTask.
 */
public class PostInternetTask extends InternetTask {
    /**
     * Fill this before execute: sendRequest reads it on the worker thread.
     */
    private List<BasicNameValuePair> pairs = new ArrayList<>();

    public PostInternetTask(Context context, InternetConnectionListener listener) {
        super(context, listener);
    }

    /**
     * Pairs are sent in the order they were added.
     */
    public void addPair(String name, String value) {
        pairs.add(new BasicNameValuePair(name, value));
    }

    @Override
    protected void sendRequest(HttpURLConnection connection) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.size(); i++) {
            if (i > 0) {
                form.append("&");
            }
            // Name and value are each encoded, so "a b&c" becomes "a+b%26c" and cannot split the
            // form.
            form.append(URLEncoder.encode(pairs.get(i).getName(), "UTF-8"));
            form.append("=");
            form.append(URLEncoder.encode(pairs.get(i).getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Uses the byte count, not the character count, so the length matches the UTF-8 body. It
        // must be set before getOutputStream.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
    }
}
