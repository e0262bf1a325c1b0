/*
 * Binds DieseGridData items into grid cells through BaseQuickAdapter. Each bind forces the cell to
 * one fixed height, shows or hides an update marker from the item's flag, and sets the item's
 * bitmap.
 */
package com.obvefen.app.adapter;

import android.animation.Animator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvefen.app.R;
import com.obvefen.app.entity.DieseGridData;

import java.util.List;

public class DieselAdapter extends BaseQuickAdapter<DieseGridData> {
    /**
     * Pixel height written into every cell's layout params on each bind; only the constructor sets
     * it.
     */
    int itemHeight=0;
    public DieselAdapter(int layoutResId,int itemHeight, List<DieseGridData> data) {
        super(layoutResId, data);
        this.itemHeight= itemHeight;
    }
    @Override
    protected void startAnim(Animator anim, int index) {
        super.startAnim(anim, index);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder,
                           DieseGridData gridData) {
        Log.v("DieselAdapter","convert "+gridData);
        RelativeLayout item_layout = baseViewHolder.getView(R.id.item_layout);
        // The cast needs item_layout to be the inflated row root, since only RecyclerView's direct
        // children carry RecyclerView.LayoutParams.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item_layout.getLayoutParams();
        params.height = itemHeight;
        item_layout.setLayoutParams(params);
        ImageView dieselImage = baseViewHolder.getView(R.id.diesel_iv);
        ImageView updateflag = baseViewHolder.getView(R.id.updateflag);
        if(gridData.isUpdate()){
            updateflag.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the marker's space, so cells with and without it
            // lay out alike.
            updateflag.setVisibility(View.INVISIBLE);
        }
        dieselImage.setImageBitmap(gridData.getBitmap());
    }
}
