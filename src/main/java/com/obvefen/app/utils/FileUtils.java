package com.obvefen.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obvefen.app.LinyingConfig;
import com.obvefen.app.entity.CheckDir;
import com.obvefen.app.entity.DieseData;
import com.obvefen.app.entity.Transfer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件工具: delete, MD5, module folders and versions, menu.txt, ECU report files.
 */
public class FileUtils {

    /**
     * menu.txt 字段分隔符. Each menu line is "<TABs><name>|<command 0x...>|<path>": the leading TABs
     * give the grade, the command and the path (backslashes, relative to BASE_PATH) are optional.
     */
    public static final String MENU_SEPARATOR = "|";

    /**
     * 删除文件或文件夹 (recursively). A missing file is ignored.
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 删除单个文件
     */
    public static void deleteFile(File file) {
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 32 位小写 MD5 of the file content, or "" when it cannot be read.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when the file exists and its MD5 equals md5, ignoring case.
     */
    public static boolean isSameFile(File file, String md5) {
        if (file == null || !file.isFile() || TextUtils.isEmpty(md5)) {
            return false;
        }
        return md5.equalsIgnoreCase(getFileMd5(file));
    }

    /**
     * 应用是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates the parent folders of a file path and returns the same path (a download target).
     */
    public static String getFolderPath(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return filePath;
    }

    /**
     * Hex text of the bytes, e.g. "A5 A5 00 01".
     */
    public static String bytesToHexStrings(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * 合并字节数组 in order; null arrays are skipped.
     */
    public static byte[] byteMergerAll(byte[]... values) {
        int length = 0;
        for (byte[] value : values) {
            if (value != null) {
                length += value.length;
            }
        }
        byte[] all = new byte[length];
        int index = 0;
        for (byte[] value : values) {
            if (value != null) {
                System.arraycopy(value, 0, all, index, value.length);
                index += value.length;
            }
        }
        return all;
    }

    /**
     * 版本号转数字: "V", "v" and dots are removed and the rest parsed, so "V1.02" gives 102 and
     * "-1" gives -1. Anything else gives 0.
     */
    public static int formatVersionCode(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        try {
            return Integer.parseInt(version.trim().replaceAll("V|v|\\.", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when the file name exists in folder dir (dir may end with a separator or not).
     */
    public static boolean isFileExist(String dir, String name) {
        return new File(dir, name).exists();
    }

    /**
     * Writes the bytes to the file name in folder dir, creating the folders, and returns the file
     * (null on error).
     */
    public static File writeSDFromInput(String dir, String name, byte[] data) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (data != null) {
                out.write(data);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取模块菜单 folder/menu.txt (LinyingConfig.FILE_ECODING). Every non-empty line becomes one
     * entry: id = its running number from 1, grade = its leading TABs, then name, command and
     * path split by MENU_SEPARATOR. A missing file gives an empty list.
     */
    public static List<DieseData> fileRead(String folder) {
        List<DieseData> list = new ArrayList<>();
        File file = new File(folder, LinyingConfig.MENU_FILE_NAME);
        if (!file.isFile()) {
            return list;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), LinyingConfig.FILE_ECODING))) {
            String line;
            int id = 0;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                int grade = 0;
                while (grade < line.length() && line.charAt(grade) == '\t') {
                    grade++;
                }
                String[] fields = line.substring(grade).split("\\Q" + MENU_SEPARATOR + "\\E", -1);
                DieseData dieseData = new DieseData();
                dieseData.setId(++id);
                dieseData.setCurGrade(grade);
                dieseData.setName(fields[0].trim());
                dieseData.setCommend(fields.length > 1 ? fields[1].trim() : "");
                dieseData.setPath(fields.length > 2 ? fields[2].trim() : "");
                list.add(dieseData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * ECU 报告文件 of one command folder: every "0N.pdf" in dir gives a Transfer named "0N" whose
     * folder is dir's name (under LinyingConfig.ecuReportPath), in name order.
     */
    public static List<Transfer> readTranfer(String dir, String cmd) {
        List<Transfer> list = new ArrayList<>();
        File folder = new File(dir);
        File[] files = folder.listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && name.toLowerCase().endsWith(".pdf")) {
                list.add(new Transfer(name.substring(0, name.length() - 4), folder.getName()));
            }
        }
        return list;
    }

    /**
     * 本地模块版本: one CheckDir per module folder of a category, holding the highest version of its
     * version sub-folders (0 when it has none).
     */
    public static List<CheckDir> readItemFolder(String categoryDir) {
        List<CheckDir> list = new ArrayList<>();
        File[] modules = new File(categoryDir).listFiles();
        if (modules == null) {
            return list;
        }
        Arrays.sort(modules);
        for (File module : modules) {
            if (!module.isDirectory()) {
                continue;
            }
            list.add(new CheckDir(module.getName(), highestVersion(module.getPath())));
        }
        return list;
    }

    /**
     * 本地最高版本: the version code of a module's highest version folder (0 when it has none).
     */
    public static int highestVersion(String moduleDir) {
        List<String> versions = readFolder(moduleDir);
        return versions.isEmpty() ? 0 : Math.max(0, formatVersionCode(versions.get(0)));
    }

    /**
     * 模块的版本文件夹: names of the sub-folders only, highest version first.
     */
    public static List<String> readFolder(String moduleDir) {
        List<String> list = new ArrayList<>();
        File[] files = new File(moduleDir).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                list.add(file.getName());
            }
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.compare(formatVersionCode(b), formatVersionCode(a));
            }
        });
        return list;
    }
}
