/*
 * Writes a CSV file through a RandomAccessFile whose titles and rows are encoded as GBK. The
 * expected order is: createFile to open an empty file, then addNameUni or addNames to set the
 * column titles, then writeFirstTitle for the header line. After that, each addLineValueByName
 * call writes one row, and saveToFile closes the file. The title set and the open handle are
 * shared state across these calls. Every cell is followed by a comma, and rows are written one
 * after another from the current file pointer.
 */
package com.obvefen.app.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DataFlowCsvFile {

    /**
     * Null before createFile and after saveToFile; while null, the write methods return without
     * writing anything.
     */
    RandomAccessFile randomAccessFile;
    /**
     * LinkedHashSet keeps insertion order, which becomes the column order, and silently drops
     * duplicate titles.
     */
    Set<String> names = new LinkedHashSet<>();
    long lastPosition;

    /**
     * 初始化或者 重建流文件
     *
     * @param file
     */
    public void createFile(File file) {
        try {
            // Deleting an existing file means the "rw" open starts from an empty file instead of
            // overwriting only the start of old content; parent directories are created only when
            // the file did not exist.
            if (file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            // When the open fails, randomAccessFile keeps whatever value it had before.
            System.out.println(" error1");
        }
    }

    public void addNameUni(String name) {
        // Trimming means " A" and "A" end up as the same column.
        names.add(name.trim());
    }

    public void addNames(List<String> _names) {
        // An empty list keeps the current titles; a non-empty list replaces them all, untrimmed.
        if (_names.size() > 0) {
            names.clear();
            names.addAll(_names);
        }
    }

    public boolean isSameTitle(List<String> _names) {
        // An empty list counts as a match; otherwise every given name must already be a column,
        // while extra columns and order are ignored.
        if (_names.size() <= 0) {
            return true;
        }
        for (String _name : _names) {
            if (!names.contains(_name)) return false;
        }
        return true;
    }

    /**
     * 第一行名称写入
     */
    public void writeFirstTitle() {
        try {
            if (randomAccessFile == null) return;
            for (String name : names) {
                randomAccessFile.write((name + ",").getBytes(Charset.forName("GBK")));
            }
            // writeBytes writes only the low byte of each char, which is enough for the newline.
            randomAccessFile.writeBytes("\n");
        } catch (IOException d) {
        }
    }

    /**
     * 将值追加到相应名称之后
     *
     * @param name   名称
     * @param values 单行数据值
     */
    public void addLineValueByName(String name, List<String> values) {
        // Linear scan with exact, untrimmed comparison; the first match gives the column index.
        int nameIndex = -1;
        int index = 0;
        Iterator<String> it = names.iterator();
        Log.v("DataFlowCsv", "names=" + names.size());
        while (it.hasNext()) {
            String v = it.next();
            Log.v("DataFlowCsv", "name=" + name + " value=" + v);
            if (name.equals(v)) {
                nameIndex = index;
                break;
            }
            index++;
        }
        // A name that is not a column writes no row at all.
        if (nameIndex >= 0) {
            addLineValueByIndex(nameIndex, values);
        }
    }

    /**
     * 将值追加到相应名称位置
     * <p>
     * nameIndex多次相同值的情况？？？    以第一次为准
     *
     * @param nameIndex 名称所在位置
     * @param values    追加值
     */
    private void addLineValueByIndex(int nameIndex, List<String> values) {
        try {
            if (randomAccessFile == null) return;
            // One comma per preceding column; for nameIndex 2 this writes ",," so the first value
            // lands in the third column.
            for (int i = nameIndex; i > 0; i--) {
                randomAccessFile.writeBytes(",");
            }
            for (String s : values) {
                // A null or empty value becomes an empty cell.
                if (TextUtils.isEmpty(s)) {
                    randomAccessFile.writeBytes(",");
                } else {
                    randomAccessFile.write((s + ",").getBytes(Charset.forName("GBK")));
                }
            }
            randomAccessFile.writeBytes("\n");
        } catch (IOException d) {
        }
    }

    /**
     * 停止记录   保存文件
     */
    public void saveToFile() {
        try {
            // The titles are cleared before closing, so they are gone even if close throws.
            names.clear();
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        } catch (IOException e) {
            System.out.println(" error3");
        }
    }
}
