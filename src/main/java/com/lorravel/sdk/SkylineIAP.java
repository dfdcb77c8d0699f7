/*
 * Forwards in-app purchase requests and generic plugin calls from Java to native code and passes
 * results back through a listener. The instance holds no state of its own. The listener is a
 * static field so that the static onCallBack, which native code invokes, can reach it. Each
 * varargs overload copies its parameters into a Vector for the native call, and each two-argument
 * overload uses a separate native entry point. This class never loads the library itself, so
 * Skyline.getInstance or SkylineUser must have run first.
 */
package com.lorravel.sdk;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class SkylineIAP {

	// constants
	private static final String TAG = "SkylineIAP";

	// variables
	private static SkylineIAP   _instance = null;
	/**
	 * Static and shared by every caller, so each setListener replaces the previous one. It starts
	 * out null, and callbacks are dropped until a listener is set.
	 */
	private static SkylineListener _listener = null;
	
	// interfaces
	public static SkylineIAP getInstance() {
		// A new instance is made only when none exists yet. Every native method is static, so the
		// instance only groups the calls.
		if (_instance == null)
			_instance = new SkylineIAP();
		return _instance;
	}
	
	public void setListener(SkylineListener listener) {
		_listener = listener;
	}
	
	
	/**
	 * The order id comes entirely from the native layer for the given product id.
	 */
	public String getOrderId(String productId){
		return nativeGetOrderId(productId);		
	}
	
	public void resetPayState() {
		nativeResetPayState();
	}
	
	public ArrayList<String> getPluginId() {
		return nativeGetPluginId();
	}
	
	public String getPluginVersion(String pluginId) {
		return nativeGetPluginVersion(pluginId);
	}
	
	public String getSDKVersion(String pluginId) {
		return nativeGetSDKVersion(pluginId);
	}
	
	//===============================================
	// Methods for IAP
	public void payForProduct(String productId, Map<String,String> info) {
		// The map is wrapped in one SkylineParam, so the native side receives a single object
		// describing the product.
		nativePayForProduct(productId, new SkylineParam(info));
	}

	
	// Generic plugin function calls
	public void callFunction(String pluginId, String functionName, SkylineParam... params){
		
		// Parameters are copied in call order because the native signature takes a Vector. A call
		// with no extra arguments resolves to the fixed-arity overload below, not to this one. If
		// a null array is passed explicitly, the loop throws NullPointerException.
		Vector<SkylineParam> v= new Vector<SkylineParam>();
		for (SkylineParam item : params) {
			v.add(item);
		}
		nativeCallFunctionWithParam(pluginId, functionName, v);
	}
	
	public void callFunction(String pluginId, String functionName) {
		nativeCallFunction(pluginId, functionName);
	}
	
	public boolean callBoolFunction(String pluginId, String functionName, SkylineParam... params) {
		// This is the same copy as in callFunction. The boolean comes directly from the native
		// call.
		Vector<SkylineParam> v = new Vector<SkylineParam>();
		for (SkylineParam item : params) {
			v.add(item);
		}
		return nativeCallBoolFunctionWithParam(pluginId, functionName, v);
	}	
	
	public boolean callBoolFunction(String pluginId, String functionName) {
		return nativeCallBoolFunction(pluginId, functionName);
	}	
	
	public int callIntFunction(String pluginId, String functionName, SkylineParam... params){
		// This is the same copy again, and the int result is returned unchanged from the native
		// side.
		Vector<SkylineParam> v = new Vector<SkylineParam>();
		for (SkylineParam item : params) {
			v.add(item);
		}
		return nativeCallIntFunctionWithParam(pluginId, functionName, v);
	}
	
	public int callIntFunction(String pluginId, String functionName) {
		return nativeCallIntFunction(pluginId,functionName);
	}
	
	public float callFloatFunction(String pluginId, String functionName, SkylineParam... params){
		// This is the same copy again, and the float result is returned unchanged from the native
		// side.
		Vector<SkylineParam> v = new Vector<SkylineParam>();
		for (SkylineParam item : params) {
			v.add(item);
		}
		return nativeCallFloatFunctionWithParam(pluginId, functionName, v);
	}
	
	public float callFloatFunction(String pluginId, String functionName) {
		return nativeCallFloatFunction(pluginId,functionName);
	}
	
	public String callStringFunction(String pluginId, String functionName, SkylineParam... params){
		// This is the same copy again. The string result is passed through without any check on
		// the Java side.
		Vector<SkylineParam> v = new Vector<SkylineParam>();
		for (SkylineParam item : params) {
			v.add(item);
		}
		return nativeCallStringFunctionWithParam(pluginId, functionName, v);
	}
	
	public String callStringFunction(String pluginId, String functionName) {
		return nativeCallStringFunction(pluginId, functionName);
	}
	

	// Callback (invoked from the native layer)
	private static void onCallBack(int errorCode, String errorMessage) {
		// The null check drops any callback that arrives before setListener is called, or after
		// the listener is set to null.
		if(_listener != null){
			_listener.onCallBack(errorCode, errorMessage);
		}
	}
	
	// Native functions -- implemented in the C/C++ layer
	private static native void   nativeSetListener();
	
	private static native void   nativePayForProduct(String productId, SkylineParam productInfo);

	private static native String nativeGetOrderId(String productId);

	private static native void nativeResetPayState();

	private static native void nativeSetDebugMode(boolean isDebug);

	private static native ArrayList<String> nativeGetPluginId();

	private static native String nativeGetPluginName(String pluginId);

	private static native String nativeGetPluginVersion(String pluginId);

	private static native String nativeGetSDKVersion(String pluginId);	
	
	private static native void   nativeCallFunctionWithParam(String pluginId, String functionName, Vector<SkylineParam> arguments);
	
	private static native void   nativeCallFunction(String pluginId, String functionName);
	
	private static native boolean nativeCallBoolFunctionWithParam(String pluginId, String functionName, Vector<SkylineParam> arguments);
	
	private static native boolean nativeCallBoolFunction(String pluginId, String functionName);
	
	private static native int    nativeCallIntFunctionWithParam(String pluginId, String functionName, Vector<SkylineParam> arguments);
	
	private static native int    nativeCallIntFunction(String pluginId, String functionName);
	
	private static native float nativeCallFloatFunctionWithParam(String pluginId, String functionName, Vector<SkylineParam> arguments);
	
	private static native float nativeCallFloatFunction(String pluginId, String functionName);
	
	private static native String nativeCallStringFunctionWithParam(String pluginId, String functionName, Vector<SkylineParam> arguments);

	private static native String nativeCallStringFunction(String pluginId, String functionName);
}
