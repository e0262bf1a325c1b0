/*
 * Lists downloadable update packages with titles, notes, progress bars, check boxes and status
 * text, and serves as the Fetch listener that drives them. Fetch calls onUpdate, which finds the
 * item by id and either removes its row or stores the new status and progress. A progress change
 * triggers a payload-only rebind, while a finished download triggers a full rebind. A full bind of
 * a finished item starts extracting its archive with ZipUtils; on success it tells the
 * ActionListener, marks the item and rebinds the row to show the result. Check states live both in
 * each item and in a position-keyed SparseBooleanArray that callers can read.
 */
package com.obvefen.app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.listener.FetchListener;
import com.obvefen.app.AppInterface.ActionListener;
import com.obvefen.app.R;
import com.obvefen.app.entity.MotorcycleItem;
import com.obvefen.app.utils.ZipUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class ModuleItemUpdateAdapter extends RecyclerView.Adapter<ModuleItemUpdateAdapter.ViewHolder> implements FetchListener {
    Context context;
    int itemHeight;
    /**
     * Holds the list reference given to the constructor, so the removal in onUpdate changes the
     * caller's list too.
     */
    private List<MotorcycleItem> downloads = new ArrayList<>();
    /**
     * Keys are adapter positions, and only checked rows have an entry, because unchecking deletes
     * the key.
     */
    private SparseBooleanArray mCheckStates=new SparseBooleanArray();  //用于保存所有Item的选中状态
    /** Archives whose extraction has started and not yet reported back. */
    private final Set<String> extracting = new HashSet<>();

    public ModuleItemUpdateAdapter(Context context,ActionListener actionListener,List<MotorcycleItem> motorcycles, int itemHeight) {
        super();
        this.actionListener = actionListener;
        this.downloads=motorcycles;
        this.itemHeight=itemHeight;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_item_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        MotorcycleItem download = downloads.get(position);

        // An empty payload list means a full rebind. A non-empty one comes from onUpdate's
        // "update" payload and refreshes only progress and status text, leaving the title, notes
        // and checkbox untouched.
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }else{
            holder.progressBar.setProgress(download.getProgress());
            // The percentage is written first and stays unless the status below replaces it with
            // an error, pause or queued message; other statuses keep the percentage.
            holder.progressText.setText(download.getProgress() + "%");
            int status = download.getStatus();
            // Fetch 下载状态码
            switch (status) {
                case Fetch.STATUS_ERROR:
                    holder.progressText.setText(R.string.adapter_module_update_download_error);
                    break;
                case Fetch.STATUS_PAUSED:
                    holder.progressText.setText(R.string.adapter_module_update_download_pause);
                    break;
                case Fetch.STATUS_QUEUED:
                    holder.progressText.setText(R.string.adapter_module_update_download_start);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The cast holds only while root_layout is the inflated row root.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.root_layout.getLayoutParams();
        params.height = itemHeight;
        holder.root_layout.setLayoutParams(params);
        final MotorcycleItem download = downloads.get(position);
        holder.titleTextView.setText(download.getVersions());
        holder.update_notes.setText(download.getUpnotes());
        holder.progressBar.setProgress(download.getProgress());
        holder.progressText.setText(download.getProgress() + "%");
        // The previous binding's listener goes first, so this setChecked cannot write into the
        // item and position this recycled row showed before.
        holder.checkbox_item.setOnCheckedChangeListener(null);
        holder.checkbox_item.setChecked(download.isChecked());
        holder.checkbox_item.setTag(position); //将CheckBox的Tag值设为Item的位置Position
        holder.checkbox_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                download.setChecked(isChecked);
                int position = (Integer) buttonView.getTag();
                if (isChecked) {
                    mCheckStates.put(position, true);  //保存状态
                } else {
                    mCheckStates.delete(position);
                }
            }
        });
        // The item's own flag is applied while no listener is attached; this second setChecked
        // then applies mCheckStates. If the two disagree, this call fires the new listener, which
        // copies mCheckStates' value back into the item.
        holder.checkbox_item.setChecked(mCheckStates.get(position, false)); //根据状态重新绑定

        // Fetch 下载状态码
        switch (download.getStatus()) {
            case Fetch.STATUS_ERROR:
                holder.progressText.setText(R.string.adapter_module_update_download_error);
                break;
            case Fetch.STATUS_DONE://下载完成，解压更新包
                if(download.isUpdateSuccess()){
                    holder.progressText.setText(R.string.adapter_update_module_update_suss);
                }else{
                    holder.progressText.setText(R.string.adapter_udpate_module_updating);
                    try {
                        // Extraction starts on a full bind with status 903 until the item is
                        // marked successful, unless an extraction of this archive is still
                        // running. Only a true result changes anything; false or a thrown
                        // exception leaves the "updating" text.
                        if (extracting.add(download.getDownloadUrl())) {
                        ZipUtils.exactFiles(download.getDownloadUrl(), download.getOutFolderUrl(), new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                // The entry is cleared on either result, so after a false result
                                // the next full bind can start another extraction.
                                extracting.remove(download.getDownloadUrl());
                                if(success){
                                    // The listener hears of success before the item is marked, and
                                    // the rebind below then finds isUpdateSuccess true.
                                    actionListener.updateFinished(success);
                                    download.setUpdateSuccess(success);
                                    //更新完成: the row shows it in the holder it has now, which a
                                    // rebind during the extraction may have changed
                                    int at = downloads.indexOf(download);
                                    if (at >= 0) {
                                        notifyItemChanged(at);
                                    }
                                }
                            }
                        });
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                break;
            case Fetch.STATUS_PAUSED:
                holder.progressText.setText(R.string.adapter_module_update_download_pause);
                break;
            case Fetch.STATUS_QUEUED:
                holder.progressText.setText(R.string.adapter_module_update_download_start);
                break;
            default:
                break;
        }
    }

    /**
     * Linear search that returns the first item with this id, or null when none matches.
     */
    public MotorcycleItem getDownload(long id) {
        for (MotorcycleItem download : downloads) {
            if (download.getId() == id) {
                return download;
            }
        }
        return null;
    }

    /**
     * Same search as getDownload, returning the index or -1; onUpdate calls it only after
     * getDownload found the item, so there it is never -1.
     */
    public int getPosition(long id) {
        for (int position = 0; position < downloads.size(); position++) {
            MotorcycleItem download = downloads.get(position);
            if (download.getId() == id) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @Override
    public void onUpdate(long id, int status, int progress, long downloadedBytes, long totalBytes, int error) {
        MotorcycleItem item = getDownload(id);
        if (item != null) {
            int position = getPosition(id);
            if (status == Fetch.STATUS_REMOVED) {
                downloads.remove(position);
                // The check states of the rows below move up with them, and their rebind renews
                // the checkbox tags.
                ModuleUpdateAdapter.removeCheckState(mCheckStates, position, downloads.size());
                this.notifyItemRemoved(position);
                // Rows from the removed position to the end are rebound, so their tags and check
                // boxes match their new places; removing position 1 of 4 rebinds positions 1 and
                // 2.
                this.notifyItemRangeChanged(position, downloads.size() - position);
            } else {
                item.setStatus(status);
                item.setProgress(progress);
                item.setError(error);
                // A finished download needs the full bind, since only onBindViewHolder without a
                // payload starts extraction; other statuses need only the lighter payload bind.
                if(status == Fetch.STATUS_DONE){
                    this.notifyItemChanged(position);
                }else{
                    this.notifyItemChanged(position,"update");
                }
            }
        }
    }

    private final ActionListener actionListener;

    /**
     * Returns the live array rather than a copy, so changes made through it affect later binds.
     */
    public SparseBooleanArray getmCheckStates() {
        return mCheckStates;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView update_notes;
        final ProgressBar progressBar;
        final TextView progressText;
        final ImageView iconImage;
        final CheckBox checkbox_item;
        final LinearLayout root_layout;
        ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            update_notes= itemView.findViewById(R.id.update_notes);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressText = itemView.findViewById(R.id.progress_text);
            iconImage = itemView.findViewById(R.id.icon_image);
            checkbox_item= itemView.findViewById(R.id.checkbox_item);
            root_layout= itemView.findViewById(R.id.root_layout);
        }
    }
}
