/*
 * Scans a folder on external storage for module subdirectories and shows them in a four-column
 * grid, twelve per page, with prev/next buttons. Once the RecyclerView has been measured, readFile
 * walks the folder on an IO thread and fills dieseList. initData then splits that list into pages
 * and reuses the same list as the adapter's data for the current page. getRemoteVerison then asks
 * the server for module versions and flags each local module whose remote version is higher. It
 * must run after initData, because its callback walks pageDataList.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briravo.entity.ReqResponse;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.adapter.DieselAdapter;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.DieseGridData;
import com.obvefen.app.entity.ModuleVersion;
import com.obvefen.app.entity.PageGridDataList;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.utils.CustomGridLayoutManager;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.weight.DialogDeviceStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ModuleActivity extends BaseActivity {
    /**
     * Shared with the adapter: readFile fills it with every module, then initData and onClick
     * replace its contents with one page's items.
     */
    List<DieseGridData> dieseList;
    DieselAdapter dieselAdapter;
    CustomGridLayoutManager gridLayoutManager;
    /**
     * Holds the most recently created instance so other code can reach it statically; it is
     * reassigned in each onCreate.
     */
    public static ModuleActivity moduleActivity;

    @BindView(R.id.rv_list)
    public RecyclerView rvList;
    String path = "";
    /**
     * Zero-based list of pages, each holding up to twelve DieseGridData references shared with
     * dieseList, so flags set here show on the current page.
     */
    List<PageGridDataList> pageDataList;
    PageGridDataList pageDatas;
    /**
     * curPage is one-based, so the page shown is pageDataList.get(curPage - 1).
     */
    int curPage = 1, pageTotals = 0;
    int layoutHeight, layoutWidth;
    DialogDeviceStatus dialogDeviceStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleActivity = this;
        setContentView(R.layout.activity_diesel_list);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();
        showHelp();
        rvList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass; removing the listener first makes the
                // scan and adapter setup run once, after the view has a real size.
                rvList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutWidth = rvList.getMeasuredWidth();
                layoutHeight = rvList.getMeasuredHeight();
                dieseList = new ArrayList<>();
                // The launching Intent must carry a "path" extra, a folder relative to the
                // external storage root; without extras this throws.
                path = getIntent().getExtras().getString("path");
                dialogDeviceStatus = new DialogDeviceStatus(ModuleActivity.this);
                // readFile runs off the main thread and appends to dieseList there; the subscriber
                // runs on the main thread only after the scan finishes, so initData sees the full
                // list.
                Observable.create(new Observable.OnSubscribe<List<DieseGridData>>() {
                    @Override
                    public void call(Subscriber<? super List<DieseGridData>> subscriber) {
                        subscriber.onNext(readFile());
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<DieseGridData>>() {
                            @Override
                            public void call(List<DieseGridData> dieseGridDatas) {
                                initData();
                                // dieseGridDatas is the same object as dieseList, which initData
                                // has just refilled with page one, so it is empty only when no
                                // module was found and the version check is skipped.
                                if (!dieseGridDatas.isEmpty()) getRemoteVerison();
                            }
                        });

            }
        });
    }

    @Override
    public void initData() {
        // With no modules, pageTotals becomes 0, no pages are built and the adapter starts empty.
        if (dieseList.isEmpty()) {
            showActiveDialog(getString(R.string.notice_not_found_model), 3);
        }
        if (dieseList.isEmpty()) hidePrevNextBt();
        // 12 items per page
        pageTotals = (int) Math.ceil((float) dieseList.size() / 12);
        pageDataList = new ArrayList<>();
        for (int i = 0; i < pageTotals; i++) {
            pageDatas = new PageGridDataList();
            pageDatas.setPage(i);
            List<DieseGridData> subData = new ArrayList<>();
            int endIndex = (i + 1) * 12;
            if (endIndex > dieseList.size()) endIndex = dieseList.size();
            subData.addAll(dieseList.subList(i * 12, endIndex));
            pageDatas.setDieseDatas(subData);
            pageDataList.add(pageDatas);
        }
        gridLayoutManager = new CustomGridLayoutManager(this, 4);
        // Sends a synthetic ACTION_CANCEL so any touch the RecyclerView is tracking ends before
        // its layout manager and adapter are replaced.
        rvList.dispatchTouchEvent(MotionEvent
                .obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The adapter shares dieseList, so paging replaces that list's contents rather than the
        // adapter; it starts with the first page. Each item is a third of the list height, so
        // three rows fill the view.
        dieseList.clear();
        if (pageTotals > 0) dieseList.addAll(pageDataList.get(0).getDieseDatas());
        dieselAdapter = new DieselAdapter(R.layout.item_diesel, layoutHeight / 3, dieseList);
        dieselAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The position indexes dieseList, which holds only the current page's items.
                intent.putExtra("path", dieseList.get(position).getDirName());
                // Opens the update screen for the tapped module, passing its full directory path.
                startActivity(intent.setClass(ModuleActivity.this, UpdateModuleItemActivity.class));
            }
        });
        rvList.setLayoutManager(gridLayoutManager);
        rvList.setAdapter(dieselAdapter);
        dieselAdapter.notifyDataSetChanged();
        handlePage();
    }

    /**
     * Sets the buttons from curPage alone, so it fits page one: with 0 pages next is off and prev
     * on, with 1 page both are off, and with more pages prev is off and next on.
     */
    public void handlePage() {
        if (curPage > pageTotals) {
            clickAbleNext(false);
            clickAblePre(true);
        } else if (curPage == pageTotals) {
            clickAbleNext(false);
            clickAblePre(false);
        } else {
            clickAblePre(false);
            clickAbleNext(true);
        }
    }

    /**
     * Each subdirectory counts as a module only if it holds a png, pngex or bmp file. Matches are
     * appended to dieseList, which is returned unchanged if the root does not exist or cannot be
     * listed.
     */
    public List<DieseGridData> readFile() {
        try {
            // Both this check and orderByName resolve path against the external storage root, so
            // they look at the same folder.
            File rootDir = new File(Environment.getExternalStorageDirectory(), path);
            if (!rootDir.exists()) return dieseList;
            List<File> fileList = orderByName(path);
            if (fileList == null) return dieseList;
            for (int i = 0; i < fileList.size(); i++) {
                if (fileList.get(i).isDirectory()) {
                    File[] tempList = fileList.get(i).listFiles();
                    if (tempList == null) continue;
                    boolean isPic = false;
                    List<Integer> versionList = new ArrayList<>();
                    DieseGridData data = new DieseGridData();
                    for (File file : tempList) {
                        if (file.isDirectory()) {
                            // Each subdirectory of a module is treated as a version folder; names
                            // that format to code 0 are skipped.
                            int version = FileUtils.formatVersionCode(file.getName());
                            if (version == 0) continue;
                            versionList.add(version);
                        }
                        // the first image file found represents the module
                        if (!isPic) {
                            if (file.getName().toLowerCase().endsWith("pngex") ||
                                    file.getName().toLowerCase().endsWith("png") ||
                                    file.getName().toLowerCase().endsWith("bmp")) {
                                isPic = true;
                                // The module's directory path, not the image's, is stored; it is
                                // what a click passes on.
                                data.setDirName(fileList.get(i).getPath());
                                data.setBitmap(BitmapFactory.decodeStream(new FileInputStream(file)));
                                // The id is the index in the sorted listing, which includes plain
                                // files and directories without images, so ids can skip numbers.
                                data.setId(String.valueOf(i));
                                data.setBranchName(fileList.get(i).getName());
                                dieseList.add(data);
                            }
                        }
                    }
                    // A module with no valid version folder gets -1, so any positive remote
                    // version compares as newer.
                    if (versionList.isEmpty()) versionList.add(-1);
                    if (versionList.size() > 0) data.setVersions(Collections.max(versionList));
                }
            }
        } catch (IOException e) {
            // An IOException ends the whole scan; modules added before it stay in dieseList.
            Log.v("UI1018", "readFile", e);
            e.printStackTrace();
        }
        return dieseList;
    }

    public void getRemoteVerison() {
        String vci = ActiveObject.getInstance().getVci();
        // Unix time in seconds; the same string is both sent and fed into the signature.
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        // The signature is the uppercase MD5 hex of timestamp, VCI and a fixed suffix joined in
        // that order.
        String sign = CharUitls.toMD5(timestamp + vci + "SIGN_SECRET_PLACEHOLDER").toUpperCase();
        // The module type is the last segment of path, e.g. "x/y/z" gives "z".
        String type = path.split("/")[path.split("/").length - 1];
        Call<ReqResponse<List<ModuleVersion>>> call = HttpMethods.getServerApi().reqModuleLists(vci, timestamp, sign, type);
        call.enqueue(new Callback<ReqResponse<List<ModuleVersion>>>() {
            @Override
            public void onResponse(Call<ReqResponse<List<ModuleVersion>>> call, Response<ReqResponse<List<ModuleVersion>>> response) {
                // Failed HTTP calls, empty data lists and a body code of 0 leave the update flags
                // untouched.
                if (!response.isSuccessful() || response.body().getData().isEmpty() || response.body().getCode() == 0)
                    return;
                List<ModuleVersion> needUpdate = formatRemoteData(response.body().getData());
                for (ModuleVersion datas : needUpdate) {
                    // every page's modules, not only the page shown (dieseList)
                    for (PageGridDataList page : pageDataList) for (DieseGridData getLoc : page.getDieseDatas()) {
                        // This match uses the remote brand name untrimmed, while formatRemoteData
                        // grouped entries by trimmed names.
                        if (datas.getBrand_names().equals(getLoc.getBranchName())) {
                            Log.v("ModuleActivity", datas.getBrand_names() + " 远程=" + datas.getVersions() + " 本地=" + getLoc.getVersions() + " isUpdate=" + (FileUtils.formatVersionCode(datas.getVersions()) > FileUtils.formatVersionCode("" + getLoc.getVersions())));
                            // The local int version is turned back into a string so both sides go
                            // through the same formatVersionCode; a matching module whose remote
                            // code is not higher is explicitly reset to not updatable.
                            if (FileUtils.formatVersionCode(datas.getVersions()) > FileUtils.formatVersionCode("" + getLoc.getVersions())) {
                                getLoc.setUpdate(true);
                            } else getLoc.setUpdate(false);
                        }
                    }
                }
                // Reattaching the adapter and notifying redraws the visible page with the new
                // flags.
                rvList.setAdapter(dieselAdapter);
                dieselAdapter.notifyDataSetChanged();
                handlePage();
            }

            @Override
            public void onFailure(Call<ReqResponse<List<ModuleVersion>>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    // keeps only the highest version per brand
    private List<ModuleVersion> formatRemoteData(List<ModuleVersion> remoteList) {
        // Removals go to a copy, so remoteList can be iterated without a
        // ConcurrentModificationException. For brand A at 1.0 and 2.0, 1.0 is removed. Entries
        // with equal versions are all kept.
        List<ModuleVersion> newestList = new ArrayList<>();
        // remoteList is iterated while entries are removed from this copy only.
        newestList.addAll(remoteList);
        for (ModuleVersion datas1 : remoteList) {
            for (ModuleVersion datas2 : remoteList) {
                // Every pair is compared, including an entry with itself, which falls into the
                // equal-version branch and is kept.
                if (datas1.getBrand_names().trim().equals(datas2.getBrand_names().trim())) {
                    if (FileUtils.formatVersionCode(datas1.getVersions()) > FileUtils.formatVersionCode(datas2.getVersions())) {
                        newestList.remove(datas2);
                    } else if (FileUtils.formatVersionCode(datas1.getVersions()) == FileUtils.formatVersionCode(datas2.getVersions()))
                        continue;
                    else {
                        newestList.remove(datas1);
                    }
                }
            }
        }
        return newestList;
    }

    /**
     * Returns the folder's entries sorted, or null when listFiles gives null (path missing or not
     * a directory), since Arrays.asList then throws the caught NullPointerException.
     */
    public static List<File> orderByName(String fliePath) {
        File file = null;
        List<File> fileList = null;
        try {
            file = new File(Environment.getExternalStorageDirectory(), fliePath);
            fileList = Arrays.asList(file.listFiles());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        // directories first, then by name
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && file2.isFile())
                    return -1;
                if (file1.isFile() && file2.isDirectory())
                    return 1;
                // String.compareTo is case-sensitive, so "B" sorts before "a".
                return file1.getName().compareTo(file2.getName());
            }
        });
        return fileList;
    }

    private boolean checkDeviceStatus() {
        // Shows the device-status dialog when checkDeviceStatu reports true; the method returns
        // false in every case.
        if (checkDeviceStatu()) dialogDeviceStatus.show();
        return false;
    }

    @OnClick({R.id.prev, R.id.next})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev:
                // Already on the first page, so the click does nothing.
                if (curPage <= 1) return;
                curPage--;
                dieseList.clear();
                // Replacing the shared list's contents lets notifyDataSetChanged redraw the new
                // page without a new adapter.
                dieseList.addAll(pageDataList.get(curPage - 1).getDieseDatas());
                dieselAdapter.notifyDataSetChanged();
                if (curPage == 1) {
                    clickAbleNext(true);
                    clickAblePre(false);
                } else {
                    clickAbleNext(true);
                    clickAblePre(true);
                }
                break;
            case R.id.next:
                // With pageTotals 3 and curPage 2, next moves to page 3 (index 2) and then
                // disables next; at page 3 a further click returns here.
                if (curPage >= pageTotals) return;
                curPage++;
                dieseList.clear();
                dieseList.addAll(pageDataList.get(curPage - 1).getDieseDatas());
                dieselAdapter.notifyDataSetChanged();
                if (curPage >= pageTotals) {
                    clickAbleNext(false);
                    clickAblePre(true);
                } else {
                    clickAbleNext(true);
                    clickAblePre(true);
                }
                break;
        }
    }
}
