/*
 * Runs one HTTP request off the UI thread and reports to the listener: onStart first, then either
 * onConnectionError or onDone with the reply body. doInBackground opens the connection with
 * timeouts and the stored app key. It lets sendRequest set the method (PostInternetTask writes its
 * form there), then reads the reply. errorMessage is the only state passed from the background
 * step to onPostExecute, and being non-null selects the error callback.
 */
package com.welranor.dynedplus.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.welranor.dynedplus.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * GET of the first URL given to execute. The signed-in user's app key goes along as the
 * X-App-Key header, so the server knows the caller.
 */
public class InternetTask extends AsyncTask<String, Void, String> {
    /**
     * Milliseconds, used for both the connect and read timeouts: 15000 gives 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    private Context context;
    private InternetConnectionListener listener;
    private String errorMessage = null;

    public InternetTask(Context context, InternetConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Method and headers must be set before readResponse asks for the response code, since
            // that call sends the request.
            HttpURLConnection connection = openConnection(urls[0]);
            sendRequest(connection);
            return readResponse(connection);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorMessage = "Connection timed out";
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "Connection failed";
        }
        // Reached only after a catch, so a null result always comes with errorMessage set.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (errorMessage != null) {
            listener.onConnectionError(errorMessage);
        } else {
            listener.onDone(result);
        }
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        String appKey = PreferencesUtil.getInstance(context).getAppKey();
        // With no stored key the header is left off rather than sent empty.
        if (!appKey.isEmpty()) {
            connection.setRequestProperty("X-App-Key", appKey);
        }
        return connection;
    }

    /**
     * A plain GET sends nothing; PostInternetTask writes its form here.
     */
    protected void sendRequest(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
    }

    /**
     * Non-2xx replies are read from the error stream, so their body still reaches onDone.
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        InputStream in;
        // Status codes of 400 and up take the error stream. It can be null when there is no body,
        // and then the check below returns an empty string.
        if (connection.getResponseCode() >= 400) {
            in = connection.getErrorStream();
        } else {
            in = connection.getInputStream();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
        }
        connection.disconnect();
        // Decodes all collected bytes at once, so a multi-byte character split across two
        // 4096-byte reads stays intact.
        return out.toString("UTF-8");
    }
}
