/*
 * Plays a whole session from start to finish and prints it instead of asserting. It reads the
 * settings, starts the server, installs printing listeners, inits, logs in, shows the tool bar,
 * pays and sends one request. Setting ShadowLog.stream sends Android log lines to standard output
 * as well.
 */
package com.lorravel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorravel.framework.SkylineHelper;
import com.lorravel.framework.Wrapper;
import com.lorravel.sdk.Skyline;
import com.lorravel.sdk.SkylineIAP;
import com.lorravel.sdk.SkylineParam;
import com.lorravel.sdk.SkylineUser;
import com.lorravel.server.SkylineServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's part, played once under Robolectric against the server stand-in: init, login, a user
 * function, a payment and one server request, printing every callback and Android log line.
 * Run it with: mvn -B -q test -Dtest=SkylineExample
 */
@RunWith(RobolectricTestRunner.class)
public class SkylineExample {
    private static final String APP_KEY = "example-app-key";

    /** lets the main thread run what was posted, for up to the given time */
    private static void play(long millis) throws InterruptedException {
        // Unlike SkylineTestBase.await, this always spends the full time, idling the main looper
        // every 20 ms so that posted callbacks get run and printed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings must be read first, because the server's address comes from them.
        Wrapper.analysisDeveloperInfo(activity);
        SkylineServer server = new SkylineServer(Wrapper.getServerAddr(), APP_KEY);

        SkylineUser.getInstance().setListener((code, msg) -> System.out.println(">>> user result " + code + ": " + msg));
        SkylineIAP.getInstance().setListener((code, msg) -> System.out.println(">>> pay result " + code + ": " + msg));
        Skyline.getInstance().init(activity, "example-app", APP_KEY, server.getPublicKey(), "example-param");
        System.out.println(">>> channel " + Skyline.getInstance().getChannelId() + ", SDK " + Skyline.getInstance().getVersion()
                + ", pay plugins " + SkylineIAP.getInstance().getPluginId());

        SkylineUser.getInstance().login();
        // Called right after login without idling, so both calls wait for play(200) to run their
        // posted work.
        SkylineUser.getInstance().callFunction("showToolBar", SkylineParam.object2param(1));
        play(200);

        Map<String, String> order = new HashMap<>();
        order.put("Product_Name", "60 gems");
        order.put("Product_Price", "6.0");
        order.put("Product_Count", "1");
        order.put("Role_Id", "1001");
        order.put("Role_Name", "hero");
        order.put("Server_Id", "1");
        SkylineIAP.getInstance().payForProduct("gems60", order);
        play(200);

        // send needs the session from init's server exchange, so this polls up to 100 x 50 ms,
        // about 5 s, for sSessionId to be set.
        for (int i = 0; i < 100 && ReflectionHelpers.getStaticField(SkylineHelper.class, "sSessionId") == null; i++) {
            play(50);
        }
        Map<String, Object> request = new HashMap<>();
        request.put("roleId", "1001");
        request.put("level", 12);
        // The answer arrives later and is only logged, so play(1000) keeps the run alive long
        // enough to print it.
        SkylineHelper.send(1, Wrapper.getServerAddr() + "/skylinesdkapi/role", request, true, APP_KEY);
        play(1000);
        server.stop();
    }
}
