/*
 * Shows a list of Motorcycle modules in a RecyclerView. Each row has a brand name, versions, a
 * progress bar, a checkbox and a brand logo. Fetch download callbacks arrive in onUpdate, which
 * finds the row by id and stores status, progress and error on the Motorcycle. It then either asks
 * for a payload rebind that only refreshes the progress views, or removes the row. Check marks
 * live in mCheckStates, keyed by adapter position: the checkbox listener fills it and
 * removeCheckState shifts it when a row goes. The logo is read from local files and compared with
 * getLogo_md5, with a fresh ImageLoader download when the disk cache copy doesn't match.
 */
package com.obvefen.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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

import com.briravo.utils.MGLog;
import com.briravo.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.listener.FetchListener;
import com.obvefen.app.R;
import com.obvefen.app.activity.UpdateModuleActivity;
import com.obvefen.app.entity.Motorcycle;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Is both the adapter and the Fetch listener, so the list it shows is the same list onUpdate
 * changes; callbacks find rows by Motorcycle id, not by position.
 */
public class ModuleUpdateAdapter extends RecyclerView.Adapter<ModuleUpdateAdapter.ViewHolder> implements FetchListener {

    Context context;
    /**
     * The list passed to the constructor is stored as is, not copied, so the REMOVED case in
     * onUpdate also shrinks the caller's list.
     */
    private List<Motorcycle> downloads = new ArrayList<>();
    int itemHeight;
    /**
     * Holds true only for checked positions; unchecked rows are deleted rather than stored as
     * false, so get(position, false) reads a missing key as unchecked.
     */
    public SparseBooleanArray mCheckStates = new SparseBooleanArray();

    public ModuleUpdateAdapter(Context context, List<Motorcycle> downloads, int itemHeight) {
        this.downloads = downloads;
        this.itemHeight = itemHeight;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_download, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Payload bind used by notifyItemChanged(position, "update") from onUpdate. With no payload it
     * does the full bind; otherwise it only refreshes the bar and percentage, so the logo and
     * checkbox aren't rebound on every progress tick. Any Throwable, such as a position no longer
     * in the list, is caught and the row is left as it was.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position, List<Object> payloads) {

        try {
            final Motorcycle download = downloads.get(position);


            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {


                holder.progressBar.setProgress(download.getProgress());
                // The stored progress runs up to 200 and the text shows half of it, so 150 appears
                // as 75%.
                holder.progressText.setText((download.getProgress() / 2) + "%");
                // 904: download path error, as the full bind shows it
                if (download.getStatus() == Fetch.STATUS_ERROR) {
                    holder.progressText.setText(R.string.act_update_module_download_path_error);
                }

            }

        } catch (Throwable e) {

        }


    }

