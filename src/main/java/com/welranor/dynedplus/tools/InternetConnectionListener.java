package com.welranor.dynedplus.tools;

/**
 * Callbacks of InternetTask and PostInternetTask, all on the UI thread.
 */
public interface InternetConnectionListener {
    /**
     * Before the request is sent.
     */
    void onStart();

    /**
     * The reply body, whatever the HTTP status; error replies carry their own "errors" key.
     */
    void onDone(String result);

    /**
     * No reply at all, e.g. no connection or a timeout; message is a short reason.
     */
    void onConnectionError(String message);
}
