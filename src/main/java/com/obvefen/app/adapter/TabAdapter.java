/*
 * Feeds a RecyclerView from a TabName list that the adapter keeps by reference and never copies.
 * Each bind reads the name and checked flag from that list. A caller that moves the checked flag
 * must therefore notify the adapter before the highlight moves. Taps are forwarded with the bound
 * position to an optional listener, set through setOnItemClickLitener.
 */
package com.obvefen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.R;
import com.obvefen.app.entity.TabName;

import java.util.List;

/**
 * The category tabs of the update centre, one row per tab, each forced to itemHeight. The checked
 * tab is highlighted; a tap goes to the listener.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> {
    Context context;
    /**
     * Height in pixels, written into each row's layout params; it overrides the height given in
     * the layout.
     */
    int itemHeight;
    List<TabName> datas;

    public TabAdapter(Context context, List<TabName> datas, int itemHeight) {
        super();
        this.context = context;
        this.itemHeight = itemHeight;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and false gives the row RecyclerView.LayoutParams without
        // attaching it, and the cast in onBindViewHolder relies on that.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_version, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TabName tab = datas.get(position);
        holder.titleTextView.setText(tab.getName());

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();
        params.height = itemHeight;
        holder.linearLayout.setLayoutParams(params);

        // layout_version's white text is for ItemVersionAdapter's rows on the dark screen; a tab is
        // drawn on a light or a green background, so its text is dark.
        holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.row_text));
        // Both branches set a background because holders are recycled: without the else, a row
        // reused after showing a checked tab would stay green.
        if (tab.isChecked()) {
            holder.linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
        } else {
            holder.linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.item_click_white));
        }

        // The listener keeps the position from this bind, so after inserts or removals the adapter
        // must be notified for taps to report current indexes.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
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
