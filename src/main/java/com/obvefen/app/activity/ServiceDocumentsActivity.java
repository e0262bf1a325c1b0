/*
 * Lists the PDF files of the folder whose path comes in the "name" extra, and opens a tapped file
 * in `PdfShowActivity`. Files are shown `LinyingConfig.pageSizeList` rows at a time, with prev and
 * next buttons. `initView` waits for the first layout of `re_layout` to learn its size, scans the
 * folder on an IO thread, then runs `initData` on the main thread. `initData` splits the files
 * into `pageDataList`. `dieseList` is the adapter's backing list, which paging clears and refills.
 * `curPage` counts from 1, while `pageDataList` indexes from 0.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.adapter.DieselAdapterList;
import com.obvefen.app.adapter.DividerItemDecoration;
import com.obvefen.app.entity.DieseData;
import com.obvefen.app.entity.PageDataList;
import com.obvefen.app.utils.CustomLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ServiceDocumentsActivity extends BaseActivity {

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    @BindView(R.id.re_layout)
    RelativeLayout re_layout;


    List<DieseData> dieseList;
    DieseData mainData;

    String name;

    /**
     * Measured size of `re_layout`; `layoutHeight` divided by the page size gives each row's
     * height.
     */
    int layoutWidth;
    int layoutHeight;

    /**
     * Current page, counting from 1; page n is `pageDataList.get(n - 1)`.
     */
    int curPage = 1;
    /**
     * Page count from `Math.ceil`, held as a double and compared directly with the int `curPage`.
     */
    double pageTotals =0;
    List<PageDataList> pageDataList;
    PageDataList pageDatas;

    DieselAdapterList dieselAdapterList;
    CustomLinearLayoutManager linearLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_documents);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        dieseList = new ArrayList<>();
        // The folder path passed by the caller. Starting the activity with no extras throws
        // NullPointerException here.
        name = getIntent().getExtras().getString("name");

        re_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //先去除监听，否则会重复回调
                re_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutWidth = re_layout.getMeasuredWidth();
                layoutHeight = re_layout.getMeasuredHeight();
                // The scan starts only after layout, so `layoutHeight` is already set when
                // `initData` sizes the rows.
                Observable.create(new Observable.OnSubscribe<List<DieseData>>() {
                    @Override
                    public void call(Subscriber<? super List<DieseData>> subscriber) {
                        subscriber.onNext(readFile());
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe(new Action1<List<DieseData>>() {
                            @Override
                            public void call(List<DieseData> datas) {
                                // The emitted list is ignored because `readFile` has already
                                // filled `dieseList` in place.
                                initData();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // A failed scan shows what it read, as a missing folder shows none.
                                initData();
                            }
                        });

            }
        });


    }

    /**
     * Appends to dieseList. A missing path, one that is not a directory, or one that cannot be
     * listed leaves the list unchanged.
     */
    public List<DieseData> readFile() {
        File file = new File(name);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read
            if (files == null) {
                files = new File[0];
            }
            for (File f : files) {
                if (f.getName().toLowerCase().endsWith(".pdf")) {
                    // Only the file name is stored; the folder is added back when the file is
                    // opened.
                    mainData = new DieseData<>();
                    mainData.setName(f.getName());
                    dieseList.add(mainData);
                }

            }
        }
        return dieseList;
    }

    @Override
    public void initData() {
        // With a page size of 10, for example, 23 files give ceil(2.3) = 3 pages, and no files
        // give 0 pages.
        pageTotals =Math.ceil(dieseList.size() / (double)LinyingConfig.pageSizeList);
        pageDataList = new ArrayList<>();
        for (int i = 0; i <pageTotals ; i++) {
            pageDatas =new PageDataList();
            pageDatas.setPage(i);
            List<DieseData> datas=new ArrayList<>();
            // The end index is capped at the list size; in the 23-file example, the last page (i =
            // 2) takes items 20 to 23.
            datas.addAll(dieseList.subList(i*LinyingConfig.pageSizeList,(i+1)*LinyingConfig.pageSizeList>dieseList.size()?dieseList.size():LinyingConfig.pageSizeList*(i+1)));
            pageDatas.setDieseDatas(datas);
            pageDataList.add(pageDatas);
        }
        // The list shows the first page; prev and next swap in the others.
        if (pageTotals > 1) {
            dieseList.clear();
            dieseList.addAll(pageDataList.get(0).getDieseDatas());
        }
        linearLayoutManager = new CustomLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Row height is the layout height divided by the page size; for example, 600 px and 10
        // rows give 60 px per row.
        dieselAdapterList = new DieselAdapterList(R.layout.item_diesel_list, dieseList,layoutHeight/LinyingConfig.pageSizeList);
        dieselAdapterList.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LinyingApplication.instance().playButtonVoice(3);
                Intent intent=new Intent();
                // The position is relative to the current page, because `dieseList` holds only
                // that page's files.
                intent.putExtra("name",name+"/"+dieseList.get(position).getName());
                startActivity(intent.setClass(ServiceDocumentsActivity.this,PdfShowActivity.class));
            }
        });
        rvList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setAdapter(dieselAdapterList);
        dieselAdapterList.notifyDataSetChanged();
        // With one page or none, both paging buttons are disabled.
        if (pageTotals<=1){
            clickAbleNext(false);
            clickAblePre(false);
        }else {
            clickAbleNext(true);
        }
    }

    @OnClick({R.id.next,R.id.prev})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prev:
                // Already on the first page, so nothing changes.
                if (curPage <= 1) return;
                curPage -= 1;
                dieseList.clear();
                // Moving from page 3 back to 2, for example, loads `pageDataList.get(1)`.
                dieseList.addAll(pageDataList.get(curPage-1).getDieseDatas());
                dieselAdapterList.notifyDataSetChanged();
                if (curPage == 1) {
                    clickAbleNext(true);
                    clickAblePre(false);
                }else {
                    clickAbleNext(true);
                    clickAblePre(true);
                }
                break;
            case R.id.next:
                // Stops at the last page; for example, `curPage` 3 against 3.0 pages returns here.
                if (curPage >= pageTotals) return;
                curPage += 1;
                dieseList.clear();
                dieseList.addAll(pageDataList.get(curPage-1).getDieseDatas());
                dieselAdapterList.notifyDataSetChanged();
                // Reaching the last page disables next; prev stays enabled because `curPage` is
                // now above 1.
                if (curPage >= pageTotals) {
                    clickAbleNext(false);
                    clickAblePre(true);
                }else {
                    clickAbleNext(true);
                    clickAblePre(true);
                }
                break;
        }
    }
}
