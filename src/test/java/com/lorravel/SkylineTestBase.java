/*
 * Gives every test a freshly started SDK: an Activity, listeners that record results as
 * "code:message" strings, and a completed Skyline.init. The helpers run the main looper, poll a
 * condition, and read the native log, because results arrive either through the looper or from
 * background work.
 */
package com.lorravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorravel.framework.SkylineHelper;
import com.lorravel.framework.Wrapper;
import com.lorravel.sdk.Skyline;
import com.lorravel.sdk.SkylineIAP;
import com.lorravel.sdk.SkylineUser;
import com.lorravel.server.SkylineServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game's part before each test: a new Activity, the listeners and Skyline.init, with the
 * server stand-in at the settings' address. All tests share one sandbox, one native library and
 * the SDK's static state, as one game process does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SkylineTestBase {
    protected static final String APP_KEY = "test-app-key";
    /**
     * Static so the settings are read and the server started only once per process; a second
     * server at the same address could not bind.
     */
    private static SkylineServer server;
    /** every code the SkylineUser listener got in this process */
    protected static final List<Integer> userCodesSinceStart = new CopyOnWriteArrayList<>();
    /** "code:message" of what the listeners got in this test */
    protected final List<String> user = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists, because listeners may add results from other threads while a test reads
     * them.
     */
    protected final List<String> iap = new CopyOnWriteArrayList<>();
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (server == null) {
            Wrapper.analysisDeveloperInfo(activity);
            server = new SkylineServer(Wrapper.getServerAddr(), APP_KEY);
        }
        SkylineUser.getInstance().setListener((code, msg) -> {
            userCodesSinceStart.add(code);
            user.add(code + ":" + msg);
        });
        SkylineIAP.getInstance().setListener((code, msg) -> iap.add(code + ":" + msg));
        // Holds the session id from before init. Setup then waits until the field holds a
        // different object, so a test starts only after init's server exchange has replaced it.
        Object session = ReflectionHelpers.getStaticField(SkylineHelper.class, "sSessionId");
        Skyline.getInstance().init(activity, "test-app", APP_KEY, server.getPublicKey(), "custom-param");
        // Clears any payment left in progress by an earlier test, since SkylineIAP is one shared
        // instance.
        SkylineIAP.getInstance().resetPayState();
        await(() -> ReflectionHelpers.getStaticField(SkylineHelper.class, "sSessionId") != session);
        // Drops the user results that init produced, so each test sees only its own.
        user.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 500 times at 10 ms intervals, about 5 s, then returns quietly whether or not
        // the condition held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** whether the native layer logged a line holding the text */
    protected static boolean logged(String text) {
        return ShadowLog.getLogsForTag("SkylineSDK").stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Returns null when nothing has arrived, so assertEquals shows a missing result clearly.
     */
    protected static String last(List<String> results) {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
