/*
 * Keeps one identifier per device, stored in both SharedPreferences and a hidden file at the root
 * of external storage. getUUID() reads the preferences copy first, then the file, and creates a
 * random UUID only when neither has one. It writes the value back so both copies match and either
 * can restore the other.
 */
package com.dravinex.zqUtil.tools;

import android.content.SharedPreferences;
import android.os.Environment;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class UUIDUtil {
	
	private static final String TAG="UUIDUtil";
	
	/**
	 * The preferences file and the key inside it are both named "uuid".
	 */
	private static final String PREF="uuid";
	private static final String PREF_UUID = "uuid";
	
	private static void setPrefUUID(String uuid) {
		SharedPreferences pref=App.getContext().getSharedPreferences(PREF,0);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(PREF_UUID, uuid);
		// commit() writes synchronously, so the value is on disk before getUUID returns.
		editor.commit();
	}
	
	private static String getPrefUUID() {
		SharedPreferences pref=App.getContext().getSharedPreferences(PREF,0);
		return pref.getString(PREF_UUID,null);
	}
	
	/**
	 * Overwrites the whole file; a failure to open or write it is only printed, so the preferences
	 * copy may be the only one.
	 */
	private static void setSDUUID(String uuid) {
		String path=Environment.getExternalStorageDirectory().getPath()+"/.zquuid";
		try {
			File installation=new File(path);
			FileOutputStream out=new FileOutputStream(installation);
			try {
				out.write(uuid.getBytes());
			} finally {
				out.close();
			}
		}catch(FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the file in 4096-byte chunks. Returns null if the file is missing or unreadable, and
	 * an empty string if it is empty.
	 */
	private static String getSDUUID() {
		String path=Environment.getExternalStorageDirectory().getPath()+"/.zquuid";
		try {
			StringBuffer sb=new StringBuffer();
			String s="";
			FileInputStream in=new FileInputStream(path);
			byte[] b=new byte[4096];
			int len=0;
			while((len=in.read(b))!=-1) {
				s=new String(b,0,len);
				sb.append(s);
			}
			in.close();
			return sb.toString();
		}catch(FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Order of lookup: preferences, then the file, then a fresh random UUID saved to both.
	 */
	public static String getUUID() {
		String id=getPrefUUID();
		if(id==null) {
																	Log.v(TAG, "Pref uuid is null");
			id=getSDUUID();
			// An empty file counts as missing, so a new UUID is generated instead of returning "".
			if(id==null||id.length()==0) {
																	Log.v(TAG, "SD uuid is null");
				UUID uuid=UUID.randomUUID();
				id=uuid.toString();
				setPrefUUID(id);
				setSDUUID(id);
			}else {
																	Log.v(TAG, "SD uuid is not null");
				setPrefUUID(id);
			}
		}else {
																	Log.v(TAG, "Pref uuid is not null");
			// The file is rewritten even when preferences already hold the id, which recreates it
			// if it was deleted.
			setSDUUID(id);
		}
																	Log.i(TAG, "UUID:"+id);
		return id;
	}

}
