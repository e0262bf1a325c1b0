/*
 * Downloads a URL over HTTP to updata.apk at the root of external storage, reports the byte count
 * to a ProgressDialog as it goes, and returns the file; it returns null when external storage is
 * not mounted.
 */
package com.briravo.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {
	//从服务器获取数据
	public static File getFileFromServer(String path,ProgressDialog pd) throws Exception{
		System.out.println("++++++++getFileFromServer()++++++++++++");
		System.out.println("=========>"+Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)); 
		//如果相等的话，表示sdcard可用  
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))  
		{      
				System.out.println("url=>"+path);
                URL url = new URL(path);  
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
                // Only the connect step has a 5-second limit. getContentLength gives -1 when the
                // server sends no length, and that value becomes the dialog maximum. Network and
                // I/O errors propagate to the caller.
                conn.setConnectTimeout(5000);  
                //获取到文件的大小   
                pd.setMax(conn.getContentLength());  
                InputStream is = conn.getInputStream();  
                // Opening the output stream replaces any earlier file of the same name.
                File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");  
                FileOutputStream fos = new FileOutputStream(file);  
                BufferedInputStream bis = new BufferedInputStream(is);  
                byte[] buffer = new byte[1024];  
                int len ;  
                int total=0;  
                while((len =bis.read(buffer))!=-1){  
                    fos.write(buffer, 0, len);  
                    total+= len;  
                    //获取当前下载量  
                    System.out.println("total==>"+total);
                    // Progress is the running byte total, in the same units as the content-length
                    // maximum.
                    pd.setProgress(total); 
                      
                }  
                fos.close();  
                bis.close();  
                is.close();  
                return file;  
            }  
            else{  
                return null;  
            }  
	}
}
