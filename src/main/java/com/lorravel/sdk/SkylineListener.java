/*
 * Receives code and message pairs that SkylineIAP and SkylineUser forward from native callbacks.
 */
package com.lorravel.sdk;

public interface SkylineListener {
	public void onCallBack(int errorCode, String errorMessage);
}
