/*
 * Produces and stores images of the screen, with a single shared instance handed out by init().
 * shotRecyclerView binds the first items of a RecyclerView's adapter off-screen and stacks their
 * drawing caches into one bitmap, and mergeBitmaps draws one bitmap onto another.
 * captureScreenshot takes an Rx capture of the activity and writes it as a PNG under
 * LinyingConfig.PHOTOPATH through saveScreenshotToPicturesFolder. It then asks the activity, on
 * the UI thread, to show its capture dialog.
 */
package com.obvefen.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tarek360.instacapture.Instacapture;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.activity.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.functions.Action1;

public class ScreenShot {

    public static ScreenShot screenShot = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards. The constructor
     * is private, so this is the only way to obtain it.
     */
    public static ScreenShot init() {
        if (screenShot == null) {
            screenShot = new ScreenShot();
        }
        return screenShot;
    }

    private ScreenShot() {
    }

    /**
     * Renders the adapter's items into one tall bitmap. Returns null when the RecyclerView has no
     * adapter or no items.
     */
    public Bitmap shotRecyclerView(RecyclerView view) {
        Bitmap bigBitmap = null;
        View rootView = view.getRootView();


        RecyclerView.Adapter adapter = view.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;
            // maxMemory is the heap limit in kilobytes, and an eighth of it is the cache cap.
            // LruCache counts each entry as size 1 unless sizeOf is overridden, so this cap limits
            // how many rows are held.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);
            // Each item is bound off-screen and forced to the view's width and one pageSizeList
            // share of its height. For example, a 1000 px view with pageSizeList 10 gives 100 px
            // rows and a 1000 px total. Only the adapter's items are bound, at most one page.
            for (int i = 0; i < size && i < LinyingConfig.pageSizeList; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                // Integer division drops the remainder. A view 1005 px tall with pageSizeList 10
                // gives 100 px rows, and ten rows make a 1000 px image, 5 px shorter than the
                // view.
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(view.getHeight() / LinyingConfig.pageSizeList, View.MeasureSpec.EXACTLY));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), view.getHeight() / LinyingConfig.pageSizeList);
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (null != drawingCache) {
                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                height += view.getHeight() / LinyingConfig.pageSizeList;
            }
            // The width comes from the root view, not the RecyclerView, so rows narrower than the
            // root leave a strip on the right. RGB_565 stores no alpha channel.
            bigBitmap = Bitmap.createBitmap(rootView.getMeasuredWidth(), height, Bitmap.Config.RGB_565);
            Canvas bigCanvas = new Canvas(bigBitmap);
            Drawable lBackground = view.getBackground();
            // Only a plain colour background is painted. Any other drawable leaves the canvas at
            // the new bitmap's initial black.
            if (lBackground instanceof ColorDrawable) {
                ColorDrawable lColorDrawable = (ColorDrawable) lBackground;
                int lColor = lColorDrawable.getColor();
                bigCanvas.drawColor(lColor);
            }
            // iHeight is the running y offset, so the rows are stacked top to bottom in position
            // order. Rows past the page, or whose drawing cache was null, were not cached.
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                if (bitmap == null) continue;
                bigCanvas.drawBitmap(bitmap, 0, iHeight, paint);
                iHeight += bitmap.getHeight();
                // Each cached row is recycled once drawn, so the item views' drawing caches cannot
                // be reused after this call.
                bitmap.recycle();
            }
        }
        return bigBitmap;
    }

    /**
     * Draws bmp2 scaled to fill rt onto bmp1, then returns bmp1 itself, changed in place. bmp1
     * must be mutable for the Canvas to accept it.
     */
    public Bitmap mergeBitmaps(Bitmap bmp1, Bitmap bmp2, Rect rt) {
        Canvas canvas = new Canvas(bmp1);
        Paint paint = new Paint();
        canvas.drawBitmap(bmp2, null, rt, paint);
        return bmp1;
    }


    /**
     * activity must be a BaseActivity, because the callback casts it to call showCaptureDia. The
     * file is saved inside the subscriber callback before the dialog is posted to the UI thread.
     */
    public void captureScreenshot(final Activity activity, final View... views) {
        Instacapture.INSTANCE.captureRx(activity)
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(final Bitmap screenshot) {
                        saveScreenshotToPicturesFolder(activity, screenshot);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) activity).showCaptureDia();
                            }
                        });
                    }
                });
    }

    public void saveScreenshotToPicturesFolder(Context context, Bitmap bitmap) {
        // Names the file by the current time to the second, so two captures within the same second
        // write to the same path.
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_HHmmss");
        File file = new File(LinyingConfig.PHOTOPATH + format.format(new Date()) + ".png");
        try {
            // Creates an empty file if it is absent. A failure here is only printed, and the write
            // below is still tried.
            org.apache.commons.io.FileUtils.touch(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.close();
            // Scanning makes the new file visible to media apps. It runs only after the stream has
            // closed without error.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        } catch (FileNotFoundException e) {
            Log.d("ContentValues", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ContentValues", "Error accessing file: " + e.getMessage());
        }
    }
}
