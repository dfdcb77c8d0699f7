/*
 * Tests the payment path through SkylineIAP after the shared setup. Each test starts a payment,
 * runs the main looper with idle(), and then checks the last "code:message" string the IAP
 * listener recorded. UCGameSDK answers unpaid unless setPayAnswerPaid(true) was called, and a
 * payment that never answers blocks later ones until resetPayState.
 */
package com.lorravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.uc.gamesdk.UCGameSDK;

import com.lorravel.framework.IAPWrapper;
import com.lorravel.sdk.SkylineIAP;
import com.lorravel.sdk.SkylineParam;
import com.lorravel.sdk.SkylineUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class PayTest extends SkylineTestBase {
    private final SkylineIAP sdkIap = SkylineIAP.getInstance();

    /**
     * A complete order: price 6.5 with count 3 is what the paid test expects to see as orderAmount
     * 19.5.
     */
    private static Map<String, String> order() {
        Map<String, String> order = new HashMap<>();
        order.put("Product_Name", "60 gems");
        order.put("Product_Price", "6.5");
        order.put("Product_Count", "3");
        order.put("Role_Id", "7");
        order.put("Role_Name", "hero");
        order.put("Role_Grade", "12");
        order.put("Server_Id", "1");
        order.put("Order_Id", "order-1");
        return order;
    }

    private static void login() {
        SkylineUser.getInstance().login();
        idle();
    }

    private void pay(Map<String, String> order) {
        sdkIap.payForProduct("gems60", order);
        idle();
    }

    @Test
    public void payAnswersUnpaidUnlessTheTestSaysPaid() {
        login();
        pay(order());
        assertEquals("1:pay failed", last(iap));
        // The flag is reset in finally because UCGameSDK.defaultSDK() is shared with later tests
        // in the same process.
        UCGameSDK.defaultSDK().setPayAnswerPaid(true);
        try {
            pay(order());
        } finally {
            UCGameSDK.defaultSDK().setPayAnswerPaid(false);
        }
        // The amount is price times count, 6.5 x 3 = 19.5; the order id is generated, so the
        // pattern only requires that one is present.
        assertTrue(last(iap), last(iap).matches("0:OrderInfo\\{orderId=.+, orderAmount=19.5\\}"));
    }

    @Test
    public void payChecksNetworkAndOrder() {
        login();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the payment fails with code 3. The saved NetworkInfo is put back
        // afterwards so that the order check can be reached next.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pay(order());
        assertEquals("3:Network not available!", last(iap));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Map<String, String> incomplete = order();
        incomplete.remove("Role_Name");
        pay(incomplete);
        assertEquals("1:something is null", last(iap));
    }

    @Test
    public void aPaymentInProgressRefusesAnotherUntilReset() {
        // logged out, PayUC answers nothing, so the payment stays in progress
        SkylineUser.getInstance().callFunction("logout");
        pay(order());
        assertTrue(iap.isEmpty());
        pay(order());
        // The second payment is refused at once and produces the only result, because the first
        // one never answered.
        assertEquals(Arrays.asList("1:a payment is in progress"), iap);

        // Clears the in-progress state; without this call the next payment would be refused again.
        sdkIap.resetPayState();
        login();
        pay(order());
        assertEquals("1:pay failed", last(iap));
    }

    @Test
    public void orderInfoNeedsEveryFieldAndCountsAtLeastOne() {
        Hashtable<String, String> info = new Hashtable<>(order());
        info.put("Product_Id", "gems60");
        // A count of 0 is treated as 1, so money is 6.5 x 1 = 6.5 rather than 0.
        info.put("Product_Count", "0");
        assertEquals("6.5", IAPWrapper.getOrderInfo(info, "u1").get("money"));
        info.remove("Server_Id");
        assertNull(IAPWrapper.getOrderInfo(info, "u1"));
    }

    @Test
    public void payPluginCallsReachThePluginById() {
        // Plugin ids are class names in slash form. Methods such as hashCode and toString are
        // reached by name, and an unknown id gives null.
        assertEquals(Arrays.asList("com/lorravel/plugin/PayUC"), sdkIap.getPluginId());
        String id = sdkIap.getPluginId().get(0);
        int hash = sdkIap.callIntFunction(id, "hashCode");
        assertEquals("com.lorravel.plugin.PayUC@" + Integer.toHexString(hash), sdkIap.callStringFunction(id, "toString"));
        assertNull(sdkIap.callStringFunction("com/lorravel/plugin/PayOther", "toString"));

        login();
        Map<String, String> order = order();
        order.put("Product_Id", "gems60");
        // Calling payForProduct by name, with the order wrapped as a map param, gives the same
        // unpaid answer as the typed call.
        sdkIap.callFunction(id, "payForProduct", new SkylineParam(order));
        idle();
        assertEquals("1:pay failed", last(iap));
    }
}
