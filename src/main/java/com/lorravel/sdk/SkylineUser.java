/*
 * Java front for the user plugin: it handles login, calls plugin functions by name and checks
 * whether a function is supported. The JVM creates the instance once, when getInstance first
 * touches the Wrap holder class. The constructor calls Skyline.getInstance, so the native library
 * is loaded before any native method here runs. The static listener receives callbacks from native
 * code through onCallBack.
 */
package com.lorravel.sdk;

import com.lorravel.framework.PluginHelper;

public class SkylineUser {

	// variables
	private static SkylineListener _listener = null;
	
	// lazy holder for the singleton
	private static final class Wrap {  
        private final static SkylineUser _instance = new SkylineUser();  
    }  
	
    private SkylineUser(){
    	// This call exists for its side effect of loading SkylineSDK; the returned instance is
    	// discarded.
    	Skyline.getInstance();
    }
    
	public static final SkylineUser getInstance(){  
        return Wrap._instance;  
    } 
	// interfaces

	
	public void setListener(SkylineListener listener) {
		_listener = listener;
	}
	
	//===============================================
	// Methods for User plugins
	public void login() {
		nativeLogin();
	}
	
	public void callFunction(String functionName, SkylineParam param) {
		nativeCallFunctionWithParam(functionName, param);
	}
	
	public void callFunction(String functionName) {
		nativeCallFunction(functionName);
	}

	public boolean isFunctionSupported(String functionName) {
		return nativeIsFunctionSupported(functionName);
	}

	// Callback (invoked from the native layer)
	private static void onCallBack(int errorCode, String errorMessage) {
		// Every callback is logged first, including those that arrive while no listener is set.
		PluginHelper.LogD("SkylineUser", "onCallback, code:" + errorCode + " msg:" + errorMessage);
		if(_listener != null){
			_listener.onCallBack(errorCode, errorMessage);
		}
	}

	// Native functions -- implemented in the C/C++ layer
	private static native void   nativeSetListener();
	private static native void   nativeLogin();
	private static native boolean nativeIsFunctionSupported(String functionName);
	private static native void   nativeCallFunctionWithParam(String functionName, SkylineParam  params);
	private static native void   nativeCallFunction(String functionName);
	
}
