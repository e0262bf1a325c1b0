/*
 * Runs as an unbindable Android service that, once created, publishes itself in the static
 * ui1018Serice field so other code can reach it, and keeps a shared static JSON string behind
 * plain getters and setters. sendCmd queues raw command bytes on a single-thread executor, so
 * writes to the output stream happen one at a time in the order they were submitted.
 */
package com.obvefen.UI1018;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UI1018Serice extends Service implements Runnable {
    public static String jsonstr;
    public static UI1018Serice ui1018Serice;
    public static String getJsonstr() {
        return jsonstr;
    }

    public static void setJsonstr(String jsonstr) {
        UI1018Serice.jsonstr = jsonstr;
    }
    public UI1018Serice() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    OutputStream ops;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    ExecutorService exc = Executors.newFixedThreadPool(1);
    public void sendCmd(byte[] cmd) {
        // Commands given while ops is null are dropped without being queued.
        if (ops == null) return;

        exc.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ops.write(cmd);
                    ops.flush();
                } catch (IOException e) {
                    Log.v("UI1018", "sendCmd ", e);
                }
            }
        });
    }
    @Override
    public void onCreate() {
        super.onCreate();
        ui1018Serice = this;
    }

    @Override
    public void run() {

    }
}
