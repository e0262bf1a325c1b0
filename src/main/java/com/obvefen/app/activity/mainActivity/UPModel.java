/*
 * Brings the local diagnosis packages up to date with the server's package list for the current
 * VCI. downloadFile asks the server for that list, and a successful reply goes to screen, which
 * runs on its own thread. screen picks the entries whose folder is missing, empty or older than
 * the server version, trims old version folders, and then downloads each chosen package in turn
 * through loadZipFile. Progress goes out as an integer from 0 to 100 through consumer, status text
 * through tip, and failures through errResult. isInside keeps the package folder and the zip file
 * under their base folders, and after extraction loadImage saves the brand logo beside the
 * package.
 */
package com.obvefen.app.activity.mainActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.core.util.Consumer;

import com.briravo.entity.ReqResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.MotorcycleAll;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.ZipUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

public class UPModel {

    //下载车系文件
    public static void downloadFile(Context context, Consumer<Integer> consumer, Consumer<String> errResult, Consumer<String> tip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // enqueue sends the request asynchronously, so this thread ends right after
                    // queueing. Only errors thrown while building or queueing reach the catch
                    // below, and those are printed but never sent to errResult.
                    HttpMethods.getServerApi()
                            .motorcycleAll(ActiveObject.getInstance().getVci())
                            .enqueue(new Callback<ReqResponse<List<MotorcycleAll>>>() {
                                @Override
                                public void onResponse(Call<ReqResponse<List<MotorcycleAll>>> call, Response<ReqResponse<List<MotorcycleAll>>> response) {
                                    if (!response.isSuccessful()) {
                                        System.out.println("失败一个下载");
                                        errResult.accept(response.message());
                                    } else {
                                        // isSuccessful accepts any 2xx code, so this second check
                                        // also rejects replies such as 204.
                                        if (response.code() != HttpURLConnection.HTTP_OK) {
                                            System.err.println(response.message());
                                            errResult.accept(response.message());
                                        } else {
                                            // The reply wraps its data in a code field. Only code
                                            // 1 counts as success; any other code sends the
                                            // server's message to errResult.
                                            if (response.body().getCode() == 1) {
                                                List<MotorcycleAll> list = response.body().getData();
                                                System.out.println("list.size()=" + list.size());
                                                screen(list, consumer, errResult, tip);
                                            } else {
                                                errResult.accept(response.body().getMessage());
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ReqResponse<List<MotorcycleAll>>> call, Throwable t) {
                                    // Network or parsing failures end here. screen is not called,
                                    // so no progress is reported.
                                    errResult.accept(t.getMessage());
                                    t.printStackTrace();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Works in two passes on a new thread. The first builds down_list from the local folders and
     * may delete old version folders; the second downloads the listed packages one after another.
     * Any exception in either pass stops the remaining work and sends its message to errResult, so
     * a failed download also stops every package after it.
     */
    public static void screen(List<MotorcycleAll> list, Consumer<Integer> consumer, Consumer<String> errResult, Consumer<String> tip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty list means there is nothing to update, so progress jumps to
                    // 100 without any tip.
                    if (list == null || list.size() == 0) {
                        consumer.accept(100);
                        return;
                    }
                    List<MotorcycleAll> down_list = new ArrayList<>();
                    for (MotorcycleAll vo : list) {
                        MotorcycleAll.DownloadBean box = vo.getList();
                        //总路径
                        String allPath = LinyingConfig.diagnosisPath() + box.getPath();
                        System.out.println("总路径=" + allPath);

                        File allFile = new File(allPath);
                        // getCanonicalPath resolves '..' in the server-given path. An entry whose
                        // folder would lie outside the diagnosis folder is skipped without telling
                        // the caller.
                        if (!isInside(LinyingConfig.diagnosisPath(), allFile)) {
                            System.err.println("路径不在诊断目录内=" + allPath);
                            continue;
                        }
                        //是否存在
                        if (!allFile.exists()) {
                            down_list.add(vo);
                        } else {
                            //获取里面的子目录
                            File[] file_list = allFile.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File pathname) {
                                    if (pathname.isDirectory()) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            if (file_list.length == 0) {
                                down_list.add(vo);
                            } else {
                                //当前最大版本
                                int old_max_version = FileUtils.formatVersionCode(file_list[0].getName());
                                //摘出当前最大版本
                                for (File v : file_list) {
                                    System.out.println(v.getName());
                                    int temp_v = FileUtils.formatVersionCode(v.getName());
                                    if (temp_v > old_max_version) {
                                        old_max_version = temp_v;
                                    }
                                }
                                //服务器最大版
                                int new_max_version = FileUtils.formatVersionCode(box.getVersions());
                                if (new_max_version > old_max_version) {
                                    down_list.add(vo);
                                }
                                //---------------------------修改或保留文件夹
                                Arrays.sort(file_list, new Comparator<File>() {
                                    @Override
                                    public int compare(File a, File b) {
                                        long result = a.lastModified() - b.lastModified();
                                        if (result > 0) {
                                            return 1;
                                        } else if (result == 0) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    }

                                    @Override
                                    public boolean equals(Object obj) {
                                        return true;
                                    }
                                });
                                for (File b : file_list) {
                                    System.out.println("排序后的文件顺序=" + b.getName());
                                }
                                // Runs whether or not a download was queued. With four or more
                                // folders the two oldest are removed, so four leave two and five
                                // leave three; three or fewer are all kept.
                                if (file_list.length > 3) {
                                    //删除最旧的两个版本
                                    File a1 = file_list[0];
                                    File a2 = file_list[1];
                                    FileUtils.deleteDir(a1);
                                    FileUtils.deleteDir(a2);
                                }
                            }
                        }
                    }
                    int down_length = down_list.size();
                    System.out.println("需要下载的文件总个数=" + down_length);
                    // When nothing needs downloading, the user gets one tip and progress 100.
                    // Otherwise two tips are sent, the first carrying the count.
                    if (down_length == 0) {
                        tip.accept(LinyingApplication.instance().getString(R.string.d_hint_101));
                        consumer.accept(100);
                        return;
                    } else {
                        tip.accept(LinyingApplication.instance().getString(R.string.d_hint_102) + " " + down_length + " " + LinyingApplication.instance().getString(R.string.d_hint_103));
                        tip.accept(LinyingApplication.instance().getString(R.string.d_hint_104));
                    }
                    int i = 0;
                    // Downloads run one at a time on this thread. A thrown IOException leaves the
                    // loop for the catch below.
                    for (MotorcycleAll vo : down_list) {
                        ++i;
                        MotorcycleAll.DownloadBean box = vo.getList();
                        //总路径
                        String all_path = LinyingConfig.diagnosisPath() + box.getPath();
                        //开始下载文件&&png图片
                        loadZipFile(box.getPatch_url(), all_path, box.getBrand_logo(), errResult);
                        tip.accept(LinyingApplication.instance().getString(R.string.d_hint_105) + " " + (i + 1) + " " + LinyingApplication.instance().getString(R.string.d_hint_106));
                        //总进度
                        double temp_result = (i + 0.0) / (down_length + 0.0) * 100;
                        System.out.println("总进度=" + temp_result);
                        consumer.accept((int) temp_result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errResult.accept(e.getMessage());
                }
            }
        }).start();
    }

    //下载并解压升级包: a failed download throws; a failed extraction, which ends later, goes to errResult
    private static void loadZipFile(String downUrl, String zipFilePath, String imgUrl, Consumer<String> errResult) throws IOException {
        try {
            // Keeps the leading '/', so a URL ending in '/pkg.zip' gives '/pkg.zip', which is
            // appended straight to zipFilePath. A URL with no '/' makes substring throw.
            String fileName = downUrl.substring(downUrl.lastIndexOf("/"), downUrl.length());
            // The canonical check rejects names that would resolve outside zipFilePath. This case
            // returns quietly, with no error for the caller.
            if (!isInside(zipFilePath, new File(zipFilePath + fileName))) {
                Log.v("loadFile", "文件路径不在目标目录内 " + fileName);
                return;
            }
            //1.创建URL
            URL url = new URL(downUrl);
            System.out.println("文件下载链接=" + downUrl);
            //2.打开链接，获取HttpURLConnection对象
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //4.发送请求
            connection.connect();
            // Only status 200 leads to a download. Any other status becomes an IOException
            // carrying the code and message.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //5.获取流
                InputStream inputStream = connection.getInputStream();
                //6.判断压缩文件是否存在，不存在就重新创建
                File file = new File(zipFilePath + fileName);
                // An existing zip is deleted and recreated so the new bytes never mix with an
                // older download. Parent folders are created only when the file is new.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } else {
                    file.delete();
                    file.createNewFile();
                }
                //7.文件流写进
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                int n = inputStream.read(buffer);
                while (n > 0) {
                    out.write(buffer, 0, n);
                    n = inputStream.read(buffer);
                }
                out.close();
                //8.断开链接
                connection.disconnect();
                Log.v("loadFile", "准备解压 file=" + file.getAbsolutePath() + " " + file.getParentFile().getAbsolutePath());
                //9.解压
                ZipUtils.exactFiles(file.getAbsolutePath(), file.getParentFile().getAbsolutePath(), new Action1<Boolean>() {
                    @Override
                    public void call(Boolean extracted) {
                        if (extracted) {
                            file.delete();
                            Log.v("loadFile", "解压成功");
                            loadImage(imgUrl, zipFilePath + "/car.pngex");
                        } else {
                            Log.v("loadFile", "解压失败,请检查服务器升级文件的压缩报格式是否正确");
                            errResult.accept("解压失败,请检查服务器升级文件的压缩报格式是否正确");
                        }
                    }
                });
            } else {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }
        } catch (Throwable throwable) {
            Log.v("loadFile", "onResponse", throwable);
            throwable.printStackTrace();
            throw throwable;
        }
    }

    /**
     * True when file is base itself or lies below it, comparing canonical paths so '..' and links
     * are resolved. The separator is added to the prefix so that a base of diag does not accept
     * diag2/file.
     */
    private static boolean isInside(String base, File file) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.equals(basePath) || target.startsWith(prefix);
    }

    //下载图片
    private static void loadImage(String url, final String imgPath) {
        // ImageLoader fetches the image and reports back through this listener, so this method
        // returns before the logo is saved.
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Copies the loader's cached file rather than re-encoding loadedImage. Any
                // IOException during the copy is dropped, so a missing logo goes unreported.
                try {
                    // 拷贝图片缓存文件
                    File cacheFile = ImageLoader.getInstance().getDiscCache().get(imageUri);
                    FileChannel srcChannel = new FileInputStream(cacheFile).getChannel();
                    FileChannel dstChannel = new FileOutputStream(imgPath).getChannel();
                    srcChannel.transferTo(0, cacheFile.length(), dstChannel);
                    srcChannel.close();
                    dstChannel.close();
                    System.out.println("图片下载完成");
                } catch (IOException e) {
                }
            }

            // A failed logo load is only logged. It never reaches errResult, so the package still
            // counts as updated.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.v("1018PNG", "handleData 文件下载失败 ");
            }
        });
    }

}
