package com.welranor.dynedplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lukedeighton.wheelview.WheelView;
import com.welranor.dynedplus.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: points the app at the server stand-in (started once per JVM on a free
 * port, before any app class reads URLAddress) and offers the waits and shortcuts the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final AtomicInteger USERS = new AtomicInteger();

    static {
        if (System.getProperty("welranor.domain") == null) {
            try {
                // loaded outside Robolectric's sandbox, so the stand-in runs as plain (uninstrumented) JVM code
                Class<?> type = ClassLoader.getSystemClassLoader().loadClass("standin.server.Server");
                // Port 0 lets the system pick a free port, so parallel or repeated runs don't
                // collide.
                Object server = type.getMethod("start", int.class).invoke(null, 0);
                System.setProperty("welranor.domain", (String) type.getMethod("getBaseUrl").invoke(server));
                System.setProperty("wechat.api", (String) type.getMethod("getWechatApi").invoke(server));
                // The server object is kept in JVM-wide properties, which every class loader in
                // the run can see.
                System.getProperties().put("standin.server", server);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Static initializers run in text order, so the block above has set the property before this
     * reads it.
     */
    protected static final String DOMAIN = System.getProperty("welranor.domain");

    /** PreferencesUtil keeps the first test's preferences file in a static: each test gets its own. */
    @Before
    public void freshPreferences() throws Exception {
        java.lang.reflect.Field instance = PreferencesUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static cleared, the next getInstance builds a new instance for this test's
        // application.
        instance.set(null, null);
    }

    /**
     * Captured at class load, before any offline() call, so online() always restores the real
     * selector.
     */
    private static final ProxySelector NETWORK = ProxySelector.getDefault();

    /** From here to the test's end every HTTP call fails to connect, as on a device with no network. */
    protected static void offline() throws IOException {
        Proxy closed;
        // The socket closes at the end of the try, so nothing listens on the port and every
        // connection through this proxy is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", socket.getLocalPort()));
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(closed);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Runs after every test, so one test's offline() never reaches the next test.
     */
    @After
    public void online() {
        ProxySelector.setDefault(NETWORK);
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The wait gives up after 30 s. The assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() runs the work the background threads have posted to the main thread, and the
            // sleep gives those threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for the given time, e.g. past a postDelayed. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept here rather
        // than asked for again.
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    protected static PreferencesUtil pref() {
        return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Taps the level screen's unit wheel on the item at this position. */
    protected static void tapUnit(LevelActivity level, int position) throws Exception {
        WheelView wheel = (WheelView) level.findViewById(R.id.wheelview);
        // Taken from WheelView's private methods of these names, through reflection.
        float px = at(wheel, "itemX", position), py = at(wheel, "itemY", position);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        // Down and up at the same point, 50 ms apart, with no move event in between.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        idleFor(100);
    }

    private static float at(WheelView wheel, String name, int position) throws Exception {
        Method m = WheelView.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        return (float) m.invoke(wheel, position);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A plain HTTP call to the stand-in, as a second client would make it. */
    protected static JSONObject call(String method, String path, String key, String... pairs) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(DOMAIN + path).openConnection();
        c.setRequestMethod(method);
        if (key != null) {
            c.setRequestProperty("X-App-Key", key);
        }
        if (method.equals("POST")) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                // Pairs are name, value, name, value. An odd count makes pairs[i + 1] throw.
                // Values are URL-encoded and names are not.
                body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Signs up a fresh user on the stand-in and stores its session as the sign-in screen does. */
    protected static String signedInUser() throws Exception {
        // The counter plus nanoTime gives each call a new email, so every signup creates a fresh
        // user.
        String email = "user" + USERS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        JSONObject reply = call("POST", "/auth/signup", null, "name", "Test User", "email", email, "password", "secret1");
        PreferencesUtil pref = pref();
        pref.setAppKey(reply.getString("app_key"));
        pref.setLoggedIn(true);
        pref.setName(reply.getString("name"));
        pref.setNameProfile(reply.getString("name"));
        // The level info is fetched with the new key and stored as text, the way the app keeps it.
        String info = call("GET", "/level/info", reply.getString("app_key")).toString();
        pref.setLevelInfoJson(info);
        return email;
    }
}
