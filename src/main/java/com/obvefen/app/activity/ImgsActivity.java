/*
 * Shows the images stored in the configured photo directory in a RecyclerView and switches between
 * a four-column grid of downsampled thumbnails and a horizontal list of full-size images whenever
 * any cell is tapped. onCreate makes sure the directory exists, wraps each entry in an ImgItem and
 * installs an anonymous adapter whose binds queue decodes through LoadBitMap on a shared thread
 * pool. The zoomState flag sets both the cell size and the sample size, so it is flipped before
 * notifyDataSetChanged rebinds the cells.
 */
package com.obvefen.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImgsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Four decoder threads are shared by every bind, and extra tasks wait in the pool's queue.
     */
    ExecutorService threadPool = Executors.newFixedThreadPool(4);

    @Override
    public void onClick(View v) {
        super.OnClick(v);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgs);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.screen_home).setOnClickListener(this);
        File PhotoDir = new File(LinyingConfig.PHOTOPATH);
        // A plain file sitting at the photo path is deleted and replaced by a directory, so
        // listFiles below lists entries rather than returning null for a non-directory.
        if(!PhotoDir.exists()){
            PhotoDir.mkdirs();
        }else if(PhotoDir.isFile()){
            PhotoDir.delete();
            PhotoDir.mkdirs();
        }
        File[] files = new File(PhotoDir.getAbsolutePath()).listFiles();
        // listFiles returns null when the directory cannot be read
        if (files == null) {
            files = new File[0];
        }
        // Holds one item per directory entry, in the order listFiles returned them, and the
        // adapter indexes this list by position.
        List<ImgItem> imgItems = new ArrayList<>();
        for(File p : files){
            ImgItem item = new ImgItem();
            item.file = p;
            imgItems.add(item);
        }


        TextView view = findViewById(R.id.notice);

        RecyclerView rv_list = findViewById(R.id.rv_list);
        // The notice is shown only when the directory has no entries.
        if (files.length <= 0) {
            view.setVisibility(View.VISIBLE);
            view.setText("还未创建图片，请返回到app中点击相机按钮!");
        } else {
            view.setVisibility(View.GONE);
            view.setText("");
        }
        // Both layout managers are created once and reused on every toggle.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_list.setLayoutManager(gridLayoutManager);
        rv_list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = getLayoutInflater().inflate(R.layout.img_item, parent, false);
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // In zoom mode a cell fills the RecyclerView; otherwise it is a quarter of the
                // screen on each axis, so a 1080x1920 display gives 270x480 cells.
                if (zoomState) {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    holder.itemView.getLayoutParams().height = holder.itemView.getContext().getResources().getDisplayMetrics().heightPixels / 4;
                    holder.itemView.getLayoutParams().width = holder.itemView.getContext().getResources().getDisplayMetrics().widthPixels / 4;
                }
                ImgItem imgItem = imgItems.get(position);


                // Each bind queues one task that runs twice: first on a pool thread to decode,
                // then posted to the cell's view so the second run, holding the bitmap (null when
                // the file cannot be decoded), sets it on the UI thread. The cell's tag names its
                // latest task, so a task whose cell was bound again since sets nothing.
                Runnable task = new Runnable() {
                    Bitmap bitmap;
                    boolean decoded;
                    @Override
                    public void run() {
                        if(!decoded) {
                            decoded = true;
                            if(zoomState){
                                // Sample size 1 decodes at full resolution, while 4 keeps one
                                // pixel in four on each axis, so a 4000x3000 photo becomes
                                // 1000x750, a sixteenth of the memory.
                                bitmap = LoadBitMap(imgItem,1);
                            }else {
                                bitmap = LoadBitMap(imgItem,4);
                            }
                            holder.itemView.post(this);
                        }else if(holder.itemView.getTag() == this){
                            ImageView img = holder.itemView.findViewById(R.id.img);
                            img.setImageBitmap(bitmap);
                        }
                    }
                };
                // The tag is set before the task is queued, so the UI-thread run compares against
                // this bind's task; a later bind of the same cell replaces it.
                holder.itemView.setTag(task);
                threadPool.execute(task);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (zoomState) {
                            zoomState = false;
                            //show GridLayout
                            rv_list.setLayoutManager(gridLayoutManager);
                            // position was captured when this cell was bound, and scrolling to it
                            // keeps the tapped image in view after the layout changes.
                            rv_list.scrollToPosition(position);
                            notifyDataSetChanged();
                        } else {
                            zoomState = true;
                            //show LinearLayout
                            rv_list.setLayoutManager(linearLayoutManager);
                            rv_list.scrollToPosition(position);
                            notifyDataSetChanged();
                        }

                    }
                });
            }

            @Override
            public int getItemCount() {
                return imgItems.size();
            }
        });
    }
    /**
     * Starts false, so the grid of thumbnails is shown first.
     */
    boolean zoomState;
    Bitmap LoadBitMap(ImgItem imgItem,int SampleSize){
        // A missing file gives null, which the task still posts and sets, leaving the cell blank.
        if(imgItem== null || imgItem.file== null || (!imgItem.file.exists())){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();

        // RGB_565 stores two bytes per pixel instead of four and drops transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        options.inSampleSize = SampleSize;
        return BitmapFactory.decodeFile(imgItem.file.getAbsolutePath(),options);
    }
    class ImgItem{
        File file;
    }
}
