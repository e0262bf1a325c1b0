/*
 * Shows toasts: plain ones with a given context, throttled long ones through the LibApplication
 * context, and a centered one built from a custom layout with an icon.
 */
package com.briravo.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.apputilslib.R;
import com.briravo.LibApplication;

/**
 * 吐司工具类
 *
 */
public class ToastUtil {

	public static void show(Context context, String info){
		// A null message is skipped.
		if(info != null)
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	public static void show(Context context, int info){
		// info must be a string resource id; the text is resolved through the application context.
		Toast.makeText(context, LibApplication.getContext().getString(info), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Time of the last show(String) or showLong call, shared by both; it starts at 0, so the first
	 * call always shows.
	 */
	static Long curtime = 0L;
	// 距上次调用不足2秒则不显示
	public static void show(String message) {
		// curtime is updated even when the toast is suppressed, so steady calls keep suppressing:
		// calls at 10.0s, 11.5s and 13.0s show only the first, since each later gap is 1.5s. Both
		// methods use LENGTH_LONG.
		if (System.currentTimeMillis() - curtime > 2000) {
			if(message != null)
				Toast.makeText(LibApplication.getContext(), message, Toast.LENGTH_LONG).show();
		}
		curtime = System.currentTimeMillis();
	}

	public static void showLong(String message) {
		if (System.currentTimeMillis() - curtime > 2000) {
			if(message != null)
				Toast.makeText(LibApplication.getContext(), message, Toast.LENGTH_LONG).show();
		}
		curtime = System.currentTimeMillis();
	}
	
	public static void richShow(String tvString) {
		// Inflates toast_layout, then fills its text view and its icon background.
		View toastRoot = LayoutInflater.from(LibApplication.getContext()).inflate(R.layout.toast_layout, null);
		TextView message = (TextView) toastRoot.findViewById(R.id.text);
		ImageView iv = (ImageView) toastRoot.findViewById(R.id.iv);
		iv.setBackgroundResource(R.drawable.toast_icon);
		message.setText(tvString);
		Toast toast = new Toast(LibApplication.getContext()); // 获取Toast实例
		toast.setGravity(Gravity.CENTER, 0, 0); // 设置Toast的显示位置
		toast.setDuration(Toast.LENGTH_SHORT); // 设置Toast持续时间
		toast.setView(toastRoot); // 设置要显示的View
		toast.show(); // 显示Toast
	}

}
