/*
 * Shows a full-window menu of four tiles and sends a tap on one of them to the matching screen.
 * onCreate inflates the layout, styles each tile through one of the setBtn overloads and registers
 * this dialog as the tiles' click listener; a tap on the root view only dismisses. onClick first
 * asks MainPersenterImpl for a local activation check, passing this dialog as the MainViewInfo so
 * the presenter can call back into reqActiveDialog. Only after the check passes does it start an
 * activity or show a notice, and then it closes the dialog.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvefen.app.R;
import com.obvefen.app.activity.HelpActivity;
import com.obvefen.app.activity.ModuleActivity;
import com.obvefen.app.activity.UpdateModuleActivity;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.activity.mainActivity.MainPersenterImpl;
import com.obvefen.app.activity.mainActivity.MainViewInfo;

public class DialogHelp extends BaseDialog implements View.OnClickListener, MainViewInfo {
    ClickCallback clickCallback;

    public DialogHelp(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog fills the window. onStart runs on every show, so the size and the flags below
        // are applied again each time.
        WindowManager.LayoutParams layoutParams=getWindow().getAttributes();
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        // This flag set hides both the status bar and the navigation bar and lets the layout
        // extend under them, so the tiles cover the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view= getLayoutInflater().inflate(R.layout.dialog_help,null,false);
        // A tap on the root view outside the tiles closes the dialog, because each tile handles
        // its own taps through the listeners set below.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setBtn(view.findViewById(R.id.fun_update),R.drawable.gree_1,R.drawable.update,R.string.model_update);
        // The database label goes through Html.fromHtml so that markup inside the string resource
        // is rendered, which selects the Spanned overload of setBtn.
        setBtn(view.findViewById(R.id.database),R.drawable.blue1,R.drawable.help,Html.fromHtml(getContext().getString(R.string.data_base)));
        setBtn(view.findViewById(R.id.supporrt),R.drawable.green2,R.drawable.support,R.string.tech_support);
        setBtn(view.findViewById(R.id.htool),R.drawable.blue2,R.drawable.mechanical,R.string.advanced_tools);
        setCanceledOnTouchOutside(false);
        view.findViewById(R.id.fun_update).setOnClickListener(this);
        view.findViewById(R.id.htool).setOnClickListener(this);
        view.findViewById(R.id.supporrt).setOnClickListener(this);
        view.findViewById(R.id.database).setOnClickListener(this);

        getWindow().setWindowAnimations(R.style.help_pop_anim);
    }
    /**
     * Styles one tile by setting its background, the icon in its child R.id.img and the label in
     * its child R.id.text, so every tile layout must contain both ids or the calls on them fail.
     */
    void setBtn(View btn, int drawableBkg, int drawableImg, int nameRes){
        btn.setBackgroundResource(drawableBkg);

        ((ImageView)btn.findViewById(R.id.img)).setImageResource(drawableImg);
        TextView label = btn.findViewById(R.id.text);
        // A label id that does not resolve leaves the label empty instead of throwing, because the
        // NotFoundException below is caught and ignored.
        String name = "";
        try {
            name = getContext().getString(nameRes);
        } catch (Resources.NotFoundException e) {
        }
        label.setText(name);
    }
    void setBtn(View btn, int drawableBkg, int drawableImg, String name){
        btn.setBackgroundResource(drawableBkg);

        ((ImageView)btn.findViewById(R.id.img)).setImageResource(drawableImg);
        ((TextView)btn.findViewById(R.id.text)).setText(name);
    }
    void setBtn(View btn, int drawableBkg, int drawableImg, Spanned name){
        btn.setBackgroundResource(drawableBkg);

        ((ImageView)btn.findViewById(R.id.img)).setImageResource(drawableImg);
        ((TextView)btn.findViewById(R.id.text)).setText(name);
    }

    @Override
    public void onClick(View v) {
        // Any view whose id is not back goes through the activation check first. When the check
        // fails, the method returns before dismiss and the dialog stays open.
        if(v.getId() != R.id.back){
            if(!new MainPersenterImpl(v.getContext(), this).checkLocalActive()) return;
        }
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.htool:
                mIntent = new Intent();
                mIntent.putExtra("path", "obvefen/Diagnosis/Obd");
                v.getContext().startActivity(mIntent.setClass(v.getContext(), ModuleActivity.class));
                break;
            case R.id.database:
                mIntent = new Intent();
                // HelpActivity gets the page address in the url extra.
                mIntent.putExtra("url", "http://help.example/android.php?token=YOUR_TOKEN_HERE");
                mIntent.setClass(v.getContext(), HelpActivity.class);
                v.getContext().startActivity(mIntent);
                break;
            case R.id.fun_update:
                getContext().startActivity(new Intent().setClass(v.getContext(), UpdateModuleActivity.class));
                break;
            // This tile only shows a notice through the hosting activity. The cast requires the
            // dialog's context to be a BaseActivity, or it throws ClassCastException.
            case R.id.supporrt:
                ((BaseActivity)context).showActiveDialog("此功能模块尚未开放", 3);
                break;
        }
        // Reached for every id once the check has passed, including ids that match no case, so
        // each such tap closes the dialog.
        dismiss();
    }

    /**
     * Called back by MainPersenterImpl, which holds this dialog as its MainViewInfo. Each call
     * opens a new DialogActive on the same context.
     */
    @Override
    public void reqActiveDialog(String lpszMsg, Integer top_img) {
        new DialogActive(context, lpszMsg, top_img).show();
    }

    @Override
    public void reqActiveDialog(String lpszMsg) {
        new DialogActive(context, lpszMsg).show();
    }


    public interface ClickCallback {
        public void viewClick(int id);
    }
}
