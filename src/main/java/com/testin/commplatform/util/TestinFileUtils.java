/*
 * Locates, deletes and reads the per-package cache file at the external storage root; getData
 * returns one named array from it.
 */
package com.testin.commplatform.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* <p>Description: 操作文件的工具类</p>
*
 */
public class TestinFileUtils {
	final static String prefix = "/ttsCached_";

	/**
	 * 获取缓存文件
	 * 
	 * @param context
	 * @return
	 */
	public static File getCacheFile(Context context) {
		String pg = context.getPackageName();
		// For package com.example.app the path is the storage root plus
		// "/ttsCached_com.example.app".
		return new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + prefix + pg);
	}

	/**
	 * 删除缓存文件
	 * 
	 * @param ctx
	 */
	public static void delCacheFile(Context ctx) {
		File cacheFile = getCacheFile(ctx);
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
	}

	/**
	 * get data of file
	 * 
	 * @param ctx
	 * @param str
	 * @return
	 */
	public static JSONArray getData(Context ctx, String str) {
		JSONArray jsonArray = null;
		try {
			File file = getCacheFile(ctx);
			if (file.exists() == true) {
				FileInputStream input = new FileInputStream(file);
				StringBuffer sb = new StringBuffer();
				int len = -1;
				byte[] buffer = new byte[4096];
				while ((len = input.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len));
				}
				input.close();
				// contains is a plain substring test, so text matching outside the keys still
				// reaches getJSONArray, whose JSONException is caught. Null is returned when the
				// file is missing, empty or lacks the key.
				if (sb.length() != 0 && sb.toString().contains(str)) {
					JSONObject existJSON = new JSONObject(sb.toString());
					jsonArray = existJSON.getJSONArray(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
}
