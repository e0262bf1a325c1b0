/*
 * Shows a dialog of numbered report buttons and two prompt buttons, driven by a list of Transfer
 * entries. onCreate inflates the layout, binds the buttons, and enables each numbered button whose
 * two-digit suffix ends some transfer name. A numbered click goes through findPdfInfo, which gets
 * that suffix's folder from getPdfFolder, builds the PDF path and opens PdfShowActivity if the
 * file exists. The prompt buttons run the caller's DealWithBgColor callback and then either just
 * close or start a data screen with the stored bundle.
 */
package com.obvefen.app.weight;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.PdfShowActivity;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.entity.Transfer;

import java.io.File;
import java.util.List;

public class SelectInfo extends BaseDialog {
    private Integer homeMode = 0;
    /**
     * Read by onCreate and by every getPdfFolder lookup; it must be non-null, and an element whose
     * getName returns null makes either loop throw.
     */
    List<Transfer> lists;
    BaseActivity context;
    /**
     * Passed on unchanged to the next screen when prompt_sub is pressed; its "loadso" flag is also
     * copied as a separate extra.
     */
    Bundle bundle;
    DealWithBgColor dealWithBgColor;
    @BindView(R.id.one)
    Button one;
    @BindView(R.id.two)
    Button two;
    @BindView(R.id.three)
    Button three;
    @BindView(R.id.four)
    Button four;
    @BindView(R.id.five)
    Button five;
    @BindView(R.id.six)
    Button six;
    @BindView(R.id.prompt_cal)
    Button promptCal;
    @BindView(R.id.prompt_sub)
    Button promptSub;
    String name;
    String command;
    private View view;
    public SelectInfo(BaseActivity context, List<Transfer> lists, Bundle bundle,DealWithBgColor dealWithBgColor) {
        super(context);
        this.lists=lists;
        this.context=context;
        this.bundle=bundle;
        this.dealWithBgColor=dealWithBgColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
        setContentView(view);
        // Binding must follow setContentView, because the buttons are searched for in the window
        // that now holds the dialog_select layout.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);//设置点击屏幕是dialog不消失
        // Buttons are only switched on here, never off, so a button with no matching transfer
        // keeps the state the layout gives it. Matching is case-sensitive on the untrimmed name: a
        // name "ecu_03" enables three.
        for (Transfer transfer:lists)
        {
            if(transfer.getName().endsWith("01"))
                one.setEnabled(true);
            if(transfer.getName().endsWith("02"))
                two.setEnabled(true);
            if(transfer.getName().endsWith("03"))
                three.setEnabled(true);
            if(transfer.getName().endsWith("04"))
                four.setEnabled(true);
            if(transfer.getName().endsWith("05"))
                five.setEnabled(true);
            transfer.getName().endsWith("06");
        }
    }
    @OnClick({R.id.prompt_cal, R.id.prompt_sub, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six})
    public void onClick( View v) {
        // Only the prompt_sub branch fills and uses this intent.
        Intent intent=new Intent();
        try {
            switch (v.getId())
            {
                case R.id.one:
                    findPdfInfo(1);
                break;
                case R.id.two:
                    findPdfInfo(2);
                    break;
                case R.id.three:
                    findPdfInfo(3);
                    break;

                case R.id.five:
                    findPdfInfo(5);
                    break;
                case R.id.four:
                    findPdfInfo(4);
                    break;
                case R.id.prompt_cal:
                    // Dismissal comes before the callback here; in prompt_sub the callback runs
                    // first, so it has already run even if starting the next screen throws.
                    dismiss();
                    dealWithBgColor.dealWith();

                    break;
                case R.id.prompt_sub:
                    dealWithBgColor.dealWith();
                    intent.putExtra("ble", bundle);
                    intent.putExtra("loadso", bundle.getBoolean("loadso"));
                    LinyingApplication.instance().startDataesShowActivity(intent);
                    dismiss();
                    break;
                default:
                break;
            }

        }catch (Exception e)
        {
            // Any exception from a branch, for instance a null bundle reaching getBoolean, is
            // printed and swallowed, and the dialog stays open.
            e.printStackTrace();
        }
    }
    /**
     * Index 1 to 5 maps to suffix "01" to "05"; any other value leaves the folder as an empty
     * string. A null folder means no transfer matched, and nothing opens.
     */
    public void findPdfInfo(Integer index)
    {
        String path="";
        String foler="";
        switch (index)
        {
            case 1:
                foler=getPdfFolder("01");
                break;
            case 2:
                foler=getPdfFolder("02");
                break;
            case 3:
                foler=getPdfFolder("03");
                break;
            case 4:
                foler=getPdfFolder("04");
                break;
            case 5:
                foler=getPdfFolder("05");
                break;

        }
        if(foler!=null)
        {
            // For index 3 and folder "A" this gives ecuReportPath + "/A/03.pdf"; the "0" is
            // prepended literally, so the form holds for single-digit indexes. A missing file
            // opens nothing.
            path= LinyingConfig.ecuReportPath+"/"+foler+"/0"+index+".pdf" ;
            File file=new File(path);
            if(file.exists())
            {

                Intent intent = new Intent();
                intent.putExtra("name", path);
                intent.setClass(context, PdfShowActivity.class);
                context.startActivity(intent);
            }
        }
    }
    /**
     * Returns the folder of the first transfer whose trimmed name ends with the given name, ignoring
     * case, the rule that enables the buttons. Returns null if none matches or the list is empty.
     */
    public String getPdfFolder(String name)
    {
                for (Transfer transfer:lists)
                {
                    if(transfer.getName().trim().toLowerCase().endsWith(name.toLowerCase()))
                    return transfer.getFoler();

                }

        return null;
    }

    /**
     * Supplied by the opener and invoked when either prompt button is pressed.
     */
    public interface DealWithBgColor{
        void dealWith();

    }
}
