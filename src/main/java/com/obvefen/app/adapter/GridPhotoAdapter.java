/*
 * Binds Photos into grid cells of one fixed height through BaseQuickAdapter and hands each cell's
 * image view to Universal Image Loader to load from the photo's URI.
 */
package com.obvefen.app.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvefen.app.R;
import com.obvefen.app.entity.Photos;

import java.util.List;

public class GridPhotoAdapter extends BaseQuickAdapter<Photos> {
    private int height;
    public GridPhotoAdapter(int layoutResId, List<Photos> data,int height) {
        super(layoutResId, data);
        this.height=height;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Photos photos) {
        LinearLayout photolayout = baseViewHolder.getView(R.id.photo_layout);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) photolayout.getLayoutParams();
        params.height = this.height;
        photolayout.setLayoutParams(params);

        ImageView photo = baseViewHolder.getView(R.id.photo_iv);
        // Loading runs asynchronously into the given view; ImageLoader has to be initialized with
        // a configuration before the first bind, or this call throws.
        ImageLoader.getInstance().displayImage(photos.getPhotoUri(),photo);
    }
}
