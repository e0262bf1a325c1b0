/*
 * Holds one shared, mutable flag, which starts as false.
 */
package com.obvefen.app.utils;

public class LogHelp {
	public static Boolean isPrint = false;	//是否输出log日志
}
