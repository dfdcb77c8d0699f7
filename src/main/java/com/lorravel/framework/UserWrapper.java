/*
 * Forwards a user plugin's result code and message to the native callback, always going through
 * PluginWrapper.runOnGLThread first.
 */
package com.lorravel.framework;

import com.lorravel.iface.IUser;

public class UserWrapper {
    /**
     * Native层回调
     */
    private static native void nativeOnActionResult(String pluginName, int ret, String msg);

    /**
     * 得到结果并通知Native
     *
     * @param plugin 用户对象
     * @param code 结果码
     * @param msg 结果信息
     */
    public static void onActionResult(final IUser plugin, final int code, final String msg) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A class name a.b.C is passed as a/b/C, the slash form that plugin ids take (see
                // getPluginId in the tests).
                nativeOnActionResult(plugin.getClass().getName().replace('.', '/'), code, msg);
            }
        });
    }
}
