/*
 * Lists the downloadable modules for the selected tab, downloads the ones the user checks through
 * Fetch, unpacks each finished archive, and records its version and logo on local storage. After
 * the first layout pass, setViews builds the tabs and calls getData. getData reads the local
 * version folders off the main thread, then requestModules fetches the module list from the server
 * and handleData turns it into rows, with items that need an update placed first. The download
 * button drives downloadHandle and stopHandle, and Fetch reports back through onUpdate, which
 * hands each finished item to exactFile. Every tab switch clears motorcycleList, the adapter's
 * check states and the Fetch requests together.
 */
package com.obvefen.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.briravo.utils.MGLog;
import com.briravo.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;
import com.tonyodev.fetch.request.RequestInfo;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.adapter.DividerItemDecoration;
import com.obvefen.app.adapter.ModuleUpdateAdapter;
import com.obvefen.app.adapter.TabAdapter;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.CheckDir;
import com.obvefen.app.entity.Motorcycle;
import com.obvefen.app.entity.TabName;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.ZipUtils;
import com.obvefen.app.weight.DialogDownload;
import com.obvefen.app.weight.DialogImageInfo;
import com.obvefen.gui.ConnDevices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateModuleActivity extends BaseActivity implements FetchListener {

    private static final int STORAGE_PERMISSION_CODE = 200;

    @BindView(R.id.select_all)
    CheckBox selectAllBt;
    @BindView(R.id.download_bt)
    CheckBox downloadBt;
    @BindView(R.id.stop_bt)
    CheckBox stopBt;
    @BindView(R.id.down_layout)
    LinearLayout reLayout;

    /**
     * Created in setViews, so both stay null until the first layout pass has run.
     */
    private RecyclerView tabRecyclerView;
    private RecyclerView contentRecyclerView;

    /**
     * Backs moduleUpdateAdapter directly: the adapter receives this list instance, so every clear
     * or add here must be followed by a notify call. Row positions in it are also the keys of the
     * adapter's check-state map.
     */
    List<Motorcycle> motorcycleList = new ArrayList<>();
    List<TabName> tabNameList = new ArrayList<>();

    /**
     * Parallel arrays read in setViews: the display name and the English name at the same index
     * form one tab, and the English name is the type sent to getData.
     */
    String[] tabArrayName;
    String[] tabArraysEngName;
    /**
     * Measured once in initView's layout callback, then used to size tab rows (height / 7) and
     * module rows (height / 4).
     */
    public int layoutHeight;
    public int layoutWidth;
    /**
     * Mirrors the select-all checkbox and is flipped on each click before selectHandle applies it
     * to every row.
     */
    public boolean selectFlag;
    /**
     * True while downloads have been started from the download button; the next press flips it
     * back and pauses everything through stopHandle.
     */
    public boolean stopFlag;
    private TabAdapter tabAdapter;
    private ModuleUpdateAdapter moduleUpdateAdapter;
    /**
     * Set by getData and read later by exactFile, so the version file is written only when the tab
     * in use at unpack time is "Obvefen".
     */
    private String curType;
    /**
     * Local module folders and their versions for the current tab, replaced by getData before
     * handleData compares server versions against them.
     */
    private List<CheckDir> checkDirList = new ArrayList<>();

    /**
     * Handle used for enqueueing, resuming, pausing and listing downloads; onResume, onPause and
     * addUpdateListener attach the adapter and this activity to it as listeners.
     */
    private Fetch fetch;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_module_download);
      ButterKnife.bind(this);

      // Requests left over from an earlier session are removed before any view exists, so the rows
      // built later never match stale download ids.
      fetch = Fetch.getInstance(this);
      clearAllDownloads();
      initView();
  }

  @Override
  public void initView() {
        // Sizes depend on the measured layout, which is zero until the first layout pass. The
        // views are therefore built from this callback rather than directly in onCreate.
        reLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so that setViews runs only once, even though
                // global layout fires again on later relayouts.
                reLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutWidth = reLayout.getMeasuredWidth();
                layoutHeight = reLayout.getMeasuredHeight();
                setViews();
            }
        });
    }

    /**
     * 清除所有下载任务
     */
    private void clearAllDownloads() {
        Fetch instance = Fetch.getInstance(this);
        instance.removeAll();
        instance.release();
    }

    private void setViews() {
        // Builds the screen once the layout size is known. It ensures the three version files
        // exist, wires both lists, creates one TabName per configured tab with the first one
        // checked, and loads that first tab's modules.
        hidePrevNextBt();
        setUpdateLayout(true);
        hideHelp();

        tabArrayName = LinyingConfig.getTabList(this);
        tabArraysEngName = LinyingConfig.getEngTabList(this);

        // checkFile creates each missing version file, including its parent folders, so later
        // reads find a file even on a fresh install.
        checkFile(LinyingConfig.ECUVERSION);
        checkFile(LinyingConfig.DATAVERSION);
        checkFile(LinyingConfig.SUPPORTVERSION);

        tabRecyclerView = findViewById(R.id.tab_recyclerView);
        contentRecyclerView = findViewById(R.id.recyclerView);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Any Throwable raised while laying out children is swallowed, leaving the list as
                // it was instead of crashing when the data changes during a layout pass.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Throwable e) {
                }
            }
        });
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Throwable e) {
                }
            }

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                // On failure, returning 0 reports that no distance was scrolled, so the
                // RecyclerView simply stops that scroll step.
                try {
                    return super.scrollVerticallyBy(dy, recycler, state);
                } catch (Throwable e) {
                    return 0;
                }
            }
        });
        contentRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        tabRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        // tabArraysEngName is indexed with the same i, so it must be at least as long as
        // tabArrayName.
        for (int i = 0; i < tabArrayName.length; i++) {
            TabName tab = new TabName();
            tab.setChecked(i == 0);
            tab.setName(tabArrayName[i]);
            tab.setEngName(tabArraysEngName[i]);
            tabNameList.add(tab);
        }
        // Example: a measured layout height of 700 px gives tab rows of 100 px and module rows of
        // 175 px.
        tabAdapter = new TabAdapter(this, tabNameList, layoutHeight / 7);
        tabRecyclerView.setAdapter(tabAdapter);
        moduleUpdateAdapter = new ModuleUpdateAdapter(this, motorcycleList, layoutHeight / 4);
        contentRecyclerView.setAdapter(moduleUpdateAdapter);
        getData(tabArraysEngName[0]);
        viewClick();
    }

    /**
     * Handles tab clicks. If a checked row is still queued, paused or downloading, a confirmation
     * dialog comes first; otherwise the switch happens at once. Both paths do the same reset:
     * clear rows and check states, drop all downloads, load the new type, and mark only the
     * clicked tab as checked.
     */
    private void viewClick() {
        tabAdapter.setOnItemClickLitener(new TabAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, final int position) {
                if (checkDownloadStatus()) {
                    DialogDownload dialog = new DialogDownload(UpdateModuleActivity.this, getString(R.string.act_update_module_switch_item_msg), new DialogDownload.OnclickLisenter() {
                        @Override
                        public void onsure() {
                            motorcycleList.clear();
                            // Check states are keyed by row position, so they must be cleared
                            // together with the list, or the new tab's rows would inherit the old
                            // ticks.
                            moduleUpdateAdapter.getmCheckStates().clear();
                            clearAllDownloads();
                            getData(tabNameList.get(position).getEngName());
                            for (int i = 0; i < tabNameList.size(); i++) {
                                tabNameList.get(i).setChecked(i == position);
                                tabAdapter.notifyItemChanged(i);
                            }
                            moduleUpdateAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void oncancle() {
                        }
                    });
                    dialog.show();
                } else {
                    motorcycleList.clear();
                    moduleUpdateAdapter.getmCheckStates().clear();
                    clearAllDownloads();
                    getData(tabNameList.get(position).getEngName());
                    for (int i = 0; i < tabNameList.size(); i++) {
                        TabName tab = tabNameList.get(i);
                        if (i == position) {
                            tab.setChecked(true);
                        } else {
                            tab.setChecked(false);
                        }
                        tabAdapter.notifyItemChanged(i);
                    }
                    moduleUpdateAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Loads one tab's modules in two steps. First, the local folder for the type is scanned on an
     * IO thread. Then, on the main thread, the scan replaces checkDirList and the server request
     * starts. Errors from the scan are swallowed, so no request is made in that case.
     */
    public void getData(final String type) {

        curType = type;
        getVersionData(LinyingConfig.diagnosisPath + type, new Subscriber<List<CheckDir>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<CheckDir> dirs) {
                checkDirList.clear();
                checkDirList.addAll(dirs);
                requestModules(type);
            }
        });


        // Runs immediately, without waiting for the asynchronous load. It resets the buttons and
        // pauses every request Fetch still knows about.
        restoreDownLoadLayout();
    }

    // asked once the local versions are read, so that handleData compares against them
    private void requestModules(final String type) {
        // The serial comes from the connected device when one is reported, and otherwise from the
        // activation data. It is both the request parameter and part of the signed token.
        String serial;
        String sn = ConnDevices.instance(this).getNowSerialNo();
        if (!TextUtils.isEmpty(sn)) {
            serial=sn;
        } else {
            sn = ActiveObject.getInstance().getVci();
            serial=sn;

        }
        Log.v("1018PNG","download="+serial);
        // The timestamp is in whole seconds. The token is the upper-case MD5 of timestamp, serial
        // and the fixed suffix concatenated in that order, so the server can recompute it from the
        // same three values.
        String ts = String.valueOf(new Date().getTime() / 1000);
        String token = CharUitls.toMD5(ts+serial+"SIGN_SALT_PLACEHOLDER").toUpperCase();
        HttpMethods.getServerApi().reqModule(type, serial, ts, token).enqueue(new Callback<ReqResponse<List<Motorcycle>>>() {
            @Override
            public void onResponse(Call<ReqResponse<List<Motorcycle>>> call, Response<ReqResponse<List<Motorcycle>>> response) {
                // A successful HTTP status, a body, and result code 1 are all required. Then a
                // non-empty list goes to handleData, and an empty one shows the server's message
                // instead.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
                    motorcycleList.clear();
                    if (response.body().getCode() == 1 && response.body().getData().size() > 0) {
                        handleData(response.body().getData(),type);
                    } else {
                        showActiveDialog(response.body().getMessage(),3);
                    }
                    moduleUpdateAdapter.notifyDataSetChanged();
                } else {
                    // Any other response empties the list. The message dialog is shown only when a
                    // body was parsed.
                    motorcycleList.clear();
                    moduleUpdateAdapter.notifyDataSetChanged();
                    if (response.body() != null) {
                        showActiveDialog(response.body().getMessage(),3);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<List<Motorcycle>>> call, Throwable t) {
                // A network failure is only logged, so the rows from the previous load stay on
                // screen.
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //   fetch  注册监听接口
        if (moduleUpdateAdapter != null) {
            fetch.addFetchListener(moduleUpdateAdapter);
        }
    }

    @Override
    protected void onPause() {
        // Only the adapter is detached here; this activity's own listener stays registered through
        // pause.
        super.onPause();
        //移除监听
        fetch.removeFetchListener(moduleUpdateAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled so that unpack callbacks arriving after destruction skip their row notifications,
        // which all check for null.
        moduleUpdateAdapter =null;
        clearAllDownloads();
        // the handle and its listeners (this screen, the adapter) go with the screen
        fetch.release();
    }

    /**
     * Turns server entries into rows. It builds the local archive path and logo paths, syncs
     * cached logos into the module folder, decides whether an update is needed, and adds the row.
     * Entries are skipped when their paths leave the base folders or when they have no logo. Rows
     * needing an update are inserted at the top; the rest are appended.
     */
    private void handleData(List<Motorcycle> list, String type) {
        for (Motorcycle motorcycle : list) {
            motorcycle.setIsneedUpdate(true);
            // The "Obvefen" type is stored under STORAGE and all other types under diagnosisPath.
            // The containment test uses the same base, so a patch path such as "../x.zip" that
            // resolves outside the base folder drops the entry.
            String baseFolder = type.equals("Obvefen") ? LinyingConfig.STORAGE : LinyingConfig.diagnosisPath;
            if (!isInsideFolder(baseFolder, baseFolder + motorcycle.getPatch_url())) {
                continue;
            }
            if (type.equals("Obvefen")) {
                // For "Obvefen", the first "/zdeps/" or "/Zdeps/" segment in the local path is
                // replaced with "/obvefen/". For example, STORAGE + "/zdeps/a/p.zip" becomes
                // STORAGE + "/obvefen/a/p.zip".
                motorcycle.setDownloadUrl((LinyingConfig.STORAGE + motorcycle.getPatch_url()).replaceFirst("/[zZ]deps/","/obvefen/"));
            } else {
                motorcycle.setDownloadUrl(LinyingConfig.diagnosisPath + motorcycle.getPatch_url());
            }

            motorcycle.setOutputImagePath(LinyingConfig.diagnosisPath + motorcycle.getBrand_logo());

            motorcycle.setStatus(-900);
            // A non-empty patch path is turned into the full download URL. An empty one marks the
            // row as STATUS_ERROR, and downloadHandle later shows a path-error toast for it
            // instead of enqueueing.
            if (!motorcycle.getPatch_url().isEmpty()){
                motorcycle.setPatch_url(LinyingConfig.UpdateFileUrl +motorcycle.getPatch_url());
            }else {
                motorcycle.setStatus(Fetch.STATUS_ERROR);
            }

            // Entries without a logo are left out of the list entirely, after a toast noting that
            // some images are missing.
            if (motorcycle.getBrand_logo() == null || motorcycle.getBrand_logo().equals("")) {
                ToastUtil.show("部分缺少图片资源");
                continue;
            }
            motorcycle.setBrand_logo(LinyingConfig.imgUrl +motorcycle.getBrand_logo());

            // The disc-cache file counts as usable only if its MD5 matches the server's logo hash.
            // In that case, any existing car.pngex or car.png beside the archive is overwritten
            // when its content differs from the cached copy.
            File imageFile = DiscCacheUtils.findInCache(motorcycle.getBrand_logo(),ImageLoader.getInstance().getDiscCache());
            File pngexFile = new File(new File(motorcycle.getDownloadUrl()).getParentFile().getAbsolutePath()+"/car.pngex");
            File pngFile = new File(new File(motorcycle.getDownloadUrl()).getParentFile().getAbsolutePath()+"/car.png");
            if (imageFile!=null&&imageFile.exists()&&isSameFile(imageFile,motorcycle.getBrand_logo(),motorcycle.getLogo_md5())) {
                Log.v("1018PNG","handleData 已经存在该文件 "+imageFile.getAbsolutePath());

                if (pngexFile.exists()) {
                    if (!isSameFile(imageFile, pngexFile)) {
                        Log.v("1018PNG","handleData pngex文件和缓存文件不一样 "+imageFile.getAbsolutePath());
                        try {
                            FileChannel inputChannel = null;
                            inputChannel = new FileInputStream(imageFile).getChannel();
                            FileChannel outputChannel = new FileOutputStream(pngexFile).getChannel();
                            // Copies the whole cached file over the existing image through file
                            // channels. A copy failure is ignored, leaving the old image in place.
                            inputChannel.transferTo(0, imageFile.length(), outputChannel);
                            inputChannel.close();
                            outputChannel.close();
                        } catch (IOException e) {

                        }
                    } else {
                        Log.v("1018PNG","handleData pngex文件和缓存文件一样 "+imageFile.getAbsolutePath());
                    }
                }

                if (pngFile.exists()) {
                    if (!isSameFile(imageFile, pngFile)) {
                        Log.v("1018PNG","handleData png文件和缓存文件不一样 "+imageFile.getAbsolutePath());
                        try {
                            FileChannel inputChannel = null;
                            inputChannel = new FileInputStream(imageFile).getChannel();
                            FileChannel outputChannel = new FileOutputStream(pngFile).getChannel();
                            inputChannel.transferTo(0, imageFile.length(), outputChannel);
                            inputChannel.close();
                            outputChannel.close();
                        } catch (IOException e) {

                        }
                    } else {
                        Log.v("1018PNG","handleData png文件和缓存文件一样 "+imageFile.getAbsolutePath());

                    }
                }
            }

            // When there is no cached copy, the local car.pngex and then car.png stand in. A
            // download is started only when none of the three files exists.
            if (imageFile == null || !imageFile.exists()) {
                imageFile = pngexFile;
            }
            if (imageFile == null || !imageFile.exists()) {
                imageFile = pngFile;
            }

            if (!imageFile.exists()) {

                Log.v("1018PNG","handleData 需要下载 "+motorcycle.getBrand_logo());

                ImageLoader.getInstance().loadImage(motorcycle.getBrand_logo(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The freshly cached file is checked against the server hash, and a
                        // mismatching file is removed from both caches so the next request fetches
                        // it again.
                        if (isSameFile(ImageLoader.getInstance().getDiscCache().get(imageUri),imageUri,motorcycle.getLogo_md5())) {
                            Log.v("1018PNG","handleData 文件下载完好 "+motorcycle.getBrand_logo());
                        } else {
                            Log.v("1018PNG","handleData 文件下载损坏 "+motorcycle.getBrand_logo());
                            MemoryCacheUtils.removeFromCache(imageUri,ImageLoader.getInstance().getMemoryCache());
                            DiscCacheUtils.removeFromCache(imageUri,ImageLoader.getInstance().getDiscCache());
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.v("1018PNG","handleData 文件下载失败 "+motorcycle.getBrand_logo());
                        MemoryCacheUtils.removeFromCache(imageUri,ImageLoader.getInstance().getMemoryCache());
                        DiscCacheUtils.removeFromCache(imageUri,ImageLoader.getInstance().getDiscCache());
                    }
                });
            }

            // Id 0 marks a row that has not been enqueued yet; downloadHandle enqueues such rows
            // and stores the id Fetch returns.
            motorcycle.setFilePath(LinyingConfig.BASE_PATH);
            motorcycle.setId(0);
            // The unpack target is the folder holding the archive. For example,
            // ".../obvefen/a/p.zip" gives ".../obvefen/a".
            motorcycle.setOutFolderUrl(motorcycle.getDownloadUrl().substring(0, motorcycle.getDownloadUrl().lastIndexOf("/")));
            // For "Obvefen", the per-module version file name is built from the brand name. If
            // that name makes the path resolve outside the module folder, the entry is dropped.
            if (type.equals("Obvefen") && !isInsideFolder(motorcycle.getOutFolderUrl(),
                    motorcycle.getOutFolderUrl() + File.separator + motorcycle.getBrand_name() + ".txt")) {
                continue;
            }
            motorcycle.setError(-1);
            motorcycle.setProgress(0);
            if (!motorcycle.getBrand_logo().equals("")) {
                motorcycle.setPhotoPath(motorcycle.getOutFolderUrl());
                // A local folder with the same name whose version is at least the formatted server
                // version marks the row as up to date. For example, server "1.2" against a local
                // 1.3 gives no update.
                for (CheckDir dir : checkDirList) {
                    if (motorcycle.getBrand_name().equals(dir.getName())) {
                        if(FileUtils.formatVersionCode(motorcycle.getVersions())<= dir.getVerName()) {
                          motorcycle.setIsneedUpdate(false);
                        }
                    }
                }
                // For "Obvefen", the version text file beside the module decides instead,
                // overriding the folder comparison above.
                if(type.equals("Obvefen") )
                        motorcycle.setIsneedUpdate(checkUpdate(motorcycle));
                if (motorcycle.isneedUpdate()) {
                    motorcycleList.add(0,motorcycle);
                }else {
                    motorcycleList.add(motorcycle);
                }
            } else {
                ToastUtil.show("部分缺少图片资源");
            }
        }
        moduleUpdateAdapter.notifyDataSetChanged();
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. For example, base
     * "/a/b" with path "/a/b/../c" resolves to "/a/c", which fails the "/a/b/" prefix test. A
     * separator is appended to the base so that "/a/bc" is not taken as inside "/a/b". If either
     * path cannot be resolved, the result is false.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * When the version file is missing, an empty one is created and the module counts as needing
     * an update. Otherwise the stored version, or "0" when the file has no version line, is parsed
     * as a float and an update is needed only if the formatted server version is strictly greater.
     */
    private boolean checkUpdate(Motorcycle motorcycle) {
        File spf = new File(motorcycle.getPhotoPath()+ File.separator+motorcycle.getBrand_name()+".txt");
        if (!spf.exists()) {
            try {
                org.apache.commons.io.FileUtils.touch(spf);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        float mv = Float.parseFloat(readVersion(spf,"version"));
        return FileUtils.formatVersionCode(motorcycle.getVersions())>mv;
    }

    /**
     * Loads the image synchronously on an IO thread and delivers it on the main thread. If loading
     * throws, the error is printed and nothing is delivered.
     */
    private void getBitMap(final String brandlogo, Action1<Bitmap> subscribers) {
        Observable.create(new Observable.OnSubscribe<Bitmap>() {

            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(brandlogo);
                    subscriber.onNext(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscribers);

    }

    /**
     * Each existing request's current state is first replayed into the adapter so the rows show
     * progress already made. Then the adapter and this activity are registered for live updates;
     * onUpdate here is what triggers unpacking.
     */
    private void addUpdateListener() {
        List<RequestInfo> fetchList = fetch.get();
        //遍历   已经添加监听事件的  回调方法
        for (RequestInfo fetchData : fetchList) {
            moduleUpdateAdapter.onUpdate(fetchData.getId(), fetchData.getStatus(), fetchData.getProgress(), fetchData.getDownloadedBytes(), fetchData.getFileSize(), fetchData.getError());

        }

        //监听事件
        fetch.addFetchListener(moduleUpdateAdapter);
        //监听事件
        fetch.addFetchListener(this);
    }

    /**
     * Unpacks a finished archive into its module folder. On success, it places the logo as
     * car.pngex, marks the row done and no longer needing an update, and refreshes it. index is
     * the 1-based position from onUpdate, so row index - 1 is refreshed.
     */
    public void exactFile(final Motorcycle download,final Integer index) {
        try {
            ZipUtils.exactFiles(download.getDownloadUrl(), download.getOutFolderUrl(), new Action1<Boolean>() {
                @Override
                public void call(Boolean extracted) {
                    Log.v("UpdateModuleActivity","解压文件结果 " + extracted+" " + download.getOutFolderUrl());
                    if (extracted) {
                        String brand_logo = download.getBrand_logo();
                        String photoPath = download.getPhotoPath();
                        Log.v("UpdateModuleActivity", (!TextUtils.isEmpty(brand_logo) && !TextUtils.isEmpty(photoPath)) + " exactFiles1 url=" + brand_logo + " photoPath="+photoPath);
                        // Three cases follow. In the first, the logo is in the disc cache: it is
                        // copied once its hash matches, and only then is the row marked done. In
                        // the second, there is no cached logo and the folder has car.png but no
                        // car.pngex: the logo is downloaded and copied. In every other case, the
                        // row is marked done without touching images.
                        File imageFile = ImageLoader.getInstance().getDiscCache().get(download.getBrand_logo());
                        if (imageFile != null && imageFile.exists()) {
                            if (copyTmpFileTo(imageFile,brand_logo,download.getLogo_md5(),download.getPhotoPath() + "/car.pngex")) {
                                download.setStatus(Fetch.STATUS_DONE);
                                download.setUpdateSuccess(extracted);
                                download.setIsneedUpdate(!extracted);
                                try {
                                    if (moduleUpdateAdapter != null) {
                                        moduleUpdateAdapter.notifyItemChanged(index - 1);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (!FileUtils.isFileExist(download.getPhotoPath(),"car.pngex") && FileUtils.isFileExist(download.getPhotoPath(),"car.png")) {
                            ImageLoader.getInstance().loadImage(download.getBrand_logo(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // If the downloaded file fails the hash check, copyTmpFileTo
                                    // has already evicted it from both caches; the explicit
                                    // eviction below repeats that.
                                    if (copyTmpFileTo(ImageLoader.getInstance().getDiscCache().get(imageUri),imageUri,download.getLogo_md5(),download.getPhotoPath() + "/car.pngex")) {
                                        download.setStatus(Fetch.STATUS_DONE);
                                        download.setUpdateSuccess(extracted);
                                        download.setIsneedUpdate(!extracted);
                                        try {
                                            if (moduleUpdateAdapter != null) {
                                                moduleUpdateAdapter.notifyItemChanged(index - 1);
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        MemoryCacheUtils.removeFromCache(imageUri,ImageLoader.getInstance().getMemoryCache());
                                        DiscCacheUtils.removeFromCache(imageUri,ImageLoader.getInstance().getDiscCache());
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    MemoryCacheUtils.removeFromCache(imageUri,ImageLoader.getInstance().getMemoryCache());
                                    DiscCacheUtils.removeFromCache(imageUri,ImageLoader.getInstance().getDiscCache());

                                }

                            });
                        } else {
                            download.setStatus(Fetch.STATUS_DONE);
                            download.setUpdateSuccess(extracted);
                            download.setIsneedUpdate(!extracted);
                            try {
                                if (moduleUpdateAdapter != null) {
                                    moduleUpdateAdapter.notifyItemChanged(index - 1);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        // The version file is written for "Obvefen" on every successful unpack,
                        // even when the logo steps above did not mark the row done or are still
                        // running.
                        if (curType.equals("Obvefen")) {
                            writeContent(new File(download.getPhotoPath() + "/" + download.getBrand_name() + ".txt"), download.getVersions());
                        }
                    }
                }
            }, new Consumer<Integer>() {
                @Override
                public void accept(final Integer progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Extraction progress is forwarded with the fixed status 3000 and
                            // offset by 100, so 40 is reported as 140. It is posted to the UI
                            // thread because the callback may arrive elsewhere.
                            if (moduleUpdateAdapter != null) moduleUpdateAdapter.onUpdate(download.getId(), 3000, progress+100, 0, 0, 0);
                        }
                    });
                }
            });
        } catch (Throwable e) {
            Log.v("UpdateModuleActivity",Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Copies src to dest only when src matches the expected MD5. On a hash mismatch or a copy
     * error, the URL is evicted from both image caches so the next load downloads it again. A
     * missing src returns false without any eviction.
     */
    public static boolean copyTmpFileTo(File src, String url, String md5, String dest) {
        if (!src.exists()) {
            return false;
        }
        if (isSameFile(src, url,md5)) {
            try {
                FileChannel inputChannel = null;
                inputChannel = new FileInputStream(src).getChannel();
                FileChannel outputChannel = new FileOutputStream(dest).getChannel();
                inputChannel.transferTo(0, src.length(), outputChannel);
                inputChannel.close();
                outputChannel.close();
                return true;
            } catch (IOException e) {

            }
        }
        MemoryCacheUtils.removeFromCache(url,ImageLoader.getInstance().getMemoryCache());
        DiscCacheUtils.removeFromCache(url,ImageLoader.getInstance().getDiscCache());
        return false;
    }

    /**
     * Compares the file's MD5 with the expected hash lowercased, so an upper-case server hash is
     * accepted. The url argument plays no part in the result.
     */
    public static boolean isSameFile(File file, String url, String md5) {
        if (!file.exists()) {
            return false;
        }
        String fmd5 = FileUtils.getFileMd5(file);
        if (fmd5.equals(md5.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * True only when both files exist and their MD5 digests are equal.
     */
    public static boolean isSameFile(File s, File d) {
        if (s == null || !s.exists()) return false;
        if (d == null || !d.exists()) return false;
        return FileUtils.getFileMd5(s).equals(FileUtils.getFileMd5(d));
    }

    /**
     * Resets both flags and buttons and also pauses every request. restoreLayout below resets the
     * same state but leaves downloads running.
     */
    private void restoreDownLoadLayout() {
        selectFlag = false;
        stopFlag = false;
        selectAllBt.setChecked(false);
        downloadBt.setChecked(false);
        stopHandle();
    }

    private void restoreLayout() {
        selectFlag = false;
        stopFlag = false;
        selectAllBt.setChecked(false);
        downloadBt.setChecked(false);
    }

    /**
     * Handles the header and footer buttons. Select-all toggles every row. The download button
     * alternates between starting and pausing, after a device-connection check and a selection
     * check. Back asks for confirmation while downloads are active, and clears them before
     * leaving.
     */
    @OnClick({R.id.back, R.id.select_all, R.id.download_bt,  R.id.help, R.id.btn_next, R.id.btn_prev})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all:
                selectFlag = !selectFlag;
                selectAllBt.setChecked(selectFlag);
                selectHandle(selectFlag);
                break;
                case R.id.download_bt:
                    String sn = ConnDevices.instance(this).getNowSerialNo();
                    if (TextUtils.isEmpty(sn)) {
                        sn = ActiveObject.getInstance().getVci();
                    }

                    // Reads characters 6 and 7 of the serial, so it requires a serial of at least
                    // 8 characters. For such serials, a Bluetooth connection or no connection
                    // shows a notice dialog and unchecks the button instead of starting.
                    if (!TextUtils.isEmpty(sn) && "69".equals(sn.substring(6, 8))) {
                        if (ConnDevices.instance(this).isBlueConnected()) {
                            new DialogImageInfo(this, "请重启APP,用USB线连接平板和下位机VCI盒进行升级", getResources().getDrawable(R.drawable.mode_update_notice),0x7e,null).show();
                            downloadBt.setChecked(false);
                            return;
                        } else if (!ConnDevices.instance(this).isConnected()) {
                            new DialogImageInfo(this, "请用USB线连接平板和下位机VCI盒进行升级", getResources().getDrawable(R.drawable.mode_update_notice),0x7e,null).show();
                            downloadBt.setChecked(false);
                            return;
                        }
                    }

                if (!checkIsSelect()) {
                    downloadBt.setChecked(false);
                    return;
                }
                // The flag alternates on each press that passes the checks: true starts or resumes
                // downloads, false pauses them all.
                stopFlag = !stopFlag;
                if (stopFlag) {
                    //开启下载功能
                    downloadHandle();
                } else {
                    //开启停止下载功能
                    stopHandle();
                }
                break;
            case R.id.back:
                if (checkDownloadStatus()) {
                    DialogDownload dialog = new DialogDownload(UpdateModuleActivity.this, "当前有任务在下载,是否停止下载", new DialogDownload.OnclickLisenter() {
                        @Override
                        public void onsure() {
                            clearAllDownloads();
                            UpdateModuleActivity.super.OnClick(view);
                        }

                        @Override
                        public void oncancle() {
                        }
                    });
                    dialog.show();
                } else {
                    super.OnClick(view);
                }
                break;
            default:
        }
    }

    /**
     * Writes the same flag into the adapter's position-keyed check map and into each row model, so
     * both stay consistent before the redraw.
     */
    private void selectHandle(boolean flag) {
        for (int i = 0; i < motorcycleList.size(); i++) {
            moduleUpdateAdapter.getmCheckStates().put(i, flag);
        }

        for (int i = 0; i < motorcycleList.size(); i++) {
            motorcycleList.get(i).setChecked(flag);
        }
        moduleUpdateAdapter.notifyDataSetChanged();
    }

    /**
     * Only rows that are checked and need an update are handled. Rows with id 0 are enqueued into
     * the folder of their local archive path, and the returned id is stored. Rows with an id are
     * resumed unless already done. Rows without a patch URL only get a toast.
     */
    private void downloadHandle() {
        if (motorcycleList.isEmpty()) {
            ToastUtil.show(getString(R.string.act_update_module_select_item_tips));
            return;
        }
        for (Motorcycle download : motorcycleList) {
            if (download.isChecked() && download.isneedUpdate()) {
                if (download.getId() == 0) {
                    if (!download.getPatch_url().isEmpty()){
                        final Request request = new Request(download.getPatch_url(), FileUtils.getFolderPath(download.getDownloadUrl()));
                        download.setId(fetch.enqueue(request));
                        Log.v("UpdateModuleActivity","ur " + download.getPatch_url() + " " + download.getDownloadUrl());

                    }else {
                        ToastUtil.show(this,download.getBrand_name_zh()+getString(R.string.act_update_module_download_path_error));
                    }
                } else {
                    //开启下载
                    if (download.getStatus() != Fetch.STATUS_DONE) {
                        fetch.resume(download.getId());
                    }

                }
            }
        }
        if (!motorcycleList.isEmpty()) {
            addUpdateListener();
        }

    }

    /**
     * Pauses every request the Fetch handle lists, regardless of which tab created it.
     */
    private void stopHandle() {


        for (RequestInfo fetchData : fetch.get()) {
            fetch.pause(fetchData.getId());
        }
    }


    /**
     * True when any checked row is queued, paused or downloading. Tab switch and back use this to
     * decide whether to confirm first, and onUpdate uses it to decide whether to reset the
     * buttons.
     */
    public boolean checkDownloadStatus() {
        for (Motorcycle download : motorcycleList) {
            if (download.isChecked()) {
                if (download.getStatus() == Fetch.STATUS_QUEUED || download.getStatus() == Fetch.STATUS_PAUSED || download.getStatus() == Fetch.STATUS_DOWNLOADING) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Scans the folder on an IO thread and emits one list on the main thread. onCompleted is never
     * called, and an exception from the scan goes to the subscriber's onError.
     */
    private void getVersionData(final String path, Subscriber<List<CheckDir>> subscriber) {
        Observable.create(new Observable.OnSubscribe<List<CheckDir>>() {
            @Override
            public void call(Subscriber<? super List<CheckDir>> subscriber) {
                subscriber.onNext(FileUtils.readItemFolder(path));
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }


    /**
     * Shows a tip and returns false when no row is checked, which stops the download button from
     * toggling.
     */
    public boolean checkIsSelect() {
        for (Motorcycle download : motorcycleList) {
            if (download.isChecked()) {
                return true;
            }
        }
        ToastUtil.show(this, getString(R.string.act_update_module_select_download_item_tips));
        return false;
    }

    @Override
    public void onUpdate(long id, int status, int progress, long downloadedBytes, long fileSize, int error) {
        // only finished downloads are handled here
        if (status != Fetch.STATUS_DONE) {
            return;
        }
        // The counter is incremented before the comparison, so it is 1-based. For example, a match
        // at the third row calls exactFile with 3, which refreshes adapter position 2. Every row
        // with that id is unpacked.
        int index = 0;
        for (Motorcycle download : motorcycleList) {
            index++;
            if (download.getId() == id) {
                exactFile(download,index);
            }
        }

        // Once no checked row is still active, the buttons are reset without pausing anything.
        if (!checkDownloadStatus()) {
            restoreLayout();
        }
    }

    /**
     * Returns true if the file already exists or was just created empty. Parent folders are
     * created first. The name must contain "/", because the parent is taken up to the last slash.
     */
    public boolean checkFile(String fileName) {
        MGLog.i("fileName:" + fileName);
        File file = new File(fileName);
        if (file.exists()) {
            return true;
        }
        File parentFile = new File(fileName.substring(0, fileName.lastIndexOf("/")));
        parentFile.mkdirs();
        try {
            return file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Overwrites the file with the single line "version=" followed by the formatted version.
     * checkUpdate reads this line back through readVersion.
     */
    public void writeContent(File spf,String vername) {
        StringBuffer sb = new StringBuffer();
        sb.append("version=").append(FileUtils.formatVersionCode(vername));
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(spf,sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans all lines, so the last line starting with the key wins, and its value is the text
     * after the first "=". For example, "version=1.3" gives "1.3". A missing key, a missing file
     * or an empty value yields "0".
     */
    public String readVersion(File spf,String mKey) {
        String vername="";
        try {
            List<String> lines = org.apache.commons.io.FileUtils.readLines(spf, StandardCharsets.UTF_8);
            for (String l : lines) {
                if (l.startsWith(mKey)) {
                    String[] splits = l.split("=");
                    if (splits.length>1) {
                        vername = splits[1];
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return vername.isEmpty()?"0":vername;
    }
}
