/*
 * Checks what Skyline.init leaves behind, plus a few SDK helpers, against the state that
 * SkylineTestBase sets up before each test. The queries read the channel settings and the
 * activity's app facts, and the thread test shows the order in which GL and main-thread work run.
 */
package com.lorravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.lorravel.framework.PluginHelper;
import com.lorravel.framework.PluginWrapper;
import com.lorravel.sdk.Skyline;
import com.lorravel.sdk.SkylineStatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SkylineTest extends SkylineTestBase {
    @Test
    public void initLoadsBothPluginsAndAnswersTheUserListener() {
        // Checks the static list because the per-test user list is cleared at the end of setup,
        // after init has answered.
        assertTrue(userCodesSinceStart.contains(SkylineStatusCode.INIT_SUCCESS));
        assertTrue(Skyline.getInstance().isUserPluginExist());
        assertTrue(Skyline.getInstance().isIAPPluginExist());
    }

    @Test
    public void queriesAnswerFromSettingsAndInitAndReleaseUnloads() {
        Skyline skyline = Skyline.getInstance();
        assertEquals("100", skyline.getChannelId());
        assertEquals(PluginWrapper.SKYLINE_SDK_VERSION, skyline.getVersion());
        assertEquals("custom-param", skyline.getCustomParam());
        // Releasing unloads both plugins; later tests still work because setup calls init again.
        skyline.release();
        assertFalse(skyline.isUserPluginExist());
        assertFalse(skyline.isIAPPluginExist());
    }

    @Test
    public void appAndDeviceFacts() {
        assertTrue(PluginHelper.networkReachable(activity));
        assertEquals("Skyline UC", PluginHelper.getApplicationName());
        assertEquals("1.0.0", PluginHelper.getApplicationVersion());
        assertTrue(PluginHelper.getDebugModeStatus());
        assertEquals("portrait", PluginHelper.getApplicationOrientation());
        assertEquals("100001", PluginHelper.getParamsInfo().get("UCGameId"));
        PluginHelper.LogE("Game", "broken");
        // LogE writes an error-level Android log line under the given tag, which ShadowLog
        // records.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Game").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("broken", item.msg);
    }

    @Test
    public void glThreadRunsInlineWithoutAGlViewAndMainThreadPosts() {
        List<String> ran = new ArrayList<>();
        PluginWrapper.runOnGLThread(() -> ran.add("gl"));
        PluginWrapper.runOnMainThread(() -> ran.add("main"));
        // The GL runnable has already run on this thread, while the main-thread one runs only once
        // the looper is idled.
        assertEquals(Arrays.asList("gl"), ran);
        idle();
        assertEquals(Arrays.asList("gl", "main"), ran);
    }
}
