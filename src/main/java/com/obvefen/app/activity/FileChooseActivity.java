package com.obvefen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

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
import com.obvefen.app.entity.DieseData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件选择: browses the folders from the "path" extra (with or without its leading "/"; a file
 * path starts in its folder, a missing one in the nearest existing parent). With "filter_name"
 * 1 (DialogFileOutput) it picks a folder: the list shows folders only and 确定 returns the folder
 * shown. Otherwise (16, DialogFileInput) it picks a file: tapping a file returns it. The choice
 * goes back as the absolute path in "return_string"; leaving without a choice returns nothing.
 */
public class FileChooseActivity extends BaseActivity {

    /**
     * "filter_name" of the folder chooser.
     */
    public static final int FILTER_FOLDER = 1;

    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private boolean chooseFolder;
    private File curDir;
    /**
     * The rows shown, and the file or folder behind each row at the same index.
     */
    private List<DieseData> rows = new ArrayList<>();
    private List<File> rowFiles = new ArrayList<>();
    private DieselAdapterList adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_choose);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        hidePrevNextBt();
        chooseFolder = getIntent().getIntExtra("filter_name", 0) == FILTER_FOLDER;
        if (chooseFolder) {
            setComitInfo("确定", R.drawable.slect);
        } else {
            setComitInvisible();
        }
        String path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            curDir = Environment.getExternalStorageDirectory();
        } else {
            // new File("/", p) gives the same folder for "a/b" and "/a/b".
            curDir = new File("/", path);
            while (curDir != null && !curDir.isDirectory()) {
                curDir = curDir.getParentFile();
            }
            if (curDir == null) curDir = Environment.getExternalStorageDirectory();
        }
        // Rows are a page-size fraction of the list's height, known only after the first layout.
        rvList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rvList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adapter = new DieselAdapterList(R.layout.item_diesel_list, rows, rvList.getMeasuredHeight() / LinyingConfig.pageSizeList);
                adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        LinyingApplication.instance().playButtonVoice(3);
                        File file = rowFiles.get(position);
                        if (file.isDirectory()) {
                            curDir = file;
                            initData();
                        } else {
                            returnPath(file);
                        }
                    }
                });
                rvList.setLayoutManager(new LinearLayoutManager(FileChooseActivity.this, LinearLayoutManager.VERTICAL, false));
                rvList.setAdapter(adapter);
                initData();
            }
        });
    }

    /**
     * Lists curDir: ".." for its parent, then its folders, then (file chooser only) its files,
     * each group by name.
     */
    @Override
    public void initData() {
        setTitle(curDir.getAbsolutePath());
        rows.clear();
        rowFiles.clear();
        File parent = curDir.getParentFile();
        if (parent != null) addRow("..", parent);
        File[] files = curDir.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        for (File f : files) {
            if (f.isDirectory()) addRow(f.getName() + "/", f);
        }
        if (!chooseFolder) {
            for (File f : files) {
                if (f.isFile()) addRow(f.getName(), f);
            }
        }
        adapter.notifyDataSetChanged();
        rvList.scrollToPosition(0);
    }

    private void addRow(String name, File file) {
        DieseData row = new DieseData();
        row.setName(name);
        rows.add(row);
        rowFiles.add(file);
    }

    private void returnPath(File file) {
        Intent intent = new Intent();
        intent.putExtra("return_string", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.comit)
    public void onClick(View view) {
        if (chooseFolder) returnPath(curDir);
    }
}
