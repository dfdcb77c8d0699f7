/*
 * Static helpers shared by plugins. The logging helpers route every message to native code at the
 * matching Android log level. Other helpers query network reachability and read app name and
 * version from the package manager. Further helpers read developer and channel settings held by
 * Wrapper. Most lookups catch their own exceptions and fall back to a default value: false, an
 * empty version, or "auto".
 */
package com.lorravel.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Hashtable;

public class PluginHelper {
    /**
     * Native日志输出
     */
    public native static void nativeOutputLog(int level, String tag, String content);
    public static void LogD(String tag, String msg) {
        nativeOutputLog(Log.DEBUG, tag, msg);
    }

    public static void LogV(String tag, String msg) {
        nativeOutputLog(Log.VERBOSE, tag, msg);
    }

    /**
     * Appends the exception's toString to the message on a new line, and also prints the full
     * stack trace locally.
     */
    public static void LogE(String tag, String msg, Exception e) {
        nativeOutputLog(Log.ERROR, tag, msg + "\n" + e.toString());
        e.printStackTrace();
    }

    public static void LogE(String tag, String content) {
        nativeOutputLog(Log.ERROR, tag, content);
    }

    public static void LogI(String tag, String content) {
        nativeOutputLog(Log.INFO, tag, content);
    }

    /**
     * 判断网络状态
     *
     * @param context 上下文
     *
     * @return 网络状态信息
     */
    public static boolean networkReachable(Context context) {
        // Counts as reachable only when an active network exists and reports itself available; any
        // exception gives false.
        boolean bRet = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conn.getActiveNetworkInfo();
            if (network == null) {
                bRet = false;
            } else{
                bRet = network.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * 获取基础参数设置
     *
     * @return 基础参数设置信息
     */
    public static Hashtable<String, String> getParamsInfo(){
        // Passes Wrapper's developer info straight through, so it reflects whatever
        // PluginWrapper.init parsed.
        return Wrapper.getDeveloperInfo();
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    public static String getApplicationName() {
        String applicationName = "";
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // Depends on PluginWrapper.init having set the context; before that, getContext
            // returns null.
            packageManager = PluginWrapper.getContext().getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(PluginWrapper.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 获取应用版本号
     *
     * @return 应用版本号
     */
    public static String getApplicationVersion() {
        // Any failure, including an uninitialized context, leaves the empty default rather than
        // throwing.
        String version = "";
        try {
            PackageManager manager = PluginWrapper.getContext().getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(PluginWrapper.getContext().getApplicationContext().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * 获取调试模式状态
     *
     * @return 调试模式 true:调试模式打开 false:调试模式关闭
     */
    public static boolean getDebugModeStatus(){
        boolean bRet = false;
        try{
            // Only the exact lowercase string "true" turns debug on; a missing key leads to a null
            // dereference, which is caught and yields false.
            bRet = Wrapper.getChannelInfo().get("isDebugMode").equals("true");
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * 获取渠道横版竖版设置
     *
     * @return 横版竖版设置
     */
    public static String getApplicationOrientation(){
        // "auto" is returned both when the Orientation key is missing and when reading channel
        // info throws.
        String str = "auto";
        try {
            str = Wrapper.getChannelInfo().get("Orientation");
            if (str == null) {
                str = "auto";
            }
        } catch (Exception e) {
            e.printStackTrace();
            str = "auto";
        }
        return str;
    }
}
