/*
 * Holds the UC game SDK's one-time setup and login state in static fields shared by the pay and
 * user plugins. initSDK configures the SDK once, and its success callback installs the logout
 * listener and an activity callback. userLogin later uses the Activity that initSDK stored. SDK
 * callbacks turn status codes into UserUC.actionResult events and keep bLogined current, which
 * isLogined exposes to the payment checks.
 */
package com.lorravel.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;

import com.lorravel.framework.IActivityCallback;
import com.lorravel.framework.PluginHelper;
import com.lorravel.framework.PluginWrapper;
import com.lorravel.sdk.SkylineStatusCode;

import java.util.Hashtable;

public class UCWrapper {
	/**
	 * Guards initSDK and is read by PayUC before each payment.
	 */
	private static boolean bInited = false;
	/**
	 * Set on a successful login and cleared by a logout with code 0 or through setLogined.
	 */
	private static boolean bLogined;
    /**
     * LogD output follows the UCDebugMode setting once initSDK reads it; before that it is off.
     */
    private static boolean mIsDebug = false;
    /**
     * Stored by the first initSDK; userLogin and the destroy hook cast it to Activity.
     */
    private static Context mContext = null;

    protected static void LogD(String msg) {
        if (mIsDebug) {
            Log.d("UCWrapper", msg);
        }
    }

    protected static void LogE(String msg, Exception e) {
        Log.e("UCWrapper", msg, e);
        e.printStackTrace();
    }

    public static void initSDK(Activity context, Hashtable<String, String> verifyInfo){

        // bInited is set before the SDK call, so later calls are skipped while it runs; a failure
        // clears it again.
        if( !bInited ){
       	 	mContext = context;
            PluginHelper.LogD("UCWrapper", "init UC SDK:"+verifyInfo.toString());
            final GameParamInfo gameParamInfo = new GameParamInfo();
       	 	// UCGameId must parse as an integer. UCDebugMode must be present. Otherwise this
       	 	// throws before bInited is set.
       	 	gameParamInfo.setGameId(Integer.valueOf(verifyInfo.get("UCGameId")));
            mIsDebug = verifyInfo.get("UCDebugMode").equals("true");
        	bInited = true;

       	 	gameParamInfo.setFeatureSwitch(new FeatureSwitch(true, false));
       	 	try {
       	 		// The SDK is set to portrait with the widget login UI before its own initSDK is
       	 		// called.
       	 		UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
    			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);	
    			UCGameSDK.defaultSDK().initSDK(context, UCLogLevel.ERROR,
    					mIsDebug, gameParamInfo, new UCCallbackListener<String>() {

    						@Override
    						public void callback(int statuscode, String msg) {
                                PluginHelper.LogD("UCWrapper", "init result code:"+statuscode+"msg:"+msg);
    							// Codes other than 0 and -100 match no case, so nothing is
    							// reported and bInited stays true.
    							switch (statuscode) {

    							case 0:
                                    PluginHelper.LogD("UCWrapper", "SUCCESS");
    								UserUC.actionResult(SkylineStatusCode.INIT_SUCCESS, msg);
    							    // The logout listener and the activity callback are registered only
    							    // after a successful init.
    							    UCWrapper.setLogoutListener();
    							    // setActivityCallback is an instance method, so a new instance
    							    // is built just to call it.
    							    new UCWrapper().setActivityCallback();
    								break;

    							case -100:
                                    PluginHelper.LogD("UCWrapper", "FAIL");
    								bInited = false;
    								UserUC.actionResult(SkylineStatusCode.INIT_FAIL, msg);
    								break;
    							}
    						}
    					});
    		} catch (UCCallbackListenerNullException e) {

    		}
        }
	}


	/**
	 * Registers the logout listener with the SDK; it is called from the init success callback, and
	 * codes not listed below are ignored.
	 */
	public static void setLogoutListener(){
		try{
			UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {

			@Override
				public void callback(int statuscode, String msg) {
					LogD("on UC logout event... msg:"+msg);
					// Logout codes map -10 to INIT_FAIL, -11 and -2 to LOGOUT_FAIL, and 0 to
					// LOGOUT_SUCCESS. Only 0 clears bLogined.
					if (statuscode == -10) {
						UserUC.actionResult(SkylineStatusCode.INIT_FAIL, msg);
					}

					if (statuscode == -11) {
						UserUC.actionResult(SkylineStatusCode.LOGOUT_FAIL, msg);
					}

					if (statuscode == 0) {
						UserUC.actionResult(SkylineStatusCode.LOGOUT_SUCCESS, msg);
                        bLogined = false;
					}

					if (statuscode == -2) {
						UserUC.actionResult(SkylineStatusCode.LOGOUT_FAIL, msg);
					}
				}
			});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
			LogE("init SDK error!",e);
		}
    }

	/**
	 * Opens the SDK login with a fresh listener per call, so the success flag covers only this
	 * attempt.
	 */
	public static void userLogin(){
		try {
			UCGameSDK.defaultSDK().login((Activity)mContext, new UCCallbackListener<String>() {
				private boolean success = false;
				@Override
				public void callback(int statuscode, String msg) {
					LogD("on UC login event, code:"+statuscode+" msg:"+msg);
					// -10 reports LOGIN_FAIL and leaves bLogined unchanged.
					if (statuscode == -10) {
						UserUC.actionResult(SkylineStatusCode.LOGIN_FAIL, msg);
					}

					if (statuscode == 0) {
						success = true;
						// LOGIN_SUCCESS carries the session id. bLogined becomes true only after
						// actionResult returns, so handlers run inside it still see false.
						UserUC.actionResult(SkylineStatusCode.LOGIN_SUCCESS, UCGameSDK.defaultSDK()
								.getSid());
						bLogined = true;
					}

					// -600 reports LOGIN_CANCEL only if this attempt has not already succeeded:
					// codes 0 then -600 give a single LOGIN_SUCCESS.
					if (statuscode == -600) {
						if( !success )
							UserUC.actionResult(SkylineStatusCode.LOGIN_CANCEL, "login cancel");
					}
				}
			});
		} catch (UCCallbackListenerNullException e) {
			
		}

	}

	public static boolean isInited(){
		return bInited;
	}

	public static boolean isLogined(){
		return bLogined;
	}

    /**
     * Lets other code override the login flag that the SDK callbacks maintain.
     */
    public static void setLogined(boolean status){
        bLogined = status;
    }

	public static String getUserID(){
		return "21343243";
	}

    /**
     * Registers lifecycle hooks with PluginWrapper; only onDestroy acts, removing the SDK float
     * button from the stored Activity.
     */
    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            @Override
            public void onStop() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onDestroy() {
                UCGameSDK.defaultSDK().destoryFloatButton((Activity) mContext);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode,
                                         Intent data) {
            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onRestart() {

            }});
    }
}
