package com.lorravel.framework.util;

/**
 * Receives the answer of an SDK http request (IAPWrapper.getPayOrderId).
 */
public interface SdkHttpListener {
}
