/*
 * Drives a payment through the UC game SDK. payForProduct moves to the main thread and checks SDK
 * initialization, then network reachability, then login. addPayment then validates the order
 * through IAPWrapper, and payOnline builds a PaymentInfo and calls the SDK's pay on the GL thread.
 * Results reach IAPWrapper through the static payResult, tagged with the most recently constructed
 * instance.
 */
package com.lorravel.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.lorravel.framework.IAPWrapper;
import com.lorravel.framework.PluginHelper;
import com.lorravel.framework.PluginWrapper;
import com.lorravel.framework.Wrapper;
import com.lorravel.iface.IPay;
import com.lorravel.sdk.SkylineStatusCode;

import java.util.Hashtable;

/**
 * Payment plugin over the UC game SDK. Every outcome goes through payResult: PAYRESULT_SUCCESS,
 * PAYRESULT_FAIL, or PAYRESULT_NETWORK_ERROR when the SDK is not initialized or the network unreachable.
 */
public class PayUC implements IPay {
    private static final String LOG_TAG = "PayUc";
    private static boolean mDebug = true;
	private static IPay mAdapter = null;
	/**
	 * Context shared by the static pay path: the SDK pay call receives it and the reachability
	 * check reads it.
	 */
	static Context mContext = null;

	static void LogD(String msg) {
		if (mDebug) {
			Log.d("PayUC", msg);
		}
	}

	static void LogE(String msg, Exception e) {
		Log.e("PayUC", msg, e);
		e.printStackTrace();
	}

	@Override
	public void initSDK() {
	}

	/**
	 * Fields are static, so the latest instance receives results. UCWrapper.initSDK acts only on
	 * its first call, or again after a failed one.
	 */
	public PayUC(Context context) {
		mContext = context;
		mAdapter = this;
		LogD("init UC pay...");
		UCWrapper.initSDK((Activity)context, Wrapper.getDeveloperInfo());
	}

	@Override
	public boolean isSupportFunction(String funcName) {
		return false;
	}

	/**
	 * Reads the order fields by key and forwards the total to the SDK. Price parses as a float and
	 * count as an integer, so price "6.0" and count "3" give an amount of 18.0. A missing or
	 * malformed value throws here, and addPayment catches it and reports PAYRESULT_FAIL.
	 */
	private static void payOnline(Hashtable<String, String> orderInfo) {
		String productPrice = orderInfo.get("Product_Price");
		final String productCount = orderInfo.get("Product_Count");
		final String roleId = orderInfo.get("Role_Id");
		final String roleName = orderInfo.get("Role_Name");
		final String grade = orderInfo.get("Role_Grade");

		float price = Float.parseFloat(productPrice);
		float priceCount = Integer.parseInt(productCount);

		final PaymentInfo payInfo = new PaymentInfo();
		payInfo.setCustomInfo(orderInfo.get("Order_Id"));
		payInfo.setRoleId(roleId);
		payInfo.setRoleName(roleName);
		payInfo.setServerId(0);
		payInfo.setAmount(price * priceCount);
		payInfo.setGrade(grade);
		final String notifyUrl = orderInfo.get("NotifyUrl");
		payInfo.setNotifyUrl(notifyUrl);
		LogD("PaymentInfo:" + payInfo.toString());
		// The SDK pay call is posted to the GL thread, although the checks before it ran on the
		// main thread.
		PluginWrapper.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().pay(mContext, payInfo,
							new UCCallbackListener<OrderInfo>() {
							// Kept per listener, so a -500 that follows a success on the same
							// payment is ignored: codes 0 then -500 give one PAYRESULT_SUCCESS and
							// no failure.
							private boolean paySuccess = false;
							@Override
							public void callback(int statuscode, OrderInfo data) {
								String dataStr = "";
								if (data != null) {
									dataStr = data.toString();
								}
								LogD("uc pay callback( "+statuscode+", "+dataStr+" )");
								// Code 0 reports success with the order data's text; any code
								// other than 0 and -500 reports failure at once.
								if (statuscode == 0){
									paySuccess = true;
									payResult(SkylineStatusCode.PAYRESULT_SUCCESS, dataStr);
								}else if( statuscode != -500 ){
									payResult(SkylineStatusCode.PAYRESULT_FAIL, "pay failed");
								}else if(!paySuccess){
									payResult(SkylineStatusCode.PAYRESULT_FAIL, "pay failed");
								}
							}
						});
				} catch (UCCallbackListenerNullException e) {
					// A listener exception from pay is reported as PAYRESULT_FAIL, so the caller
					// still gets a result.
					e.printStackTrace();
					LogE("try to call uc pay failed", e);
					payResult(SkylineStatusCode.PAYRESULT_FAIL, "pay failed");
				}

			}
		});
		
	}

	/**
	 * Validates the order through IAPWrapper with the UC user id before paying. Any exception,
	 * including a parse error thrown from payOnline, becomes PAYRESULT_FAIL carrying the exception
	 * text.
	 */
	private void addPayment(Hashtable<String, String> orderInfo){
		try {
			Hashtable<String, String> order = IAPWrapper.getOrderInfo(orderInfo,
					UCWrapper.getUserID());
			// Check for correctness of orderInfo
			if( order == null ){
				payResult(SkylineStatusCode.PAYRESULT_FAIL, "something is null" );
				return;
			}
            order.put("order_type", "98");
			LogD("orderInfo:"+order.toString());
			payOnline(orderInfo);
		} catch (Exception e) {
			LogE("Error during payment", e);
			payResult(SkylineStatusCode.PAYRESULT_FAIL, "getPayOrderId faild "+e.toString());
		}
	}

	
	/**
	 * Static, so the SDK listener and the early checks share one path; it forwards with mAdapter,
	 * the latest PayUC built.
	 */
	public static void payResult(int ret, String msg) {
		LogD("payResult( " + ret + ", " +msg+") invoked!");
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}

	@Override
	public void payForProduct(final Hashtable<String, String> orderInfo) {
		LogD("payForProduct(" + orderInfo.toString() + ")invoked!");
		// The checks run later on the main thread; payForProduct itself returns at once.
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The do/while(false) gives an early exit: each failed check breaks out, and only
				// a full pass reaches addPayment.
				do {
					if( !UCWrapper.isInited() ) {
						payResult(SkylineStatusCode.PAYRESULT_NETWORK_ERROR, "Network not available!");
						break;
					}
					// Reachability is tested only after the SDK reports initialized; both failures
					// send the same PAYRESULT_NETWORK_ERROR message.
					if (!PluginHelper.networkReachable(mContext)) {
						payResult(SkylineStatusCode.PAYRESULT_NETWORK_ERROR, "Network not available!");
						break;
					}
					if (!UCWrapper.isLogined()) {
						break;
					}

					addPayment(orderInfo);
					return;
				} while (false);
            }
        });
    }

	@Override
	public String getOrderId() {
		return null;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public String getPluginId() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}
}
