/*
 * Contract for payment plugins: payForProduct takes order fields as string pairs, and the plugin
 * reports its order id, versions and plugin id.
 */
package com.lorravel.iface;

import com.lorravel.framework.Constants;

import java.util.Hashtable;

public interface IPay extends IPlugin {
	public static final int PluginType = Constants.PLUGIN_TYPE_PAY;
	public void payForProduct(Hashtable<String, String> payInfo);
	public String getOrderId();
	public String getSDKVersion();
	public void setDebugMode(boolean debug);
	public String getPluginId();
	public String getPluginVersion();
}
