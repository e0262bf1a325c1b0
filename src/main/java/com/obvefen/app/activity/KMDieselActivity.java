/*
 * Shows a menu screen of diagnostic category tiles and opens ModuleActivity with a storage path
 * for the tapped tile. onCreate records the instance in a static field, inflates the layout, binds
 * views through ButterKnife and then runs initView, which runs initData to fill the tiles. Each
 * path joins "obvefen", the platform file separator, the name from
 * LinyingConfig.getDiagnosisFileName() and a fixed category folder, and travels to ModuleActivity
 * as the "path" extra of an explicit intent.
 */
package com.obvefen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;

import java.io.File;

public class KMDieselActivity extends BaseActivity {

    /**
     * Assigned in onCreate, so it refers to the most recently created instance; a newer instance
     * overwrites an older one.
     */
    public static KMDieselActivity dieselActivity;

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
        // Repeated after super.initView() so the buttons are hidden once the base setup has run,
        // not only before it.
        hidePrevNextBt();
        initData();
    }

    @Override
    public void initData() {
        // Three tiles get an icon and a label; the electronic and vehicle labels are parsed as
        // HTML, while the engine label is passed as a plain string resource id.
        setMenuInfo(R.id.diesel, R.drawable.electronic, Html.fromHtml(getString(R.string.electronic)));
        setMenuInfo(R.id.engine, R.drawable.engine, R.string.comm_engine);
        setMenuInfo(R.id.vehicle, R.drawable.vehicle, Html.fromHtml(getString(R.string.vehicle)));
        // GONE removes the mechanical tile from layout and from touch handling, so its onClick
        // case is not reached by taps.
        findViewById(R.id.mechanical).setVisibility(View.GONE);
    }

    @OnClick({R.id.diesel, R.id.engine, R.id.vehicle, R.id.mechanical, R.id.aftertreatment, R.id.obd})
    public void onClick(View view) {
        // A fresh intent per tap; each case sets only the "path" extra and the target class.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.diesel:
                //柴油
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/Electronic");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.engine:
                //发动机
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/Engine");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.vehicle:
                //车身
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/Vehicle");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.mechanical:
                //机械式
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/Mechanical");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.obd:
                //OBD
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/Obd");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.aftertreatment:
                //后处理
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/AfterTreatment");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            default:
                break;
        }
    }
}
