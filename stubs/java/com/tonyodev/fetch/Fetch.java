/*
 * Stand-in for Fetch v1 (com.tonyodev.fetch.Fetch), the download manager: a request (url, file
 * path) is downloaded over OkHttp to its file on a worker thread, at most "concurrent downloads
 * limit" at a time. Every handle (getInstance/newInstance) shares one store of requests and has
 * its own listeners; status and progress reach the listeners of every live handle on the main
 * thread. Requests live for the process only.
 */
package com.tonyodev.fetch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;
import com.tonyodev.fetch.request.RequestInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * All handles share one static store whose monitor guards every job. Each download runs on its own
 * thread, and a per-job generation number, bumped by pause, remove and restart, makes an older
 * worker drop its results instead of overwriting the job. Listener updates are posted from a
 * snapshot taken under that lock, so they reach the main thread in the order the store changed.
 * Unlike the library, which keeps its requests in a database behind a service, nothing here
 * outlives the process.
 */
public final class Fetch {

    public static final int STATUS_QUEUED = 900;
    public static final int STATUS_DOWNLOADING = 901;
    public static final int STATUS_PAUSED = 902;
    public static final int STATUS_DONE = 903;
    public static final int STATUS_ERROR = 904;
    public static final int STATUS_REMOVED = 905;

    public static final int NETWORK_ALL = 200;
    public static final int NETWORK_WIFI = 201;

    public static final int DEFAULT_EMPTY_VALUE = -1;

    public static final int ERROR_FILE_NOT_CREATED = -101;
    public static final int ERROR_CONNECTION_TIMED_OUT = -104;
    public static final int ERROR_UNKNOWN_HOST = -105;
    public static final int ERROR_HTTP_NOT_FOUND = -106;
    public static final int ERROR_SERVER_ERROR = -111;
    public static final int ERROR_UNKNOWN = -118;

    private static final Store STORE = new Store();

    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean released;

    private Fetch() {
        STORE.handles.add(this);
    }

    public static Fetch getInstance(Context context) {
        return new Fetch();
    }

    public static Fetch newInstance(Context context) {
        return new Fetch();
    }

    /**
     * @return the new request's id, or -1 when a request for the same file is already held
     */
    public long enqueue(Request request) {
        check();
        return STORE.enqueue(request);
    }

    public void pause(long id) {
        check();
        STORE.pause(id);
    }

    /** Starts a paused (or failed) request again. */
    public void resume(long id) {
        check();
        STORE.restart(id, false);
    }

    /** Starts a request again unless it is queued or downloading. */
    public void retry(long id) {
        check();
        STORE.restart(id, true);
    }

    /** Removes the request and deletes its file. */
    public void remove(long id) {
        check();
        STORE.remove(id, true);
    }

    /** Removes every request and deletes their files. */
    public void removeAll() {
        check();
        for (RequestInfo info : STORE.infos()) {
            STORE.remove(info.getId(), true);
        }
    }

    /** Removes every request but keeps the files. */
    public void removeRequests() {
        check();
        for (RequestInfo info : STORE.infos()) {
            STORE.remove(info.getId(), false);
        }
    }

    public List<RequestInfo> get() {
        check();
        return STORE.infos();
    }

    /** The request with the same url and file path, or null. */
    public RequestInfo get(Request request) {
        check();
        for (RequestInfo info : STORE.infos()) {
            if (info.getUrl().equals(request.getUrl()) && info.getFilePath().equals(request.getFilePath())) {
                return info;
            }
        }
        return null;
    }

    public boolean contains(Request request) {
        return get(request) != null;
    }

