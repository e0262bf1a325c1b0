/*
 * Contract for a key-value preference store: typed puts, a list put, clearing, typed reads with
 * defaults, and saving and reading the app version code.
 */
package com.briravo.utils;

import java.util.List;

public interface ISpHelp {
	//存放的过程
	public void putValue(String key, String value);
	public void putValue(String key, Integer value);
	public void putValue(String key, Boolean value);
	public void putValue(String key, Long value);
	public void putArray(List<Object> sKey,String key);
	public void clear();
	//取出的过程
	public String getValue(String key);
	public boolean getBoolean(String key);
	public int getInt(String key,int defaultValue);

	public long getLong(String key);

	//设置版本号
	public void setAppVersion();
	//获取版本号
	public int getAppVersion();
}
