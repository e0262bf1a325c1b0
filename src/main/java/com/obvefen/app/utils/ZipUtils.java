package com.obvefen.app.utils;

import android.os.Handler;
import android.os.Looper;

import com.obvefen.app.LinyingConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rx.functions.Action1;

/**
 * 解压升级包. The archive type is told from its first bytes, not its name: zip archives are unpacked
 * here entry by entry (with progress), 7z archives through P7ZipApi. The work runs on its own
 * thread; the result (true = every file extracted) is delivered on the main thread.
 */
public class ZipUtils {
    private static final byte[] ZIP_MAGIC = {'P', 'K', 3, 4};
    private static final byte[] ZIP_EMPTY_MAGIC = {'P', 'K', 5, 6};
    private static final byte[] SEVEN_ZIP_MAGIC = {'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C};
    /* one extraction of the same archive at a time */
    private static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<>();

    public static void exactFiles(String archivePath, String outDir, Action1<Boolean> onResult) {
        exactFiles(archivePath, outDir, onResult, null);
    }

    public static void exactFiles(final String archivePath, final String outDir, final Action1<Boolean> onResult,
                                  final Consumer<Integer> onProgress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                Object lock = LOCKS.computeIfAbsent(new File(archivePath).getAbsolutePath(), k -> new Object());
                synchronized (lock) {
                    result = extract(archivePath, outDir, onProgress);
                }
                final boolean ok = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onResult.call(ok);
                    }
                });
            }
        }, "ZipUtils").start();
    }

    private static boolean extract(String archivePath, String outDir, Consumer<Integer> onProgress) {
        File archive = new File(archivePath);
        if (!archive.isFile()) {
            return false;
        }
        byte[] head = new byte[6];
        int n;
        try (InputStream in = new FileInputStream(archive)) {
            n = in.read(head);
        } catch (IOException e) {
            return false;
        }
        File out = new File(outDir);
        if (!out.isDirectory() && !out.mkdirs()) {
            return false;
        }
        if (n >= 4 && (startsWith(head, ZIP_MAGIC) || startsWith(head, ZIP_EMPTY_MAGIC))) {
            // entry names not in UTF-8 (archives made on Chinese Windows use GBK): read them as GBK
            return unzip(archive, out, StandardCharsets.UTF_8, onProgress)
                    || unzip(archive, out, Charset.forName(LinyingConfig.FILE_ECODING), onProgress);
        }
        if (n >= 6 && startsWith(head, SEVEN_ZIP_MAGIC)) {
            progress(onProgress, 0);
            boolean ok = P7ZipApi.executeCommand(ZipCommand.getExtractCmd(archive.getAbsolutePath(), out.getAbsolutePath())) == 0;
            if (ok) {
                progress(onProgress, 100);
            }
            return ok;
        }
        return false;
    }

    private static boolean unzip(File archive, File out, Charset charset, Consumer<Integer> onProgress) {
        try (ZipFile zip = new ZipFile(archive, charset)) {
            String base = out.getCanonicalPath() + File.separator;
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                long size = e.nextElement().getSize();
                if (size > 0) total += size;
            }
            long done = 0;
            int last = -1;
            byte[] buf = new byte[64 * 1024];
            progress(onProgress, 0);
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File target = new File(out, entry.getName());
                // entries must stay inside the output folder
                if (!target.getCanonicalPath().startsWith(base) && !target.getCanonicalPath().equals(out.getCanonicalPath())) {
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) return false;
                    continue;
                }
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) return false;
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(target)) {
                    int r;
                    while ((r = in.read(buf)) > 0) {
                        os.write(buf, 0, r);
                        done += r;
                        int p = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                        if (p != last) {
                            last = p;
                            progress(onProgress, p);
                        }
                    }
                }
                if (entry.getTime() > 0) {
                    target.setLastModified(entry.getTime());
                }
            }
            if (last != 100) {
                progress(onProgress, 100);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void progress(Consumer<Integer> onProgress, int p) {
        if (onProgress != null) {
            onProgress.accept(p);
        }
    }

    private static boolean startsWith(byte[] data, byte[] magic) {
        return data.length >= magic.length && Arrays.equals(Arrays.copyOf(data, magic.length), magic);
    }
}
