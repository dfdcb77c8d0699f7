/*
 * Contract for user plugins: login, login state, user id, debug switch, and SDK and plugin
 * identifiers.
 */
package com.lorravel.iface;

import com.lorravel.framework.Constants;

public interface IUser extends IPlugin {
	public static final int PluginType = Constants.PLUGIN_TYPE_USER;
	public void login();
    public String getUserID();
    public boolean isLogined();
    public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginId();
}
