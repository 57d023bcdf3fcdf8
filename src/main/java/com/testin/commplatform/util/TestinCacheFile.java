/*
 * Merges a JSON object whose values are arrays into a per-package cache file on external storage,
 * on its own thread when started. run calls saveFile, which reads the whole file and parses it.
 * For each incoming key it either extends the stored array or adds the key. An empty file is
 * instead overwritten with the incoming keys. IO and JSON errors are printed and dropped.
 */
package com.testin.commplatform.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestinCacheFile extends Thread {
	/**
	 * Incoming data; every value must be a JSONArray, or getJSONArray throws and the save is
	 * abandoned.
	 */
	public JSONObject object;
	public Context context;
	
	/**
	构造方法
	* @param context
	* @param object
	*/
	public TestinCacheFile(Context context,JSONObject object){
		this.object = object;
		this.context = context;
	}
	
	/**
	 * 输入本次运行日志，存入缓存文件
	 */
	public void saveFile(){
		String path = null;
		try {
			// Nothing is read or written unless storage is mounted and the write permission check
			// passes; otherwise the call silently does nothing.
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)
					&& TestinUtils.checkPermissions(context,
							"android.permission.WRITE_EXTERNAL_STORAGE")) {
				File cacheFile = TestinFileUtils.getCacheFile(context);
				if (cacheFile.exists() == true) {
					path = cacheFile.getAbsolutePath() + "";
					TestinLog.i(TestinConstants.ttsTag, "path:" + path);
				} else {
					// A newly created file is empty, so the read below finds length zero and takes
					// the fresh-write branch.
					cacheFile.createNewFile();
					TestinLog.i(TestinConstants.ttsTag, "No path");
				}
				FileInputStream input = new FileInputStream(cacheFile);
				StringBuffer sb = new StringBuffer();
				int len = -1;
				byte[] buffer = new byte[4096];
				// Reads the entire file into memory in 4096-byte chunks before any parsing.
				while((len = input.read(buffer)) != -1){
				   sb.append(new String(buffer,0,len));
				}
				input.close();
				JSONObject existJSON;
				if(sb.length() !=0){
					existJSON = new JSONObject(sb.toString());
					Iterator<String> iterator = object.keys();
					while(iterator.hasNext()){
						String key = iterator.next();
						JSONArray newData = object.getJSONArray(key);
						if(existJSON.has(key)){
							JSONArray newDataArray = existJSON.getJSONArray(key);
							// For a key already stored, only element 0 of the incoming array is
							// appended; stored [a] plus incoming [b, c] becomes [a, b].
							newDataArray.put(newData.get(0));
						}else{
							existJSON.put(key, object.getJSONArray(key));
						}
					}
				}else{
					Iterator<String> iterator = object.keys();
					JSONObject jsonObject = new JSONObject();
					while(iterator.hasNext()){
						String key = iterator.next();
						JSONArray newData = object.getJSONArray(key);
						jsonObject.put(key, newData);
					}
					// Overwrites the file (append false) with the incoming keys, then returns so
					// the merge write below is skipped.
					FileOutputStream out = new FileOutputStream(
							TestinFileUtils.getCacheFile(context), false);
					out.write(jsonObject.toString().getBytes());
					out.flush();
					out.close();
					return;
				}
				// Truncates the file and writes back the merged object in full.
				FileOutputStream out = new FileOutputStream(
							TestinFileUtils.getCacheFile(context), false);
				out.write(existJSON.toString().getBytes());
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// run delegates to saveFile, so start() does the file work off the caller's thread.
		super.run();
		saveFile();
	}
}