    /**
     * Full bind: sizes the row, fills the texts, chooses the status text, loads the logo and wires
     * the checkbox. It also records the current position on the Motorcycle, so it has to run again
     * after a removal shifts rows.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.root_layout.getLayoutParams();

        // Every row gets the fixed height passed to the constructor.
        lp.height = itemHeight;
        holder.root_layout.setLayoutParams(lp);
        final Motorcycle download = downloads.get(position);
        download.setPosition(position);
        holder.titleTextView.setText(download.getBrand_name_zh());

        holder.versions_tv.setText(download.getVersions());

        // Rows already at the latest version get a disabled checkbox, so they can't be picked for
        // update.
        if (download.isneedUpdate() == false) {
            holder.progressText.setText(R.string.adapter_module_last_version);
            holder.checkbox_item.setEnabled(false);
        } else {

            int progress = download.getProgress() / 2;

            holder.progressText.setText(progress + "%");
            holder.checkbox_item.setEnabled(true);
            // 904: download path error
            if (download.getStatus() == Fetch.STATUS_ERROR) {
                holder.progressText.setText(R.string.act_update_module_download_path_error);
            }
        }

        System.out.println("状态=" + download.getStatus());
        // Checked last, so the success text replaces the version or percentage text chosen above.
        // Progress becomes 200, a value onUpdate never stores since it keeps only up to 199.
        if (download.isUpdateSuccess() == true) {

            download.setProgress(200);

            holder.progressText.setText(R.string.adapter_module_update_suss);

        }

        holder.progressBar.setProgress(download.getProgress());
        try {


            // An empty logo URL skips all logo work. A null one throws here and ends in the catch
            // below.
            if (!download.getBrand_logo().equals("")) {

                Bitmap bitmap = null;
                File cachedLogo = DiscCacheUtils.findInCache(download.getBrand_logo(), ImageLoader.getInstance().getDiscCache());
                final File backupLogo = new File(download.getPhotoPath() + "/car.pngex");

                File bundledLogo = new File(download.getPhotoPath() + "/car.png");

                // Prefer the cached logo, then the backup copy, then the bundled car.png
                File logoFile = cachedLogo == null || !cachedLogo.exists() ? backupLogo : cachedLogo;
                // Example: with no cache entry and no car.pngex, car.png is used; if that is
                // missing too, the download branch below runs.
                if (!logoFile.exists()) {
                    logoFile = bundledLogo;
                }
                if (logoFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                    // The cache is looked up again for the MD5 check, so even a decoded backup or
                    // car.png leads to a fresh download while the cached file is missing or
                    // differs from getLogo_md5.
                    File cachedLogoToCheck = DiscCacheUtils.findInCache(download.getBrand_logo(), ImageLoader.getInstance().getDiscCache());

                    if (!FileUtils.isSameFile(cachedLogoToCheck, download.getLogo_md5())) {
                        // Both caches are cleared and any pending display on this ImageView
                        // cancelled, so displayImage fetches from the network instead of reusing
                        // the rejected copy.
                        MemoryCacheUtils.removeFromCache(download.getBrand_logo(), ImageLoader.getInstance().getMemoryCache());
                        DiscCacheUtils.removeFromCache(download.getBrand_logo(), ImageLoader.getInstance().getDiscCache());
                        ImageLoader.getInstance().cancelDisplayTask(holder.iconImage);
                        ImageLoader.getInstance().displayImage(download.getBrand_logo(), holder.iconImage, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                // The downloaded file is verified again after loading; a mismatch
                                // evicts it from both caches, so the next bind tries again.
                                boolean isSame = UpdateModuleActivity.isSameFile(ImageLoader.getInstance().getDiscCache().get(imageUri), imageUri, download.getLogo_md5());
                                if (!isSame) {
                                    MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
                                    DiscCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiscCache());
                                    Log.v("1018PNG", "onBindViewHolder 文件下载损坏 " + download.getBrand_logo());

                                } else {
                                    //设置下载的图片到显示的ImageView中
                                    holder.iconImage.setImageBitmap(bitmap);

                                    // On a verified download, car.pngex is replaced by a copy of
                                    // the cached file, giving the fallback chain above a good
                                    // local copy if the cache is later cleared.
                                    if (backupLogo.exists()) {
                                        backupLogo.delete();
                                    }
                                    File file_src = ImageLoader.getInstance().getDiscCache().get(imageUri);
                                    try {
                                        org.apache.commons.io.FileUtils.copyFile(file_src, backupLogo, true);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    Log.v("1018PNG", "onBindViewHolder 文件下载完好 " + download.getBrand_logo());
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.v("1018PNG", "onBindViewHolder 文件下载失败 " + download.getBrand_logo());
                                MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
                                DiscCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiscCache());
                            }
                        });
                    } else {
                        // decodeFile gives null for an unreadable image, and then the view keeps
                        // its previous image.
                        if (bitmap != null) {
                            holder.iconImage.setImageBitmap(bitmap);
                        }
                        Log.v("1018PNG", "onBindViewHolder 文件已存在1 " + logoFile.getAbsolutePath() + " " + download.getBrand_logo() + " " + download.getLogo_md5());
                    }
                } else {

                    Log.v("1018PNG", "onBindViewHolder 需要下载文件 " + download.getBrand_logo());
                    // No local logo file exists at all, so the logo is downloaded and its cached
                    // file checked with UpdateModuleActivity.isSameFile; a mismatch or failure
                    // evicts it from both caches.
                    ImageLoader.getInstance().displayImage(download.getBrand_logo(), holder.iconImage, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            boolean isSame = UpdateModuleActivity.isSameFile(ImageLoader.getInstance().getDiscCache().get(imageUri), imageUri, download.getLogo_md5());
                            if (!isSame) {
                                MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
                                DiscCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiscCache());
                                Log.v("1018PNG", "onBindViewHolder 文件下载损坏 " + download.getBrand_logo());

                            } else {

                                if (backupLogo.exists()) {
                                    backupLogo.delete();
                                    File file_src = ImageLoader.getInstance().getDiscCache().get(imageUri);
                                    try {
                                        org.apache.commons.io.FileUtils.copyFile(file_src, backupLogo, true);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.v("1018PNG", "onBindViewHolder 文件下载完好 " + download.getBrand_logo());
                            }


                        }


                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Log.v("1018PNG", "onBindViewHolder 文件下载失败 " + download.getBrand_logo());
                            MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
                            DiscCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiscCache());
                        }
                    });
                }

            }
        } catch (Exception ex) {
            // Any failure in the logo steps shows a toast and is logged, and binding still goes on
            // to the checkbox.
            ToastUtil.show("图片资源未找到");
            LogUtils.logNet("UpdateModuleActivity onLoadingCancelled icon=" + Log.getStackTraceString(ex));
            ex.printStackTrace();
        }


        // The tag carries the position into the listener, which reads it from the view at the time
        // of the change.
        holder.checkbox_item.setTag(position);
        // The new listener must be attached before setChecked below; otherwise setChecked would
        // fire the listener left on this recycled holder and write the state into another row's
        // position and Motorcycle.
        holder.checkbox_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int tag = (int) buttonView.getTag();
                // Keeps the Motorcycle's own checked flag in step with mCheckStates.
                download.setChecked(isChecked);
                if (isChecked) {
                    mCheckStates.put(tag, true);
                } else {
                    mCheckStates.delete(tag);
                }
            }
        });

        MGLog.i(download.getBrand_name_zh() + ":" + download.isChecked() + mCheckStates.get(position, false));
        // This fires the listener just attached, which writes the same state back to mCheckStates
        // and the Motorcycle.
        holder.checkbox_item.setChecked(mCheckStates.get(position, false));
    }


    /**
     * Linear search by id; returns null when no item has that id, which onUpdate uses to ignore
     * callbacks for downloads not in this list.
     */
    public Motorcycle getDownload(long id) {
        for (Motorcycle download : downloads) {
            if (download.getId() == id) {
                return download;
            }
        }
        return null;
    }

