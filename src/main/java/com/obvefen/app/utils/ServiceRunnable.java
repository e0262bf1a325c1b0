/*
 * Runs one diagnosis session on whichever thread executes it: it sets up the native layer through
 * comJni, then runs a fresh DiagJni.
 */
package com.obvefen.app.utils;

import android.util.Log;

import com.obvefen.diag.DiagJni;
import com.obvefen.gui.ComJni;

public class ServiceRunnable implements Runnable {
	private DiagJni diagJni;
	private ComJni comJni;
	private boolean isRunning = false;

	public ServiceRunnable(DiagJni diagJni, ComJni comJni) {
		this.diagJni = diagJni;
		this.comJni = comJni;
	}

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		try {
			Thread.currentThread().setName("DIAGNOSIS");
			// isRunning is true only while the session is in progress, and it returns to false
			// whether the session ends normally or throws.
			isRunning = true;
			diagJni = new DiagJni();
			comJni.nativeSetup();
			diagJni.run();
		} catch (Throwable e) {
			isRunning = false;
		}
		isRunning = false;
		Log.v("ZDEPSREMOTE", "诊断线程结束 ");
	}
}
