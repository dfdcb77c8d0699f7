/*
 * Holds the integer codes passed to SkylineListener.onCallBack. The general codes run from 0 to
 * 17, plus 50000, and the payment result codes reuse 0 to 4, so a code must be read according to
 * the listener path that delivered it. For example, 0 is both INIT_SUCCESS and PAYRESULT_SUCCESS.
 */
package com.lorravel.sdk;

public class SkylineStatusCode {
	/**
	 * The values run without gaps from 0 to 17, grouped by event kind.
	 */
	public final static int INIT_SUCCESS                    = 0;
	public final static int INIT_FAIL                       = 1;

	public final static int LOGIN_SUCCESS                   = 2;
	public final static int LOGIN_NETWORK_ERROR             = 3;
	public final static int LOGIN_NONEED                    = 4;
	public final static int LOGIN_FAIL                      = 5;
	public final static int LOGIN_CANCEL                    = 6;

	public final static int LOGOUT_SUCCESS                  = 7;
	public final static int LOGOUT_FAIL                     = 8;

	public final static int PLATFORM_ENTER                  = 9;
	public final static int PLATFORM_BACK                   = 10;

	public final static int EXIT_CANCEL                     = 11;
	public final static int EXIT_SUCCESS                    = 12; 
	
	public final static int ANTIADDICTION_QUERY             = 13;
	public final static int REAL_NAME_REGISTER              = 14;
	
	public final static int ACCOUNT_SWITCH_SUCCESS          = 15;
	public final static int ACCOUNT_SWITCH_FAIL             = 16;

	public final static int OPEN_SHOP                       = 17;
	
	/**
	 * This sits far above the other codes, so it cannot collide with 0 to 17 or the payment
	 * values.
	 */
	public final static int USER_EXTENSION                  = 50000;

	// Payment Step Code Definition
	/** 支付成功		*/
	public static final int	PAYRESULT_SUCCESS			= 0;

	/** 支付失败		*/
	public static final int	PAYRESULT_FAIL				= 1;

	/** 支付取消		*/
	public static final int	PAYRESULT_CANCEL			= 2;

	/** 商品信息不完整 */
	public static final int PAYRESULT_PRODUCTIONINFOR_INCOMPLETE = 4;
	/** 网络异常		*/
	public static final int PAYRESULT_NETWORK_ERROR = 3;	
}
