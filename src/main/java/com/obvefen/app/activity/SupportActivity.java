/*
 * Shows the support menu. onCreate inflates the layout, binds the image tiles with ButterKnife,
 * then hides the shared prev and next buttons and sets the title. Every tile goes to onClick,
 * which picks a destination by view id. The three document tiles all open ServiceDocumentsActivity
 * and differ only in the folder passed as "name". The screenshot tile opens PhotoActivity with no
 * extras, and the web tile passes "url" to HelpActivity.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;

/**
 * 技术支持: 维修资料, 电路图 and 测活报告 list the PDF files of their Support folders, 截图 shows the
 * screenshots, 修车无忧 opens that web page.
 */
public class SupportActivity extends BaseActivity {

    @BindView(R.id.repairdata)
    ImageView repairdata;
    @BindView(R.id.captureview)
    ImageView captureview;
    @BindView(R.id.circuitdiagram)
    ImageView circuitdiagram;
    @BindView(R.id.testreport)
    ImageView testreport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // bind must follow setContentView, because the @BindView lookups need the inflated layout;
        // initView runs afterwards, so the fields are already set.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        hidePrevNextBt();
        initData();
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.tech_support));
    }

    @OnClick({R.id.repairdata, R.id.captureview, R.id.circuitdiagram, R.id.testreport, R.id.act_support_xiucewuyou})
    public void onClick(View view) {
        // setClass returns the same Intent, so each case fills its extras first and then passes
        // the Intent straight to startActivity.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.repairdata:
                //维修资料
                intent.putExtra("name", LinyingConfig.repairPath);
                startActivity(intent.setClass(this, ServiceDocumentsActivity.class));
                break;
            case R.id.circuitdiagram:
                //电路图
                intent.putExtra("name", LinyingConfig.circuitPath);
                startActivity(intent.setClass(this, ServiceDocumentsActivity.class));
                break;
            case R.id.testreport:
                //测活报告
                intent.putExtra("name", LinyingConfig.testReportPath);
                startActivity(intent.setClass(this, ServiceDocumentsActivity.class));
                break;
            case R.id.captureview:
                //截图
                startActivity(intent.setClass(this, PhotoActivity.class));
                break;
            case R.id.act_support_xiucewuyou:
                //修车无忧
                intent.putExtra("url", LinyingConfig.XIU_CE_WU_YOU);
                startActivity(intent.setClass(this, HelpActivity.class));
                break;
            default:
                break;
        }
    }
}
