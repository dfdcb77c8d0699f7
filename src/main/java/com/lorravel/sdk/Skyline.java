/*
 * Gives Java access to the native library SkylineSDK and is the place where that library gets
 * loaded. getInstance creates the one instance on its first call and loads the library before any
 * native method can run. init must be called with an Activity: it sets up the Java helpers, then
 * hands the same credentials to the native layer and has it load plugins. release unloads those
 * plugins, and the getters return values straight from native code.
 */
package com.lorravel.sdk;

import android.app.Activity;

import com.lorravel.framework.PluginHelper;
import com.lorravel.framework.PluginWrapper;
import com.lorravel.framework.SkylineHelper;

/**
 * Entry point of the SDK; loads the native library and its plugins.
 * (Using Singleton pattern)
 */
public class Skyline {
	// constants
	private static final String TAG = "Skyline";
	
	// variables
	static private Skyline _instance = null;
	
	private Skyline(){
		
	}
	
	static public Skyline getInstance(){
		// The instance is created only once, so the library is loaded on the first call alone and
		// later calls return the stored instance.
		if (_instance == null) {
			_instance = new Skyline();
			_instance.onLoadNativeLibraries();
		}
		return _instance;
		
	}
	
    private void onLoadNativeLibraries() {
        // On Android, "SkylineSDK" resolves to libSkylineSDK.so, and every native method in these
        // classes throws UnsatisfiedLinkError until this has run.
        System.loadLibrary("SkylineSDK");
    }
	
	// interfaces
	public void init(Activity activity, String appId, String appKey, String serverPubKey, String customParam) {
		PluginHelper.LogD(TAG, "initPluginSystem...");
		
		// The order matters: the Java helpers get the Activity and credentials first, then
		// nativeInit runs, and plugins are loaded only after the native layer is initialized.
		PluginWrapper.init(activity);
		SkylineHelper.init(appId, appKey, serverPubKey);
		
		nativeInit(appId, appKey, serverPubKey, customParam);
		nativeLoadPlugins();
	}
	
	public void release() {
		nativeUnLoadPlugins();
	}

	public boolean isUserPluginExist() {
		return nativeIsUserPluginExist();
	}

	public boolean isIAPPluginExist() {
		return nativeIsIAPPluginExist();
	}
	
	public String getChannelId() {
		return nativeGetChannelId();
	}
	
	public String getVersion() {
		return nativeGetVersion();
	}

	public String getCustomParam() {
		return nativeGetCustomParam();
	}
	
	
	// Native functions -- implemented in the C/C++ layer
	private static native String nativeGetCustomParam();
	private static native String nativeGetChannelId();
	private static native String nativeGetVersion();
	private static native void   nativeInit(String appId, String appKey, String serverPubKey, String customParam);
	private static native void   nativeLoadPlugins();
	private static native void   nativeUnLoadPlugins();
	private static native boolean nativeIsUserPluginExist();
	private static native boolean nativeIsIAPPluginExist();
}
