/*
 * Shows version name and value pairs as RecyclerView rows, taking row i's two texts from index i
 * of two parallel lists.
 */
package com.obvefen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.R;

import java.util.List;

public class ItemDiaVersionAdapter extends RecyclerView.Adapter<ItemDiaVersionAdapter.ViewHolder> {
    Context context;
    List<String> verNames;
    List<String> verValues;
    public ItemDiaVersionAdapter(Context context, List<String> verNames, List<String> verValues) {
        super();
        this.context = context ;
        this.verNames= verNames;
        this.verValues= verValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the row itself, while the parent still supplies
        // layout params for the inflated root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dia_ver_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String verName= verNames.get(position);
        // verValues needs at least as many entries as verNames, or this get throws
        // IndexOutOfBoundsException for the extra rows.
        String verValue = verValues.get(position);
        holder.ver_name.setText(verName);
        holder.ver_value.setText(verValue);
    }

    @Override
    public int getItemCount() {
        // The row count follows verNames alone, so entries in verValues past its size are never
        // shown.
        return verNames.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ver_name;
        final TextView ver_value;
        public ViewHolder(View itemView) {
            super(itemView);
            ver_name = itemView.findViewById(R.id.dia_ver_name);
            ver_value = itemView.findViewById(R.id.dia_ver_value);

        }
    }
}
