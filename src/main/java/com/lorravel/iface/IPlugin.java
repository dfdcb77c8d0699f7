/*
 * Base plugin contract: SDK start-up and a check for supported function names.
 */
package com.lorravel.iface;

public interface IPlugin {
    boolean isSupportFunction(String funcName);
    void initSDK();
}
