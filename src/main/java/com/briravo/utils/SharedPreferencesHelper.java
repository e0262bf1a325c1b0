/*
 * Wraps one named private SharedPreferences file: the public constructor opens it and its editor,
 * each put commits right away, and the getters return defaults when nothing is stored. A shared
 * instance lives in spp. getSpp builds it lazily through the no-arg constructor, which leaves sp
 * and editor null, so puts do nothing and gets return defaults until setSpp installs an opened
 * helper. spMirrorBackupTogether keeps an app preference file and an outside copy in step and then
 * rebinds the shared instance.
 */
package com.briravo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class SharedPreferencesHelper {
	
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	Context context;
	
	String spFileName;
	
	private SharedPreferencesHelper(){
	}
	
	static SharedPreferencesHelper spp;
	public static SharedPreferencesHelper getSpp() {
		if(spp == null){
			spp = new SharedPreferencesHelper();
		}
		return spp;
	}
	public static void setSpp(SharedPreferencesHelper spp) {
		SharedPreferencesHelper.spp = spp;
	}

	public SharedPreferencesHelper(Context c, String name){
		spFileName = name;
		context = c;
		initSp(c);
	}
	void initSp(Context context){
		sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public void putValue(String key, String value) {
		if(editor == null){
			return;
		}
		// Null and empty strings are skipped, so an empty value never overwrites or clears an
		// entry that is already stored.
		if (!TextUtils.isEmpty(value)) {
			editor.putString(key, value);
			// commit writes synchronously, and each put commits on its own.
			editor.commit();
		}
	}
	public void putValue(String key, Integer value) {
		if(editor == null){
			return;
		}
		if (value != null) {
			editor.putInt(key, value);
			editor.commit();
		}
	}
	public void putValue(String key, Boolean value) {
		if(editor == null){
			return;
		}
		if (value != null) {
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	public void putValue(String key, Long value) {
		if(editor == null){
			return;
		}
		if (value != null) {
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	public long getLong(String key){
		if(sp == null){
			return 0;
		}
		return sp.getLong(key, 0);
	}
	
	public String getValue(String key) {
		if(sp == null){
			return "";
		}
		return sp.getString(key, "");
	}

	public String getValue(String key, String defalt) {
		if(sp == null){
			return defalt;
		}
		String value = sp.getString(key, defalt);
		// A stored empty string is also replaced by the default.
		if(TextUtils.isEmpty(value)){
			return defalt;
		}
		return value;
	}

	public boolean getBoolean(String key) {
		if(sp == null){
			return false;
		}
		return sp.getBoolean(key, false);
	}
	public int getInt(String key, int defaultValue) {
		if(sp == null){
			return defaultValue;
		}
		return sp.getInt(key, defaultValue);
	}

	public void clear() {
		if(editor == null){
			return;
		}
		editor.clear();
		editor.commit();
	}

	public void putArray(List<Object> sKey, String key) {
		if(sKey!= null){
			// The list is stored as key_size plus one string per element under key_0, key_1 and so
			// on, with null elements stored as "null". A shorter list leaves older higher-index
			// entries in place, so readers must stop at key_size.
			editor.putInt(key + "_size", sKey.size());
		for (int i = 0; i < sKey.size(); i++) {
			editor.remove(key + "_" + i);
			editor.putString(key + "_" + i, String.valueOf(sKey.get(i)));
		}
			editor.commit();
		}
	}


	/** 
     * SharedPreferences的双备份机制：在应用内的 obvefen.xml 与备份文件之间，
     * 用较新的（或唯一存在的）一份覆盖另一份。
     * 
     * @param pubpath 备份到的地址
     */  
    public static void spMirrorBackupTogether(Context c, String pubpath) {  
        // The parent of the cache directory is the app's data folder, so this is obvefen.xml in
        // the app's own shared_prefs.
        File pubfile = new File(
        		c.getCacheDir().getParentFile().getAbsolutePath()+File.separator+"shared_prefs/obvefen.xml");
        File curfile = new File(pubpath);  
        File srcfile = null;  
        File dstfile = null;  
        // A missing backup gets its parent folders created; a writable directory at the backup
        // path is deleted, which File.delete does only when the directory is empty.
        if(!curfile.exists()){  
            curfile.getParentFile().mkdirs();  
        }else if(curfile.isDirectory() && curfile.canWrite()){  
            curfile.delete();  
        }  
        try {  
            // The non-empty side is copied over the other. When both have content, the strictly
            // newer lastModified wins and a tie copies the app file to the backup; when neither
            // has content, nothing is copied.
            if(pubfile.exists() && pubfile.length()>0){  
                if(curfile.exists() && curfile.length()>0){  
                    if(curfile.lastModified()>pubfile.lastModified()){  
                        srcfile = curfile;  
                        dstfile = pubfile;  
                    }else{  
                        srcfile = pubfile;  
                        dstfile = curfile;  
                    }  
                }else{  
                    srcfile = pubfile;  
                    dstfile = curfile;  
                }  
            }else if(curfile.exists() && curfile.length()>0){  
                srcfile = curfile;  
                dstfile = pubfile;  
            }    
            if(srcfile==null||!srcfile.exists()||srcfile.length()<=0||dstfile==null)return;    
            if(!dstfile.exists()){  
                dstfile.createNewFile();  
            }
          
           
            FileInputStream fis= new FileInputStream(srcfile);  
            FileChannel readChannel = fis.getChannel();  
            // Opening the destination truncates it before transferFrom copies the source bytes
            // from position 0.
            FileOutputStream fos= new FileOutputStream(dstfile);  
            FileChannel writeChannel = fos.getChannel();     
             
            writeChannel.transferFrom(readChannel,0,srcfile.length());  
              
            readChannel.close();writeChannel.close();  
            if(spp!=null){  
                // Only the shared instance is rebound; other helpers keep their sp and editor. Any
                // error in the whole process is only printed.
                spp.initSp(c); //重新加载SharedPreferences  
            }  
        } catch (Throwable e) {  
            e.printStackTrace();  
        }  
    }  
  
	public void setAppVersion() {
		// Saves under "versionCode", the key getAppVersion reads, which returns 0 when nothing is
		// saved.
		putValue("versionCode", DeviceInfo.getAppVersion(context));
	}
	public int getAppVersion() {
		return getInt("versionCode", 0);
	}
}
