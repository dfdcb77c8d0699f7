/*
 * Payment glue between Java payment plugins and the native layer. getOrderInfo checks the caller's
 * price hashtable and turns it into the developer order format. onPayResult reports a plugin's
 * payment outcome back to native code. It hands the report to PluginWrapper.runOnGLThread, so the
 * native callback runs on the GL thread whenever one has been registered. IAPRunnable carries the
 * plugin, code and message across that thread hop.
 */
package com.lorravel.framework;

import android.content.Context;
import android.util.Log;

import com.lorravel.framework.util.SdkHttpListener;
import com.lorravel.iface.IPay;

import java.util.Hashtable;

public class IAPWrapper {
    /**
     * Native层回调
     */
    private static native void nativeOnPayResult(String pluginName, int ret, String msg);

    /**
     * 获取订单编号
     *
     * @param context 上下文
     * @param channelParam 渠道参数
     * @param listener 回调
     */
    public static void getPayOrderId(final Context context, final Hashtable<String, String> channelParam, final SdkHttpListener listener) {

    }

    /**
     * 格式化应用CP方的支付回调地址
     *
     * @param clazz 支付类
     * @param defaultNotifyUrl 默认回调地址
     * @return 格式化后的回调地址 (默认为空)
     */
    public static String replaceNotifyURL(Class<?> clazz, String defaultNotifyUrl) {
        return "";
    }

    /**
     * 检查订单信息并转化为开发商订单格式
     *
     * @param priceInfo 订单透传参数
     * @param userId 用户ID
     * @return 格式化后的订单信息，参数不全或出错时为null
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> priceInfo, String userId) {
        // Stays null unless every required key is present and the numbers parse, so callers must
        // null-check the result.
        Hashtable<String, String> ret = null;
        try {
            String productId = priceInfo.get("Product_Id");
            String productName = priceInfo.get("Product_Name");
            String productPrice = priceInfo.get("Product_Price");
            String productCount = priceInfo.get("Product_Count");
            String roleId = priceInfo.get("Role_Id");
            String roleName = priceInfo.get("Role_Name");
            String serverId = priceInfo.get("Server_Id");
            String cpPrivateInfo = priceInfo.get("EXT");
            // EXT is the only optional key; a missing value for any of the other seven keys means
            // no order is built.
            if (productId != null && productName != null && productPrice != null &&
                    productCount != null && roleId != null && roleName != null && serverId != null) {
                // A non-numeric count or price throws NumberFormatException, which the catch below
                // turns into a null result.
                int iCount = Integer.parseInt(productCount);
                // Zero or negative counts are treated as one, so a count of "0" with price "6.0"
                // still yields money "6.0".
                if (iCount <= 0) {
                    iCount = 1;
                }
                // The total is unit price times count; for example, price "1.5" with count "3"
                // gives money "4.5" and coin_num "3".
                float iPrice = Float.parseFloat(productPrice) * iCount;

                ret = new Hashtable<String, String>();
                ret.put("money", String.valueOf(iPrice));
                ret.put("coin_num", String.valueOf(iCount));
                ret.put("game_user_id", roleId);
                ret.put("game_server_id", serverId);
                ret.put("product_id", productId);
                ret.put("product_name", productName);
                ret.put("user_id", userId);
                // private_data is added only when EXT was supplied, so consumers must not expect
                // the key to exist.
                if (cpPrivateInfo != null) {
                    ret.put("private_data", cpPrivateInfo);
                }
            } else {
                Log.e("IAPWrapper", "getOrderInfo failed! some param not fill...");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IAPWrapper", "getOrderInfo failed! ", e);
            ret = null;
        }
        return ret;
    }

    /**
     * 得到结果并通知Native
     *
     * @param plugin 支付对象
     * @param errorCode 错误码
     * @param message 错误信息
     *
     */
    public static void onPayResult(IPay plugin, int errorCode, String message) {
        // The result is not sent to native code right away; it is queued on the GL thread, or run
        // on the current thread if none is set.
        PluginWrapper.runOnGLThread(new IAPRunnable(plugin, errorCode, message));
    }


    public static class IAPRunnable implements Runnable {
        final String msg;
        final IPay plugin;
        final int code;

        IAPRunnable(IPay plugin, int code, String msg) {
            this.plugin = plugin;
            this.code = code;
            this.msg = msg;
        }

        @Override
        public final void run() {
            // The plugin is named to native code by its class name with dots turned into slashes,
            // e.g. "a.b.PayX" becomes "a/b/PayX". This is the same form that
            // PluginWrapper.initPlugin converts back.
            nativeOnPayResult(plugin.getClass().getName().replace('.', '/'), code, msg);
        }
    }
}
