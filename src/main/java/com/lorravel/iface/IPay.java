package com.lorravel.iface;

import java.util.Hashtable;

/**
 * payForProduct returns nothing; PayUC reports the outcome later through IAPWrapper.onPayResult.
 */
public interface IPay extends IPlugin {
	public static final int PluginType = 2; // 2 for payment
	public void payForProduct(Hashtable<String, String> payInfo);
	public String getOrderId();
	public String getSDKVersion();
	public void setDebugMode(boolean debug);
	public String getPluginId();
	public String getPluginVersion();
}
