package com.talleza.app.leitner_box;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.mikepenz.materialdrawer.Drawer;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import server.LitemanServer;

/**
 * Base of the tests that run the app (G) under Robolectric. Robolectric creates the application
 * again for each test in one process, so the WorkManager that G starts, and the trackers of its
 * constraints, are dropped after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected LitemanServer server;
    private HttpServer failing;

    @After
    public void dropWorkManager() {
        // All three statics are cleared, or the next test's application would meet the WorkManager
        // of the last one.
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        Trackers.setInstance(null);
        if (server != null) server.stop();
        if (failing != null) failing.stop(0);
    }

    /** Points the app at a server that answers every request with 500 and no body. */
    protected void failServer() throws IOException {
        failServer(null, null);
    }

    /** The same, but the path given gets this JSON answer. */
    protected void failServer(String path, String answer) throws IOException {
        if (failing != null) failing.stop(0);
        // Port 0 lets the system pick a free port, which is read back below.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes(); // the whole request is taken, as a server does
            // The path is given without its leading "/".
            if (exchange.getRequestURI().getPath().equals("/" + path)) {
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        failing.start();
        // commit, not apply, so the address is stored before the test goes on. ApiClient rebuilds
        // its client for the new address.
        G.prefs.edit().putString("SERVER_URL", "http://127.0.0.1:" + failing.getAddress().getPort() + "/").commit();
    }

    /** Starts the server stand-in over the data folder and points the app at it. */
    protected void startServer(File data) throws IOException {
        server = new LitemanServer(0, data);
        server.start();
        G.prefs.edit().putString("SERVER_URL", server.getBaseUrl()).commit();
    }

    /** Lets the server's answers reach the main thread until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 200 rounds of 25 ms, about 5 s, before failing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // The sleep lets OkHttp's threads answer, and idling then runs what they posted to the
            // main thread.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A finger's tap on the middle of the view, sent through its window as the screen sends it. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the centre, e.g. a 100x40 view at (10, 20) gives (60, 40).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent through the root, so the window's own touch handling finds the target view.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 40 ms after touching, well short of a long press, so it counts as a
        // click.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the home screen's drawer and taps its entry at this position (its header is 0). */
    public static void tapDrawerItem(Activity main, int position) {
        main.findViewById(R.id.img_drawer).performClick();
        ShadowLooper.idleMainLooper();
        // The drawer is read from the activity's private field.
        Drawer drawer = ReflectionHelpers.getField(main, "drawer");
        drawer.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The network comes up, so the work that waits for one runs. */
    public static void networkUp(Context context) {
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Both the stored capabilities and the registered callbacks are updated, since
        // WorkManager's constraint trackers listen through callbacks.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks())
            callback.onCapabilitiesChanged(network.getActiveNetwork(), online);
    }

    /** The texts that the view and its children show. */
    public static List<String> texts(View view, List<String> out) {
        // Includes empty texts and texts of hidden views.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
