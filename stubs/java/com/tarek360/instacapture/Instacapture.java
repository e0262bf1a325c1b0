/*
 * Stand-in for instacapture's com.tarek360.instacapture.Instacapture (draws the activity's decor view into a Bitmap).
 */
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Stand-in for instacapture's Instacapture: captureRx draws the activity's window (its decor
 * view) into a Bitmap on the main thread and emits it there. The views to leave out are ignored.
 */
public enum Instacapture {
    INSTANCE;

    public Observable<Bitmap> captureRx(final Activity activity, final View... ignoredViews) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                View decorView = activity.getWindow().getDecorView();
                int width = decorView.getWidth();
                int height = decorView.getHeight();
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("the activity's window has no size yet");
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                decorView.draw(new Canvas(bitmap));
                return bitmap;
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
