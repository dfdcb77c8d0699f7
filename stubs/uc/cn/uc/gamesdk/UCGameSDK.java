/* Stand-in for the UC game SDK (an outside sign-in and billing service): only what the plugins call. */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Sign-in answers at once; billing answers unpaid (-500) unless a test's own call to
 * {@link #setPayAnswerPaid} says otherwise. Float button and extend data are kept as state.
 */
public class UCGameSDK {
    private static final UCGameSDK sInstance = new UCGameSDK();

    private UCCallbackListener<String> logoutListener;
    private UCCallbackListener<String> floatButtonListener;
    private boolean floatButtonShown;
    private String sid;
    private boolean payAnswerPaid;
    /** -702: the player confirms the exit */
    private int exitAnswer = -702;
    private final Map<String, JSONObject> extendData = new HashMap<String, JSONObject>();

    public static UCGameSDK defaultSDK() {
        return sInstance;
    }

    private static void check(Object listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
    }

    public void setOrientation(UCOrientation orientation) {
    }

    public void setLoginUISwitch(UCLoginFaceType type) {
    }

    public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo gameParamInfo,
                        UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        listener.callback(0, "init success");
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        logoutListener = listener;
    }

    public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        sid = UUID.randomUUID().toString();
        listener.callback(0, "login success");
    }

    public String getSid() {
        return sid;
    }

    public void logout() {
        sid = null;
        if (logoutListener != null) {
            logoutListener.callback(0, "logout success");
        }
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        floatButtonListener = listener;
    }

    public void showFloatButton(Activity activity, double x, double y, boolean visible) throws UCCallbackListenerNullException {
        check(floatButtonListener);
        floatButtonShown = visible;
    }

    public void destoryFloatButton(Activity activity) {
        floatButtonListener = null;
        floatButtonShown = false;
    }

    /** True while a created float button is shown; a destroyed one is never shown. */
    public boolean isFloatButtonShown() {
        return floatButtonShown;
    }

    public boolean isFloatButtonCreated() {
        return floatButtonListener != null;
    }

    public void submitExtendData(String type, JSONObject data) {
        extendData.put(type, data);
    }

    public JSONObject getExtendData(String type) {
        return extendData.get(type);
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
        listener.callback(exitAnswer, "exit");
    }

    public void pay(Context context, PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        check(listener);
        if (payAnswerPaid) {
            listener.callback(0, new OrderInfo(UUID.randomUUID().toString(), paymentInfo.getAmount()));
        } else {
            listener.callback(-500, null);
        }
    }

    /** For tests only: makes the following payments answer paid. */
    public void setPayAnswerPaid(boolean paid) {
        payAnswerPaid = paid;
    }
}
