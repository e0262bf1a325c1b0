package com.obvefen.app.utils;

/**
 * 7-Zip command lines for P7ZipApi.executeCommand. Paths are put in single quotes, so they may hold
 * spaces.
 */
public class ZipCommand {

    /**
     * 解压: every entry with its path into outDir, existing files overwritten.
     */
    public static String getExtractCmd(String archivePath, String outDir) {
        return String.format("7z x '%s' '-o%s' -aoa", archivePath, outDir);
    }

    /**
     * 压缩并加密: srcPath into a new archive of the given type ("7z", "zip") with the password (none
     * when it is empty: a bare -p would make 7z ask for one).
     */
    public static String getCompressPwdCmd(String srcPath, String archivePath, String type, String password) {
        String cmd = String.format("7z a -t%s '%s' '%s'", type, archivePath, srcPath);
        return password == null || password.isEmpty() ? cmd : cmd + String.format(" '-p%s'", password);
    }
}
