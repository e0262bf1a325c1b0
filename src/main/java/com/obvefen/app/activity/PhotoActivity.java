/*
 * Shows the JPG and PNG files of one configured folder as a four-column photo grid. The first
 * layout pass that gives `rvList` a nonzero height triggers `initView`. `initView` scans the
 * folder on an IO thread, and `initData` then builds the grid on the main thread, sizing cells
 * from that height. A tap opens the photo in an external viewer, and a confirmed long press
 * deletes the file and its grid entry. `photoList` is shared by the scan, the adapter and both
 * click handlers, and every adapter position indexes into it.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briravo.utils.ToastUtil;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.adapter.GridPhotoAdapter;
import com.obvefen.app.entity.Photos;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.weight.DialogDelFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoActivity extends BaseActivity {

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    @BindView(R.id.re_layout)
    RelativeLayout re_layout;

    List<Photos> photoList;
    GridPhotoAdapter gridPhotoAdapter;
    GridLayoutManager gridLayoutManager;

    /**
     * First nonzero height of `rvList`; it stays 0 until the list is measured and also marks that
     * the scan has started.
     */
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);
        hidePrevNextBt();
        re_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed and runs on every layout pass, so this check keeps
                // the folder from being scanned more than once.
                if (height > 0) return;
                height = rvList.getHeight();
                if (height > 0) initView();
            }
        });

    }

    @Override
    public void initView() {
        photoList = new ArrayList<>();
        // Long toast telling the user that a long press on a photo deletes it, which matches the
        // long-click handler in `initData`.
        ToastUtil.showLong("长按图片可以删除");
        Observable.create(new Observable.OnSubscribe<List<Photos>>() {
            @Override
            public void call(Subscriber<? super List<Photos>> subscriber) {
                // `readFile` fills and returns the `photoList` field itself, so the emitted list
                // is the same object the adapter later shows.
                subscriber.onNext(readFile(LinyingConfig.PHOTOPATH));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Photos>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Photos> mapList) {
                        // An empty folder leaves the grid with no adapter and no click handlers.
                        if (mapList.size() > 0) initData();
                    }
                });



    }

    /**
     * Appends each matching file to `photoList` and returns that field; a folder that does not
     * exist leaves the list unchanged. The match lowercases the name and checks the ending with no
     * dot, so "Photo.JPG" counts.
     */
    public List<Photos> readFile(String path) {
        Photos photo = null;
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.getName().toLowerCase().endsWith("jpg") || f.getName().toLowerCase().endsWith("png")) {
                    photo = new Photos();
                    photo.setPhotoUri("file:///" + f.getPath());
                    photo.setPath(file.getPath() + File.separator + f.getName());
                    photoList.add(photo);
                }

            }
        }
        return photoList;
    }

    @Override
    public void initData() {
        // Passes a quarter of the list height to the adapter; for example, a list 800 px tall
        // gives 200, so four rows of that size fill it.
        gridPhotoAdapter = new GridPhotoAdapter(R.layout.item_photo, photoList,height/4);
        gridLayoutManager = new GridLayoutManager(PhotoActivity.this, 4);
        rvList.setLayoutManager(gridLayoutManager);
        rvList.setAdapter(gridPhotoAdapter);
        gridPhotoAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LinyingApplication.instance().playButtonVoice(3);
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri photoUri = FileProvider.getUriForFile(
                            PhotoActivity.this, "com.obvefen.app2.fileProvider", new File(photoList.get(position).getPath()));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType( FileProvider.getUriForFile(
                            PhotoActivity.this, "com.obvefen.app2.fileProvider", new File(photoList.get(position).getPath())), "application/vnd.android.package-archive");

                    intent.setDataAndType(photoUri, "image/*");
                } else {
                     intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(photoList.get(position).getPhotoUri()), "image/*");
                }
                intent.putExtra("android.intent.extra.TITLE", "title");
                intent.putExtra("android.intent.extra.TEXT", "text");
                startActivity(intent);
            }
        });
        gridPhotoAdapter.setOnRecyclerViewItemLongClickListener(new BaseQuickAdapter.OnRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final int position) {
                // Only `onsure` acts: it deletes the file at the position captured at long-press
                // time and drops that entry. Cancel does nothing.
                new DialogDelFile(PhotoActivity.this, getString(R.string.act_photo_del_tips), new DialogDelFile.OnclickLisenter() {
                    @Override
                    public void onsure() {
                        FileUtils.deleteFile(new File(photoList.get(position).getPath()));
                        gridPhotoAdapter.notifyItemRemoved(position);
                        photoList.remove(position);
                    }

                    @Override
                    public void oncancle() {

                    }
                }).show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }
}
