/*
 * Builds a two-tile menu from data passed by the caller and starts ModuleActivity with a folder
 * path for the tapped tile. onCreate stores the instance in a static field, inflates the shared
 * diesel layout, binds views and calls initView, which calls initData. initData reads the list
 * from the launching intent; its first two entries supply the visible tiles, and the remaining
 * four tiles are removed. onClick maps each tile id to a constant path extra and starts
 * ModuleActivity with it.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.entity.OEMBean;

import java.util.List;

/**
 * Two-tile menu whose icons and labels come from the "OEMBeans" list in the launching intent; its
 * paths are fixed under obvefen/Diagnosis.
 */
public class OEMDieselActivity extends BaseActivity {
    /**
     * Set in onCreate to the newest instance; an earlier instance is overwritten.
     */
    public static OEMDieselActivity dieselActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dieselActivity = this;
        setContentView(R.layout.activity_diesel);
        ButterKnife.bind(this);
        hidePrevNextBt();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Runs again after super.initView() so the buttons stay hidden once the base setup is
        // done.
        hidePrevNextBt();
        initData();
    }

    @Override
    public void initData() {
        // Unchecked cast of the serialized extra; the caller must put a List<OEMBean> with at
        // least two entries under "OEMBeans", since a missing extra or a shorter list throws on
        // the following lines.
        List<OEMBean> beans=(List<OEMBean>)getIntent().getSerializableExtra("OEMBeans");
        System.out.println("传递过来的数据数量="+beans.size());
        // Entry 0 feeds the diesel tile and entry 1 the engine tile; names are parsed as HTML, so
        // markup in them is rendered.
        setMenuInfo(R.id.diesel, beans.get(0).getImageId(), Html.fromHtml(beans.get(0).getName()));
        setMenuInfo(R.id.engine, beans.get(1).getImageId(), Html.fromHtml(beans.get(1).getName()));
        // The other four tiles are GONE, so they take no space and receive no touches; their
        // onClick cases stay but are not reached by taps.
        findViewById(R.id.vehicle).setVisibility(View.GONE);
        findViewById(R.id.aftertreatment).setVisibility(View.GONE);
        findViewById(R.id.mechanical).setVisibility(View.GONE);
        findViewById(R.id.obd).setVisibility(View.GONE);


    }

    @OnClick({R.id.diesel, R.id.engine, R.id.vehicle, R.id.mechanical, R.id.aftertreatment, R.id.obd})
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.diesel:
                //柴油
                intent.putExtra("path", "obvefen/Diagnosis/Electronic");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.engine:
                //发动机
                intent.putExtra("path", "obvefen/Diagnosis/Engine");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.aftertreatment:
                //后处理
                intent.putExtra("path", "obvefen/Diagnosis/AfterTreatment");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.vehicle:
                //车身
                intent.putExtra("path", "obvefen/Diagnosis/Vehicle");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.mechanical:
                //机械式
                intent.putExtra("path", "obvefen/Diagnosis/Mechanical");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.obd:
                //OBD
                intent.putExtra("path", "obvefen/Diagnosis/Obd");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            default:
                break;
        }
    }
}
