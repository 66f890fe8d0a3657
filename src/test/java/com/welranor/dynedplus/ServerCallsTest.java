/*
 * Drives the app's own network tasks against a server on this machine. The first test signs in
 * with a POST task, stores the returned key and reads the level list with a GET task. The second
 * test checks that a call without a key is refused and that a call after offline() becomes a
 * connection error. Both tests share the one-element reply array: a listener from listener() fills
 * it from either callback, and every call is followed by a wait until reply[0] is non-null.
 */
package com.welranor.dynedplus;

import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.tools.InternetConnectionListener;
import com.welranor.dynedplus.tools.InternetTask;
import com.welranor.dynedplus.tools.PostInternetTask;
import com.welranor.dynedplus.util.URLAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServerCallsTest extends AppTest {
    /**
     * Holds the last answer; null means no answer has arrived yet.
     */
    private final String[] reply = new String[1];

    private InternetConnectionListener listener() {
        // Cleared here, before the task starts, so that an answer left from an earlier call cannot
        // satisfy the next wait at once.
        reply[0] = null;
        return new InternetConnectionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDone(String result) {
                reply[0] = result;
            }

            @Override
            public void onConnectionError(String message) {
                // Connection errors get this prefix so the test can tell them apart from a server
                // body, which the tests parse as JSON.
                reply[0] = "error: " + message;
            }
        };
    }

    @Test
    public void signInThenLevelInfoOfThatUserThroughTheAppsTasks() throws Exception {
        // Fails the test early unless the login URL points at the local loopback address.
        assertTrue(URLAddress.URL_LOGIN.startsWith("http://127.0.0.1:"));
        PostInternetTask signIn = new PostInternetTask(RuntimeEnvironment.getApplication(), listener());
        signIn.addPair("email", "john@example.com");
        signIn.addPair("password", "john1234");
        signIn.execute(URLAddress.URL_LOGIN);
        waitUntil(() -> reply[0] != null);
        JSONObject user = new JSONObject(reply[0]);
        // A successful sign-in is recognised by its errors entry reading "null".
        assertEquals("null", user.getString("errors"));
        // Stored before the GET task so that the task runs with this user's key; the second test
        // shows that the same call without a key is refused.
        pref().setAppKey(user.getString("app_key"));

        new InternetTask(RuntimeEnvironment.getApplication(), listener()).execute(URLAddress.URL_LEVEL_INFO);
        waitUntil(() -> reply[0] != null);
        List<Level> levels = Level.parseLevels(reply[0]);
        // the seeded john has finished level 1, so level 2 is open and level 3 is not
        assertEquals(6, levels.size());
        assertEquals(0, levels.get(1).getLock());
        assertEquals(1, levels.get(2).getLock());
        assertEquals(2600, new JSONObject(reply[0]).getInt("point"));
    }

    @Test
    public void aCallWithoutAKeyIsRefusedAndAnUnreachableServerIsAConnectionError() throws Exception {
        // No sign-in happens in this test before this call, so the server answers with an errors
        // entry rather than level data.
        new InternetTask(RuntimeEnvironment.getApplication(), listener()).execute(URLAddress.URL_LEVEL_INFO);
        waitUntil(() -> reply[0] != null);
        assertTrue(new JSONObject(reply[0]).has("errors"));

        // From here the server is out of reach, so onConnectionError, not onDone, fills reply[0],
        // with the error prefix.
        offline();
        new InternetTask(RuntimeEnvironment.getApplication(), listener()).execute(URLAddress.URL_LEVEL_INFO);
        waitUntil(() -> reply[0] != null);
        // The reply is passed as the assertion message, so a failure shows what came back.
        assertTrue(reply[0], reply[0].startsWith("error: "));
    }
}
