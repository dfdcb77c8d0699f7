/*
 * Integer codes that tag plugins by category: user, payment, push, share, analytics and download.
 * Each code is distinct, numbered from 1 to 6 with no gaps.
 */
package com.lorravel.framework;

public class Constants {
    /**
     * 插件类型 ---- 用户
     */
    public static final int PLUGIN_TYPE_USER      = 1;
    /**
     * 插件类型 ---- 支付
     */
    public static final int PLUGIN_TYPE_PAY       = 2;
    /**
     * 插件类型 ---- 推送
     */
    public static final int PLUGIN_TYPE_PUSH      = 3;
    /**
     * 插件类型 ---- 分享
     */
    public static final int PLUGIN_TYPE_SHARE     = 4;
    /**
     * 插件类型 ---- 统计
     */
    public static final int PLUGIN_TYPE_ANALYTICS = 5;
    /**
     * 插件类型 ---- 下载
     */
    public static final int PLUGIN_TYPE_DOWNLOAD =  6;
}
