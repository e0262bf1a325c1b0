/*
 * Binds DieseData entries as list rows of one fixed height through BaseQuickAdapter. Each row
 * shows the item's trimmed name on a background chosen from the item's flag or, failing that, from
 * the row position.
 */
package com.obvefen.app.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvefen.app.R;
import com.obvefen.app.entity.DieseData;

import java.util.List;

public class DieselAdapterList extends BaseQuickAdapter<DieseData> {
    /**
     * Holds the same list reference that was passed to the base adapter.
     */
    List<DieseData> data;
    int itemHeight;

    public DieselAdapterList(int layoutResId, List<DieseData> data, int itemHeight) {
        super(layoutResId, data);
        this.data = data;
        this.itemHeight = itemHeight;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DieseData dieseData) {
        LinearLayout item_layout= baseViewHolder.getView(R.id.item_layout);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item_layout.getLayoutParams();
        params.height = itemHeight;
        item_layout.setLayoutParams(params);
        // A flagged row gets solid green whatever its position; otherwise rows alternate, so
        // positions 0, 1 and 2 get white, gray and white.
        if(dieseData.isBgFlag()){
            item_layout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.green));
        }else if(baseViewHolder.getPosition()%2==0){
            item_layout.setBackground(ContextCompat.getDrawable(mContext,R.drawable.item_click_white));
        }else{
            item_layout.setBackground(ContextCompat.getDrawable(mContext,R.drawable.item_click_gray));
        }
        TextView textView=  baseViewHolder.getView(R.id.diesel_tv);
        // A null name would throw here, so every item needs one.
        textView.setText(dieseData.getName().trim());
    }
}
