/*
 * Builds an extract command for one fixed archive and runs it through P7ZipApi, printing any
 * exception rather than throwing.
 */
package com.obvefen.app.utils;

public class TestUtils {
    public static void testZip() {
        try {
            P7ZipApi.executeCommand(ZipCommand.getExtractCmd("/sdcard/obvefen/C9.290HP.Q4.TV610.280 zhengshiban  V33D1.zip", "/sdcard/obvefen/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
