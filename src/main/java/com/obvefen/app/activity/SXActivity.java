/*
 * Shows a two-tile menu on the activity_zj layout: one tile opens a DialogReflash dialog, and
 * path-based taps start ModuleActivity with a folder under "obvefen" and the configured diagnosis
 * name. onCreate stores the instance statically, inflates, binds and calls initView, which calls
 * initData to set the two visible tiles and hide the rest. onClick builds a fresh intent on each
 * tap and puts the folder in the "path" extra.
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
import com.obvefen.app.weight.DialogReflash;

import java.io.File;

public class SXActivity extends BaseActivity {

    /**
     * Set in onCreate to the newest instance; a later instance overwrites an earlier one.
     */
    public static SXActivity dieselActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dieselActivity = this;
        setContentView(R.layout.activity_zj);
        ButterKnife.bind(this);
        hidePrevNextBt();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Runs again after super.initView() so the buttons end up hidden once the base setup is
        // done.
        hidePrevNextBt();
        initData();
    }

    @Override
    public void initData() {
        // The diesel and engine slots show other entries on this screen; the first label is parsed
        // as HTML, the second is a plain string resource id.
        setMenuInfo(R.id.diesel, R.drawable.icon_dfhs_hszy, Html.fromHtml(getString(R.string.dfhs_hint_3)));
        setMenuInfo(R.id.engine, R.drawable.icon_dfhs_tysx, R.string.dfhs_hint_4);
        // INVISIBLE keeps the space of these six slots in the layout, so the two visible tiles
        // keep their positions.
        findViewById(R.id.vehicle).setVisibility(View.INVISIBLE);
        findViewById(R.id.mechanical).setVisibility(View.INVISIBLE);
        findViewById(R.id.aftertreatment).setVisibility(View.INVISIBLE);
        findViewById(R.id.v1).setVisibility(View.INVISIBLE);
        findViewById(R.id.v2).setVisibility(View.INVISIBLE);
        findViewById(R.id.v3).setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.diesel, R.id.engine, R.id.vehicle, R.id.mechanical, R.id.aftertreatment, R.id.v1, R.id.v2, R.id.v3})
    public void onClick(View view) {
        // The diesel id is bound but has no case, so its tap reaches default and does nothing; v3
        // likewise.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.engine:
                //发动机
                DialogReflash dialog = new DialogReflash(SXActivity.this);
                dialog.show();

                break;
            case R.id.aftertreatment:
                //后处理
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/AfterTreatment");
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
            case R.id.v1:
                // Example: with "Diagnosis" as the file name and "/" as separator, this gives
                // "obvefen/Diagnosis/NER".
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/NER");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            case R.id.v2:
                // Same scheme as v1, ending in the Natural folder.
                intent.putExtra("path", "obvefen" + File.separator + LinyingConfig.getDiagnosisFileName() + "/Natural");
                startActivity(intent.setClass(this, ModuleActivity.class));
                break;
            default:
                break;
        }
    }
}
