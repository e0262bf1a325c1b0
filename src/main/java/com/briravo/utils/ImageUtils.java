/*
 * Saves a Bitmap to a file path as JPEG at quality 80, then recycles the bitmap.
 */
package com.briravo.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ImageUtils {
 
	public static boolean saveMyBitmap(Bitmap bmp, String bitName) throws IOException {
		// An existing file counts as success and is left untouched, and in that case the bitmap is
		// not recycled.
		File file = new File(bitName);
		if (file.exists()) {
			// 该文件已存在，不执行任何操作
			MGLog.i("图片已经存在");
			return true;
		}
		file.createNewFile();
		// 创建文件
		boolean bool = true;
		FileOutputStream fOut = null;
		try {
			fOut = FileUtils.openOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
		} catch (FileNotFoundException e) {
			// Only a failed open yields false; errors on flush and close are printed while true is
			// still returned.
			bool = false;
			e.printStackTrace();
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bmp.recycle();
		return bool;
	}

}
