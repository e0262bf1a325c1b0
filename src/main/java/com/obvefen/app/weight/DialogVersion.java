/*
 * Lists names alongside versions in a modal dialog and reports the user's answer. onCreate passes
 * the two lists, in that order, to ItemDiaVersionAdapter. The ok and cancel images send the byte
 * codes 126 and 127 through ITaskBinder.setMsgBox. The home image calls finishActivityOutOfMain on
 * LinyingApplication with the dialog's context cast to Activity. Every tap dismisses the dialog
 * first.
 */
package com.obvefen.app.weight;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.ITaskBinder;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;
import com.obvefen.app.adapter.ItemDiaVersionAdapter;

import java.util.List;

public class DialogVersion extends BaseDialog {
    Context context;
    private List<String> nameList;
    private List<String> versionList;
    @BindView(R.id.prompt_cal)
    ImageView promptCal;
    @BindView(R.id.prompt_ok)
    ImageView prompt_ok;
    @BindView(R.id.home)
    ImageView top_img;
    @BindView(R.id.rec_dia_versions_list)
    RecyclerView recyclerView;
    ITaskBinder iTaskBinder;
    private Integer homeMode = 0;
    ItemDiaVersionAdapter itemDiaVersionAdapter;

    /**
     * The lists are stored as given and read only when onCreate builds the adapter, so changes
     * made to them before the dialog is shown appear in it.
     */
    public DialogVersion(Context context, List<String> _nameList, List<String> _versionList,ITaskBinder iTaskBinder) {
        super(context);
        this.context = context;
        this.iTaskBinder = iTaskBinder;
        this.nameList = _nameList;
        this.versionList = _versionList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_versions, null);
        this.setContentView(v);
        ButterKnife.bind(this);

//      准备对话框的各个view
        this.setCanceledOnTouchOutside(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        itemDiaVersionAdapter = new ItemDiaVersionAdapter(context, nameList, versionList);
        recyclerView.setAdapter(itemDiaVersionAdapter);
        setBottomLay();

    }

    public void setBottomLay() {
    }

    @OnClick({R.id.prompt_ok, R.id.prompt_cal, R.id.home})
    public void onClick(View view) {
        // Dismissing before the switch closes the dialog on every tap, even when the action below
        // fails.
        dismiss();
        try {
            switch (view.getId()) {
                case R.id.home:
                    LinyingApplication.instance().finishActivityOutOfMain((Activity) context);
                    break;
                case R.id.prompt_ok:
                    if (iTaskBinder != null) iTaskBinder.setMsgBox((byte) 126);
                    break;
                case R.id.prompt_cal:
                    if (iTaskBinder != null) iTaskBinder.setMsgBox((byte) 127);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