    /**
     * Same scan giving the index, or -1 when the id is absent.
     */
    public int getPosition(long id) {
        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @Override
    public void onUpdate(long id, int status, int progress, long downloadedBytes, long fileSize, int error) {
        Log.v("onUpdate", "onUpdate status=" + status + " progress=" + progress + " downloadedBytes=" + downloadedBytes + " fileSize=" + fileSize);

        // Shown before the id lookup, so this toast appears even for a download that isn't in this
        // list.
        if (error == 904) {
            ToastUtil.show("当前网络不好，请确认网络通畅，或稍后再尝试!");
        }


        final Motorcycle download = getDownload(id);
        if (download != null) {
            // Cannot be -1 here, because getDownload just found the same id.
            int position = getPosition(id);
            switch (status) {
                // 905: download removed
                case Fetch.STATUS_REMOVED: {
                    downloads.remove(position);
                    // The check states of the rows below move up with them, and their rebind
                    // renews the checkbox tags.
                    removeCheckState(mCheckStates, position, downloads.size());
                    notifyItemRemoved(position);
                    // Rebinds every row from the removed position to the end, so each shifted
                    // Motorcycle records its new position.
                    notifyItemRangeChanged(position, downloads.size() - position);
                    break;
                }
                default: {

                    download.setStatus(status);
                    // Only values up to 199 are stored, so a report of 200 or more never reaches
                    // the success value that the full bind sets.
                    if (progress <= 199) {
                        download.setProgress(progress);
                    }
                    download.setError(error);
                    // The "update" payload routes to the partial bind, which refreshes only the
                    // bar and the text.
                    notifyItemChanged(position, "update");

                    break;
                }
            }
        }

    }

    public SparseBooleanArray getmCheckStates() {
        return mCheckStates;
    }

    /**
     * Drops a removed row's check state and moves the states of the rows below it up one place.
     * size is the row count after the removal. ModuleItemUpdateAdapter keeps its checks the same way.
     */
    static void removeCheckState(SparseBooleanArray checkStates, int position, int size) {
        // Example: checked {1, 3} in four rows, remove row 1, size 3. i=1 deletes 1 and row 2 is
        // unchecked; i=2 deletes 2 and copies 3's true into 2. Then 3 is deleted, leaving {2}, the
        // old row 3 at its new place.
        for (int i = position; i < size; i++) {
            checkStates.delete(i);
            if (checkStates.get(i + 1)) {
                checkStates.put(i, true);
            }
        }
        // The old last position, now past the end, is cleared, because the loop only writes up to
        // size - 1.
        checkStates.delete(size);
    }

    /**
     * Looks up each row view once, so later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final ProgressBar progressBar;
        final TextView progressText;
        final TextView hint_text;
        final ImageView iconImage;
        final CheckBox checkbox_item;
        final TextView versions_tv;
        final LinearLayout root_layout;

        ViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            versions_tv = itemView.findViewById(R.id.versions_tv);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressText = itemView.findViewById(R.id.progress_text);
            hint_text = itemView.findViewById(R.id.hint_text);
            iconImage = itemView.findViewById(R.id.icon_image);
            checkbox_item = itemView.findViewById(R.id.checkbox_item);
            root_layout = itemView.findViewById(R.id.root_layout);
        }

    }


}
