/*
 * Single method takes a parameter string and an integer callback id and returns nothing.
 */
package org.cocos2dx.lua;

public interface IJavaCallFuntion {
	
	//调用Java无返回函数
	public void execute(String _params, int _callbackid);
}