    public void addFetchListener(FetchListener listener) {
        check();
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFetchListener(FetchListener listener) {
        check();
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /** This handle stops working and loses its listeners; other handles and the downloads go on. */
    public void release() {
        released = true;
        listeners.clear();
        STORE.handles.remove(this);
    }

    public boolean isReleased() {
        return released;
    }

    private void check() {
        if (released) {
            throw new IllegalStateException("This Fetch instance has been released");
        }
    }

    public static class Settings {
        private int allowedNetwork = NETWORK_ALL;
        private boolean logging = true;
        private int concurrentDownloadsLimit = 1;

        public Settings(Context context) {
        }

        public Settings setAllowedNetwork(int network) {
            this.allowedNetwork = network;
            return this;
        }

        public Settings enableLogging(boolean enabled) {
            this.logging = enabled;
            return this;
        }

        public Settings setConcurrentDownloadsLimit(int limit) {
            this.concurrentDownloadsLimit = limit;
            return this;
        }

        public void apply() {
            // The network and logging values are only stored and never read: the library's
            // NETWORK_WIFI holds downloads back until Wi-Fi is available and its logging writes to
            // the log, while here every download starts at once and nothing is logged.
            STORE.apply(allowedNetwork, logging, concurrentDownloadsLimit);
        }
    }

    private static final class Job {
        final long id;
        final String url;
        final String filePath;
        int status = STATUS_QUEUED;
        int progress;
        long downloaded;
        long size = -1;
        int error = DEFAULT_EMPTY_VALUE;
        /* bumped whenever the running worker must give up this job (pause, remove, restart) */
        int generation;
        /* removed with its file while the worker was still writing: the worker deletes it at its end */
        boolean deleteFile;
        Call call;

        Job(long id, String url, String filePath) {
            this.id = id;
            this.url = url;
            this.filePath = filePath;
        }

        RequestInfo info() {
            return new RequestInfo(id, status, url, filePath, progress, downloaded, size, error);
        }
    }

    private static final class Store {
        final CopyOnWriteArrayList<Fetch> handles = new CopyOnWriteArrayList<>();
        final LinkedHashMap<Long, Job> jobs = new LinkedHashMap<>();
        final ArrayDeque<Job> pending = new ArrayDeque<>();
        long nextId = 1;
        int running;
        int limit = 1;
        int allowedNetwork = NETWORK_ALL;
        boolean logging = true;
        OkHttpClient client;

        synchronized void apply(int allowedNetwork, boolean logging, int limit) {
            this.allowedNetwork = allowedNetwork;
            this.logging = logging;
            this.limit = Math.max(1, limit);
            schedule();
        }

        synchronized List<RequestInfo> infos() {
            List<RequestInfo> list = new ArrayList<>();
            for (Job job : jobs.values()) {
                list.add(job.info());
            }
            return list;
        }

        long enqueue(Request request) {
            Job job;
            synchronized (this) {
                for (Job j : jobs.values()) {
                    if (j.filePath.equals(request.getFilePath())) {
                        return -1;
                    }
                }
                job = new Job(nextId++, request.getUrl(), request.getFilePath());
                jobs.put(job.id, job);
                pending.add(job);
                notifyListeners(job.info());
                schedule();
            }
            return job.id;
        }

        synchronized void pause(long id) {
            Job job = jobs.get(id);
            if (job == null || (job.status != STATUS_QUEUED && job.status != STATUS_DOWNLOADING)) {
                return;
            }
            pending.remove(job);
            job.generation++;
            if (job.call != null) job.call.cancel();
            job.status = STATUS_PAUSED;
            notifyListeners(job.info());
        }

        synchronized void restart(long id, boolean any) {
            Job job = jobs.get(id);
            if (job == null || job.status == STATUS_QUEUED || job.status == STATUS_DOWNLOADING) {
                return;
            }
            if (!any && job.status != STATUS_PAUSED && job.status != STATUS_ERROR) {
                return;
            }
            job.generation++;
            job.status = STATUS_QUEUED;
            job.error = DEFAULT_EMPTY_VALUE;
            pending.add(job);
            notifyListeners(job.info());
            schedule();
        }

        synchronized void remove(long id, boolean deleteFile) {
            Job job = jobs.remove(id);
            if (job == null) {
                return;
            }
            pending.remove(job);
            job.generation++;
            if (job.call != null) job.call.cancel();
            if (deleteFile) {
                new File(job.filePath).delete();
            }
            job.deleteFile = deleteFile;
            job.status = STATUS_REMOVED;
            notifyListeners(job.info());
        }

        private void schedule() {
            while (running < limit && !pending.isEmpty()) {
                final Job job = pending.poll();
                final int generation = job.generation;
                job.status = STATUS_DOWNLOADING;
                job.progress = 0;
                job.downloaded = 0;
                job.size = -1;
                running++;
                notifyListeners(job.info());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            download(job, generation);
                        } finally {
                            synchronized (Store.this) {
                                running--;
                                schedule();
                            }
                        }
                    }
                }, "Fetch-" + job.id).start();
            }
        }

        private synchronized OkHttpClient client() {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            return client;
        }

        private void download(Job job, int generation) {
            File file = new File(job.filePath);
            Call call;
            synchronized (this) {
                if (job.generation != generation) return;
                call = client().newCall(new okhttp3.Request.Builder().url(job.url).build());
                job.call = call;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    fail(job, generation, response.code() == 404 ? ERROR_HTTP_NOT_FOUND : ERROR_SERVER_ERROR);
                    return;
                }
                ResponseBody body = response.body();
                long size = body.contentLength();
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    fail(job, generation, ERROR_FILE_NOT_CREATED);
                    return;
                }
                OutputStream out;
                try {
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    fail(job, generation, ERROR_FILE_NOT_CREATED);
                    return;
                }
                synchronized (this) {
                    if (job.generation != generation) {
                        out.close();
                        return;
                    }
                    job.size = size;
                }
                long done = 0;
                int lastProgress = 0;
                byte[] buf = new byte[32 * 1024];
                try (InputStream in = body.byteStream(); OutputStream os = out) {
                    int r;
                    while ((r = in.read(buf)) != -1) {
                        os.write(buf, 0, r);
                        done += r;
                        int progress = size > 0 ? (int) Math.min(100, done * 100 / size) : 0;
                        synchronized (this) {
                            if (job.generation != generation) return;
                            job.downloaded = done;
                            if (progress != lastProgress && progress < 100) {
                                lastProgress = progress;
                                job.progress = progress;
                                notifyListeners(job.info());
                            }
                        }
                    }
                }
                synchronized (this) {
                    if (job.generation != generation) return;
                    job.downloaded = done;
                    if (job.size <= 0) job.size = done;
                    job.progress = 100;
                    job.status = STATUS_DONE;
                    job.call = null;
                    notifyListeners(job.info());
                }
            } catch (SocketTimeoutException e) {
                fail(job, generation, ERROR_CONNECTION_TIMED_OUT);
            } catch (UnknownHostException e) {
                fail(job, generation, ERROR_UNKNOWN_HOST);
            } catch (IOException e) {
                fail(job, generation, ERROR_UNKNOWN);
            } finally {
                synchronized (this) {
                    if (job.status == STATUS_REMOVED && job.deleteFile) {
                        boolean reused = false;
                        for (Job j : jobs.values()) {
                            if (j.filePath.equals(job.filePath)) reused = true;
                        }
                        if (!reused) file.delete();
                    }
                }
            }
        }

        private synchronized void fail(Job job, int generation, int error) {
            if (job.generation != generation) return;
            job.status = STATUS_ERROR;
            job.error = error;
            job.call = null;
            notifyListeners(job.info());
        }

        /* called with the store locked: the snapshot is taken now, delivered on the main thread */
        private void notifyListeners(final RequestInfo info) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Fetch handle : handles) {
                        if (handle.released) continue;
                        for (FetchListener listener : handle.listeners) {
                            listener.onUpdate(info.getId(), info.getStatus(), info.getProgress(),
                                    info.getDownloadedBytes(), info.getFileSize(), info.getError());
                        }
                    }
                }
            });
        }
    }
}
