/*
 * Shows at most the first three strings of a list as fixed-height rows. Taps and long presses on a
 * row go to a listener registered through setOnItemClickLitener, together with the position the
 * row had when it was bound.
 */
package com.obvefen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.R;

import java.util.List;

public class ItemVersionAdapter extends RecyclerView.Adapter<ItemVersionAdapter.ViewHolder> {
    Context context;
    int itemHeight;
    List<String> datas;

    public ItemVersionAdapter(Context context, List<String> datas, int itemHeight) {
        super();
        this.context = context;
        this.itemHeight=itemHeight;
        this.datas=datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_version, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String content= datas.get(position);
        holder.titleTextView.setText(content);

        // The cast relies on tab_layout being the inflated row root, the only view whose params
        // come from RecyclerView.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();
        params.height = itemHeight;
        holder.linearLayout.setLayoutParams(params);

        // Each bind replaces both listeners, and the position they report is the one from this
        // bind; a row moved later without a rebind reports its old position.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so it may be set after
                // binding but must be set before the first click or long press.
                mOnItemClickLitener.onItemClick(v,position);
            }
        });
        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemClickLitener.onItemLongClick(v,position);
                // The long press is consumed, so releasing it does not also fire onItemClick.
                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        // Caps the row count at three: a list of 5 shows 3 rows, a list of 2 shows 2, and an empty
        // list shows none.
        return datas.size()<=3 ? datas.size():3;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final RelativeLayout linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.tab_text);
            linearLayout = itemView.findViewById(R.id.tab_layout);
        }
    }
}
