/*
 * Reads the device's ABI list and sorts it into the codes described below; also holds a shared
 * permission-result flag.
 */
package com.obvefen.app.utils;

import android.os.Build;
import android.util.Log;

public class MyHelp {
	//true-成功申请权限 false-不成功
	public static boolean checkApplyAuth = false;

	//是否兼容ARMv7 0都不支持 1支持 v64a的 2支持v7的
	public static int isARMv7Compatible() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// android5.0及后续
				boolean isArmv8 = false;
				boolean supportedARMv7 = false;
				// On Lollipop and later every listed ABI is scanned and 64-bit wins. A list of
				// arm64-v8a, armeabi-v7a and armeabi returns 1, not 2.
				for (String abi : Build.SUPPORTED_ABIS) {
					Log.d("TAG", "cpu-3-支持的序列:" + abi);
					if ("arm64-v8a".equals(abi)) {
						isArmv8 = true;
						continue;
					}
					if ("armeabi-v7a".equals(abi)) {
						supportedARMv7 = true;
						continue;
					}
					// Any other ABI containing armeabi, such as plain armeabi, also counts as
					// 32-bit ARM.
					if (abi.contains("armeabi")) {
						supportedARMv7 = true;
					}
				}
				if (isArmv8) {
					return 1;
				}
				if (supportedARMv7) {
					return 2;
				}
				return 0;
			} else {
				// Older releases decide on CPU_ABI alone; CPU_ABI2 is logged but never tested.
				Log.d("TAG", "cpu-4-支持的序列:" + Build.CPU_ABI);
				Log.d("TAG", "cpu-5-支持的序列:" + Build.CPU_ABI2);
				boolean isSupportedARMv7 = false;
				boolean isArmv8 = false;
				if (Build.CPU_ABI.equals("armeabi-v7a") || Build.CPU_ABI.equals("areabi-v8a")) {
					Log.d("TAG", "cpu-6-支持 armeabi-v7a");
					isSupportedARMv7 = true;
				}
                if(Build.CPU_ABI.equals("arm64-v8a")){
                    Log.d("TAG","cpu-6-支持 arm64-v8a");
                    isArmv8 = true;
                }
				if (isArmv8) {
					return 1;
				}
				if (isSupportedARMv7) {
					return 2;
				}
				return 0;
			}
		} catch (Throwable e) {
			// Any Throwable gives 0, the same result as no ARM support.
			e.printStackTrace();
			return 0;
		}
	}
}
