package com.lorravel.iface;

/**
 * User plugin contract; UserUC reports login results through UserWrapper.onActionResult.
 */
public interface IUser extends IPlugin {
	public static final int PluginType = 1; // 1 for user
	public void login();
    public String getUserID();
    public boolean isLogined();
    public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginId();
}
