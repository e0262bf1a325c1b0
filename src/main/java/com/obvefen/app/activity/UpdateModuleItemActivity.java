/*
 * Lists the version folders stored locally under a module path, where each can be opened or
 * deleted, and on demand shows the server's versions that are not yet on disk and downloads the
 * checked ones through Fetch. onCreate waits for the first layout of reLayout so that initView can
 * size list rows from its measured height. initView then wires both RecyclerViews, clears all
 * Fetch requests and reads the folder. motorcycleList and versionList are shared by reference with
 * the two adapters, so each change to them is followed by a notify call. The download adapter
 * reports through the ActionListener methods, and a finished download re-reads the folder and may
 * reset the download toggle.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.entity.ReqResponse;
import com.briravo.utils.ToastUtil;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.request.Request;
import com.tonyodev.fetch.request.RequestInfo;
import com.obvefen.app.AppInterface.ActionListener;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.adapter.DividerItemDecoration;
import com.obvefen.app.adapter.ItemVersionAdapter;
import com.obvefen.app.adapter.ModuleItemUpdateAdapter;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.MotorcycleItem;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.RecycleViewDivider;
import com.obvefen.app.weight.DialogDelFile;
import com.obvefen.app.weight.DialogProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateModuleItemActivity extends BaseActivity implements ActionListener {

    public RecyclerView tabRecyclerView, contentRecyclerView;
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static UpdateModuleItemActivity updateModuleItemActivity;
    /**
     * Server versions not present locally; the same list object is handed to moduleUpdateAdapter,
     * so it is changed in place and never replaced.
     */
    List<MotorcycleItem> motorcycleList = new ArrayList<>();
    @BindView(R.id.select_all)
    CheckBox selectAllBt;
    @BindView(R.id.download_bt)
    CheckBox downloadBt;
    @BindView(R.id.stop_bt)
    CheckBox stopBt;
    @BindView(R.id.down_layout)
    LinearLayout reLayout;
    @BindView(R.id.remote_layout)
    LinearLayout remoteLayout;
    private ModuleItemUpdateAdapter moduleUpdateAdapter;
    private ItemVersionAdapter itemVersionAdapter;
    /**
     * Names of the subfolders of intentPath, filled by getVersionData and shared in place with
     * itemVersionAdapter.
     */
    List<String> versionList = new ArrayList<>();
    /**
     * Folder taken from the "path" extra; its last two '/' segments are sent to the server as type
     * and model.
     */
    String intentPath = "";
    private Fetch fetch;

    DialogProgress dialogProgress = null;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogProgress=new DialogProgress(this);
        updateModuleItemActivity = this;
        setContentView(R.layout.activity_module_item_download);
        ButterKnife.bind(this);
        showDiagManage();

        // The list item heights depend on the measured layout, so the views are set up after layout
        reLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener on API 16 and later means initView runs only on
                        // the first layout pass.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            reLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                        layoutWidth = reLayout.getMeasuredWidth();
                        layoutHeight = reLayout.getMeasuredHeight();
                        initView();
                    }
                });
    }


    /**
     * Measured size of reLayout, known only after the first layout; the height sets the row
     * heights of both lists.
     */
    int layoutWidth, layoutHeight;

    @Override
    public void initView() {

        super.initView();
        hidePrevNextBt();

        tabRecyclerView = findViewById(R.id.tab_recyclerView);
        contentRecyclerView = findViewById(R.id.recyclerView);

        tabRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contentRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        tabRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        // Download rows take a quarter of the measured height and version rows a seventh, with
        // integer division: a 700 px layout gives 175 px and 100 px rows.
        moduleUpdateAdapter = new ModuleItemUpdateAdapter(this, this, motorcycleList, layoutHeight / 4);
        contentRecyclerView.setAdapter(moduleUpdateAdapter);
        itemVersionAdapter = new ItemVersionAdapter(this, versionList, layoutHeight / 7);
        tabRecyclerView.setAdapter(itemVersionAdapter);

        // initData needs the adapters created above, because getVersionData notifies
        // itemVersionAdapter once the folder is read.
        initData();
        viewClick();
    }

    @Override
    public void initData() {
        fetch = Fetch.getInstance(this);
        // Every request left in Fetch is removed first, so no row on this screen starts out tied
        // to an old request.
        clearAllDownloads();
        intentPath = getIntent().getStringExtra("path");
        getVersionData(intentPath);
    }

    private void clearAllDownloads() {
        final Fetch fetch = Fetch.getInstance(this);
        fetch.removeAll();
        fetch.release();
    }


    /**
     * Request code 9999 is not checked when the result arrives; any return reaches
     * onActivityResult.
     */
    public void enterModuleItemsActivity(final Intent intent, final Class clazz) {
        Log.v("UpdateModuleItemAtvt", "enterModuleItemsActivity father");
        startActivityForResult(intent.setClass(this, clazz), 9999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from a child screen closes the remote panel if it was open, the same way the
        // help toggle does.
        if (remoteLayout.getVisibility() == View.VISIBLE) {
            showDiagManage();
            remoteLayout.setVisibility(View.GONE);
            setUpdateLayout(false);
        }
    }

    private void viewClick() {

        itemVersionAdapter.setOnItemClickLitener(new ItemVersionAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("loadso", true);
                Log.v("UpdateModuleItemAtvt", "onitemclick " + intentPath + "/" + versionList.get(position));
                // The child screen gets the clicked version's folder, e.g. path "/a/CAR/X" and
                // version "2.0" give "/a/CAR/X/2.0".
                intent.putExtra("path", intentPath + "/" + versionList.get(position));
                enterModuleItemsActivity(intent, ModuleItemsActivity.class);
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                DialogDelFile dialogDelFile = new DialogDelFile(UpdateModuleItemActivity.this, getString(R.string.act_update_module_item_del_file_tips), new DialogDelFile.OnclickLisenter() {
                    @Override
                    public void onsure() {
                        try {
                            dialogProgress.setDes("正在删除文件中请稍候...","");
                            dialogProgress.show();
                            // For "/a/CAR/X" the split gives type "CAR" and model "X"; a path with
                            // fewer than two segments throws here, and the catch below handles it.
                            String[] arr = intentPath.split("/");
                            getData(arr[arr.length - 2], arr[arr.length - 1]);
                            new Thread(){
                                @Override
                                public void run() {

                                    // Deletion runs off the main thread; only the adapter refresh
                                    // and the dialog dismissal go back to it through
                                    // runOnUiThread.
                                    FileUtils.deleteDir(new File(intentPath + "/" + versionList.get(position)));
                                    // Removes the first entry equal to the clicked name, which is
                                    // the clicked row unless names repeat.
                                    versionList.remove(versionList.get(position));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemVersionAdapter.notifyDataSetChanged();
                                            dialogProgress.dismiss();
                                        }
                                    });

                                }
                            }.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void oncancle() {

                    }
                });
                dialogDelFile.show();

            }
        });

    }

    private void getVersionData(final String path) {
        // Reads the folder on an io thread and delivers the list on the main thread, where
        // versionList is replaced in place.
        Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                subscriber.onNext(FileUtils.readFolder(path));
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> strings) {
                        versionList.clear();
                        versionList.addAll(strings);
                        // An empty folder shows a notice dialog; the list is still refreshed so
                        // that old rows disappear.
                        if (versionList.isEmpty())
                            showActiveDialog(getString(R.string.notice_not_found_model), 3);
                        itemVersionAdapter.notifyDataSetChanged();
                    }
                });

    }

    public void getData(String type, String motorcycle_type) {

        // The request also carries the VCI of the current ActiveObject.
        Call<ReqResponse<List<MotorcycleItem>>> call = HttpMethods.getServerApi()
                .reqModuleItem(type, motorcycle_type, ActiveObject.getInstance().getVci());
        call.enqueue(new Callback<ReqResponse<List<MotorcycleItem>>>() {
            @Override
            public void onResponse(Call<ReqResponse<List<MotorcycleItem>>> call,
                                   Response<ReqResponse<List<MotorcycleItem>>> response) {
                // Only a successful HTTP response with code 1 is handled; other codes and HTTP
                // errors are dropped without feedback, and onFailure only logs.
                if (response.isSuccessful()) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        // Code 1 with an empty list shows the server's message and leaves the
                        // current rows as they are.
                        if (response.body().getCode() == 1 && response.body().getData().size() > 0)
                            handleData(response.body().getData());
                        else {
                            ToastUtil.show(UpdateModuleItemActivity.this, response.body().getMessage());
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ReqResponse<List<MotorcycleItem>>> call, Throwable t) {
                t.printStackTrace();
            }
        });


    }

    @Override
    public void onResume() {
        h.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        super.onResume();
        // The adapter exists only once initView has run after the first layout, so a resume before
        // that skips registering.
        if (moduleUpdateAdapter != null)
            fetch.addFetchListener(moduleUpdateAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops adapter updates while the screen is not in front; onResume registers the adapter
        // again.
        fetch.removeFetchListener(moduleUpdateAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes and releases every Fetch request, so downloads do not go on after the screen is
        // gone.
        clearAllDownloads();

    }

    /**
     * Turns the server list into download rows: it filters out local versions, clears check states
     * keyed by row position, and rewrites each item's paths and progress fields before notifying
     * the adapter.
     */
    private void handleData(List<MotorcycleItem> response) {

        // Drop the versions that are already present locally
        List<MotorcycleItem> removeList = new ArrayList<>();
        for (MotorcycleItem item : response) {
            for (String localVersion : versionList) {
                if (localVersion.equals(item.getVersions())) {
                    removeList.add(item);
                }
            }
        }
        // With local "1.0" and "1.2" and server "1.0", "1.1", "1.2", only "1.1" stays.
        response.removeAll(removeList);
        motorcycleList.clear();
        // the checks were made on the old list's rows
        moduleUpdateAdapter.getmCheckStates().clear();
        for (MotorcycleItem item : response) {
            // downloadUrl is the local target path, built from the relative patch_url before that
            // field becomes the full remote URL below.
            item.setDownloadUrl(LinyingConfig.diagnosisPath + item.getPatch_url());
            // An empty patch_url stays empty, and downloadHandle later refuses such an item with
            // the same toast.
            if (!item.getPatch_url().isEmpty())
                item.setPatch_url(LinyingConfig.UpdateFileUrl + item.getPatch_url());
            else {
                ToastUtil.show(this, item.getVersions() + getString(R.string.act_update_module_download_path_error));
            }
            item.setFilePath(LinyingConfig.diagnosisPath);
            // The output folder is downloadUrl cut at its last '/', e.g. ".../CAR/X/2.1.zip" gives
            // ".../CAR/X"; a downloadUrl without '/' makes substring throw.
            item.setOutFolderUrl(item.getDownloadUrl().substring(0, item.getDownloadUrl().lastIndexOf("/")));
            item.setError(-1);
            item.setProgress(0);
            item.setStatus(-900);
        }
        motorcycleList.addAll(response);
        moduleUpdateAdapter.notifyDataSetChanged();


    }

    /**
     * Replays the current state of every Fetch request into the adapter, so rows already queued
     * show their progress at once, then subscribes the adapter to later changes.
     */
    private void addUpdateListener() {
        final List<RequestInfo> requestInfoList = fetch.get();
        for (RequestInfo requestInfo : requestInfoList) {
            moduleUpdateAdapter.onUpdate(
                    requestInfo.getId(),
                    requestInfo.getStatus(),
                    requestInfo.getProgress(),
                    requestInfo.getDownloadedBytes(),
                    requestInfo.getFileSize(),
                    requestInfo.getError()
            );
        }
        fetch.addFetchListener(moduleUpdateAdapter);
    }

    /**
     * The adapter's per-row controls act on a single Fetch request id through these four
     * callbacks.
     */
    @Override
    public void onPauseDownload(long id) {
        fetch.pause(id);
    }

    @Override
    public void onResumeDownload(long id) {
        fetch.resume(id);
    }

    @Override
    public void onRemoveDownload(long id) {
        fetch.remove(id);
    }

    @Override
    public void onRetryDownload(long id) {
        fetch.retry(id);
    }

    @Override
    public void updateFinished(boolean download) {
        // A finished download re-reads the local folders. The download button is reset only when
        // no checked item is still queued, downloading or paused.
        if (download) {
            getVersionData(intentPath);
            if (checkDownloadStatus())
                return;
            restoreLayout();
        }
    }


    /**
     * Last state of the select-all toggle, flipped on each press.
     */
    public boolean selectFlag;

    /**
     * Sets both the model flag, which downloadHandle and checkDownloadStatus read, and the
     * adapter's position-keyed check map, so the two agree.
     */
    private void selectHandle(boolean flag) {
        for (MotorcycleItem moduleItem : motorcycleList) {
            moduleItem.setChecked(flag);
        }
        for (int i = 0; i < motorcycleList.size(); i++) {
            moduleUpdateAdapter.getmCheckStates().put(i, flag);
        }
        moduleUpdateAdapter.notifyDataSetChanged();
    }

    /**
     * True while the download toggle is in its downloading state; restoreLayout puts it back to
     * false.
     */
    public boolean stopFlag = false;

    private void downloadHandle() {
        if (motorcycleList.isEmpty()) {
            ToastUtil.show(getString(R.string.act_update_module_select_download_item_tips));
            return;
        }
        for (MotorcycleItem item : motorcycleList) {
            // Without braces, isChecked guards the whole if/else below, so unchecked rows are
            // neither enqueued nor resumed.
            if (item.isChecked())

                if (item.getId() == 0) {
                    // Reached only for id 0, an item never enqueued; the id Fetch returns is kept
                    // on the item for later pause, resume and retry.
                    if (!item.getPatch_url().isEmpty()) {
                        // The file goes into the folder part of the local downloadUrl.
                        final Request request = new Request(item.getPatch_url(), FileUtils.getFolderPath(item.getDownloadUrl()));
                        item.setId(fetch.enqueue(request));
                        item.setStatus(Fetch.STATUS_QUEUED);
                    } else {
                        ToastUtil.show(this, item.getVersions() + getString(R.string.act_update_module_download_path_error));
                    }
                } else {

                    // An item already enqueued is resumed unless it has finished.
                    if (item.getStatus() != Fetch.STATUS_DONE) {
                        fetch.resume(item.getId());
                    }
                }
        }
        // Runs even when nothing new was enqueued, replaying the states and registering the
        // adapter.
        addUpdateListener();
    }

    /**
     * Only checked rows count; one still queued, paused or downloading keeps the download toggle
     * active in updateFinished.
     */
    public boolean checkDownloadStatus() {
        for (MotorcycleItem item : motorcycleList) {
            if (item.isChecked()) {
                if (item.getStatus() == Fetch.STATUS_QUEUED || item.getStatus() == Fetch.STATUS_PAUSED || item.getStatus() == Fetch.STATUS_DOWNLOADING)
                    return true;
            }
        }
        return false;
    }

    private void stopHandle() {

        // Pauses every enqueued item, checked or not.
        for (MotorcycleItem item : motorcycleList) {
            if (item.getId() != 0)
                fetch.pause(item.getId());
        }
    }

    public void restoreLayout() {
        stopFlag = false;
        // Unchecking downloadBt keeps the button in step with stopFlag, so the next press starts a
        // new download pass.
        downloadBt.setChecked(stopFlag);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The download toggle alternates: odd presses enqueue or resume checked items, even presses
     * pause all enqueued ones.
     */
    @OnClick({R.id.select_all, R.id.download_bt, R.id.stop_bt, R.id.help})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all:
                selectFlag = !selectFlag;
                selectAllBt.setChecked(selectFlag);
                selectHandle(selectFlag);
                break;
            case R.id.download_bt:
                stopFlag = !stopFlag;
                if (stopFlag) {
                    downloadHandle();
                } else {
                    stopHandle();
                }
                break;
            case R.id.help:
                // The help button shows or hides the remote panel; hiding it returns to the
                // diagnosis view and turns the update layout off.
                if (remoteLayout.getVisibility() == View.VISIBLE) {
                    showDiagManage();
                    remoteLayout.setVisibility(View.GONE);
                    setUpdateLayout(false);
                } else {
                    showLocalBrand();
                    // Server data is requested only while the download list is empty, e.g. the
                    // first time the panel opens.
                    if (motorcycleList.size() <= 0) {
                        String[] arr = intentPath.split("/");
                        getData(arr[arr.length - 2], arr[arr.length - 1]);
                    }

                    remoteLayout.setVisibility(View.VISIBLE);
                    setUpdateLayout(true);
                    // The select-all control inside the update layout stays hidden while the
                    // remote panel is shown.
                    layoutUpdate.findViewById(R.id.select_all).setVisibility(View.INVISIBLE);

                }
                break;
        }

    }
}
