/*
 * Tests the user plugin through SkylineUser and the UCGameSDK instance it drives: login, calling
 * functions by name, the life of the float button, and how SDK result codes become user codes.
 * Most calls post their work to the main looper, so idle() runs before each check.
 */
package com.lorravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;

import com.lorravel.framework.PluginWrapper;
import com.lorravel.sdk.SkylineParam;
import com.lorravel.sdk.SkylineUser;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class UserTest extends SkylineTestBase {
    private final UCGameSDK uc = UCGameSDK.defaultSDK();

    @Test
    public void loginAnswersTheSessionId() {
        SkylineUser.getInstance().login();
        idle();
        // A successful login answers code 2, with the SDK's session id as the message.
        assertEquals("2:" + uc.getSid(), last(user));
    }

    @Test
    public void userFunctionsAreCalledByName() throws Exception {
        SkylineUser sdkUser = SkylineUser.getInstance();
        assertTrue(sdkUser.isFunctionSupported("submitLoginGameRole"));
        assertFalse(sdkUser.isFunctionSupported("payForProduct"));

        sdkUser.callFunction("showToolBar", SkylineParam.object2param(1));
        idle();
        assertTrue(uc.isFloatButtonShown());
        sdkUser.callFunction("hideToolBar");
        idle();
        assertFalse(uc.isFloatButtonShown());

        JSONObject role = new JSONObject("{\"roleId\":\"7\",\"dataType\":\"1\",\"ext\":\"x\"}");
        sdkUser.callFunction("submitLoginGameRole", SkylineParam.object2param(role));
        idle();
        // Only roleId reaches the SDK; dataType and ext are left out of the login role data.
        assertEquals("{\"roleId\":\"7\"}", uc.getExtendData("loginGameRole").toString());

        sdkUser.callFunction("logout");
        // logout answers at once without idle(), unlike exit.
        assertEquals("7:logout success", last(user));
        sdkUser.callFunction("exit");
        idle();
        assertEquals("12:SDK_EXIT", last(user));
    }

    @Test
    public void destroyRemovesTheFloatButton() {
        SkylineUser.getInstance().callFunction("showToolBar", SkylineParam.object2param(1));
        idle();
        assertTrue(uc.isFloatButtonCreated());
        // onDestroy removes the float button at once, with no idle needed.
        PluginWrapper.onDestroy();
        assertFalse(uc.isFloatButtonCreated());
    }

    @Test
    public void ucCodesMapToUserCodes() {
        UCCallbackListener<String> logout = ReflectionHelpers.getField(uc, "logoutListener");
        logout.callback(-10, "a");
        logout.callback(-11, "b");
        logout.callback(-2, "c");
        logout.callback(0, "d");
        logout.callback(-99, "e");
        // -10 maps to 1, -11 and -2 both map to 8, and 0 maps to 7, while the unknown -99 gives no
        // result at all.
        assertEquals(Arrays.asList("1:a", "8:b", "8:c", "7:d"), user);

        // Set for one call and restored in finally, because the SDK instance is shared; -703 gives
        // code 11, where -702 gives 12.
        ReflectionHelpers.setField(uc, "exitAnswer", -703);
        try {
            SkylineUser.getInstance().callFunction("exit");
            idle();
        } finally {
            ReflectionHelpers.setField(uc, "exitAnswer", -702);
        }
        assertEquals("11:SDK_EXIT", last(user));
    }
}
