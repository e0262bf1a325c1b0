/*
 * Shows a menu read from the folder passed as the "path" extra, one grade of the menu at a time,
 * split into pages of LinyingConfig.pageSizeList rows. Once the first layout pass gives the list
 * area height, viewMeasured loads all entries off the main thread, initData builds the adapter,
 * handleData picks the entries of the current grade and handleDataPage cuts them into pages.
 * Tapping an entry without a command descends a grade. Tapping one with a command makes
 * dealwithDialog look for matching reports, then either offer them in a SelectInfo dialog or open
 * the data screen. Back and the back button climb grades through handleBack, which reuses the
 * lists cached per grade in gradleList.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.obvefen.app.entity.Transfer;
import com.obvefen.app.utils.CustomLinearLayoutManager;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.weight.DialogScreenShoot;
import com.obvefen.app.weight.SelectInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ModuleItemsActivity  extends BaseActivity {
    /**
     * Backing list of the adapter, holding only the rows of the current page; the code clears and
     * refills it in place and then notifies the adapter, so it is never replaced by a new list.
     */
    List<DieseData> dieseList   ;
    /**
     * One-based index of the shown page, checked against pageTotals by the prev and next buttons
     * and reset to 1 whenever the grade changes.
     */
    int curPage =  1;

    @BindView(R.id.re_layout)
    RelativeLayout  re_layout ;
    @BindView(R.id.rv_list)
    public    RecyclerView rvList   ;

    LinearLayoutManager linearLayoutManager  ;
    DieselAdapterList dieselListAdapter;
    /**
     * Static reference to the latest created instance, set in onCreate.
     */
    public static  ModuleItemsActivity moduleItemsActivity ;
    /**
     * Written by handleData each time a grade is entered, overwriting the earlier list for that
     * grade; handleBack reads it to restore the parent grade.
     */
    Map<Integer,List<DieseData>> gradleList ; //存储对应级别的列表的信息
    /**
     * Height of re_layout in pixels, known only after the first layout pass; initData divides it
     * among the rows of a page.
     */
    int layoutHeight ;
    List<PageDataList> pageDataList  ; //分页数据
    /**
     * Page count from Math.ceil, e.g. 23 rows with 10 per page give 3.0; compared directly with
     * the int curPage.
     */
    double pageTotals = 0 ;
    PageDataList pageDatas  ;
    SelectInfo selectInfo  ;
    List<DieseData> dieseListTotals ; //总数据集合
    List<DieseData> forwardDataList ; //当前级别的数据
    private   String  filePath ;
    /**
     * Grade currently shown; 0 is the top, where hasEndGradle lets back close the screen.
     */
    int resGradle =  0 ; //添加级别值





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diesel_list_first);
        ButterKnife.bind(this) ;
        moduleItemsActivity = this ;
        initView() ;
    }


    @Override
    public void initView() {
        super.initView();
        showHelp();
        dieseList =   new ArrayList<>() ;
        gradleList = new HashMap<>() ;
        dieseListTotals =new ArrayList<>() ;
        pageDataList = new ArrayList<>() ;
        // Throws if the activity was started without extras; filePath is both the folder checked
        // for menu.txt and the fallback path for commands that carry no path of their own.
        filePath = getIntent().getExtras().getString("path") ;


           //监听layout 的值
        re_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps later layout passes from reloading the menu
                // and rebuilding the adapter.
                re_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutHeight = re_layout.getMeasuredHeight() ;

                viewMeasured() ;
            }
        });
        //动态计算行高的大小

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Must run after layoutHeight is set, because initData uses it to size the rows.
     */
    public    void viewMeasured(){
        //读取menu的值
        Observable.create(new Observable.OnSubscribe<List<DieseData>>() {
            @Override
            public void call(Subscriber<? super List<DieseData>> subscriber) {
                // The file is read on an IO thread; the result is handled on the main thread
                // below.
                subscriber.onNext(FileUtils.fileRead(filePath));

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DieseData>>() {
            @Override
            public void call(List<DieseData> dieseListTotal) {
                 // The adapter is built before the rows are added, so the notifyDataSetChanged at
                 // the end of handleDataPage shows them.
                 initData() ;
                dieseListTotals.addAll(dieseListTotal) ;
              // Starts at the grade from initGrade, after the entries whose id is at most the
              // value from initLine.
              dieseList.addAll(handleData(initLine(dieseListTotals),resGradle)) ;
                handleDataPage() ;
                // The check follows the load, so the dialog appears over whatever list was already
                // built.
                String evnPath = filePath + "/menu.txt" ;
                File file  = new File(evnPath);
                if (!file.exists()){
                    new DialogScreenShoot(ModuleItemsActivity.this,"menu.txt文件不存在").show();
                }else {
                     if (dieseListTotal.size() <=0){
                         new DialogScreenShoot(ModuleItemsActivity.this,"menu.txt文件没有菜单").show();
                     }
                }
            }
        }) ;
    }
    @Override
    public void initData() {
        resGradle = initGrade() ;
        linearLayoutManager = new CustomLinearLayoutManager(this) ; //主界面垂直滚动条
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);


         // Row height is the layout height split evenly among a page's rows with integer division,
         // e.g. 900 px and 10 rows per page give 90 px each.
         dieselListAdapter = new DieselAdapterList(R.layout.item_diesel_list,dieseList,layoutHeight/(LinyingConfig.pageSizeList)) ;
        dieselListAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                LinyingApplication.instance().playButtonVoice(3);
                // position indexes the rows of the current page, since dieseList holds only that
                // page.
                final  DieseData dieseData = dieseList.get(position) ;
            if (!TextUtils.isEmpty(dieseData.getCommend())){
                if (!TextUtils.isEmpty(dieseData.getPath())){
                    // Backslashes in the entry path become slashes before it is joined to
                    // LinyingConfig.BASE_PATH.
                    String temPath = LinyingConfig.BASE_PATH+dieseData.getPath().replaceAll("\\\\","/") ;
                    File path  = new File(temPath);
                    String splitPath = "请在左下角 帮助 功能升级中 升级模块 \n"+ dieseData.getPath();

                    if (!path.exists()){
                        new  DialogScreenShoot(ModuleItemsActivity.this,splitPath+" ").show();
                    }else {
                        //过滤文件夹
                        File[] files  = path.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                return file.isDirectory();
                            }
                        }) ;
                        if (files!=null) {
                            if (files.length>0){
                                // Version folders are compared by stripping V, v and dots and
                                // parsing the rest as an integer, e.g. V1.2.3 becomes 123; a name
                                // left with any other character makes parseInt throw.
                                File newestDir = files[0] ;
                                for (File file :files){
                                   int  newestVersion =  Integer.parseInt(newestDir.getName().replaceAll("V|v|\\.","")) ;
                                   int   version = Integer.parseInt(file.getName().replaceAll("V|v|\\.","")) ;
                                   if (version>newestVersion){
                                       newestDir = file ;
                                   }
                                }
                                if (newestDir !=null && newestDir.exists()) {
                                    Log.v("onItemClick", "commend=" + dieseData.getCommend() + " name=" + dieseData.getName() + " path" + newestDir.getAbsolutePath());

                                    dealwithDialog(dieseData.getCommend(), newestDir.getAbsolutePath(), dieseData.getName(),position);
                                }else {
                                    new  DialogScreenShoot(ModuleItemsActivity.this,splitPath).show();
                                }

                            }else {
                                new  DialogScreenShoot(ModuleItemsActivity.this,splitPath).show();
                            }
                        }else {
                            new  DialogScreenShoot(ModuleItemsActivity.this,splitPath).show();
                        }
                    }
                } else {
                    // An entry with a command but no path runs it against the menu folder itself.
                    dealwithDialog(dieseData.getCommend(), filePath,dieseData.getName(),position);
                }
            }else {
                curPage = 1;// 恢复初始值
                setTitle(dieseData.getName()); //设置 标题的名称
                    // An entry without a command is a submenu: its children are the later entries
                    // one grade lower, found by handleData starting after its id.
                    resGradle++;
                dieseList.addAll(handleData(dieseData.getId(), resGradle)) ;
                handleDataPage();
            }

            }

        });

        rvList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setAdapter(dieselListAdapter);

    }

    public   List<DieseData> handleData(   int line ,Integer gradle ){
         dieseList.clear();
         forwardDataList = new ArrayList<>() ;
        for (DieseData dieseData: dieseListTotals ) {
            if (dieseData.getId()<=line){
                continue;
            }
            if (gradle ==dieseData.getCurGrade()){
                forwardDataList.add(dieseData) ;
            }else {
                if (dieseData.getCurGrade()<gradle){
                    break;
                }
            }

        }
        // Caching under gradle lets handleBack bring this list back without scanning again.
        gradleList.put(gradle,forwardDataList) ;

          return  forwardDataList ;
    }

    @Override
    public void onResume() {
      super.onResume();

    }

    /**
     * Repaginates the whole grade list that the caller has just put into dieseList, then replaces
     * it with page one. Prev always starts disabled because the view is reset to the first page.
     */
    public   void handleDataPage(){
        //  分页处理  小于等于pageSizeList 数不分页
        if (dieseList.size()<=LinyingConfig.pageSizeList){
              clickAbleNext(false);
            clickAblePre(false);
        }else {
            clickAbleNext(true);
            clickAblePre(false);
        }
        //异步处理分页数据
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                //计算总页数
                pageTotals = Math.ceil((double)dieseList.size()/LinyingConfig.pageSizeList) ;
                //分页 寻找的模型数据

                pageDataList.clear() ;
                // Runs on an IO thread and reads dieseList, so dieseList should not change
                // meanwhile. With an empty list no page is built; the adapter is still told.
                for (int i =0; i<pageTotals;i++ ){
                    pageDatas = new PageDataList() ;
                    pageDatas.setPage(i);
                    List<DieseData> dieseDataJsons = new ArrayList<>() ;
                    // Page i takes rows from i*pageSizeList up to the next multiple, clipped at
                    // the list size; with 23 rows and 10 per page, the last page holds rows 20 to
                    // 22. The rows are copied, so clearing dieseList later leaves the pages
                    // intact.
                    dieseDataJsons.addAll(dieseList.subList(i*(LinyingConfig.pageSizeList),((i+1)*(LinyingConfig.pageSizeList))>dieseList.size()?(dieseList.size()):((i+1)*(LinyingConfig.pageSizeList)))) ;

                    pageDatas.setDieseDatas(dieseDataJsons);
                    pageDataList.add(pageDatas) ;

                }
                subscriber.onNext("ok");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String d) {
                // the level shows its first page
                dieseList.clear();
                // curPage is not touched here; the callers set it to 1 beforehand, matching the
                // page shown.
                if (!pageDataList.isEmpty()) dieseList.addAll(pageDataList.get(0).getDieseDatas());
                dieselListAdapter.notifyDataSetChanged(); ;
            }
        }) ;
    }
    @OnClick({R.id.prev,R.id.next,R.id.back})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                //返回

                handleBack();
                break;
            case R.id.next: //下一页
                // Taps past the last page are ignored, whatever state the button is in.
                if (curPage>=pageTotals){
                    return;
                }
                curPage++ ;
                dieseList.clear();


                // curPage is one-based while pageDataList is zero-based; with 3 pages, next from
                // page 1 shows pageDataList[1].
                dieseList.addAll(pageDataList.get(curPage-1).getDieseDatas()) ;
                dieselListAdapter.notifyDataSetChanged();
                // Next turns off on the last page, and prev stays on because the page is now above
                // 1.
                if (curPage>=pageTotals){
                    clickAbleNext(false);
                    clickAblePre(true);
                }else {
                    clickAbleNext(true);
                    clickAblePre(true);
                }

                break;
            case R.id.prev: //上一页
                if (curPage<=1){
                    return;
                }
                curPage-- ;
                dieseList.clear();

                dieseList.addAll(pageDataList.get(curPage-1).getDieseDatas()) ;
                dieselListAdapter.notifyDataSetChanged();
                if (curPage==1){
                    clickAbleNext(true);
                    clickAblePre(false);
                }else {
                    clickAbleNext(true);
                    clickAblePre(true);
                }
                break;

        }
    }

    /**
     * On an IO thread, looks for folders under LinyingConfig.ecuReportPath whose name equals the
     * command without 0x, ignoring case, e.g. 0x1A matches 1a or 1A, and gathers their transfers.
     * If any are found, the tapped row is highlighted and a SelectInfo dialog offers them, its
     * callback clearing the highlight. Otherwise it goes straight to the data screen with the same
     * command, name, path and loadso flag.
     */
    public void dealwithDialog(final String commend, final String path, final String name, final Integer position) {
        Observable.create(new Observable.OnSubscribe<List<Transfer>>() {
            @Override
            public void call(Subscriber<? super List<Transfer>> subscriber) {
                File file  = new File(LinyingConfig.ecuReportPath) ;
                List<Transfer> transferList = new ArrayList<>() ;
                if (file.isDirectory()){
                    for (File childFile:file.listFiles() ){
                        if (childFile.isDirectory()){
                            if (childFile.getName().toLowerCase().equals(commend.replace("0x","").toLowerCase())){
                                transferList.addAll(FileUtils.readTranfer(childFile.getPath(),commend.replace("0x",""))) ;
                            }
                        }
                    }
                }

                subscriber.onNext(transferList);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Transfer>>() {
            @Override
            public void call(List<Transfer> transferList) {
                Bundle bundle = new Bundle() ;
                bundle.putString("command",commend);
                bundle.putString("selectName",name) ;
                bundle.putString("filePath", path);
                // loadso is passed through from this activity's own extras, defaulting to false.
                bundle.putBoolean("loadso",getIntent().getExtras().getBoolean("loadso",false) );

                if (transferList.size()>0){
                    // The flag is set on the row at position within the page shown when the
                    // results arrive.
                    dieseList.get(position).setBgFlag(true) ;
                    dieselListAdapter.notifyDataSetChanged();
                     selectInfo = new SelectInfo(ModuleItemsActivity.this,transferList,bundle, new SelectInfo.DealWithBgColor(){

                        @Override
                        public void dealWith() {
                            dieseList.get(position).setBgFlag(false) ;
                            dieselListAdapter.notifyDataSetChanged();

                        }
                    }) ;
                    showDia(selectInfo);
                }else {

                    jump2DataesShowActivity(commend,name,path ,   getIntent().getExtras().getBoolean("loadso",false) );
                }

            }
        }) ;


    }

    @Override
    public void onBackPressed() {

        // only the top grade closes the screen; a lower one goes up a grade
        if (hasEndGradle(resGradle)) super.onBackPressed();
        else handleBack();
    }

    /**
     * At the top grade it finishes. Otherwise it moves up one grade, restores that grade's cached
     * list from gradleList and repaginates from page 1. A grade whose cached list is missing or
     * empty leaves the screen empty.
     */
    public void  handleBack( ){
        curPage = 1;
        if (hasEndGradle(resGradle)) {
              finish();
        }else {
            resGradle--;
            dieseList.clear();
            List<DieseData> dieseDataTemp = gradleList.get(resGradle);
            if (dieseDataTemp!=null && dieseDataTemp.size()>0){
                dieseList.addAll(dieseDataTemp );
            }
            handleDataPage();

        }
    }
 /**
  * Grade 0 is the only end grade, matching the starting value from initGrade.
  */
 protected  boolean hasEndGradle(int resGradle ){
    return  resGradle==0;
 }
 /**
  * Starting grade, which initData stores into resGradle.
  */
 protected  int initGrade(){
    return  0 ;
 }
 /**
  * Id bound for the first handleData call; with 0, only entries with an id of 0 or below are
  * skipped.
  */
 protected   int   initLine(List<DieseData> dieseListTotal){
     return  0 ;
 }


}
