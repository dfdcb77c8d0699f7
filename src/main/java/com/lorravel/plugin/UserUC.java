/*
 * Exposes UC game SDK user actions (login, logout, float toolbar, role submission and exit) as a
 * user plugin. Most actions post their SDK call to the main thread through PluginWrapper, and
 * several log SDK exceptions rather than rethrow them. Results flow through the static
 * actionResult to UserWrapper, tagged with the most recently constructed instance. That includes
 * results raised in UCWrapper's init, login and logout callbacks.
 */
package com.lorravel.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;

import com.lorravel.framework.PluginHelper;
import com.lorravel.framework.PluginWrapper;
import com.lorravel.framework.UserWrapper;
import com.lorravel.framework.Wrapper;
import com.lorravel.iface.IUser;
import com.lorravel.sdk.SkylineStatusCode;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class UserUC implements IUser {
    private static final String LOG_TAG = "UserUc";
    /**
     * LogD output starts on and follows setDebugMode; LogE always logs.
     */
    private static boolean mDebug = true;
	private static Context mContext = null;
	/**
	 * Latest instance built, passed to UserWrapper by actionResult; it stays null until a UserUC
	 * is constructed.
	 */
	private static IUser mAdapter = null;
	private static String mUserID = null;

	private static void LogD(String msg) {
		if (mDebug) {
			Log.d("UserUC", msg);
		}
	}

	private static void LogE(String msg, Exception e) {
		Log.e("UserUC", msg, e);
		e.printStackTrace();
	}

	@Override
	public void initSDK() {
	}

	/**
	 * Stores the context and registers this instance for results, then asks UCWrapper to start the
	 * SDK, which it skips while bInited is true.
	 */
	public UserUC(Context context) {
		mContext = context;
		mAdapter = this;
		LogD("init UC user...");
		UCWrapper.initSDK((Activity)context, Wrapper.getDeveloperInfo());
	}

	/**
	 * Matches the name against every public method of UserUC, inherited ones included, ignoring
	 * parameters. "login" and "showToolBar" return true, and so does a public Object method name
	 * such as "toString".
	 */
	@Override
	public boolean isSupportFunction(String funcName) {
		LogD("isSupportFunction("+funcName+") invoked!");
		Method[] methods = UserUC.class.getMethods();
		for( int i=0;i<methods.length; ++i ){
			if( methods[i].getName().equals(funcName) )
				return true;
		}
		return false;
	}

	public void login(){
        PluginHelper.LogD("UserUC", "call login method!");
		PluginWrapper.runOnMainThread(new Runnable(){

			@Override
			public void run() {
				UCWrapper.userLogin();
			}});
	}

	/**
	 * Runs on the caller's thread, unlike the other actions. An exception is reported as LOGOUT_FAIL.
	 */
	public void logout(){
		try {
			LogD("logout invoked!");
			UCGameSDK.defaultSDK().logout();
		} catch (Exception e) {
			UserUC.actionResult(SkylineStatusCode.LOGOUT_FAIL, e.getMessage());
			LogE("Logout failed", e);
		}
	}

	/**
	 * place is only logged. Each call creates the float button again and shows it at the fixed
	 * position 100.0, 50.0.
	 */
	public void showToolBar(final int place) {
		LogD("showToolBar("+place+") invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton((Activity)mContext,
							new UCCallbackListener<String>() {

								@Override
								public void callback(int statuscode, String data) {
									Log.d("SelectServerActivity`floatButton Callback",
											"statusCode == " + statuscode
													+ "  data == " + data);
								}
							});
					UCGameSDK.defaultSDK().showFloatButton((Activity)mContext, 100.0,
							50.0, true);
				} catch (Exception e) {
					LogE("Create float button failed!",e);
				}
			}
		});
	}

	/**
	 * Hides by calling showFloatButton with false at the same position, without destroying the
	 * button.
	 */
	public void hideToolBar(){
		LogD("hideToolBar() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().showFloatButton((Activity)mContext, 100.0,
							50.0, false);
				} catch (UCCallbackListenerNullException e) {
					LogE("UCCallbackListenerNullException",e);
				}
			}
		});
	}

	/**
	 * Removes dataType and ext from the caller's own object before submitting it as loginGameRole.
	 * isNull is true for an absent key or a JSON null, so only keys with real values are removed.
	 */
	public void submitLoginGameRole(final JSONObject jSONObject){
		LogD("submitLoginGameRole("+jSONObject.toString()+")invoked");
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if( !jSONObject.isNull("dataType") )
						jSONObject.remove("dataType");
					if( !jSONObject.isNull("ext") )
						jSONObject.remove("ext");
					LogD(jSONObject.toString());
					UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jSONObject);
				} catch (Exception e) {
					LogE("submitExtendData",e);
				}
			}
		});
	}
	

	@Override
	public String getUserID() {
		return mUserID;
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginId() {
		return null;
	}

	/**
	 * Static so UCWrapper's SDK callbacks can report without holding an instance.
	 */
	public static void actionResult(int code, final String msg){
        PluginHelper.LogD("UserUC", "actionResult( " + code + ", "+msg+") invoked!");
        UserWrapper.onActionResult(mAdapter, code, msg);
	}

	/**
	 * Starts the SDK exit flow on the main thread from the stored Activity; the outcome returns
	 * through actionResult.
	 */
	public void exit(){
		LogD("exit() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				UCGameSDK.defaultSDK().exitSDK((Activity)mContext,  new UCCallbackListener<String>() {

					@Override
					public void callback(int statusCode, String data) {
						// The condition holds only for -702, which reports EXIT_SUCCESS. Every other
						// code reports EXIT_CANCEL.
						if (-703 != statusCode && -702 == statusCode) {
							UserUC.actionResult(SkylineStatusCode.EXIT_SUCCESS, "SDK_EXIT");
						} else {
							UserUC.actionResult(SkylineStatusCode.EXIT_CANCEL, "SDK_EXIT");
						}
					}

				});
			}});
	}

}
